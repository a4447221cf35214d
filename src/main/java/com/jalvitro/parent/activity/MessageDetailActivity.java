/*
 * Shows one class notification passed in the intent: sender, time, text, voice clips, a picture
 * grid, attachment links, an optional sign button and related records from the local database.
 * initView builds the views and then loadIntentData fills them, showing a read notice for an
 * unread message. Tapping a picture records the raw touch point and opens a full-screen pager that
 * grows from that point; back shrinks it toward the stored point and hides it. Signing goes
 * through SignMessageApi, and a receiver registered through the BaseActivity hooks listens for
 * sign broadcasts. Leaving returns the notification's noteId as the result code.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.SignMessageApi;
import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.bean.NormalFile;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.db.NotificationAuxiliaryDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DateUtils;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.PopupHelper;
import com.jalvitro.parent.util.ResourceDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情：文字（长按复制）、语音、图片（大图浏览、缩放、保存）、附件文件、签字、其他消息
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	int userId;
	int studentId;
	ClassMessageMix notifyMessage;

	AndroidUtil displayUtil = new AndroidUtil();
	ResourceDownloader viewHelper = new ResourceDownloader();
	PopupHelper popupHelper;
	ImageLoaderHelper imageLoader;
	private DateUtils dateFormatter = new DateUtils();

	RelativeLayout rootView;
	TextView contentText;
	Button signButton;
	MyListView otherMessageList;
	ArrayList<String> otherMessages;

	// 复制气泡
	ImageView copyTipView;
	/**
	 * The last touch point on the text, relative to rootView.
	 */
	int touchX, touchY;

	// 大图浏览
	private View bigPicView;
	RadioGroup indicatorGroup;
	/**
	 * The raw screen point the image browser opened from. The close animation shrinks toward it.
	 */
	int pivotX, pivotY;
	int currentIndex;
	/**
	 * The bigUrl of the image shown when the browser opened. It is empty before the first opening.
	 */
	String currentUrl = "";
	/**
	 * True only while the image browser is open. onBackPressed checks it to close the browser
	 * instead of the screen.
	 */
	boolean canCloseOnTap;
	/**
	 * Reset to null whenever the browser closes.
	 */
	SparseArray<float[]> initialMatrixValues;
	boolean isTap = true;
	boolean isSingleTouch = true;
	int touchMode = 0;
	float startDistance = 0f;

	/**
	 * Registered in registerReceivers and unregistered in unregisterReceivers, which BaseActivity
	 * calls from onCreate and onDestroy.
	 */
	private final SignReceiver signReceiver = new SignReceiver(this);

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_message_detail);

		// Falls back to 0 when no user id is stored.
		userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
		popupHelper = new PopupHelper(this);
		imageLoader = new ImageLoaderHelper(this);
		imageLoader.initImageLoader();

		rootView = (RelativeLayout) findViewById(R.id.rl_root);
		findViewById(R.id.ll_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("通知详情");
		contentText = (TextView) findViewById(R.id.tv_contentText);
		signButton = (Button) findViewById(R.id.bt_sign);
		signButton.setOnClickListener(this);
		otherMessageList = (MyListView) findViewById(R.id.lv_other_message);
		bigPicView = findViewById(R.id.rl_browse_bigpic);
		bigPicView.setOnTouchListener(new NoopTouchListener(this));

		// 记录触摸点，复制气泡显示在此处
		contentText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int[] location = new int[2];
				rootView.getLocationOnScreen(location);
				// Converts raw screen coordinates to coordinates inside rootView by subtracting
				// its on-screen origin. For example, raw (300, 900) with rootView at (0, 75) gives
				// (300, 825).
				touchX = (int) event.getRawX() - location[0];
				touchY = (int) event.getRawY() - location[1];
				// Returning false leaves the event to the view, so the long-click listener still
				// fires.
				return false;
			}
		});
		contentText.setOnLongClickListener(new CopyLongClickListener(this));

		loadIntentData();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		studentId = intent.getIntExtra("sId", 0);
		notifyMessage = (ClassMessageMix) intent.getSerializableExtra("notify");
		// Past this check every step reads notifyMessage. The sender line adds the 老师 suffix
		// unless the name already ends with it, and shows the suffix alone when there is no name.
		// noteAddTime is treated as seconds and multiplied by 1000L in long arithmetic, so a value
		// like 1500000000 does not overflow int.
		if (notifyMessage == null) {
			return;
		}
		((TextView) findViewById(R.id.tv_from)).setText("来自：" + (notifyMessage.fromTeacher == null ? "老师"
				: notifyMessage.fromTeacher.endsWith("老师") ? notifyMessage.fromTeacher : notifyMessage.fromTeacher + "老师"));
		((TextView) findViewById(R.id.tv_time)).setText(dateFormatter.formatTime(notifyMessage.noteAddTime * 1000L,
				"yyyy/MM/dd HH:mm"));
		// Missing or empty text hides the text view, so the copy bubble cannot open.
		if (notifyMessage.msgText != null && !notifyMessage.msgText.equals("")) {
			contentText.setText(notifyMessage.msgText);
		} else {
			contentText.setVisibility(View.GONE);
		}

		// 语音
		if (notifyMessage.noteAudioUrl != null && notifyMessage.noteAudioUrl.size() > 0) {
			// The audio list and the picture grid stay hidden unless they have at least one item.
			MyListView audioList = (MyListView) findViewById(R.id.lv_audios);
			audioList.setVisibility(View.VISIBLE);
			audioList.setAdapter(new MessageAdapter(notifyMessage.noteAudioUrl));
		}
		// 图片
		if (notifyMessage.msgImgUrl != null && notifyMessage.msgImgUrl.size() > 0) {
			MyGridView imageGrid = (MyGridView) findViewById(R.id.gv_pictures);
			imageGrid.setVisibility(View.VISIBLE);
			imageGrid.setAdapter(new PopupMenuHelper(notifyMessage.msgImgUrl));
		}
		// 附件文件
		if (notifyMessage.noteAnnexList != null && notifyMessage.noteAnnexList.noteFileUrl != null) {
			LinearLayout fileList = (LinearLayout) findViewById(R.id.ll_files);
			// Adds one clickable TextView per attachment. Each listener captures its own final
			// file, and the note id is passed as a String.
			for (final NormalFile file : notifyMessage.noteAnnexList.noteFileUrl) {
				TextView fileView = new TextView(this);
				fileView.setPadding(0, 20, 0, 20);
				fileView.setText(file.fileName);
				fileView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent fileIntent = new Intent(MessageDetailActivity.this, FileDetailActivity.class);
						fileIntent.putExtra("file", file);
						fileIntent.putExtra("noteId", notifyMessage.noteId + "");
						fileIntent.putExtra("messageType", 1);
						fileIntent.putExtra("studentId", studentId);
						startActivity(fileIntent);
					}
				});
				fileList.addView(fileView);
			}
		}
		// 签字
		if (notifyMessage.isSignature == 1) {
			findViewById(R.id.rl_sign).setVisibility(View.VISIBLE);
			// signatureType 1 means the message is already signed: the button stays visible but
			// disabled.
			if (notifyMessage.signatureType == 1) {
				signButton.setEnabled(false);
				signButton.setText("家长已签字");
			} else {
				signButton.setText("点击签字");
			}
		}
		// 其他消息
		otherMessages = new NotificationAuxiliaryDao(getApplicationContext()).queryAuxiliary(userId, studentId,
				notifyMessage.noteId);
		// AuxiliaryAdapter reads otherMessages directly, so it is only attached when the list is
		// non-empty.
		if (otherMessages != null && otherMessages.size() > 0) {
			otherMessageList.setVisibility(View.VISIBLE);
			otherMessageList.setAdapter(new AuxiliaryAdapter());
		}
		// Only an unread notification (isRead 0) shows the read notice.
		if (notifyMessage.isRead == 0) {
			showReadDialog();
		}
	}

	/**
	 * 未读的通知：告知家长已通知老师
	 */
	private void showReadDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		View dialogView = View.inflate(this, R.layout.dialog_confirm_back, null);
		((TextView) dialogView.findViewById(R.id.tv_dialog_content)).setText("已通知老师，您已阅读此消息");
		dialogView.findViewById(R.id.tv_cancle).setOnClickListener(new DialogCancelListener(this, dialog));
		dialogView.findViewById(R.id.tv_ok).setOnClickListener(new DialogCloseListener(this, dialog));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The content view is replaced after show(), because an AlertDialog sets up its own
		// content when first shown and would overwrite content set earlier.
		dialog.getWindow().setContentView(dialogView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				onBackPressed();
				break;
			case R.id.bt_sign:
				new SignMessageApi(context).signMessage(notifyMessage.noteId, studentId, new SignCallback(this));
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// 大图显示时先关闭大图；否则把通知的 id 作为结果返回
		if (canCloseOnTap) {
			closeImageBrowser(pivotX, pivotY);
		} else {
			if (notifyMessage != null) {
				// The result code is the noteId itself, so the caller can tell which notification
				// was viewed.
				setResult(notifyMessage.noteId);
			}
			super.onBackPressed();
		}
	}

	@Override
	public void registerReceivers() {
		super.registerReceivers();
		registerReceiver(signReceiver, new IntentFilter("com.jalvitro.parent.action.message_sing"));
	}

	@Override
	public void unregisterReceivers() {
		super.unregisterReceivers();
		unregisterReceiver(signReceiver);
	}

	final void startPlayingAnimation(ImageView view) {
		// Three 300 ms frames repeat without end, one full cycle every 900 ms, until the view's
		// background is replaced.
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.speak1), 300);
		animation.addFrame(getResources().getDrawable(R.drawable.speak2), 300);
		animation.addFrame(getResources().getDrawable(R.drawable.speak3), 300);
		animation.setOneShot(false);
		view.setBackgroundDrawable(animation);
		animation.start();
	}

	/**
	 * 从 (x, y) 处放大显示第 index 张大图
	 */
	final void showImageBrowser(int x, int y, ArrayList<ImageFile> images, int index) {
		// index must be below images.size(), because both the image and the dot at index are
		// looked up below.
		pivotX = x;
		pivotY = y;
		canCloseOnTap = true;
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
		indicatorGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Old dots are cleared first, so each opening has exactly one dot per image.
		indicatorGroup.removeAllViews();
		List<FrameLayout> frames = new ArrayList<FrameLayout>();
		for (int i = 0; i < images.size(); i++) {
			RadioButton dot = new RadioButton(getApplicationContext());
			RadioGroup.LayoutParams dotParams = new RadioGroup.LayoutParams(10, 10);
			// Dots are 10 × 10 px with a 10 px left gap. These values are pixels, not dp.
			dotParams.setMargins(10, 0, 0, 0);
			dot.setLayoutParams(dotParams);
			dot.setBackgroundResource(R.drawable.bg_radiobutton);
			dot.setButtonDrawable(null);
			indicatorGroup.addView(dot);
			frames.add(createImageLayout(x, y));
		}
		// Grows from zero to full size around the absolute point (x, y) over 500 ms.
		ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.ABSOLUTE, x,
				Animation.ABSOLUTE, y);
		animation.setDuration(500);
		bigPicView.setVisibility(View.VISIBLE);
		bigPicView.startAnimation(animation);
		pager.setAdapter(new ImageAdapter(images, frames));
		pager.setOnPageChangeListener(new ImageBrowserPageListener(this, new Matrix(), frames, images));
		// The page is set before the matching dot is checked, so the pager opens straight on the
		// tapped image.
		pager.setCurrentItem(index);
		((RadioButton) indicatorGroup.getChildAt(index)).setChecked(true);
		currentUrl = images.get(index).bigUrl;
		currentIndex = index;
	}

	/**
	 * 大图缩回 (x, y) 处并隐藏
	 */
	final void closeImageBrowser(int x, int y) {
		// Cleared first, so a second back press closes the screen rather than the browser.
		canCloseOnTap = false;
		initialMatrixValues = null;
		// Shrinks from full size to zero toward (x, y) over 500 ms. From onBackPressed, (x, y) is
		// the stored opening point.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.ABSOLUTE, x,
				Animation.ABSOLUTE, y);
		animation.setDuration(500);
		bigPicView.startAnimation(animation);
		bigPicView.setVisibility(View.GONE);
	}

	/** 大图页：ImageView（可缩放、长按保存）和加载进度 */
	private FrameLayout createImageLayout(int x, int y) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		FrameLayout frame = new FrameLayout(getApplicationContext());
		frame.setLayoutParams(layoutParams);
		int screenW = displayUtil.getScreenWidth(this);
		// The usable height leaves out the status bar. Both sizes are passed to the zoom listener.
		int screenH = displayUtil.getScreenHeight(this) - displayUtil.getStatusBarHeight(this);
		ImageView imageView = new ImageView(this);
		imageView.setTag("loading");
		imageView.setOnTouchListener(new ImageZoomTouchListener(this, imageView, new float[9], new Matrix(),
				new Matrix(), new PointF(), x, y, screenH, screenW, new PointF()));
		imageView.setOnLongClickListener(new ImageLongClickListener(this, imageView));
		// The ImageView is added first so that ImageAdapter can fetch it with getChildAt(0). The
		// progress bar is drawn above it.
		frame.addView(imageView);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setLayoutParams(layoutParams);
		frame.addView(progressBar);
		return frame;
	}

	/** 两指间距 */
	final float spacing(MotionEvent event) {
		// The straight-line distance between the first two pointers, so at least two must be down.
		// For example, (0, 0) and (3, 4) give 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 两指中点 */
	final void midPoint(PointF point, MotionEvent event) {
		// For example, pointers at (0, 0) and (3, 4) give (1.5, 2).
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}

	/** 保存图片的弹出菜单 */
	final void showSavePicPopup(String url, Bitmap bitmap) {
		View view = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new SaveImageClickListener(this, bitmap, url));
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new CloseClickListener(this));
		// Defaults are reset before each show, so settings from an earlier popup do not carry
		// over.
		popupHelper.resetDefaults();
		popupHelper.showAtLocation(view, rootView, new PopupDismissListener(this));
	}

	/** 语音列表 */
	class MessageAdapter extends BaseAdapter {
		final MessageDetailActivity activity = MessageDetailActivity.this;
		final ArrayList<AudioFile> audioFiles;

		MessageAdapter(ArrayList<AudioFile> audioFiles) {
			this.audioFiles = audioFiles;
		}

		@Override
		public int getCount() {
			return audioFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return audioFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Rows are inflated once and keep their views in a ViewHolder tag, so reused rows
				// skip the lookups.
				convertView = View.inflate(context, R.layout.item_audio, null);
				holder = new ViewHolder();
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_audio);
				holder.playingView = (ImageView) convertView.findViewById(R.id.iv_audio_);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Shows the duration followed by a double-quote mark, so 12 appears as 12".
			holder.timeText.setText(audioFiles.get(position).audioTime + "\"");
			// A new listener is set on every bind so that it carries this position and holder, not
			// those of the row's earlier item.
			convertView.setOnClickListener(new AudioPlayClickListener(this, position, holder));
			return convertView;
		}

		class ViewHolder {
			TextView timeText;
			ImageView playIcon;
			ImageView playingView;
		}
	}

	/** 图片九宫格：点击从触摸处打开大图 */
	class PopupMenuHelper extends BaseAdapter {
		final MessageDetailActivity activity = MessageDetailActivity.this;
		final ArrayList<ImageFile> imageUrls;
		private final int itemSize;

		PopupMenuHelper(ArrayList<ImageFile> imageUrls) {
			this.imageUrls = imageUrls;
			// Square cell size: screen width minus a 46 dp allowance, split across three columns.
			// At 1080 px, with 46 dp equal to 138 px, this is (1080 - 138) / 3 = 314 px.
			itemSize = (displayUtil.getScreenWidth(activity) - displayUtil.dpToPx(activity, 46)) / 3;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = convertView == null ? new ImageView(activity) : (ImageView) convertView;
			imageView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.loadImage(imageUrls.get(position).smallUrl, imageView);
			// The touch listener records where the finger went down, and the click listener then
			// opens the browser from that point.
			imageView.setOnTouchListener(new RawTouchPositionListener(this));
			imageView.setOnClickListener(new MenuClickListener(this, position));
			return imageView;
		}
	}

	/** 大图浏览的页面 */
	class ImageAdapter extends PagerAdapter {
		final ArrayList<ImageFile> images;
		final List<FrameLayout> itemViews;

		ImageAdapter(ArrayList<ImageFile> images, List<FrameLayout> itemViews) {
			this.images = images;
			this.itemViews = itemViews;
		}

		@Override
		public int getCount() {
			// The count comes from the prebuilt frames, one per image.
			return itemViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each time a page is built, its big image is loaded again into that page's ImageView.
			// ImageLoadCallback receives the page position.
			imageLoader.loadBigImage("http://files.example/bjweb/upload/" + images.get(position).bigUrl,
					(ImageView) itemViews.get(position).getChildAt(0), new ImageLoadCallback(this, position));
			// Frames are built up front and only added and removed here, so a page keeps its
			// ImageView and zoom listener across recycling.
			container.addView(itemViews.get(position));
			return itemViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The frame is detached but kept in itemViews for reuse.
			container.removeView(itemViews.get(position));
		}
	}

	/** 其他消息（签字、已读记录） */
	class AuxiliaryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Relies on otherMessages being set, which loadIntentData ensures before attaching
			// this adapter.
			return otherMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return otherMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_auxiliary, null);
			}
			((TextView) convertView.findViewById(R.id.tv_content)).setText(otherMessages.get(position));
			return convertView;
		}
	}

	/**
	 * Records the touch in raw screen coordinates so MenuClickListener can open the image browser
	 * from that point.
	 */
	static class RawTouchPositionListener implements View.OnTouchListener {
		final MessageDetailActivity.PopupMenuHelper helper;

		RawTouchPositionListener(MessageDetailActivity.PopupMenuHelper helper) {
			this.helper = helper;
		}

		@Override
		@SuppressLint({ "ClickableViewAccessibility" })
		public boolean onTouch(View view, MotionEvent event) {
			// Stores raw screen coordinates, unlike touchX and touchY, which are relative to
			// rootView.
			helper.activity.pivotX = (int) event.getRawX();
			helper.activity.pivotY = (int) event.getRawY();
			// Returns false so the touch still goes on to click handling.
			return false;
		}
	} // end class RawTouchPositionListener

	/**
	 * Attached to the save-picture popup in showSavePicPopup.
	 */
	static class PopupDismissListener implements PopupWindow.OnDismissListener {
		final MessageDetailActivity activity;

		PopupDismissListener(MessageDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss() {
			// Resets the window background to full opacity after the popup closes.
			activity.displayUtil.setBackgroundAlpha(activity, 1f);
		}
	}
}
