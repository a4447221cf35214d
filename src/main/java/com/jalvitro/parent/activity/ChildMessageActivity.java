/*
 * Shows a child's profile (avatar, name, the parent's relation, other guardians) and sends each
 * change to the server. The Student from the "student" extra is filled with guardians from
 * GuardianDao for the logged-in user id, and an avatar file cached in IMAGE_DIR is shown if
 * present. Changes run through activity results: the name goes to ChangeChildNameActivity (request
 * 10); the avatar goes through camera (3) or gallery (2), then crop (4), then a compressed save
 * and upload. The relation is picked from relationOptions in a dialog and submitted by position.
 * Both adapters read the shared student object.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.StudentInfoApi;
import com.jalvitro.parent.api.UpdateGuardianStatuRequest;
import com.jalvitro.parent.bean.Student;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.db.GuardianDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.FileUtils;
import com.jalvitro.parent.util.ImageCompressor;
import com.jalvitro.parent.util.PopupHelper;
import com.jalvitro.parent.util.ResourceDownloader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 孩子详情界面
 * 
 * 
 */
public class ChildMessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 孩子头像视图
	 */
	ImageView headImage;
	/**
	 * 孩子姓名视图
	 */
	private TextView childNameText;
	/**
	 * 与孩子的关系视图
	 */
	TextView relationText;
	/**
	 * 孩子其他监护人布局
	 */
	private LinearLayout relatedAccountLayout;

	/**
	 * 孩子其他监护人列表
	 */
	private ListView relatedAccountList;
	/**
	 * 学生对象
	 */
	Student student;

	/**
	 * 可供选择的孩子与家长之间的关系
	 */
	String[] relationOptions = new String[] { "爸爸", "妈妈", "其他监护人" };

	/**
	 * 工具类，用于将dp数值转为像素值
	 */
	AndroidUtil dimenHelper = new AndroidUtil();
	/**
	 * 工具类，用于缩放和保存图片
	 */
	ImageCompressor imageHelper = new ImageCompressor();
	/**
	 * 头像显示的尺寸
	 */
	int avatarSize = 0;

	/**
	 * 用户ID
	 */
	int userId;

	/**
	 * 关联家长列表的适配器
	 */
	private OtherParentAdapter otherParentAdapter;

	/**
	 * 底部弹出对话框的帮助类
	 */
	PopupHelper popupHelper;

	@Override
	public void initViews() {
		super.initViews();

		setContentView(R.layout.activity_child_message);
		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("孩子信息");

		findViewById(R.id.ll_head).setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.iv_head);

		findViewById(R.id.ll_child_name).setOnClickListener(this);
		childNameText = (TextView) findViewById(R.id.tv_child_name);

		findViewById(R.id.ll_relation).setOnClickListener(this);
		relationText = (TextView) findViewById(R.id.tv_relation);

		relatedAccountLayout = (LinearLayout) findViewById(R.id.ll_related_account);
		relatedAccountList = (ListView) findViewById(R.id.lv_related_account);

		popupHelper = new PopupHelper(ChildMessageActivity.this);

		// Must be read before loadStudent, which queries guardians by this id.
		userId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);

		// Scales the 60dp avatar to pixels for the current screen density, e.g. 60dp at density
		// 2.0 gives 120 px; the loaded image is scaled and cut into a circle of this size.
		avatarSize = dimenHelper.dpToPx(getApplicationContext(), 60.0F);

		loadStudent();

		// Created after loadStudent, because getCount and getView read student.otherParent, which
		// loadStudent fills.
		otherParentAdapter = new OtherParentAdapter();
		relatedAccountList.setAdapter(otherParentAdapter);
		relatedAccountList.setOnItemClickListener(new OpenRelatedAccountItemClick(ChildMessageActivity.this));

	}

	/**
	 * 加载上一级界面传递过来的student对象
	 */
	private void loadStudent() {
		Intent intent = getIntent();
		if (intent != null) {
			student = (Student) intent.getSerializableExtra("student");
			if (student != null) {
				if (student.studentName != null) {
					childNameText.setText(student.studentName);
				}
				if (student.guardianStatu != null) {
					relationText.setText(student.guardianStatu);
				}
				GuardianDao guardianDao = new GuardianDao(getApplicationContext());
				student.otherParent = guardianDao.queryGuardians(userId, student.studentId);
				// The guardian section is only shown when the query returned at least one other
				// guardian.
				if (student.otherParent.size() > 0) {
					relatedAccountLayout.setVisibility(View.VISIBLE);
				} else {
					relatedAccountLayout.setVisibility(View.GONE);
				}

				// studentImg is used as the file's base name, e.g. "abc" maps to IMAGE_DIR +
				// "abc.jpg"; if the file is missing, headImage keeps its layout default.
				File imageFile = new File(AppPaths.IMAGE_DIR + student.studentImg + ".jpg");
				if (imageFile.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(AppPaths.IMAGE_DIR + student.studentImg + ".jpg");
					Bitmap bitmapScale = imageHelper.scaleBitmap(bitmap, avatarSize, avatarSize);
					Bitmap circleBitmap = dimenHelper.toCircleBitmap(bitmapScale, avatarSize);
					headImage.setImageBitmap(circleBitmap);
				}
			}
		}

	}

	/**
	 * 让用户选择孩子关系
	 */
	private void showRelationDialog() {
		AlertDialog dialog = new AlertDialog.Builder(ChildMessageActivity.this).create();
		View view = View.inflate(getApplicationContext(), R.layout.dialog_relation_choose, null);
		ListView lv_relation = (ListView) view.findViewById(R.id.lv_relation);
		lv_relation.setAdapter(new RelationAdapter());
		lv_relation.setOnItemClickListener(new GuardianItemClick(ChildMessageActivity.this, dialog));
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * 向服务器提交本家长与这个孩子的关系
	 * 
	 * @param position
	 *            用户在listview上点击的索引
	 */
	void updateRelation(int position) {
		// position indexes relationOptions directly, e.g. 1 sends "妈妈"; GuardianRelationUpdater
		// also gets the position for the reply.
		int dataTime = (int) (System.currentTimeMillis() / 1000);

		new UpdateGuardianStatuRequest(ChildMessageActivity.this).submitGuardianStatus(student.studentId,
				relationOptions[position], dimenHelper.getVersionName(ChildMessageActivity.this), dataTime,
				new GuardianRelationUpdater(ChildMessageActivity.this, position));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_head:
			showHeadPopup();
			break;

		case R.id.ll_child_name:
			Intent changChildName = new Intent(ChildMessageActivity.this, ChangeChildNameActivity.class);
			changChildName.putExtra("student", student);
			// Request code 10 is handled in onActivityResult, which reads the "resultName" extra
			// sent back.
			startActivityForResult(changChildName, 10);
			break;
		case R.id.ll_relation:
			showRelationDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 底部弹出选择照片的对话框
	 */
	private void showHeadPopup() {
		View head_popup = View.inflate(this, R.layout.item_popupwindows, null);
		View item_popupwindows_camera = head_popup
				.findViewById(R.id.item_popupwindows_camera);
		View item_popupwindows_photo = head_popup
				.findViewById(R.id.item_popupwindows_Photo);
		View item_popupwindows_cancel = head_popup
				.findViewById(R.id.item_popupwindows_cancel);
		item_popupwindows_camera.setOnClickListener(new PrimaryActionClickListener(ChildMessageActivity.this)); // 拍照
		item_popupwindows_photo.setOnClickListener(new SecondaryActionClickListener(ChildMessageActivity.this)); // 相册
		item_popupwindows_cancel.setOnClickListener(new DismissClickListener(ChildMessageActivity.this)); // 取消

		// Defaults are reset before each show, so settings from an earlier popup do not carry
		// over.
		popupHelper.resetDefaults();
		popupHelper.showAtLocation(head_popup, head_popup, new ChildMessagePopupDismissListener(ChildMessageActivity.this));

	}

	final void openCamera() {
		Intent getImageByCamera = new Intent();
		getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		FileUtils fileUtils = new FileUtils();
		File imgDir = fileUtils.createDirectory(AppPaths.PHOTO_DIR);
		if (imgDir.exists()) {
			// The file name is kept in the static AppConfig.tempImageName because the camera
			// result carries no path; request 3 rebuilds the path from PHOTO_DIR plus this name.
			// If the directory could not be created, the camera is not launched.
			AppConfig.tempImageName = System.currentTimeMillis() + ".jpg";
			getImageByCamera.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(imgDir, AppConfig.tempImageName)));
			startActivityForResult(getImageByCamera, 3);
		}
	}

	final void openGallery() {
		Intent getImage = new Intent();
		getImage.setType("image/*");
		getImage.setAction(Intent.ACTION_PICK);
		startActivityForResult(getImage, 2);
	}

	/**
	 * 裁剪头像
	 * 
	 * @param uri
	 *            头像文件的URI
	 */
	private void cropImage(Uri uri) {
		// Asks for a square crop at 80dp on each side; "return-data" true puts the cropped Bitmap
		// in the result extras under "data", which saveCroppedAvatar reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", dimenHelper.dpToPx(ChildMessageActivity.this, 80.0F));
		intent.putExtra("outputY", dimenHelper.dpToPx(ChildMessageActivity.this, 80.0F));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is RESULT_CANCELED, so cancelled pickers, crops and name edits are
		// ignored; the base class is still called in every case.
		if (resultCode != 0) {
			switch (requestCode) {
			case 2:
				cropImage(data.getData());
				break;
			case 3:
				// An empty tempImageName means no camera shot was prepared, so no file is looked
				// up.
				if (!AppConfig.tempImageName.equals("")) {
					File imgFile = new File(AppPaths.PHOTO_DIR + AppConfig.tempImageName);
					if (imgFile.exists()) {
						cropImage(Uri.fromFile(imgFile));
					}
				}
				break;
			case 4:
				if (data != null)
					saveCroppedAvatar(data);
				break;
			case 10:
				// A null name means nothing was returned; otherwise both the label and the shared
				// student are updated, so the next name edit starts from it.
				String resName = data.getStringExtra("resultName");
				if (resName != null) {
					childNameText.setText(data.getStringExtra("resultName"));
					student.studentName = data.getStringExtra("resultName");
				}
				break;
			case 12:
				// This branch also needs a result code of exactly 12 before it reloads guardians
				// from the DAO and refreshes or hides the list.
				if (resultCode == 12) {
					GuardianDao guardianDao = new GuardianDao(getApplicationContext());
					student.otherParent = guardianDao.queryGuardians(userId, student.studentId);
					if (student.otherParent.size() > 0) {
						relatedAccountLayout.setVisibility(View.VISIBLE);
						otherParentAdapter.notifyDataSetChanged();
					} else {
						relatedAccountLayout.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新孩子头像
	 * 
	 * @param data
	 *            含裁剪后的头像数据
	 */
	private void saveCroppedAvatar(Intent data) {
		int dataTime = (int) (System.currentTimeMillis() / 1000);

		Bundle extras = data.getExtras();
		if (extras != null) {
			// The crop result holds the bitmap under the "data" key; if there are no extras,
			// nothing is saved or uploaded.
			Bitmap photo = extras.getParcelable("data");
			FileUtils fileUtils = new FileUtils();
			fileUtils.createDirectory(AppPaths.IMAGE_DIR);
			// The old avatar header_stu<studentId>.jpg is deleted first, then the new bitmap is
			// written under the same name, so the upload below always sends that fixed path.
			fileUtils.deleteFile(AppPaths.IMAGE_DIR + "header_stu" + student.studentId + ".jpg");
			imageHelper.saveCompressedBitmap(AppPaths.PHOTO_DIR + AppConfig.tempImageName, photo, AppPaths.IMAGE_DIR
					+ "header_stu" + student.studentId + ".jpg", 20);

			// The time is taken when the crop result arrives and passed to the upload as its
			// timestamp.
			uploadHeadImage(AppPaths.IMAGE_DIR + "header_stu" + student.studentId + ".jpg", dataTime);

		}
	}

	/**
	 * 提交头像到服务器
	 * 
	 * @param filePath
	 *            上传头像的路径
	 * @param datatime
	 *            上传头像时候的时间戳
	 */
	private void uploadHeadImage(String filePath, int datatime) {
		// Sends the image path with an empty name, the opposite of the name-only call in
		// ChangeChildNameActivity; HeaderUploadResponseHandler handles the reply.
		new StudentInfoApi(ChildMessageActivity.this).updateStudentInfo(student.studentId, filePath, datatime, "",
				dimenHelper.getVersionName(ChildMessageActivity.this), new HeaderUploadResponseHandler(
						ChildMessageActivity.this));
	}

	/**
	 * 显示头像ImageView
	 * 
	 * @param img_url
	 *            头像文件的URL
	 * @param headImgView
	 *            头像ImageView
	 */
	void showAvatar(String img_url, ImageView headImgView) {

		// The download is handed to AvatarImageLoader together with the URL and the target view,
		// so the image is placed when the loader gets it.
		new ResourceDownloader().downloadPhoto(img_url, new AvatarImageLoader(ChildMessageActivity.this, img_url,
				headImgView));
	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		MobclickAgent.onPageStart("ChildMessageActivity");
	}

	@Override
	public void onPageEnd() {
		super.onPageEnd();
		MobclickAgent.onPageEnd("ChildMessageActivity");
	}

	/**
	 * 关联家长列表的适配器
	 * 
	 */
	class OtherParentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null guardian list counts as zero rows.
			return student.otherParent != null ? student.otherParent.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null instead of throwing.
			return (student.otherParent != null && student.otherParent.size() > position) ? student.otherParent
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated once and keep their ViewHolder in the tag; recycled rows reuse
			// it to skip findViewById. A null guardianStatu leaves whatever text the recycled row
			// already had.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_guardian, null);
				viewHolder = new ViewHolder();

				viewHolder.relationView = (TextView) convertView.findViewById(R.id.tv_relationship);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (student.otherParent.get(position).guardianStatu != null) {
				viewHolder.relationView.setText(student.otherParent.get(position).guardianStatu);
			}

			return convertView;

		}

		class ViewHolder {
			TextView relationView;
		}

	}

	private class RelationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return relationOptions.length;
		}

		@Override
		public Object getItem(int position) {
			return relationOptions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelationViewHolder viewHolder = null;
			if (null == convertView) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_relation_message, null);
				viewHolder = new RelationViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_rlation_showname);
				viewHolder.checkView = (ImageView) convertView.findViewById(R.id.iv_choose);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RelationViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(relationOptions[position]);
			// Only the option equal to the current guardianStatu gets the checked image; when the
			// status matches none of the three, every row shows unchecked.
			if (relationOptions[position].equals(student.guardianStatu)) {
				viewHolder.checkView.setBackgroundResource(R.drawable.pitch_on);
			} else {
				viewHolder.checkView.setBackgroundResource(R.drawable.unchecked);
			}

			return convertView;
		}

		class RelationViewHolder {
			TextView nameView;
			ImageView checkView;
		}

	}

}
