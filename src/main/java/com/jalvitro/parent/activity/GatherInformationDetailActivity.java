/*
 * Shows one information-gathering notice that arrives through the Intent: its text, audio clips,
 * image thumbnails and read notes, plus one editable row for each requested field. Each row's
 * edits are written straight back into classMessage.informationJsonAry, and both the exit check
 * and the submit step read that list. Tapping a thumbnail opens a full-screen ViewPager browser.
 * Its pages share the activity's gesture state (touchMode, imageMatrices, currentPage) for
 * dragging and pinch zoom, and long presses offer saving an image or copying and translating the
 * text. Submitting joins the fields into one delimited string and posts it; on success it updates
 * the local notification, unread-count and information caches, then finishes with noteId as the
 * result code.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.Editable;
import android.text.TextPaint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.bean.ClassMessageMix;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.custom.DelegatingTextWatcher.TextChangeListener;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.db.NotificationDao;
import com.jalvitro.parent.db.ClassShowDao;
import com.jalvitro.parent.db.InformationDao;
import com.jalvitro.parent.db.NotificationAuxiliaryDao;
import com.jalvitro.parent.dialog.LoadingDialog.DialogListener;
import com.jalvitro.parent.format.TextFormatter;
import com.jalvitro.parent.request.InformationSubmitter;
import com.jalvitro.parent.request.InformationSubmitter.InformationSubmitCallback;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.request.TranslateRequester;
import com.jalvitro.parent.request.TranslateRequester.TranslateCallback;
import com.jalvitro.parent.util.AudioHelper;
import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.ExpressionData;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ResourceDownloader;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.ImageLoaderHelper.ImageLoadCallback;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PopupHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.DateUtils;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.util.TipDisplay;
import com.jalvitro.parent.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GatherInformationDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * The notice being shown, deserialized from the "notify" extra. The edit rows mutate its
	 * informationJsonAry entries in place, and exitWithCheck and the submit handler read them
	 * back.
	 */
	private ClassMessageMix classMessage;

	/**
	 * Read from the "sId" extra (default 0). It keys the DAO lookups and is sent with the
	 * submission.
	 */
	private int studentId;// 学生id
	private int fromType; // 消息来源类型
	/**
	 * Compared with "1" after a successful submit to choose which unread counter is decremented.
	 */
	private String classType; // 班级类型
	/**
	 * Read from the "groupId" extra (default -1). It is passed to ClassShowDao only when classType
	 * is not "1".
	 */
	private int groupId;

	/**
	 * Stored user id (default 0). It keys every local DAO call and is sent with translate
	 * requests.
	 */
	private int parentId;
	/**
	 * Stored token (default ""). It is sent only with translate requests.
	 */
	private String accessToken;

	/**
	 * Created only when the notice has images. The pager's load callbacks call
	 * notifyDataSetChanged on it to rebind the grid cells.
	 */
	private ImageGridAdapter imageGridAdapter;

	private ViewPager viewPager; // viewpager的组件
	private RadioGroup pageIndicatorGroup; // 点点的标志符
	TextView downloadOriginalText; // 下载原图的文字按钮
	private ViewpageAdpater pagerAdapter; // viewpager的适配器

	private View bigPicView; // 大图view
	/**
	 * Raw screen coordinates of the last touch on a thumbnail. They are the pivot for the
	 * browser's zoom-in animation, and pages recreated in destroyItem use them as their
	 * close-animation pivot.
	 */
	private int touchRawX = 0, touchRawY = 0; // 屏幕点击位置的坐标点
	/**
	 * Checked on ACTION_UP so that a tap closes the browser only while the browser is shown.
	 */
	private boolean isBigPicShowing = false; // 大图是否显示
	/**
	 * Cleared by movement over 20 px, by a second finger or by a long press. A tap closes the
	 * browser only while this is still true.
	 */
	private boolean isTapValid = true; // 是否点击了
	/**
	 * Cleared by movement or a second finger, so the save menu cannot open at the end of a drag or
	 * a pinch.
	 */
	private boolean isLongPressAllowed = true; // 是否允许长按

	/**
	 * Set on each page selection. The save menu uses it as the download URL when the bitmap cannot
	 * be saved directly.
	 */
	private String currentBigUrl = ""; // 当前大图的url (用于保存图片)
	/**
	 * Index of the visible pager page. It keys imageMatrices and pageViews, and the
	 * original-download callback compares against it.
	 */
	int currentPage; // 当前显示的图片所在viewPager中的页的序号
	/**
	 * Original-image URL of the visible page. The download button loads this URL.
	 */
	String currentOriginalUrl = ""; // 当前大图的原图地址 (显示|下载原图)

	// 图片手势相关
	int touchMode = MODE_NONE; // 触摸模式
	static final int MODE_NONE = 0; // 无触摸
	static final int MODE_DRAG = 1; // 单点触摸(拖拽模式)
	static final int MODE_ZOOM = 2; // 多点触摸(缩放模式)
	/**
	 * Finger spacing when the second pointer went down. It is the divisor for the pinch scale.
	 */
	float startDistance = 0; // 开始两点距离
	/**
	 * Per page index, the nine matrix values captured on that page's first ACTION_DOWN, i.e. its
	 * fit-to-screen baseline. It is used as the minimum zoom and the reference for snapping back.
	 * An entry is deleted in destroyItem, and the whole array is nulled by hideBigPic.
	 */
	SparseArray<float[]> imageMatrices; // 适应全屏矩阵临时保存器

	private ViewGroup rootView;

	private RelativeLayout warningLayout;
	private TextView warningText;

	private TextView fromText;
	private TextView timeText;
	private TextView contentText;
	private MyListView audioList;
	private MyGridView imageGrid;

	private LinearLayout informationList;
	private TextView submitButton;

	private MyListView otherMessageList;

	/**
	 * Overlay shown while a submission is running.
	 */
	private RelativeLayout loadingLayer;

	private RelativeLayout nativeAdLayer;
	private ArrayList<String> otherMessages; // 其他消息

	ImageLoaderHelper imageLoader;
	private PopupHelper popupHelper;
	private final AndroidUtil viewUtil = new AndroidUtil();

	private final DateUtils timeFormatter = new DateUtils();
	private final TipDisplay warningHelper = new TipDisplay();
	private final ResourceDownloader fileDownloader = new ResourceDownloader();

	/**
	 * Inflates the layout, reads the stored user id and token, finds the views and wires their
	 * listeners. It calls bindIntentData last because that method fills in the views found here.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void initView() {
		super.initView();
		rootView = (ViewGroup) View.inflate(context, com.jalvitro.parent.R.layout.activity_gather_information_detail,
				null);
		setContentView(rootView);

		parentId = ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);
		accessToken = ConfigPrefs.getString(getApplicationContext(), PrefKeys.ACCESS_TOKEN, "");

		findViewById(com.jalvitro.parent.R.id.ll_back).setOnClickListener(this); // 返回按钮

		((TextView) findViewById(com.jalvitro.parent.R.id.tv_title))
				.setText(getResources().getString(com.jalvitro.parent.R.string.notification_detail));

		warningLayout = findViewById(com.jalvitro.parent.R.id.rl_warning);
		warningText = findViewById(com.jalvitro.parent.R.id.tv_warning);

		fromText = findViewById(com.jalvitro.parent.R.id.tv_from); // 信息教师信息
		timeText = findViewById(com.jalvitro.parent.R.id.tv_time); // 信息时间
		contentText = findViewById(com.jalvitro.parent.R.id.tv_contentText); // 信息文本
		audioList = findViewById(com.jalvitro.parent.R.id.lv_audios); // 语音列表
		imageGrid = findViewById(com.jalvitro.parent.R.id.gv_pictures); // 图片列表

		informationList = findViewById(com.jalvitro.parent.R.id.gather_infromation_detail_list);
		submitButton = findViewById(com.jalvitro.parent.R.id.tv_submit);
		submitButton.setOnClickListener(this);

		otherMessageList = (MyListView) findViewById(com.jalvitro.parent.R.id.lv_other_message);

		// A long press on the message text opens the copy/translate menu only when there is text.
		// Returning true consumes the press either way.
		contentText.setOnLongClickListener(new OnLongClickListener()

		{

			@Override
			public boolean onLongClick(View v) {
				if (classMessage.msgText != null) {
					showCopyMenu();
				}
				return true;
			}

		});

		// 初始化imageLoader
		imageLoader = new ImageLoaderHelper(this);
		imageLoader.initImageLoader();

		// 初始化popupHelper
		popupHelper = new PopupHelper(this);

		loadingLayer = findViewById(com.jalvitro.parent.R.id.rl_layer);
		// Returning true consumes every touch, so while the overlay is visible nothing under it
		// can be tapped or edited.
		loadingLayer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		nativeAdLayer = findViewById(com.jalvitro.parent.R.id.rl_nativead);

		bindIntentData();

	}

	@Override
	public void recordPageView(Context context) {
		new StatisticsReporter().report(context, "Collect Information Details Page");
	}

	/**
	 * Scans the fields for any entry holding non-blank text. If one exists, the confirm dialog
	 * decides; otherwise the activity finishes with noteId as the result code. For example, fields
	 * holding only null, "" or "  " finish directly.
	 */
	private void exitWithCheck() {
		boolean isEdited = false;
		for (int i = 0; i < classMessage.informationJsonAry.size(); i++) {
			if (classMessage.informationJsonAry.get(i).informationInfo != null
					&& !classMessage.informationJsonAry.get(i).informationInfo.trim().equals("")) {
				isEdited = true;
				break;
			}
		}
		if (isEdited) {
			showSaveDialog();
		} else {
			setResult(classMessage.noteId);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key takes the same check as the on-screen back button.
		exitWithCheck();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == com.jalvitro.parent.R.id.ll_back) {
			exitWithCheck();
		} else if (id == com.jalvitro.parent.R.id.tv_submit) {
			// Any blank field shows a warning and aborts the whole submit. Otherwise each field is
			// appended as "~#~" + id + "~&~" + text. For example, id 5 "Tom" and id 7 "3" build
			// "~#~5~&~Tom~#~7~&~3".
			StringBuffer informations = new StringBuffer();
			for (int i = 0; i < classMessage.informationJsonAry.size(); i++) {
				if (classMessage.informationJsonAry.get(i).informationInfo == null
						|| classMessage.informationJsonAry.get(i).informationInfo.trim().equals("")) {
					warningHelper.show(warningLayout, warningText,
							getResources().getString(com.jalvitro.parent.R.string.complete_all_item));
					return;
				}
				informations.append("~#~");
				informations.append(classMessage.informationJsonAry.get(i).informationId);
				informations.append("~&~");
				informations.append(classMessage.informationJsonAry.get(i).informationInfo);
			}
			// replaceFirst strips only the leading separator, so the example becomes
			// "5~&~Tom~#~7~&~3". None of the characters in "~#~" is special to the regex, so it
			// matches literally.
			submitInformation(informations.toString().replaceFirst("~#~", ""));
		}
	}

	/**
	 * Reads the extras with their defaults, then renders the notice. When the Intent or the
	 * "notify" extra is missing, nothing is rendered and no field rows are built.
	 */
	private void bindIntentData() {
		Intent data = getIntent();
		if (data != null) {
			fromType = data.getIntExtra("from", 2);
			studentId = data.getIntExtra("sId", 0);
			classType = data.getStringExtra("classType");
			groupId = data.getIntExtra("groupId", -1);

			classMessage = (ClassMessageMix) data.getSerializableExtra("notify");
			if (classMessage != null) {
				if (classMessage.fromTeacher != null) {
					fromText.setText(getResources().getString(com.jalvitro.parent.R.string.from)
							+ TextFormatter.format(this.context, classMessage.fromTeacher));
				}
				// noteAddTime is in seconds. Multiplying by 1000L keeps the product in long:
				// 1,700,000,000 × 1000 would overflow an int.
				timeText.setText(timeFormatter.formatTime(classMessage.noteAddTime * 1000L, "yyyy/MM/dd HH:mm"));

				if (classMessage.msgText != null && !classMessage.msgText.equals("")) {
					contentText.setVisibility(View.VISIBLE);
					// Replaces emoji codes in the text using the expression map before display.
					contentText.setText(PhoneTextUtil.buildEmojiText(this, classMessage.msgText,
							new ExpressionData().getExpressionMap()));
				} else {
					contentText.setVisibility(View.GONE);
				}

				// The audio list appears only when the notice has at least one clip.
				if (classMessage.noteAnnexList != null && classMessage.noteAnnexList.noteAudioUrl != null
						&& classMessage.noteAnnexList.noteAudioUrl.size() > 0) {
					audioList.setVisibility(View.VISIBLE);
					audioList.setAdapter(new AudioAdapter(classMessage.noteAnnexList.noteAudioUrl));
				} else {
					audioList.setVisibility(View.GONE);
				}

				// The image grid appears only when there is at least one image. The adapter is
				// also kept in a field for the pager callbacks.
				if (classMessage.noteAnnexList != null && classMessage.noteAnnexList.msgImgUrl != null
						&& classMessage.noteAnnexList.msgImgUrl.size() > 0) {
					imageGridAdapter = new ImageGridAdapter(this, classMessage.noteAnnexList.msgImgUrl);
					imageGrid.setVisibility(View.VISIBLE);
					imageGrid.setAdapter(imageGridAdapter);
				} else {
					imageGrid.setVisibility(View.GONE);
				}

				// 查询通知的已读人
				NotificationAuxiliaryDao messageReadStore = new NotificationAuxiliaryDao(getApplicationContext());
				// Loads the read notes stored for this parent, student and note. When isRead is 0,
				// an extra "has read" line is appended to that same list.
				ArrayList<String> readers = messageReadStore.queryAuxiliary(parentId, studentId, classMessage.noteId);
				otherMessages = readers;
				if (classMessage.isRead == 0) {
					otherMessages.add(getResources().getString(com.jalvitro.parent.R.string.has_read));
				}

				// The list is made visible only when it has at least one entry.
				if (otherMessages != null && otherMessages.size() > 0) {
					otherMessageList.setVisibility(View.VISIBLE);
					TextListAdapter textListAdapter = new TextListAdapter();
					otherMessageList.setAdapter(textListAdapter);
				}

				buildInformationItems();

			}
		}
	}

	/**
	 * Builds one row per requested field. Each row is a grey title label ending in "：" followed by
	 * an EditText prefilled with any earlier answer, and a 1-px divider with a 15-dp left margin
	 * comes after each row. Views get ids i+1 (row), i+100 (label) and i+1000 (edit).
	 */
	private void buildInformationItems() {
		if (this.context != null && classMessage.informationJsonAry != null) {
			for (int i = 0; i < classMessage.informationJsonAry.size(); i++) {
				final int itemIndex = i;
				LinearLayout item = new LinearLayout(this.context);
				item.setId(i + 1);
				item.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				item.setLayoutParams(itemParams);
				item.setBackgroundColor(getResources().getColor(com.jalvitro.parent.R.color.white));
				item.setPadding(viewUtil.dpToPx(this.context, 15), viewUtil.dpToPx(this.context, 14),
						viewUtil.dpToPx(this.context, 15), viewUtil.dpToPx(this.context, 14));

				TextView name = new TextView(this.context);
				name.setId(i + 100);
				LinearLayout.LayoutParams layouParams3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				name.setLayoutParams(layouParams3);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				name.setTextColor(Color.parseColor("#7d7d7d"));
				name.setText(classMessage.informationJsonAry.get(i).title + "：");

				LinearLayout.LayoutParams layouParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				final EditText edit = new EditText(this.context);
				edit.setId(i + 1000);
				edit.setLayoutParams(layouParams);
				edit.setBackgroundColor(getResources().getColor(com.jalvitro.parent.R.color.white));
				edit.setPadding(viewUtil.dpToPx(this.context, 5), 0, 0, 0);
				edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				edit.setTextColor(Color.parseColor("#4c4c4c"));
				AndroidUtil.setCursorColor(edit, com.jalvitro.parent.R.drawable.bg_cursor_color);
				edit.setText(classMessage.informationJsonAry.get(i).informationInfo);
				// Places the cursor after the prefilled text.
				edit.setSelection(edit.getText().length());
				// After every change, copies the whole field text into that entry's
				// informationInfo. itemIndex is a per-iteration final, so each watcher writes only
				// to its own entry.
				edit.addTextChangedListener(new DelegatingTextWatcher(new TextChangeListener() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onAfterTextChanged(final Editable s) {
						classMessage.informationJsonAry.get(itemIndex).informationInfo = edit.getText().toString();
					}
				}));

				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParams2.setMargins(viewUtil.dpToPx(this.context, 15), 0, 0, 0);
				TextView line = new TextView(this.context);
				line.setBackgroundColor(Color.parseColor("#e1e2e4"));
				line.setLayoutParams(layoutParams2);

				// Measures the title with the label's own text size in pixels. If it is wider than
				// half the screen (for example over 540 px on a 1080-px screen), the row turns
				// vertical and the EditText gets a 15-dp top margin so it sits under the title.
				TextPaint tp = name.getPaint();
				tp.setTextSize(name.getTextSize());
				float textWidth = tp.measureText((String) name.getText());
				// 标题宽度超过屏幕一半时换行显示
				if (textWidth > viewUtil.getScreenWidth(this) / 2) {
					item.setOrientation(LinearLayout.VERTICAL);
					// layouParams is the object already attached to the EditText, so this margin
					// still takes effect at layout time.
					layouParams.setMargins(0, viewUtil.dpToPx(this.context, 15), 0, 0);
				}

				// 将文本控件，横线控件添加到条目控件中
				item.addView(name);
				// The row goes in before its divider, so in the container each divider follows its
				// own row.
				item.addView(edit);
				informationList.addView(item);
				informationList.addView(line);

			}
		}
	}

	/**
	 * Popup with three actions. Copy puts the raw msgText (not the emoji-rendered text) on the
	 * clipboard. Translate sends noteId and the text to requestTranslate. Cancel only closes the
	 * popup. Dismissing restores the window's background alpha to 1.
	 */
	private void showCopyMenu() {
		View popView = View.inflate(getApplicationContext(), com.jalvitro.parent.R.layout.item_popupwindows2, null);
		popView.findViewById(com.jalvitro.parent.R.id.item_copy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setText(classMessage.msgText);
				ToastManager.getInstance().showShortToast(getApplicationContext(),
						getResources().getString(com.jalvitro.parent.R.string.text_has_been_copied));
			}
		});
		popView.findViewById(com.jalvitro.parent.R.id.item_translate).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupHelper.dismiss();
				requestTranslate(classMessage.noteId, classMessage.msgText);
			}
		});

		popView.findViewById(com.jalvitro.parent.R.id.item_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupHelper.dismiss();
			}
		});
		popupHelper.resetDefaults();
		popupHelper.showAtLocation(popView, popView, new OnDismissListener() {
			@Override
			public void onDismiss() {
				viewUtil.setBackgroundAlpha(GatherInformationDetailActivity.this, 1f);
			}
		});
	}

	/**
	 * Lists otherMessages, reading the field directly, with one recycled item_auxiliary row per
	 * entry.
	 */
	private class TextListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (otherMessages != null) {
				return otherMessages.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (otherMessages != null) {
				return otherMessages.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextViewHolder holder;
			if (convertView == null) {
				holder = new TextViewHolder();
				convertView = View.inflate(getApplicationContext(),
						com.jalvitro.parent.R.layout.item_auxiliary, null);
				holder.contentView = convertView.findViewById(com.jalvitro.parent.R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (TextViewHolder) convertView.getTag();
			}

			// A null entry leaves whatever text the recycled view already showed.
			if (otherMessages.get(position) != null) {
				holder.contentView.setText(otherMessages.get(position));
			}

			return convertView;
		}

		class TextViewHolder {
			TextView contentView;

		}

	}

	/**
	 * 图片网格适配器
	 */
	public class ImageGridAdapter extends BaseAdapter {
		/**
		 * Square thumbnail grid. Each cell records the raw touch point and opens the big-picture
		 * browser at its position.
		 */
		private Context context;
		private ArrayList<ImageFile> pictures;

		private int itemSize;

		public ImageGridAdapter(Context context, ArrayList<ImageFile> picpath) {
			this.context = context;
			this.pictures = picpath;

			// Cell side = (display width − dpToPx(40)) / 3. For example, if dpToPx(40) gives 120,
			// a 1080-px display yields 320-px cells.
			this.itemSize = (getWindowManager().getDefaultDisplay().getWidth()
					- viewUtil.dpToPx(this.context, 30 + 10)) / 3;

		}

		@Override
		public int getCount() {
			if (pictures != null && pictures.size() > 0) {
				return pictures.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int arg0) {
			if (pictures != null && pictures.get(arg0) != null) {
				return pictures.get(arg0);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(final int itemPosition, View convertView, ViewGroup parent) {
			ImageViewHolder holder;
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = View.inflate(context, com.jalvitro.parent.R.layout.item_img, null);
				holder.imageView = convertView.findViewById(com.jalvitro.parent.R.id.iv_item);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// Each bind resets center-crop and square itemSize params, since convertView may come
			// from another position.
			holder.imageView.setScaleType(ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
			holder.imageView.setLayoutParams(params);
			if (pictures == null || pictures.get(itemPosition) == null) {
				holder.imageView.setImageBitmap(null);
			} else {
				// Both the big and the small URL are handed to loadThumbnail.
				imageLoader.loadThumbnail(pictures.get(itemPosition).bigUrlHttp,
						pictures.get(itemPosition).smallUrlHttp, holder.imageView);

			}
			// Only records the raw touch position and returns false, so the click still fires and
			// uses this point as the zoom origin.
			holder.imageView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					touchRawX = (int) event.getRawX();
					touchRawY = (int) event.getRawY();

					return false;
				}

			});

			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showBigPics(touchRawX, touchRawY, pictures, itemPosition);
				}

			});

			return convertView;
		}

		public class ImageViewHolder {
			ImageView imageView;
		}

	}

	/**
	 * 显示大图
	 */
	public void showBigPics(final int statrX, final int statrY, final ArrayList<ImageFile> pictures,
			final int current) {
		// Opens the browser. It records the origin and grows the browser from zero to full size
		// around the touch point over 500 ms. It then creates one indicator dot and one zoom page
		// per picture, wires the download button and page listener, and selects the start page.
		touchRawX = statrX;
		touchRawY = statrY;
		isBigPicShowing = true;
		bigPicView = findViewById(com.jalvitro.parent.R.id.rl_browse_bigpic);
		viewPager = (ViewPager) findViewById(com.jalvitro.parent.R.id.viewPager);
		pageIndicatorGroup = (RadioGroup) findViewById(com.jalvitro.parent.R.id.radioGroup);
		downloadOriginalText = (TextView) findViewById(com.jalvitro.parent.R.id.tv_download_original);

		// 放大显示的动画
		List<FrameLayout> pageViews = new ArrayList<FrameLayout>();
		ScaleAnimation a1 = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, TranslateAnimation.ABSOLUTE, statrX,
				TranslateAnimation.ABSOLUTE, statrY);
		a1.setDuration(500);
		bigPicView.startAnimation(a1);
		bigPicView.setVisibility(View.VISIBLE);

		// Dots pile up if this is called again before hideBigPic's animation ends, since only that
		// end removes them.
		for (int i = 0; i < pictures.size(); i++) {
			pageIndicatorGroup.addView(createIndicatorButton());
			pageViews.add(createZoomPage(statrX, statrY));
		}

		// While a page's isDownload flag is set, a click does nothing. Otherwise the page is
		// flagged, the label changes, and the original is loaded into that page's ImageView.
		// downloadPage is captured so that the callback clears the right flag and hides the button
		// only if the user is still on that page.
		downloadOriginalText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pictures.get(currentPage).isDownload) {
				} else {
					final int downloadPage = currentPage;
					pictures.get(downloadPage).isDownload = true;
					downloadOriginalText.setText("正在下载..");
					LogUtil.log(getClass(), "下载原图");
					imageLoader.loadOriginal(currentOriginalUrl, (ImageView) pageViews.get(currentPage).getChildAt(0),
							new ImageLoadCallback() {

								@Override
								public void onLoaded(Bitmap bm, boolean saveFlag) {
									pictures.get(downloadPage).isDownload = false;
									if (currentPage == downloadPage) {
										downloadOriginalText.setVisibility(View.GONE);
									}
								}

							});
				}

			}
		});

		// 矩阵
		final Matrix matrix1 = new Matrix();

		pagerAdapter = new ViewpageAdpater(pictures, pageViews);

		viewPager.setAdapter(pagerAdapter);
		// On each page change, the listener checks the matching dot and resets the page being left
		// to its fit-to-screen matrix. It then updates the current URLs and index, shows the
		// spinner unless the image's tag is "show", and shows the download button only when an
		// original URL exists and no file of that name is in the original-image directory.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

				if ((pageIndicatorGroup != null) && (pageIndicatorGroup.getChildAt(arg0) != null)) {
					((RadioButton) pageIndicatorGroup.getChildAt(arg0)).setChecked(true);
				}

				// Must run before currentPage is reassigned, because it uses the old index.
				if (currentPage != arg0) {
					if (imageMatrices != null && imageMatrices.get(currentPage) != null) {
						matrix1.setValues(imageMatrices.get(currentPage));
						ImageView imageView = (ImageView) pageViews.get(currentPage).getChildAt(0);
						imageView.setImageMatrix(matrix1);
					}
				}

				currentBigUrl = pictures.get(arg0).bigUrlHttp;
				currentOriginalUrl = pictures.get(arg0).originalImageUrl;
				currentPage = arg0;

				if (pageViews.get(arg0).getChildAt(0).getTag().equals("show")) {
					pageViews.get(arg0).getChildAt(1).setVisibility(View.GONE);
				} else {
					pageViews.get(arg0).getChildAt(1).setVisibility(View.VISIBLE);
				}

				if (pictures.get(arg0).originalImageUrl != null && !pictures.get(arg0).originalImageUrl.equals("")) {
					String urlString1 = pictures.get(arg0).originalImageUrl;
					// File name is the text after the last '/', e.g. "img/abc.jpg" gives
					// "abc.jpg". With no '/', lastIndexOf returns -1 and the whole string is used.
					String afterString1 = urlString1.substring(urlString1.lastIndexOf("/") + 1, urlString1.length());
					if (new File(StoragePaths.getOriginalDir(getApplicationContext()) + afterString1).exists()) {
						downloadOriginalText.setVisibility(View.GONE);
					} else {
						downloadOriginalText.setVisibility(View.VISIBLE);
						if (pictures.get(arg0).isDownload) {
							downloadOriginalText.setText("正在下载..");
						} else {
							downloadOriginalText.setText("下载原图");
						}
					}
				} else {
					downloadOriginalText.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The same page setup as onPageSelected is repeated directly below, so the start page is
		// prepared whether or not a page-change event fires for it.
		viewPager.setCurrentItem(current);

		if (pageIndicatorGroup != null && pageIndicatorGroup.getChildAt(current) != null) {
			((RadioButton) pageIndicatorGroup.getChildAt(current)).setChecked(true);
		}
		currentBigUrl = pictures.get(current).bigUrlHttp;
		currentOriginalUrl = pictures.get(current).originalImageUrl;
		currentPage = current;

		if (pageViews.get(current).getChildAt(0).getTag().equals("show")) {
			pageViews.get(current).getChildAt(1).setVisibility(View.GONE);
		} else {
			pageViews.get(current).getChildAt(1).setVisibility(View.VISIBLE);
		}

		if (pictures.get(current).originalImageUrl != null && !pictures.get(current).originalImageUrl.equals("")) {
			String urlString1 = pictures.get(current).originalImageUrl;
			String afterString1 = urlString1.substring(urlString1.lastIndexOf("/") + 1, urlString1.length());
			if (new File(StoragePaths.getOriginalDir(getApplicationContext()) + afterString1).exists()) {
				downloadOriginalText.setVisibility(View.GONE);
			} else {
				downloadOriginalText.setVisibility(View.VISIBLE);
				if (pictures.get(current).isDownload) {
					downloadOriginalText.setText("正在下载..");
				} else {
					downloadOriginalText.setText("下载原图");
				}
			}
		} else {
			downloadOriginalText.setVisibility(View.GONE);
		}

	}

	/**
	 * Pager over the FrameLayouts prebuilt in showBigPics. That list is shared with the listeners
	 * there, so a page's index in it must stay stable, and the page count is simply its size.
	 */
	public class ViewpageAdpater extends PagerAdapter {
		ArrayList<ImageFile> pictures;

		public ViewpageAdpater(ArrayList<ImageFile> pic, List<FrameLayout> v) {
			this.pictures = pic;
			this.pageViews = v;
		}

		private List<FrameLayout> pageViews;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Replaces the destroyed page at the same index with a fresh one, so later
			// instantiation starts from a clean matrix and indices stay aligned. The cached
			// baseline is dropped too, so it is recaptured on the next touch.
			container.removeView(pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createZoomPage(touchRawX, touchRawY));

			// 清空相关缓存
			if (imageMatrices != null && imageMatrices.get(position) != null) {
				imageMatrices.delete(position);
			}
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Three cases. With no original URL, the big image is displayed. With the original
			// already on disk, the original is loaded. Otherwise the big image is displayed. Every
			// callback hides the spinner (child 1), and when the loader reports the image was not
			// already present, the grid is rebound.
			if (pictures.get(position).originalImageUrl == null || pictures.get(position).originalImageUrl.equals("")) {
				LogUtil.log(getClass(), "....没有原图....");
				imageLoader.display(pictures.get(position).bigUrlHttp, (ImageView) pageViews.get(position).getChildAt(0),
						new ImageLoadCallback() {

							@Override
							public void onLoaded(Bitmap bm, boolean imageExist) {
								pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
								if (!imageExist) {
									imageGridAdapter.notifyDataSetChanged();
								}
							}

						});
			} else {
				String urlString1 = pictures.get(position).originalImageUrl;
				String afterString1 = urlString1.substring(urlString1.lastIndexOf("/") + 1, urlString1.length());
				LogUtil.log(getClass(), "原图路径:" + urlString1);
				if (new File(StoragePaths.getOriginalDir(getApplicationContext()) + afterString1).exists()) {
					imageLoader.loadOriginal(urlString1, (ImageView) pageViews.get(position).getChildAt(0),
							new ImageLoadCallback() {

								@Override
								public void onLoaded(Bitmap bm, boolean saveFlag) {
									pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
								}

							});
					LogUtil.log(getClass(), "....显示原图....");
				} else {
					LogUtil.log(getClass(), "....不是原图....");

					try {
						imageLoader.display(pictures.get(position).bigUrlHttp,
								(ImageView) pageViews.get(position).getChildAt(0), new ImageLoadCallback() {

									@Override
									public void onLoaded(Bitmap bm, boolean imageExist) {
										pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
										if (!imageExist) {
											imageGridAdapter.notifyDataSetChanged();
										}
									}

								});
					} catch (Exception e) {
						LogUtil.log(getClass(), "加载图片异常: " + e.getMessage());
					}

				}
			}

			// The page view itself is the key object, which isViewFromObject matches by identity.
			container.addView(pageViews.get(position));

			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * 创建缩放中的图层
	 */
	private FrameLayout createZoomPage(final int statrX, final int statrY) {
		// Builds a centered FrameLayout whose child 0 is the gesture-enabled ImageView and whose
		// child 1 is a hidden ProgressBar. The pager code relies on this child order through
		// getChildAt(0) and getChildAt(1).
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;

		FrameLayout frameLayout = new FrameLayout(getApplicationContext());
		frameLayout.setLayoutParams(layoutParams);

		// 获取宽高
		@SuppressWarnings("deprecation")
		final int sw = getWindowManager().getDefaultDisplay().getWidth();

		// Usable height below the status bar. It is used for the vertical clamp on release.
		int sh = getWindowManager().getDefaultDisplay().getHeight() - viewUtil.getStatusBarHeight(this);

		// 初始化矩阵
		final Matrix matrix = new Matrix();
		// Matrix at the start of the current gesture. Drags and zooms always rebuild from this
		// copy, so per-event deltas never compound.
		final Matrix savedMatrix = new Matrix();
		// 初始化图片的点击点
		final PointF startPoint = new PointF();
		// 两指的中点
		final PointF mid = new PointF();
		// 矩阵数值
		float[] values = new float[9];

		// The values array is scratch space for matrix entries: index 0 is X scale, 2 is X
		// translation, 4 is Y scale and 5 is Y translation. It starts at zero, so the first press
		// always lets the pager intercept.
		final ImageView imageView = new ImageView(this);
		// Starts as "loading". The pager compares this tag with "show" to decide whether to show
		// the spinner.
		imageView.setTag("loading");

		imageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();

				// Masks the action code: ANDing the full action with its masked form keeps only
				// the low byte. For example, pointer-1 POINTER_DOWN 0x0105 & 0x05 gives 0x05.
				int action = event.getAction() & event.getActionMasked();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// 如果坐标点表没有实例化，则new一个出来
					if (imageMatrices == null) {
						imageMatrices = new SparseArray<float[]>();
					}
					// 当存着当前页对应的坐标数组值没找到，则将矩阵的坐标取出来存到该页对应的坐标数组中
					if (imageMatrices.get(currentPage) == null) {
						// The first press on a page stores its current matrix as that page's
						// fit-to-screen baseline.
						float[] tmpMatrix = new float[9];
						imageView.getImageMatrix().getValues(tmpMatrix);
						imageMatrices.append(currentPage, tmpMatrix);
					}
					// 是否禁用父容器的触摸事件（放大了以后才禁用）
					if (values[0] <= imageMatrices.get(currentPage)[0]) {
						// At or below baseline scale, the ViewPager may take the gesture and swipe
						// pages. Once zoomed in, interception is blocked so the finger pans the
						// image.
						imageView.getParent().requestDisallowInterceptTouchEvent(false);
					} else {
						imageView.getParent().requestDisallowInterceptTouchEvent(true);
					}

					// New gesture: tap and long press are allowed again, both matrices snapshot
					// the view, and drag mode starts from this point.
					isTapValid = true;
					isLongPressAllowed = true;
					// 矩阵的信息
					matrix.set(imageView.getImageMatrix());
					// 将矩阵覆盖到保存的矩阵中（保存恢复状态用）
					savedMatrix.set(matrix);
					// 将点击点覆盖到保存的矩阵中（保存恢复状态的点击点用）
					startPoint.set(event.getX(), event.getY());
					// 单击模式
					touchMode = MODE_DRAG;

					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// MATRIX scale type is needed so that setImageMatrix takes effect. A second
					// finger also cancels tap and long press.
					imageView.setScaleType(ScaleType.MATRIX);
					isLongPressAllowed = false;
					isTapValid = false;
					// Zoom mode starts only when the fingers are more than 10 px apart, with their
					// midpoint as the scaling pivot.
					startDistance = pointerSpacing(event);
					// 当两点间的距离大于10，则是缩放操作
					if (startDistance > 10f) {
						// 保存缩放状态（保存两指缩放距离用）
						savedMatrix.set(matrix);
						midPoint(mid, event);
						touchMode = MODE_ZOOM;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting one finger ends the mode, so the remaining finger does not drag
					// until a new ACTION_DOWN. If the zoom ended below baseline, the baseline
					// matrix is restored.
					touchMode = MODE_NONE;
					// 如果值小于 初始化的最小值,则还原
					if (imageMatrices != null && imageMatrices.get(currentPage) != null) {
						matrix.getValues(values);
						if (values[0] < imageMatrices.get(currentPage)[0]) {
							matrix.setValues(imageMatrices.get(currentPage));
							imageView.setImageMatrix(matrix);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// 移动超出范围则不算点击和长按
					if (Math.abs(startPoint.x - event.getX()) > 20 || Math.abs(startPoint.y - event.getY()) > 20) {
						// Moving more than 20 px on either axis turns the gesture into a drag, not
						// a tap or long press.
						isLongPressAllowed = false;
						isTapValid = false;
					}
					// Holds the values from the last applied matrix, before this event changes it.
					matrix.getValues(values);
					if (touchMode == MODE_DRAG) {
						// Panning only happens while zoomed past baseline. The new matrix is the
						// gesture-start matrix shifted by the finger's offset from its start
						// point.
						if (values[0] > imageMatrices.get(currentPage)[0]) {
							// 如果是单击模式
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
							int ivWidth = 0;
							if (imageMatrices == null || imageMatrices.get(currentPage) == null) {
								// Estimated displayed width = (sw − 2 × baseline X offset) ×
								// (scale / baseline scale). For example, sw 1080, baseline offset
								// 0, baseline scale 0.5 and current scale 1.0 give 2160 px.
								ivWidth = (int) (sw * values[0]);
							} else {
								ivWidth = (int) ((sw - imageMatrices.get(currentPage)[2] * 2) * (values[0] / imageMatrices
										.get(currentPage)[0]));
							}

							if (startPoint.x > event.getX()) {
								// 向左移动

								if (ivWidth + values[2] <= sw) {
									// Moving left: once the right edge (width + X offset) is
									// within the screen, the pager may take over. For example,
									// 2160 − 1100 = 1060 ≤ 1080.
									imageView.getParent().requestDisallowInterceptTouchEvent(false);
								} else {
									imageView.getParent().requestDisallowInterceptTouchEvent(true);

								}
							} else {
								// 向右移动

								if (event.getX() > startPoint.x) {
									// Moving right: once the image's left edge has come past 0,
									// the pager may take over.
									if (values[2] > 0) {
										imageView.getParent().requestDisallowInterceptTouchEvent(false);
									} else {
										imageView.getParent().requestDisallowInterceptTouchEvent(true);
									}
								}
							}

							imageView.setImageMatrix(matrix);
						}
					} else if (touchMode == MODE_ZOOM) {
						// 两个指头设置的位置移动
						float newDistance = pointerSpacing(event);
						// Scale is relative to the starting spacing, e.g. 200/100 = 2.0. It is
						// applied to savedMatrix around the midpoint.
						float scale = newDistance / startDistance;
						// 如果新的两点距离大于10
						if (newDistance > 10f) {
							// 如果新的两点距离大于开始的两点距离
							if (newDistance > startDistance) {
								// 如果放大 比最大值小
								if (values[0] < 3f) {
									// Zoom-in is applied only while the previous scale is under 3.
									matrix.set(savedMatrix);
									matrix.postScale(scale, scale, mid.x, mid.y);
									imageView.setImageMatrix(matrix);
								}
							} else {
								// 如果缩小 比图片起始比例大
								if (values[0] > imageMatrices.get(currentPage)[0] * 0.96) {
									// Zoom-out is applied only while the previous scale is above
									// 0.96 × baseline. A release below baseline snaps back on
									// POINTER_UP.
									matrix.set(savedMatrix);
									matrix.postScale(scale, scale, mid.x, mid.y);
									imageView.setImageMatrix(matrix);
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (Math.abs(startPoint.x - event.getX()) < 10 && Math.abs(startPoint.y - event.getY()) < 10
							&& isBigPicShowing && isTapValid) {
						// A tap is a release within 10 px of the press on both axes, while the
						// browser is shown and tap is still valid. It shrinks the browser back
						// toward this page's origin point.
						hideBigPic(statrX, statrY);
					}
					// 恢复图片位置
					if (imageMatrices != null && imageMatrices.get(currentPage) != null) {
						// When zoomed, the release clamps the image so no gap is left. The X and Y
						// offsets may not exceed the baseline's, the right edge must reach sw, and
						// the bottom edge must reach 0.8 × sh.
						matrix.getValues(values);
						if (values[0] > imageMatrices.get(currentPage)[0]) {
							// 正在放大
							if (values[2] > imageMatrices.get(currentPage)[2]) {
								values[2] = imageMatrices.get(currentPage)[2];
							}
							if (values[5] > imageMatrices.get(currentPage)[5]) {
								values[5] = imageMatrices.get(currentPage)[5];
							}
							if ((int) ((sw - imageMatrices.get(currentPage)[2] * 2) * (values[0] / imageMatrices
									.get(currentPage)[0]) + values[2]) < sw) {
								// Shifts right until the right edge meets sw. For example, width
								// 2160 at offset −1200 ends at 960, so the offset becomes −1200 +
								// 1080 − 960 = −1080.
								values[2] = values[2]
										+ sw
										- (int) ((sw - imageMatrices.get(currentPage)[2] * 2)
												* (values[0] / imageMatrices.get(currentPage)[0]) + values[2]);
							}
							if ((int) ((sh - imageMatrices.get(currentPage)[5] * 2) * (values[4] / imageMatrices
									.get(currentPage)[4]) + values[5]) < sh * 0.8) {
								values[5] = values[5]
										+ sh * 0.8f
										- (int) ((sh - imageMatrices.get(currentPage)[5] * 2)
												* (values[4] / imageMatrices.get(currentPage)[4]) + values[5]);
							}
							// 最终还位置值
							matrix.setValues(values);
							imageView.setImageMatrix(matrix);
						}
					}
					break;
				}
				// Returning false lets the view's click and long-click handling also see the
				// events.
				return false;
			}
		});

		imageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Clearing isTapValid means the release that follows a long press does not close
				// the browser. The bitmap comes from a plain BitmapDrawable or from layer 1 of a
				// TransitionDrawable; for any other drawable, null is passed.
				if (isLongPressAllowed) {
					isTapValid = false;
					Bitmap bm = null;
					Drawable drawable = imageView.getDrawable();
					if (drawable instanceof BitmapDrawable) {
						bm = ((BitmapDrawable) drawable).getBitmap();
					} else if (drawable instanceof TransitionDrawable) {
						bm = ((BitmapDrawable) (((TransitionDrawable) drawable).getDrawable(1))).getBitmap();

					}
					showSavePicMenu(currentBigUrl, bm);
					return true;
				}
				return false;
			}
		});
		frameLayout.addView(imageView);

		// Spinner (child 1) starts hidden and shares the centered params.
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(layoutParams);

		frameLayout.addView(progressBar);
		return frameLayout;
	}

	/**
	 * 两点的距离
	 **/
	private float pointerSpacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1, e.g. (0,0) and (60,80) give 100.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 计算两点的中点
	 **/
	private void midPoint(PointF point, MotionEvent event) {
		// Average of pointers 0 and 1, e.g. (0,0) and (60,80) give (30,40).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 创建页面指示圆点
	 */
	private RadioButton createIndicatorButton() {
		// A 10×10-px dot with a 10-px left gap. With no button drawable, only the background shows
		// the checked state.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
		params.setMargins(10, 0, 0, 0);
		RadioButton button = new RadioButton(context);
		button.setLayoutParams(params);
		button.setBackgroundResource(com.jalvitro.parent.R.drawable.bg_radiobutton);
		button.setButtonDrawable(null);
		return button;
	}

	/**
	 * 影藏大图
	 */
	private void hideBigPic(int px, int py) {
		// Dropping every baseline makes the next opening recapture them. The browser shrinks to
		// the given point over 500 ms, and only when that animation ends is it hidden and its dots
		// removed.
		imageMatrices = null;// 清空图片矩阵临时保存器
		isBigPicShowing = false;
		ScaleAnimation a1 = new ScaleAnimation(1f, 0f, 1f, 0f, TranslateAnimation.ABSOLUTE, px,
				TranslateAnimation.ABSOLUTE, py);
		a1.setDuration(500);
		bigPicView.startAnimation(a1);
		a1.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				bigPicView.setVisibility(View.GONE);
				pageIndicatorGroup.removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});

	}

	/**
	 * 保存图片到手机的菜单
	 */
	private void showSavePicMenu(final String url, final Bitmap bitmap) {
		// Save first tries to write the bitmap directly. If that returns false, it downloads the
		// URL into the picture directory instead. Both the save and the cancel buttons dismiss the
		// popup.
		View popView = View.inflate(getApplicationContext(), com.jalvitro.parent.R.layout.item_popup_savepic, null);
		popView.findViewById(com.jalvitro.parent.R.id.item_popupwindows_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				ToastManager.getInstance().showShortToast(getApplicationContext(),
						getResources().getString(com.jalvitro.parent.R.string.saving_pic));
				if (viewUtil.saveBitmap(getApplicationContext(), bitmap)) {
					ToastManager.getInstance().showLongToast(getApplicationContext(),
							getResources().getString(com.jalvitro.parent.R.string.save_pic_success));
				} else {
					fileDownloader.download(getApplicationContext(), url,
							StoragePaths.getPictureDir(getApplicationContext()), "");
				}
				popupHelper.dismiss();
			}
		});
		popView.findViewById(com.jalvitro.parent.R.id.item_popupwindows_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupHelper.dismiss();
			}
		});

		popupHelper.resetDefaults();
		popupHelper.showAtLocation(popView, popView, new OnDismissListener() {
			@Override
			public void onDismiss() {
				viewUtil.setBackgroundAlpha(GatherInformationDetailActivity.this, 1f);
			}
		});
	}

	/**
	 * One row per clip. Each row's width grows with the clip's audioTime, and a tap plays the clip
	 * through the shared AudioHelper.
	 */
	public class AudioAdapter extends BaseAdapter {

		ArrayList<AudioFile> audios;

		public AudioAdapter(ArrayList<AudioFile> audioPath) {
			audios = audioPath;
		}

		@Override
		public int getCount() {
			if (audios != null) {
				return audios.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int arg0) {
			if (audios != null) {
				return audios.get(arg0);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final AudioViewHolder holder;

			if (convertView == null) {
				holder = new AudioViewHolder();
				convertView = View.inflate(context, com.jalvitro.parent.R.layout.item_create_recoder_audio, null);
				holder.audioLayout = (RelativeLayout) convertView.findViewById(com.jalvitro.parent.R.id.rl_audio);
				holder.timeText = (TextView) convertView.findViewById(com.jalvitro.parent.R.id.tv_time);
				holder.playIcon = (ImageView) convertView.findViewById(com.jalvitro.parent.R.id.iv_audio);
				holder.stopIcon = (ImageView) convertView.findViewById(com.jalvitro.parent.R.id.iv_audio_);
				convertView.setTag(holder);
			} else {
				holder = (AudioViewHolder) convertView.getTag();
			}

			// Width = dpToPx(70) + 48 + audioTime × dpToPx(3). For example, with dpToPx(70)=210
			// and dpToPx(3)=9, a clip of 10 is 210 + 48 + 90 = 348 px wide; height is dpToPx(40).
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					viewUtil.dpToPx(context, 70) + 48 + audios.get(position).audioTime
							* viewUtil.dpToPx(context, 3), viewUtil.dpToPx(context, 40));
			holder.audioLayout.setLayoutParams(layoutParams);
			// The label is audioTime followed by a double-quote mark, e.g. 10".
			holder.timeText.setText(audios.get(position).audioTime + "\"");

			holder.audioLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AudioHelper audioPlayer = AudioHelper.getInstance(context);
					// The stop icon and its animation appear only once playback is prepared.
					// Error, completion and stop each restore the play icon, and onError returning
					// true marks the error as handled.
					audioPlayer.playAudio(context, audios.get(position).urlHttp, new OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer arg0) {
							holder.playIcon.setVisibility(View.GONE);
							holder.stopIcon.setVisibility(View.VISIBLE);
							startSpeakAnimation(holder.stopIcon);
						}
					}, new OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.stopIcon.setVisibility(View.GONE);
							return true;
						}
					}, new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.stopIcon.setVisibility(View.GONE);
						}
					}, new AudioHelper.PlaybackListener() {
						@Override
						public void onPlayStop() {
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.stopIcon.setVisibility(View.GONE);
						}
					});
				}
			});

			return convertView;
		}

		public class AudioViewHolder {
			RelativeLayout audioLayout;
			TextView timeText;
			ImageView playIcon;
			ImageView stopIcon;
		}

	}

	/**
	 * 语音播放动画
	 */
	final void startSpeakAnimation(ImageView composeAudioIcon) {
		// Four 300-ms frames looping (not one-shot), so one cycle lasts 1.2 s. The animation is
		// set as the icon's background.
		AnimationDrawable animationDrawable = new AnimationDrawable();
		animationDrawable.addFrame(getResources().getDrawable(com.jalvitro.parent.R.drawable.speak1), 300);
		animationDrawable.addFrame(getResources().getDrawable(com.jalvitro.parent.R.drawable.speak2), 300);
		animationDrawable.addFrame(getResources().getDrawable(com.jalvitro.parent.R.drawable.speak3), 300);
		animationDrawable.addFrame(getResources().getDrawable(com.jalvitro.parent.R.drawable.speak4), 300);
		animationDrawable.setOneShot(false);
		composeAudioIcon.setBackgroundDrawable(animationDrawable); // set
																	// animation
																	// to iv
		animationDrawable.start();
	}

	/**
	 * 退出前确认对话框
	 */
	private void showSaveDialog() {
		// Confirm-exit dialog. The "without reservation" button finishes with noteId as the result
		// code without writing the edits anywhere. The "reserve" button only closes the dialog,
		// leaving the page open with its edits intact.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(getApplicationContext(), com.jalvitro.parent.R.layout.dialog_confirm_back, null);
		((TextView) (view.findViewById(com.jalvitro.parent.R.id.tv_dialog_content)))
				.setText(getResources().getString(com.jalvitro.parent.R.string.whether_save));

		TextView nextButton = ((TextView) (view.findViewById(com.jalvitro.parent.R.id.tv_cancle)));
		nextButton.setText(getResources().getString(com.jalvitro.parent.R.string.without_reservation));
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				setResult(classMessage.noteId);
				finish();
			}
		});

		TextView cludeButton = ((TextView) view.findViewById(com.jalvitro.parent.R.id.tv_ok));
		cludeButton.setText(getResources().getString(com.jalvitro.parent.R.string.reserve));
		cludeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Called after show() so that the custom view replaces the content the dialog installs
		// when shown.
		dialog.getWindow().setContentView(view);
	}

	private void submitInformation(final String informations) {
		// Sends noteId, classId, studentId, the joined string, the device id and the current time
		// in seconds.
		new InformationSubmitter(getApplicationContext()).submit(classMessage.noteId, classMessage.classId, studentId,
				informations, viewUtil.getDeviceId(getApplicationContext()),
				(int) (System.currentTimeMillis() / 1000), new InformationSubmitCallback() {
					@Override
					public void onStart() {
						// The overlay blocks input while sending, and dismissing the loading
						// dialog hides it again.
						loadingLayer.setVisibility(View.VISIBLE);
						showLoading(getString(com.jalvitro.parent.R.string.sending), new DialogListener() {
							@Override
							public void dismiss() {
								loadingLayer.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject responeObj = new JSONObject(response);

							// On success the notice is marked signed (sign_status 1), and one
							// unread is removed, using ClassDao and BadgeHelper when classType is
							// "1" and ClassShowDao with type 2 otherwise. A count of 0 is left
							// unchanged.
							if (responeObj.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
								ContentValues values = new ContentValues();
								values.put("sign_status", 1);
								NotificationDao store = new NotificationDao(context);
								store.updateNotification(parentId, classMessage.noteId, studentId, values);

								if (classType.equals("1")) {
									ClassDao dao = new ClassDao(context);
									int count = dao.getClassUnreadCount(parentId, studentId, classMessage.classId);
									if (count > 0) {
										int unreadCount = count - 1;
										BadgeHelper.updateUnreadCount(context, classMessage.classId, studentId,
												unreadCount);
									}
								} else {
									ClassShowDao dao = new ClassShowDao(context);
									int count = dao.getUnreadCount(parentId, studentId, classMessage.classId, groupId,
											2);
									if (count > 0) {
										int unreadCount = count - 1;
										dao.updateUnreadCount(parentId, studentId, classMessage.classId,
												groupId, 2, unreadCount);
									}
								}

								// 更新缓存
								InformationDao informationDao = new InformationDao(getApplicationContext());
								// Replaces the cached answers for this note by deleting the old
								// entry and then inserting the current list with flag 1.
								informationDao.deleteInformation(parentId, studentId, classMessage.noteId);
								informationDao.insertInformation(parentId, studentId, classMessage.noteId,
										classMessage.informationJsonAry, 1);

								showToast(1, getResources().getString(com.jalvitro.parent.R.string.send_success));
								// Finishing is delayed by 1000 ms, leaving the success toast on
								// screen briefly before the page closes.
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										setResult(classMessage.noteId);
										finish();
									}
								}, 1000);
							} else {
								// A non-success status shows the server's error message plus a
								// failure toast, and the page stays open.
								warningHelper.show(warningLayout, warningText, ResponseErrorUtil.getErrorMessage(responeObj));
								showToast(2, getResources().getString(com.jalvitro.parent.R.string.send_failed));
							}
						} catch (Exception ex) {
							// Any parse or database exception is reported only as a failure. The
							// finally block hides the overlay on every path through onResponse.
							showToast(2, getResources().getString(com.jalvitro.parent.R.string.send_failed));
						} finally {
							loadingLayer.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError() {
						// A network error shows only the warning strip.
						warningHelper.show(warningLayout, warningText,
								getResources().getString(com.jalvitro.parent.R.string.no_network));
					}

				});
	}

	private void showTranslateResult(String result) {
		// Shows the translated text in a dialog whose OK button closes it. The view is set after
		// show(), as in showSaveDialog.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(getApplicationContext(), com.jalvitro.parent.R.layout.dialog_translate_ok, null);
		((TextView) (view.findViewById(com.jalvitro.parent.R.id.tv_dialog_content))).setText(result);

		TextView okText = ((TextView) (view.findViewById(com.jalvitro.parent.R.id.tv_ok)));
		okText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	private void requestTranslate(final int noteId, final String content) {
		TranslateRequester translateRequester = new TranslateRequester(getApplicationContext());
		// Sends the user id, token, text, device language, current time in seconds, noteId and
		// "2". On a success status, the translated text is read from responseData.strQuery; any
		// other status or parse error shows nothing.
		translateRequester.translate(parentId, accessToken, content,
				AndroidUtil.getLanguage(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), noteId, "2",
				new TranslateCallback() {

					@Override
					public void onSuccess(String response) {
						try {

							JSONObject jsonObj = new JSONObject(response);
							if (jsonObj.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
								JSONObject dataObject = jsonObj.optJSONObject("responseData");
								String translatedContent = dataObject.optString("strQuery");
								showTranslateResult(translatedContent);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure() {
						// A request failure shows a long no-network toast.
						ToastManager.getInstance().showLongToast(GatherInformationDetailActivity.this,
								getResources().getString(com.jalvitro.parent.R.string.no_network));
					}
				});

	}

}
