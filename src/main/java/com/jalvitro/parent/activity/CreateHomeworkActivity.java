/*
 * Screen for composing a homework submission from text with inline emoji tags, pictures in a grid
 * of at most nine cells, and up to three voice clips. initView wires the views and touch handlers,
 * then runs readIntent and initGrid. The images and audios lists are shared: GridAdapter and
 * AudioAdapter render them, and sendHomework sends them. A recording runs from startRecording
 * until stopRecording or cancelRecording, while a Timer posts the seconds left to handler, which
 * updates the label and stops at zero. Pictures arrive through onActivityResult from the picker
 * (request 2) or the camera (request 3), and tapping one opens a zoomable pager over the form.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.request.HomeworkSender;
import com.jalvitro.parent.choisepic.ImageGridActivity;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.custom.MyEditText;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.custom.ZoomImageView;
import com.jalvitro.parent.format.TextFormatter;
import com.jalvitro.parent.dialog.LoadingDialog;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.AudioHelper;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ExpressionData;
import com.jalvitro.parent.util.ExpressionViewPagerAdapter;
import com.jalvitro.parent.util.FileUtils;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PhoneTextUtil;
import com.jalvitro.parent.util.PopupHelper;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.TipDisplay;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateHomeworkActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener{

	// 宫格照片数据集合
	private ArrayList<ImageFile> images = new ArrayList<ImageFile>();
	// 宫格适配器
	private GridAdapter gridAdapter;
	
	// 录音数据集合
	ArrayList<AudioFile> audios = new ArrayList<AudioFile>();
	// 录音适配器
	private AudioAdapter audioAdapter;
	
	// 图片加载器
	private ImageLoaderHelper imageLoader;
	
	// 弹窗助手
	private PopupHelper popupHelper;
	
	// 发送控制
	private boolean sending = false;
	// 顶部警示条
	private TipDisplay warningBanner = new TipDisplay();
	// 显示辅助类
	private AndroidUtil displayHelper = new AndroidUtil();
	/**
	 * Inflated root layout; it is also the anchor for the add-picture popup and receives the touch
	 * listener that clears focus.
	 */
	private ViewGroup rootView;
	
	// 发送按钮
	private Button sendButton;
	// 表情&键盘切换控件
	private ImageButton keyboardButton;
	// 表情布局
	private RelativeLayout expressionLayout;
	// 表情分页选项卡
	private ViewPager expressionPager;
	// 表情分页指示器
	private RadioGroup expressionIndicator;
	// 当前是否显示键盘
	private boolean keyboardShown = true;
	
	// 内容文本框
	private MyEditText contentEdit;
	// 音频按钮
	private ImageView voiceButton;
	// 语音列表
	private MyListView audioList;
	// 宫格基座
	private MyGridView picGrid;
	// 警示层
	private RelativeLayout warningLayout;
	
	// 警示文本
	private TextView warningText;
	// 录音面板
	private RelativeLayout audioPanel;
	// 音频面板按钮
	private ImageView audioPanelButton;
	// 录音层
	private RelativeLayout speakLayout;
	// 录音提示文本
	private TextView speakText;
	// 录音定时器
	private Timer timer;
	// 录音按钮
	private ImageView speakButton;
	// 当前录音
	AudioFile currentAudio;
	// 是否正在录音
	private boolean recording = false;
	// 倒计时，到时自动停止录音
	private int countdown = 60;
	/**
	 * Runs on the main thread and handles message values 60 down to 0 as seconds left in a
	 * recording. Value 200 closes the screen after a successful send, and 500 refreshes the audio
	 * list during playback.
	 */
	@SuppressLint("HandlerLeak") private android.os.Handler handler = new android.os.Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Countdown ticks update the label only while recording: 60 shows 01:00, 45 shows
			// 00:45 and 7 shows 00:07. The values 200 and 500 are above 60, so they fall through
			// to the later branches.
			if(recording && msg.what > 0 && msg.what <= 60){
				if(msg.what >= 60){
					speakText.setText("01:00");
				}else{
					if (msg.what >= 10) {
						speakText.setText("00:" + msg.what);
					} else{
						speakText.setText("00:0" + msg.what);
					}
				}
			}else if(msg.what <= 0){
				// Zero means the full 60 seconds were used, so the clip length is set to 60 before
				// the clip is kept.
				currentAudio.audioTime = 60;
				stopRecording();
			}else if(msg.what == 200){
				// Posted one second after a successful send, so the result is visible before the
				// screen closes.
				finish();
			}else if(msg.what == 500){
				// Posted every 100 ms during playback by startSpeakAnimation.
				audioAdapter.notifyDataSetChanged();
			}
		}
		
	};
	// 任务ID
	private int taskId, sId;
	// 任务名称
	private String taskName;
	// 任务模式
	private int taskMode;
	/**
	 * Shows the task type; readIntent switches it to the audio label when the mode is 3.
	 */
	private TextView taskTypeText;

	/**
	 * The token and user id are read once in initView, defaulting to empty and 0, and are passed
	 * to the sender.
	 */
	private String token;
	private int userId;
	
	/**
	 * Full-screen overlay that swallows every touch; it is shown when a send starts and hidden
	 * when the loading dialog is dismissed.
	 */
	private RelativeLayout layerLayout;
	
	/**
	 * Pages come from createLoadingView, where child 0 is the ZoomImageView and child 1 the
	 * ProgressBar. The views list holds one page per image at the same index.
	 */
	public class ViewpageAdpater extends PagerAdapter {
		private List<FrameLayout> views;
		ArrayList<ImageFile> images;

		public ViewpageAdpater(ArrayList<ImageFile> images, List<FrameLayout> views) {
			this.images = images;
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page leaving the pager is replaced in the list by a fresh empty page, so its
			// image is loaded again into a new view when it comes back.
			container.removeView(views.get(position));
			views.remove(position);
			views.add(position, createLoadingView(touchX, touchY));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A non-empty originalUrl, the local path of a picked or shot picture, is preferred;
			// otherwise the large remote url is loaded. The spinner is hidden when the loader
			// calls back.
			if(images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
				imageLoader.display(images.get(position).originalUrl, (ZoomImageView) views.get(position).getChildAt(0), new ImageLoaderHelper.ImageLoadCallback() {

					@Override
					public void onLoaded(Bitmap bitmap, boolean load) {
						((ProgressBar) views.get(position).getChildAt(1)).setVisibility(View.GONE);
					}
				});
			} else {
				imageLoader.display(images.get(position).bigUrlHttp, (ZoomImageView) views.get(position).getChildAt(0), new ImageLoaderHelper.ImageLoadCallback() {

					@Override
					public void onLoaded(Bitmap bitmap, boolean load) {
						((ProgressBar) views.get(position).getChildAt(1)).setVisibility(View.GONE);
					}
				});
			}
			((ViewPager) container).addView(views.get(position), 0);
			// The page view itself is the key object, which isViewFromObject compares by identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Ends a recording and keeps the clip, unless its file is missing or empty. In that case the
	 * permission dialog is shown and the entry is removed.
	 */
	private void stopRecording() {
		// 停止录音
		recording = false;
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		AudioHelper.getInstance(context).stopRecording();

		try {
			// The file sits in the audio directory under the name chosen in startRecording. Any
			// exception thrown during this check is ignored and the clip is kept.
			File audioFile = new File(StoragePaths.audioDir(this) + currentAudio.urlHttp);
			if(!audioFile.exists() || audioFile.length() == 0) {
				showPermissionDialog();
				if(audios != null && audios.size() > 0) {
					audios.remove(currentAudio);
					audioAdapter.notifyDataSetChanged();
					// With no clips left, the text box and voice button come back; the panel
					// closes only if the speak layer is hidden as well.
					if(audios.size() == 0) {
						contentEdit.setVisibility(View.VISIBLE);
						voiceButton.setVisibility(View.VISIBLE);
						audioList.setVisibility(View.GONE);
						if(speakLayout.getVisibility() == View.GONE) {
							audioPanel.setVisibility(View.GONE);
						}
					}
				}
			}
		}catch (Exception e){

		}
		speakButton.setPressed(false);
		currentAudio.isRecoding = false;
		speakText.setText(getResources().getString(R.string.press_and_speak));
		audioAdapter.notifyDataSetChanged();
		// Reset to 60 so the next recording gets a full countdown.
		countdown = 60;
	}

	/**
	 * Bottom popup offering camera, gallery or cancel. Each choice closes the popup, and on
	 * dismiss the window alpha goes back to 1.
	 */
	private void showPicPopup() {
		View contentView = View.inflate(context, R.layout.pop_add_pic, null);
		// 创建弹窗
		popupHelper.resetDefaults();
		// 相机按钮点击事件
		contentView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				popupHelper.dismiss();
			}
		});
		// 相册按钮点击事件
		contentView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery();
				popupHelper.dismiss();
			}
		});
		// 取消按钮点击事件
		contentView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
			}
		});
		// 显示弹窗
		popupHelper.showAtLocation(contentView, rootView, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				displayHelper.setWindowAlpha(CreateHomeworkActivity.this, 1f);
			}
		});
	}

	/**
	 * Builds one empty preview page: a ZoomImageView tagged "loading" and a hidden ProgressBar, in
	 * the child order that instantiateItem and onPageSelected rely on. A tap on the image closes
	 * the preview, shrinking it toward the given point.
	 */
	private FrameLayout createLoadingView(final int touchX, final int touchY) {
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(param);
		ImageView imageView = new ZoomImageView(this, new ZoomImageView.OnTapListener() {

			@Override
			public void onTap() {
				if (browsing == true) {
					hideBrowse(touchX, touchY);
				}
			}
		});
		imageView.setTag("loading");
		layout.addView(imageView);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(param);
		layout.addView(progressBar);
		return layout;
	}

	private RadioButton createDotButton() {
		// Size and margin here are raw pixels, while createIndicatorButton converts from dp.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
		params.setMargins(10, 0, 0, 0);
		RadioButton radioButton = new RadioButton(context);
		radioButton.setLayoutParams(params);
		radioButton.setBackgroundResource(R.drawable.bg_radiobutton);
		radioButton.setButtonDrawable(null);

		return radioButton;
	}

	/**
	 * 添加图片指示器按钮
	 * @return 图片指示器按钮
	 */
	private RadioButton createIndicatorButton() {
		// A 6 dp square dot with a 10 dp left margin. The button graphic is removed so only the
		// background shows the checked state.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(displayHelper.dpToPx(this, 6), displayHelper.dpToPx(this, 6));
		params.setMargins(displayHelper.dpToPx(this, 10), 0, 0, 0);
		RadioButton radioButton = new RadioButton(getApplicationContext());
		radioButton.setLayoutParams(params);
		radioButton.setBackgroundResource(R.drawable.bg_radiobutton4);
		radioButton.setButtonDrawable(null);
		return radioButton;
	}

	/**
	 * browseLayout is the overlay holding this pager and its dot group. browsing is true from
	 * showBigPic until hideBrowse starts.
	 */
	private ViewPager browsePager;
	private RadioGroup browseIndicator;
	private ViewpageAdpater pagerAdapter;
	private View browseLayout;
	private boolean browsing = false;
	// 点击处坐标
	private int touchX, touchY;
	/**
	 * 查看大图
	 * @param position 位置
	 */
	public void showBigPic(final int touchX, final int touchY, ArrayList<ImageFile> images, int position) {
		// Stored so the page tap handler and onBackPressed can shrink the preview back to the same
		// point.
		this.touchX = touchX;
		this.touchY = touchY;
		browsing = true;
		browseLayout = findViewById(R.id.rl_browse_bigpic);
		browsePager = (ViewPager) findViewById(R.id.viewPager);
		browseIndicator = (RadioGroup) findViewById(R.id.radioGroup);
		
		final List<FrameLayout> views = new ArrayList<FrameLayout>();
		// Grows the overlay from 0 to full size over 500 ms, centred on the touch point in
		// absolute pixels.
		ScaleAnimation an = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, touchX, Animation.ABSOLUTE, touchY); 
		an.setDuration(500);
		browseLayout.startAnimation(an);
		browseLayout.setVisibility(View.VISIBLE);
		
		// One dot and one empty page per image. The dots are removed when the close animation
		// ends, so each opening starts with an empty group.
		for (int i = 0; i < images.size(); i++) {
			browseIndicator.addView(createDotButton());
			views.add(createLoadingView(touchX, touchY));
		}
		pagerAdapter = new ViewpageAdpater(images, views);
		browsePager.setAdapter(pagerAdapter);
		browsePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) browseIndicator.getChildAt(position)).setChecked(true);
				// 加载完成与失败的状态是下面代码的tag显示的状态
				((ZoomImageView)views.get(position).getChildAt(0)).resetZoom();
				// Zoom is reset whenever a page is selected, and the spinner stays visible unless
				// the image view is tagged "show".
				if(((ZoomImageView)views.get(position).getChildAt(0)).getTag().equals("show")){
					((ProgressBar)views.get(position).getChildAt(1)).setVisibility(View.GONE);
				}else{
					((ProgressBar)views.get(position).getChildAt(1)).setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The dot, zoom and spinner state of the starting page are also set here directly.
		browsePager.setCurrentItem(position);
		if (browseIndicator != null && browseIndicator.getChildAt(position) != null) {
			((RadioButton) browseIndicator.getChildAt(position)).setChecked(true);
		}

		((ZoomImageView)views.get(position).getChildAt(0)).resetZoom();
		if(((ZoomImageView)views.get(position).getChildAt(0)).getTag().equals("show")){
			((ProgressBar)views.get(position).getChildAt(1)).setVisibility(View.GONE);
		}else{
			((ProgressBar)views.get(position).getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏大图
	 * @param touchX
	 * @param touchY
	 */
	private void hideBrowse(int touchX, int touchY) {
		// browsing is cleared at once, but the overlay is hidden and its dots removed only when
		// the 500 ms shrink ends.
		browsing = false;
		ScaleAnimation an = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, touchX, Animation.ABSOLUTE, touchY); 
		an.setDuration(500);
		browseLayout.startAnimation(an);
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				browseLayout.setVisibility(View.GONE);
				browseIndicator.removeAllViews();
			}
		});
	}
	
	/** 调用系统相册-选择图片 */
	private void openGallery() {
		// Opens the in-app picker and tells it how many pictures are already chosen; the result
		// returns under request code 2.
		Intent intent = new Intent();
		intent.setClass(this, ImageGridActivity.class);
		intent.putExtra("size", images.size());
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void onAttachContext(Context context) {
	
	}

	@Override
	public void initView() {
		// rootView is inflated first because the popup and the touch and layout listeners below
		// use it.
		super.initView();
		rootView = (ViewGroup) View.inflate(context, R.layout.activity_create_homework, null);
		setContentView(rootView);

		// 获取全局变量
		userId = ConfigPrefs.getInt(context, PrefKeys.userIdKey, 0);
		token = ConfigPrefs.getString(context, PrefKeys.tokenKey, "");
		
		// 控件初始化
		findViewById(R.id.ll_back).setOnClickListener(this);
		// 发送按钮
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		// 表情-键盘控件
		keyboardButton = (ImageButton) findViewById(R.id.ib_keyboardOrExpression);
		keyboardButton.setOnClickListener(this);
		// 表情布局框
		expressionLayout = (RelativeLayout) findViewById(R.id.rl_expression);
		expressionPager = (ViewPager) findViewById(R.id.vp_expression);
		expressionIndicator = (RadioGroup) findViewById(R.id.rg_expression);
		contentEdit = (MyEditText) findViewById(R.id.et_content);
		// 音频按钮
		voiceButton = (ImageView) findViewById(R.id.iv_voice);
		voiceButton.setOnClickListener(this);
		// 录音列表
		audioList = (MyListView) findViewById(R.id.ll_audios);
		// 显示列布局
		picGrid = (MyGridView) findViewById(R.id.picGrid);
		// 警告布局
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		// 警告文本
		warningText = (TextView) findViewById(R.id.tv_warning);
		// 录音面板
		audioPanel = (RelativeLayout) findViewById(R.id.rl_audio_panel);
		audioPanel.setOnClickListener(this);
		// 录音面板按钮
		audioPanelButton = (ImageView) findViewById(R.id.iv_audio_panel);
		audioPanelButton.setOnClickListener(this);
		// 录音层
		speakLayout = (RelativeLayout) findViewById(R.id.rl_speak);
		// 录音层文本
		speakText = (TextView) findViewById(R.id.tv_speak);
		// 录音按钮
		speakButton = (ImageView) findViewById(R.id.iv_speak);
		
		taskTypeText = (TextView) findViewById(R.id.tv_create_homework_type);

		popupHelper = new PopupHelper(this);
		
		// 初始化图片加载器
		imageLoader = new ImageLoaderHelper(this);
		imageLoader.initImageLoader();

		// The adapter is attached before any recording, since startRecording, stopRecording and
		// the handler all notify it.
		audioAdapter = new AudioAdapter();
		audioList.setAdapter(audioAdapter);
		
		layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);
		// Consuming every touch, this overlay blocks the form while it is visible.
		layerLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// 录音触屏特效
        speakButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction()) {
				// 当用户按下时
				case MotionEvent.ACTION_DOWN:
                	// 检查音频的数量
                	if(audios.size() >= 3){
						// A fourth clip is refused: a toast is shown and recording stays false, so
						// the later release does nothing.
						ToastManager.getInstance().showShortToast(context, getResources().getString(R.string.at_most_voices_3));
                		recording = false;
                		return false;
                	}
                	// 开始录音
                	startRecording();
                	break;
				// 当用户松开时
				case MotionEvent.ACTION_UP:
					// 停止录音
					if(recording){
						// 录音时间
						currentAudio.audioTime = 60 - countdown;
						// 时间少于1秒
						if(currentAudio.audioTime < 1){
							// Reached when the finger lifts before the first one-second tick:
							// audioTime is 60 - 60 = 0, so a warning is shown and the clip is
							// discarded. After 5 ticks countdown is 55, and the clip keeps 5
							// seconds.
							warningBanner.show(warningLayout, warningText, getResources().getString(R.string.recording_time_is_too_short));
							cancelRecording();
						}else{
							stopRecording();
						}
					}
					break;
				// Once the button no longer reports being pressed, the recording ends the same way
				// as on release.
				case MotionEvent.ACTION_MOVE:
					// 手指移出按钮时停止录音
					if(!v.isPressed() && recording){
						currentAudio.audioTime = 60 - countdown;
						if(currentAudio.audioTime < 1){
							warningBanner.show(warningLayout, warningText, getResources().getString(R.string.recording_time_is_too_short));
							cancelRecording();
						}else{
							stopRecording();
						}
					}
					break;
				// A cancelled gesture always discards the clip.
				case MotionEvent.ACTION_CANCEL:
					cancelRecording();
					break;
				}
				return false;
			}
		});
        
        // 布局辅助
        rootView.addOnLayoutChangeListener(this);
        // 添加触摸屏监听器
        rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// A touch anywhere on the background takes focus off the text box.
					contentEdit.clearFocus();
					break;
				}
				return false;
			}
		});
        
        // 文本框焦点事件
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus returns to keyboard mode: the emoji panel closes, and the speak
				// layer and audio panel are hidden.
				if(hasFocus){
					if(!keyboardShown){
						keyboardShown = true;
						expressionLayout.setVisibility(View.GONE);
						keyboardButton.setImageResource(R.drawable.icon_expression);
					}
					if(speakLayout.getVisibility() == View.VISIBLE){
						audioPanel.setVisibility(View.GONE);
						speakLayout.setVisibility(View.GONE);
						keyboardButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
        
        contentEdit.addTextChangedListener(new DelegatingTextWatcher(new DelegatingTextWatcher.TextChangeListener() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onAfterTextChanged(Editable s) {
				// The voice button is offered only while the text box is empty.
				if(s.length() > 0){
					voiceButton.setVisibility(View.GONE);
				}else{
					voiceButton.setVisibility(View.VISIBLE);
				}
			}
		}));
        
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Backspace over a trailing emoji tag removes the whole tag. The text from the
				// last "[" to the end is cut when isEmojiTag accepts it, and the key is consumed;
				// otherwise normal deletion happens.
				if(event.getAction() == KeyEvent.ACTION_DOWN &&
						event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					String str = contentEdit.getText().toString();
					if(str.endsWith("]")){
						int index = str.lastIndexOf("[");
						if(index >= 0 && PhoneTextUtil.isEmojiTag(str.substring(index, str.length()))){
							String s = str.substring(0, index);
							contentEdit.setText(s);
							contentEdit.setSelection(s.length());
							return true;
						}
					}
				}
				return false;
			}
		});
        
        // 接收数据
        readIntent();
        // 初始化图片宫格
        initGrid();
	}

	/**
	 * 读取前往页面时携带的数据
	 */
	private void readIntent(){
		// sId and taskId default to 0 and the mode to 2; mode 3 relabels the type as audio. The
		// title is set only when tName is present.
		Intent intent = getIntent();
		if(intent != null){
			// sId
			sId = intent.getIntExtra("sId", 0);
			// taskId
			taskId = intent.getIntExtra("taskId", 0);
			// 模式 
			taskMode = intent.getIntExtra("taskMode", 2);
			if(taskMode == 3){
				taskTypeText.setText(getResources().getString(R.string.audio));
			}
			// 任务名称
			taskName = intent.getStringExtra("tName");
			if (taskName != null) {
				((TextView) findViewById(R.id.tv_title)).setText(TextFormatter.format(context, taskName));
			}
		}
	}
	
	/**
	 * 初始化图片宫格
	 */
	private void initGrid(){
		// The cell at index images.size() is the add cell and opens the picture popup. Any lower
		// index opens the preview at that picture, growing from the last touch point the cell
		// recorded.
		gridAdapter = new GridAdapter();
		picGrid.setAdapter(gridAdapter);
		// 图片宫格
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 收起键盘
				displayHelper.hideKeyboard(CreateHomeworkActivity.this);
				speakLayout.setVisibility(View.GONE);
				// 点击的是添加图片控件
				if(position == images.size()){
					showPicPopup();
				}
				// 点击的是图片
				else{
					showBigPic(touchX, touchY, images, position);
				}
			}
		});
	}
	
	
	private class GridAdapter extends BaseAdapter{
		// 每格边长
		private int itemSize = (getWindowManager().getDefaultDisplay().getWidth() - displayHelper.dpToPx(CreateHomeworkActivity.this, 40)) / 3;
		/**
		 * Three pictures give 4 cells with the add cell at index 3; nine or more give exactly 9
		 * cells and no add cell. Each cell side is (screen width - 40 dp) / 3, so three cells fill
		 * a row.
		 */
		@Override
		public int getCount() {
			if(images != null){
				if(images.size() >= 9){
					return 9;
				}else{
					return images.size() + 1;
				}
			}else{
				return 1;
			}
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the list size, including the add cell, have no item.
			if(images != null && position < images.size()){
				return images.get(position);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			View view = null;
			if(convertView == null){
				holder = new GridViewHolder();
				view = View.inflate(context, R.layout.item_edit_recoder, null);
				holder.image = (ImageView) view.findViewById(R.id.iv_image);
				holder.deleteButton = (ImageView) view.findViewById(R.id.iv_delete_recoder);
				view.setTag(holder);
			}else{
				holder = (GridViewHolder) convertView.getTag();
				view = convertView;
			}
			// Every cell is forced square at itemSize.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemSize, itemSize);
			holder.image.setLayoutParams(param);
			// 填充数据
			if(parent.getChildCount() == position){
				// An index equal to the list size is the add cell, so it shows the camera graphic
				// and no delete badge.
				if(images.size() == 0 || position == images.size()){
					holder.deleteButton.setVisibility(View.GONE);
					holder.image.setImageResource(R.drawable.bg_btn_camera);
					if(position == 9){
						holder.image.setVisibility(View.GONE);
					}
				}else{
					holder.deleteButton.setVisibility(View.VISIBLE);
					if(images.get(position) != null){
						// 加载图片
							if(images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
								imageLoader.display(images.get(position).originalUrl, holder.image, null);
							} else {
								imageLoader.display(images.get(position).smallUrlHttp, holder.image);
							}

						// Records the raw screen position of the touch so the click that follows
						// opens the preview from there. Returning false lets the click still
						// happen.
						holder.image.setOnTouchListener(new View.OnTouchListener() {
							@SuppressLint("ClickableViewAccessibility") @Override
							public boolean onTouch(View v, MotionEvent event) {
								// 点击坐标
								touchX = (int) event.getRawX();
								touchY = (int) event.getRawY();
								return false;
							}
						});
					}
				}
			}
			// 删除按钮
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the picture at the position bound when this view was built; the
					// bounds check skips indexes past the end of the list.
					if(position < images.size()){
						images.remove(position);
						gridAdapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}

		
		 public class GridViewHolder {
			 ImageView image;
			 ImageView deleteButton;
		 }
	}

	/**
	 * 开启录音
	 */
	private void startRecording(){
		recording = true;
		// 录音对象
		currentAudio = new AudioFile();
		currentAudio.isNew = true;
		// The file name is the current epoch seconds plus .amr. stopRecording and row deletion
		// rebuild the full path from it.
		currentAudio.urlHttp = System.currentTimeMillis() / 1000 + ".amr";
		currentAudio.isRecoding = true;
		// 设置为首次执行
		handler.sendEmptyMessage(countdown);
		// 开启定时器
		timer = new Timer();
		// The first tick comes after one second and then every second. Each tick decrements
		// countdown and posts it, and the handler stops the recording when it reaches 0.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(recording == true){
					countdown--;
					handler.sendEmptyMessage(countdown);
				}
			}
		}, 1000, 1000);
		// 界面
		contentEdit.setVisibility(View.GONE);
		voiceButton.setVisibility(View.GONE);
		keyboardButton.setVisibility(View.GONE);
		audioList.setVisibility(View.VISIBLE);
		
		audios.add(currentAudio);
		audioAdapter.notifyDataSetChanged();
		// Starts the recorder writing to the audio directory under the new file name.
		new Thread() {
			@Override
			public void run() {
				// 录音写入该文件
				AudioHelper.getInstance(context).startRecording(StoragePaths.audioDir(CreateHomeworkActivity.this) + currentAudio.urlHttp);
			}
		}.run();
	}

	/**
	 * 取消录音，并删除录音对象
	 */
	private void cancelRecording(){
		// Unlike stopRecording, this always removes the current clip from the list. It restores
		// the same UI when the list empties and resets the countdown in the same way.
		recording = false;
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		AudioHelper.getInstance(context).stopRecording();
		speakButton.setPressed(false);
		currentAudio.isRecoding = false;
		speakText.setText(getResources().getString(R.string.press_and_speak));
		if(audios != null && audios.size() > 0){
			audios.remove(currentAudio);
			audioAdapter.notifyDataSetChanged();
			if(audios.size() == 0){
				contentEdit.setVisibility(View.VISIBLE);
				voiceButton.setVisibility(View.VISIBLE);
				audioList.setVisibility(View.GONE);
				if(speakLayout.getVisibility() == View.GONE){
					audioPanel.setVisibility(View.GONE);
				}
			}
		}
		countdown = 60;
	}

	/**
	 * 播放语音时的动画，并定时刷新语音列表
	 */
	final void startSpeakAnimation(ImageView imageView, Timer timer){
		// Four frames at 300 ms each, looped, so the icon cycles every 1.2 s.
		AnimationDrawable drawable = new AnimationDrawable();
		drawable.addFrame(getResources().getDrawable(R.drawable.speak1), 300);
		drawable.addFrame(getResources().getDrawable(R.drawable.speak2), 300);
		drawable.addFrame(getResources().getDrawable(R.drawable.speak3), 300);
		drawable.addFrame(getResources().getDrawable(R.drawable.speak4), 300);
		drawable.setOneShot(false);
		imageView.setBackgroundDrawable(drawable);
		drawable.start();
		// The timer is the one created for this playback tap. It posts a list refresh every 100 ms
		// from the start, and the completion or error listener cancels it.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(500);
			}
		}, 0, 100);
	}

	/**
	 * 开启相机
	 */
	private void openCamera(){
		Intent intent = new Intent();
	       // 指定开启系统相机的Action
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is kept in AppConfig.imageFileName so onActivityResult can locate the file the
		// camera writes to the EXTRA_OUTPUT path.
		AppConfig.imageFileName = String.valueOf((System.currentTimeMillis()) + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(StoragePaths.imageDir(this), AppConfig.imageFileName)));
		startActivityForResult(intent, 3);
	}	

	/**
	 * Dialog shown when a recording produced no data. Its content is set after show(), and tapping
	 * the "know" view or outside it closes the dialog.
	 */
	private void showPermissionDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final View view = View.inflate(getApplicationContext(), R.layout.dialog_check_permission, null);
		View mTvKnow = view.findViewById(R.id.tv_know);


		mTvKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(view);
	}

	/**
	 * 相册与相机返回后的处理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			// Each path returned by the picker becomes a new ImageFile with the path in
			// originalUrl. The grid refreshes only if at least one path came back.
			case 2:
				// 添加图片
				if(data != null){
					ArrayList<String> files = data.getStringArrayListExtra("files");
					if(files != null && files.size() > 0){
						for(int i = 0; i < files.size(); i++){
							ImageFile imageFile = new ImageFile();
							imageFile.isNew = true;
							imageFile.originalUrl = files.get(i);
							images.add(imageFile);
						}
						gridAdapter.notifyDataSetChanged();
					}
				}
				break;

			// A camera picture is added only while fewer than nine exist, the result is OK, a file
			// name is stored and the file exists.
			case 3:
				if(images.size() < 9){
					if(resultCode == RESULT_OK){
						if(!AppConfig.imageFileName.equals("")){
							File mFile = new File(StoragePaths.imageDir(CreateHomeworkActivity.this) + AppConfig.imageFileName);
							if(mFile.exists()){
								ImageFile imageFile = new ImageFile();
								imageFile.isNew = true;
								imageFile.originalUrl = StoragePaths.imageDir(CreateHomeworkActivity.this) + AppConfig.imageFileName;
								images.add(imageFile);
								gridAdapter.notifyDataSetChanged();//刷新
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Rows for the recorded clips; a row grows wider with the clip length.
	 */
	public class AudioAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(audios != null ){
				return audios.size();
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if(audios != null){
				return audios.get(position);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ClickableViewAccessibility") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AudioViewHolder holder;
			View view = null;
			if(convertView == null){
				holder = new AudioViewHolder();
				view = View.inflate(context, R.layout.item_create_audio, null);
				holder.audioLayout = (RelativeLayout) view.findViewById(R.id.rl_audio);
				holder.timeText = (TextView) view.findViewById(R.id.tv_time);
				holder.playIcon = (ImageView) view.findViewById(R.id.iv_audio);
				holder.pauseIcon = (ImageView) view.findViewById(R.id.iv_audio_);
				holder.deleteLayout = (RelativeLayout) view.findViewById(R.id.rl_delete_voice);
				view.setTag(holder);
			}else{
				holder = (AudioViewHolder) convertView.getTag();
				view = convertView;
			}
			int width = 0;
			// A row still recording shows the recording label on a wider base. A finished
			// 10-second clip is 47 px + 119 dp + 20 px wide, since each second adds 2 px.
			if(audios.get(position).isRecoding){
				width = 47 + displayHelper.dpToPx(context, 164);
				holder.timeText.setText(getResources().getString(R.string.recoding));
			}else{
				width = 47 + displayHelper.dpToPx(context, 119);
				holder.timeText.setText(audios.get(position).audioTime + "\"");
			}
			view.setLayoutParams(new AbsListView.LayoutParams(width + audios.get(position).audioTime * 2, displayHelper.dpToPx(context, 55)));
			// A new listener is bound on every rebind, so a tap plays the clip at this row's
			// current position and uses this holder's icons.
			holder.audioLayout.setOnTouchListener(new AudioTouchListener(this, CreateHomeworkActivity.this, position, holder));
			holder.deleteLayout.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility") @Override
				public boolean onTouch(View v, MotionEvent event) {
					// Deletion acts on release. The clip file is deleted while the entry can still
					// supply its name, and then the entry is removed. When none are left, the text
					// input and the voice and keyboard buttons return and the panel closes.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						if(position < audios.size()){
							new Thread() {
								@Override
								public void run() {
									new FileUtils().deleteFile(StoragePaths.audioDir(CreateHomeworkActivity.this) + audios.get(position).urlHttp);
									super.run();
								}
							}.run();

							audios.remove(position);
							if(audios.size() == 0){
								contentEdit.setVisibility(View.VISIBLE);
								voiceButton.setVisibility(View.VISIBLE);
								keyboardButton.setVisibility(View.VISIBLE);
								audioList.setVisibility(View.GONE);
								speakLayout.setVisibility(View.GONE);
								audioPanel.setVisibility(View.GONE);
								audioPanelButton.setBackgroundResource(R.drawable.audio_hiden_panel);
							}
							audioAdapter.notifyDataSetChanged();
						}
						break;
					}
					return true;
				}
			});
			return view;
		}

		public class AudioViewHolder {
			RelativeLayout audioLayout;
			TextView timeText;
			ImageView playIcon;
			ImageView pauseIcon;
			RelativeLayout deleteLayout;
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open picture preview, and it is ignored while a send is running.
		if (browseLayout != null && browseLayout.getVisibility() == View.VISIBLE && browsing == true) {
			hideBrowse(touchX, touchY);
			return;
		}
		if (sending) {
			return;
		}
		super.onBackPressed();
	}

	/**
	 * 点击事件
	 * @param v 点击控件对象
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.ll_back:
				// Leaving is blocked during a send, as in onBackPressed.
				if(sending){
					return;
				}
				finish();
				break;
			// 发送
			case R.id.btn_send:
				sendHomework();
				break;
			// 语音输入
			case R.id.iv_voice:
				// Switches to voice input: the emoji panel, keyboard button and soft keyboard are
				// hidden, and the audio list, panel and speak layer are shown.
				keyboardShown = true;
				expressionLayout.setVisibility(View.GONE);
				keyboardButton.setVisibility(View.GONE);
				displayHelper.hideKeyboard(this);
				contentEdit.clearFocus();
				audioList.setVisibility(View.VISIBLE);
				audioPanel.setVisibility(View.VISIBLE);
				speakLayout.setVisibility(View.VISIBLE);
				break;
			// 表情输入
			case R.id.ib_keyboardOrExpression:
				// Toggles between the emoji panel and the keyboard; keyboardShown records which
				// one is active.
				if(keyboardShown == true){
					keyboardShown = false;
					contentEdit.clearFocus();
					keyboardButton.setImageResource(R.drawable.icon_keyboard);
					// 如果键盘开启，则隐藏
					displayHelper.hideKeyboard(this);
					if(speakLayout.getVisibility() == View.VISIBLE){
						audioPanel.setVisibility(View.GONE);
						speakLayout.setVisibility(View.GONE);
					}
					expressionLayout.setVisibility(View.VISIBLE);
					// The emoji pager adapter is rebuilt on every opening, and each picked code is
					// appended to the end of the text.
					expressionPager.setAdapter(new ExpressionViewPagerAdapter(this, new ExpressionViewPagerAdapter.OnExpressionListener() {
						@Override
						public void onExpressionSelected(String code) {
							// 追加表情
							contentEdit.append(code);
						}
						@Override
						public void delete() {
							// Deletes from the end: a trailing tag that isEmojiTag accepts goes
							// whole, a trailing "]" outside a tag goes alone, and otherwise one
							// character goes. Empty text stays empty.
							String s = contentEdit.getText().toString();
							if(s.endsWith("]")){
								int index = s.lastIndexOf("[");
								if(index >= 0 && PhoneTextUtil.isEmojiTag(s.substring(index, s.length()))) {
									s = s.substring(0, index);
								}else{
									s = s.substring(0, s.length() - 1);
								}
							}else if(s.length() > 0){
								s = s.substring(0, s.length() - 1);
							}
							contentEdit.setText(s);
							contentEdit.setSelection(s.length());
						}
					}));
					// The dot count is the number of 20-code pages, rounded up: 45 codes give 2
					// full pages plus 5 left over, so 3 dots.
					String[] codes = new ExpressionData().names;
					int size = codes.length % 20;
					int count = codes.length / 20;
					if(size > 0){
						count += 1;
					}

					// Old dots are removed first so repeated openings do not stack them.
					expressionIndicator.removeAllViews();
					for(int i = 0; i < count; i++){
						expressionIndicator.addView(createIndicatorButton());
					}
					expressionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							((RadioButton) expressionIndicator.getChildAt(position)).setChecked(true);
						}
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
					// The first dot is checked to match the pager's first page.
					if (expressionIndicator != null && expressionIndicator.getChildAt(0) != null) {
						((RadioButton) expressionIndicator.getChildAt(0)).setChecked(true);
					}
				}else{
					// Going back to the keyboard focuses the text box and shows the soft input.
					keyboardShown = true;
					expressionLayout.setVisibility(View.GONE);
					keyboardButton.setImageResource(R.drawable.icon_expression);
					contentEdit.requestFocus();
					displayHelper.showSoftInput(this);
				}
				break;
			// 录音面板
			case R.id.rl_audio_panel:
				// With clips present, the panel toggles the speak layer and swaps the button
				// image. With none, it closes the whole panel and brings back the keyboard button.
				if(audios != null && audios.size() > 0){
					if(speakLayout.getVisibility() == View.VISIBLE){
						audioPanelButton.setBackgroundResource(R.drawable.audio_show_panel);
						speakLayout.setVisibility(View.GONE);
					}else{
						audioPanelButton.setBackgroundResource(R.drawable.audio_hiden_panel);
						speakLayout.setVisibility(View.VISIBLE);
					}
				}else{
					audioPanel.setVisibility(View.GONE);
					speakLayout.setVisibility(View.GONE);
					keyboardButton.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		// Page analytics are paired, starting here and ending in onPagePause under the same page
		// name.
		MobclickAgent.onPageStart("CreateHomeworkActivity");

		// A ToastManager pop view is shown again on resume if its toast is up, and hidden on
		// pause.
		if (ToastManager.getInstance().isToastShown()) {
			ToastManager.getInstance().showPopView();
		}
	}

	@Override
	public void onPagePause() {
		super.onPagePause();

		MobclickAgent.onPageEnd("CreateHomeworkActivity");

		if (ToastManager.getInstance().isToastShown()) {
			ToastManager.getInstance().hidePopView();
		}
	}
	
	@Override
	public void onPageDestroy() {
		super.onPageDestroy();
		// Playback stops and any recording in progress is discarded when the page is destroyed.
		AudioHelper.getInstance(context).stopPlayback();
		if (recording) {
			cancelRecording();
		}
	}

	/**
	 * 发送作业
	 */
	private void sendHomework(){
		// The sending flag makes repeat calls do nothing. It is cleared on the empty-form exit, on
		// no network and after a result.
		if(sending){
			return;
		}else{
			sending = true;
		}
		displayHelper.hideKeyboard(this);
		// 内容
		String content = contentEdit.getText().toString().trim();
		// The send is refused only when text, pictures and clips are all empty; any one of them is
		// enough.
		if(content == null || content.equals("")){
			if(images == null || images.size() < 1){
				if(audios == null || audios.size() < 1){
					ToastManager.getInstance().showShortToast(context, getResources().getString(R.string.please_edit));
					sending = false;
					return;
				}
			}
		}
		// 任务模式
		int taskMode = this.taskMode;
		
		// 语音
		JSONObject audioJSON = new JSONObject();
		JSONArray audioJSONArray = new JSONArray();
		if(audios != null && audios.size() > 0){
			for(int i = 0; i < audios.size(); i++){
				JSONObject object = new JSONObject();
				try {
					object.put(audios.get(i).urlHttp, "" + audios.get(i).audioTime);
					audioJSONArray.put(object);
				} catch (Exception e) {
					LogUtil.error(getClass(), "发送作业，封装语音名称与时间对应关系-异常：" + e.getMessage());
				}
			}
			try {
				audioJSON.put("audioTime", audioJSONArray);
			} catch (Exception e) {
				LogUtil.error(getClass(), "发送作业，封装语音名称与时间对应关系-异常：" + e.getMessage());
			}
		}

		HomeworkSender sender = new HomeworkSender(context);
		// The submission time goes out in epoch seconds, along with the text, the clip-length JSON
		// and both file lists.
		sender.send(
				"" + userId,	// userId
				token,	// token
				sId,	// sId
				(int) (System.currentTimeMillis()/1000),	// 提交时间
				displayHelper.getDeviceInfo(this),	// 设备信息
				taskId,	// 任务ID
				content, // 描述
				audioJSON.toString(),	// 语音文件json对象
				images,	// 图片文件列表
				audios,	// 语音文件列表
				new HomeworkSender.SendCallback() {

					@Override
					public void onSendStart() {
						// The overlay blocks input while the loading dialog is up and is removed
						// when that dialog is dismissed.
						layerLayout.setVisibility(View.VISIBLE);
						showLoading(getString(R.string.sending_please_wait), new LoadingDialog.DialogListener() {

							@Override
							public void dismiss() {
								layerLayout.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onNoNetwork() {
						warningBanner.show(warningLayout, warningText, getResources().getString(R.string.no_network));
						// With no network the send is abandoned and the flag is cleared so the
						// user can try again.
						sending = false;
					}

					@Override
					public void onSendResult(String result) {
						// The failure text is the default. It becomes the success text only for
						// the success status, or the server's message when one can be parsed.
						String text = getResources().getString(R.string.send_failed);
						try{
							JSONObject json = new JSONObject(result);
							// 发送成功
							if(json.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS){
								text = getResources().getString(R.string.send_success);
							}
							// 发送失败
							else{
								String error = ResponseErrorUtil.getErrorMessage(json);
								// 如果能够解析
								if (error != null && !error.equals("")) {
									text = error;
									warningBanner.show(warningLayout, warningText,  error);
								}
							}
						}catch (Exception e) {
							LogUtil.error(getClass(), "发送作业：异常:" + e.getMessage());
						}finally{
							// Runs even when the response is not JSON: it clears sending and shows
							// the result. On success it sets result code 16 and closes the screen
							// one second later through message 200.
							sending = false;
							showResult(2, text);
							if (text.equals(getResources().getString(R.string.send_success))) {
								setResult(16);
								handler.sendEmptyMessageDelayed(200, 1000);
							}
						}
					}
				});
	}

}
