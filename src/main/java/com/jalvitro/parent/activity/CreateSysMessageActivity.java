/*
 * Screen for composing a message with text and up to nine pictures and sending it through
 * SystemCommentSendApi. Pictures come from the image picker or the camera through
 * onActivityResult, are stored in picList, and are drawn by the grid adapter. While fewer than
 * nine pictures exist, the grid adds a trailing add-picture cell. The expression toggle swaps
 * between the soft keyboard and a paged emoji panel whose tab count follows the number of
 * expression names. showBigPic opens a full-screen picture pager that scales in and out around a
 * stored pivot, and the back key closes that pager before it leaves the screen.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.api.SystemCommentSendApi;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.choisepic.ImageGridActivity;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.MyEditText;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.ZoomImageView;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ExpressionData;
import com.jalvitro.parent.util.ExpressionPagerAdapter;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.PopupHelper;
import com.jalvitro.parent.util.TipDisplay;
import com.jalvitro.parent.util.ToastManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建系统消息
 */
public class CreateSysMessageActivity extends BaseActivity implements View.OnClickListener {

	AndroidUtil dimensionUtil;
	TipDisplay sysUtil;
	PopupHelper popupHelper;
	private ImageLoaderHelper imageLoader;
	
	/**
	 * Adapter for picGrid. It reads picList directly, so every change to picList must be followed
	 * by notifyDataSetChanged.
	 */
	SysMessageImagePanel picAdapter;
	ArrayList<ImageFile> picList;
	
	/**
	 * True while the emoji panel is hidden. onClick flips it and shows or hides the soft keyboard
	 * to match.
	 */
	boolean expressionHidden;	// 表情开关

	private MyGridView picGrid; // 图片列表
	
	private RelativeLayout layer; // 遮罩层
	RelativeLayout warningLayout; // 提示
	TextView warningText; // 提示
	private Button sendButton;     // 发送
	MyEditText contentEdit;  // 内容
	
	ImageButton expressionToggle;    // 表情按钮
	RelativeLayout expressionLayout; // 表情布局
	private ViewPager expressionPager; // 表情分页
	RadioGroup expressionTabs;   // 分页标签

	private ViewPager bigPicPager; // 用于显示大图片
	RadioGroup bigPicIndicator; // 图片指示器
	private SysMessageAudioPanel bigPicAdapter;
	/**
	 * Set only by showBigPic, so it stays null until a picture is first opened; onBackPressed
	 * checks for null for this reason.
	 */
	View bigPicLayer;              //  图片界面
	boolean bigPicShowing;              //是否显示图片
	/**
	 * Scale pivot saved by showBigPic, so that onBackPressed and pages rebuilt in destroyItem use
	 * the same point.
	 */
	int pivotX,pivotY;

	private ViewGroup rootView;
	
	/**
	 * Only helpers and starting state are set here; views are looked up later in initViews, after
	 * setContentView.
	 */
	public CreateSysMessageActivity() {
		this.dimensionUtil = new AndroidUtil();
		this.sysUtil = new TipDisplay();
		this.picList = new ArrayList<ImageFile>();
		this.expressionHidden = true;
		this.bigPicShowing=false;
	}
	
	@Override
	public void initViews() {
		super.initViews();
		// The inflated root is kept because showAddPicPopup anchors its popup to it.
		rootView=(ViewGroup)View.inflate(getApplicationContext(), R.layout.activity_create_sys_message, null);
		setContentView(rootView);
		
		View viewobj;
		
		viewobj=findViewById(R.id.ll_back);
		viewobj.setOnClickListener(this);
		
		viewobj=findViewById(R.id.tv_title);
		((TextView)viewobj).setText("班级助手团队");
		
		warningLayout=(RelativeLayout)findViewById(R.id.rl_warning);
		warningText=(TextView)findViewById(R.id.tv_warning);
		contentEdit = (MyEditText) findViewById(R.id.et_content);
		picGrid = (MyGridView) findViewById(R.id.picGrid);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		expressionToggle = (ImageButton) findViewById(R.id.ib_keyboardOrExpression);
		expressionToggle.setOnClickListener(this);
		expressionLayout = (RelativeLayout) findViewById(R.id.rl_expression);
		expressionPager= (ViewPager) findViewById(R.id.vp_expression);
		expressionTabs = (RadioGroup) findViewById(R.id.rg_expression);
		
		layer = (RelativeLayout) findViewById(R.id.rl_layer);
		layer = (RelativeLayout) findViewById(R.id.rl_layer);
		// Touches on the overlay go to this listener; showWarning makes the overlay visible while
		// status is 1.
		layer.setOnTouchListener(new SysMessageTouchConsumer(this));
		
		// The image loader is initialised before initPicGrid runs, because the grid adapter uses
		// it to load thumbnails.
		imageLoader = new ImageLoaderHelper(this);
		imageLoader.initImageLoader();
		popupHelper = new PopupHelper(this);
		
		contentEdit.setOnFocusChangeListener(new SysMessageFocusListener(this));
		contentEdit.setOnKeyListener(new SysMessageKeyListener(this));
		
		initPicGrid();
	}
	
	
	/** 
	 * 初始化pop中的内容 
	 */ 
	final void showAddPicPopup(){
		// Each call inflates a fresh popup view, wires its camera, photo and cancel items to this
		// activity, and shows it over the root view.
		View popView=View.inflate(getApplicationContext(), R.layout.pop_add_pic, null);
		popupHelper.resetDefaults();
		popView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new SysMessageToolbarClickListener(this));
		popView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new SysMessageCloseClickListener(this));
		popView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new SysMessageHideClickListener(this));
		popupHelper.showAtLocation(popView, rootView, new SysMessagePopupDismissListener(this));
	}
	
	/**
	 * 初始化图片列表
	 */
	private void initPicGrid() {
		picAdapter = new SysMessageImagePanel();
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new SysMessageItemClickListener(this));
	}


	/**
	 * 选择图片
	 */
	final void openImageGrid() {
		
		Intent intent = new Intent();
		intent.setClass(CreateSysMessageActivity.this, ImageGridActivity.class);
		// Request code 2 is matched in onActivityResult; the current picture count is passed as
		// the size extra.
		intent.putExtra("size", picList.size());
		intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 拍照
	 */
	final void openCamera() {
		Intent intentCamera=new Intent();
		intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// 根据文件地址创建文件 
        File file=new File(AppPaths.photoDir);
        if(!file.exists())	// 判断文件目录是否存在，不存在则创建
        	file.mkdirs();
	    // The capture is named with the current millisecond count plus .jpg. The name is stored in
	    // AppConfig so onActivityResult can find the file after the camera returns.
	    AppConfig.photoFileName=String.valueOf(System.currentTimeMillis()+ ".jpg");
		Uri uri = Uri.fromFile(new File(file,AppConfig.photoFileName));
		// 把文件地址转换成Uri格式  
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Request code 3 is matched in onActivityResult.
		startActivityForResult(intentCamera, 3);
	}
	
	/**
	 * Adds picked or captured files to picList as new ImageFile entries with originalUrl set, then
	 * refreshes the grid. Results for other request codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ArrayList<String> files;
		switch (requestCode) {
		case 2:
			if (data != null) {
				// The picker returns paths in the files extra; a null or empty list leaves picList
				// unchanged, and the result code is not checked on this path.
				files = data.getStringArrayListExtra("files");
				if (files != null && files.size() > 0) {
					for (int i = 0; i < files.size(); i++) {
						ImageFile recoder = new ImageFile();
						recoder.isNew = true;
						recoder.originalUrl = files.get(i);
						picList.add(recoder);
					}
					picAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 3:
			// 判断 张数是否已超过最大值  
			if (picList.size() < 9) {
				// A photo is added only if the capture succeeded, openCamera set a file name, and
				// the file exists at the photo directory plus that name.
				if (resultCode == RESULT_OK) {
					if (!AppConfig.photoFileName.equals("")) {
						String fileName = AppPaths.photoDir + AppConfig.photoFileName;
						File file = new File(fileName);
						if (file.exists()) {
							ImageFile recoder = new ImageFile();
							recoder.isNew = true;
							recoder.originalUrl = AppPaths.photoDir + AppConfig.photoFileName;
							picList.add(recoder);
							picAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Grid adapter for the picture thumbnails plus a trailing add-picture cell.
	 */
	class SysMessageImagePanel extends BaseAdapter {
		final CreateSysMessageActivity activity = CreateSysMessageActivity.this;

		private int itemWidth;

		public SysMessageImagePanel() {
			// Three square cells per row: screen width minus a 40 dp margin, divided by three. For
			// a 1080 px screen where 40 dp is 120 px, each cell is 320 px.
			itemWidth = (getWindowManager().getDefaultDisplay().getWidth() - dimensionUtil.dpToPx(CreateSysMessageActivity.this, 40)) / 3;
		}

		@Override
		public int getCount() {
			// With fewer than nine pictures, one extra cell is added for the add button, so 3
			// pictures give 4 cells. At nine pictures the count stays 9 and no add cell shows.
			int count = 1;
			if (picList != null)
				count = picList.size() < 9 ? picList.size() + 1 : 9;
			return count;
		}

		@Override
		public Object getItem(int position) {
			// The add cell sits at position picList.size(), so it yields null.
			if (picList != null && position < picList.size())
				return picList.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),R.layout.item_edit_recoder, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete_recoder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every call, including one with a recycled view, resizes the image to the square cell
			// size.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			holder.imageView.setLayoutParams(layoutParams);
			// Content is bound only when the grid's child count equals position, that is, when
			// this cell is the next child being laid out. Other calls skip the image binding
			// below.
			if(parent.getChildCount()==position){
				// The cell at picList.size() is the add-picture cell, shown with no delete mark
				// and the camera background.
				if (picList.size() == 0 || position == picList.size()) {
					holder.deleteView.setVisibility(View.GONE);
					holder.imageView.setImageResource(R.drawable.bg_btn_camera);
					if (position == 9) {
						holder.imageView.setVisibility(View.GONE);
					}
				} else {
					holder.deleteView.setVisibility(View.VISIBLE);
					if(picList.get(position) != null && !picList.get(position).equals("")){
						// A local file (originalUrl) is loaded from disk; otherwise the smallUrl
						// thumbnail is loaded.
						if(picList.get(position).originalUrl != null && !picList.get(position).originalUrl.equals("")){
							imageLoader.loadLocalImage(picList.get(position).originalUrl, holder.imageView,null);
						}else{
							imageLoader.loadImage(picList.get(position).smallUrl, holder.imageView);
						}
						holder.imageView.setOnTouchListener(new SysMessageRawTouchListener(this));
					}
				}
			}
			// The delete listener is rebound on every call so that it carries the current
			// position.
			holder.deleteView.setOnClickListener(new SysMessageRemoveClickListener(this,position));
			return convertView;
		}

		public class ViewHolder {
			ImageView deleteView;
			ImageView imageView;
		}
	}
	
	/**
	 * 发送消息
	 */
	private void sendMessage() {
		// The text is trimmed first. Sending needs non-empty text or at least one picture;
		// otherwise a toast asks for content and nothing is sent.
		String content=contentEdit.getText().toString().trim();
		if((content == null || content.equals(""))&&(picList == null || picList.size() < 1)){
			ToastManager.getInstance().showShortToast(getApplicationContext(), "请编辑内容");
			return;
		}else{
			// The class id comes from the USER_ID pref (default 0) and the token from the
			// LOGIN_NAME pref (default empty). Both go to the API with the text, app version and
			// picList, and the callback receives the text and the class id.
			int classid=ConfigPrefs.getInt(getApplicationContext(), PrefKeys.USER_ID, 0);
			String token=ConfigPrefs.getString(getApplicationContext(), PrefKeys.LOGIN_NAME, "");
			
			SystemCommentSendApi commentApi=new SystemCommentSendApi(getApplicationContext());
			commentApi.sendSystemComment(classid,token, content,  dimensionUtil.getVersionName(CreateSysMessageActivity.this), picList, new SysMessageSendCallback(this,content,classid));
		}
	}

	/**
	 * Status 1 shows the overlay layer and any other status hides it. The status and message are
	 * then passed to the toast manager's loading display.
	 */
	void showWarning(int status, String message) {
		
		if(status==1)
			layer.setVisibility(View.VISIBLE);
		else
			layer.setVisibility(View.GONE);
		
		ToastManager.getInstance().showLoading(CreateSysMessageActivity.this, status, message);
	}
	
	@Override
	public void onPageResume() {
		super.onPageResume();
		// Page analytics start and end are paired in onPageResume and onPagePause under the same
		// page name.
		MobclickAgent.onPageStart("CreateSysMessageActivity");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		MobclickAgent.onPageEnd("CreateSysMessageActivity");
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.ib_keyboardOrExpression:
				// Panel open: hide it, restore the expression icon, focus the text field and show
				// the keyboard.
				if (!expressionHidden) {
					expressionHidden = true;
					expressionLayout.setVisibility(View.GONE);
					expressionToggle.setImageResource(R.drawable.icon_expression);
					contentEdit.requestFocus();
					dimensionUtil.showSoftInput(CreateSysMessageActivity.this);
				} else {
					// Panel closed: drop focus and the keyboard first, then show the panel and
					// rebuild its pager and tabs on every opening.
					expressionHidden = false;
					contentEdit.clearFocus();
					expressionToggle.setImageResource(R.drawable.icon_keyboard);
					dimensionUtil.hideSoftInput(CreateSysMessageActivity.this);
					expressionLayout.setVisibility(View.VISIBLE);
					expressionPager.setAdapter(new ExpressionPagerAdapter(this, new SysMessageInputListener(this)));
					ExpressionData expressionData=new ExpressionData();
					int expressions=expressionData.names.length;
					int modf=expressions%20;
					// Twenty expressions per page, rounded up. For example, 85 names give 85 % 20
					// = 5, so 4 + 1 = 5 tabs, while 80 names give exactly 4.
					int k=modf>0? (expressions/20+1):expressions/20;
					// Old tabs are cleared first so that repeated openings do not stack extra
					// tabs.
					expressionTabs.removeAllViews();
					for (int i = 0; i < k; i++) {
						expressionTabs.addView(createExpressionTab());
					}
					expressionPager.setOnPageChangeListener(new SysMessagePageChangeListener(this));
					// The first tab is checked to match the pager's first page.
					if (expressionTabs != null && expressionTabs.getChildAt(0) != null) {
						((RadioButton) expressionTabs.getChildAt(0)).setChecked(true);
					}
				}
				break;
			case R.id.btn_send:
				sendMessage();
				break;
		}
	
	}
	
	private RadioButton createExpressionTab() {
		// A 6 dp square dot with a 10 dp left gap. The button drawable is removed so that only the
		// background shows the checked state.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(dimensionUtil.dpToPx(this, 6), dimensionUtil.dpToPx(this, 6));
		layoutParams.setMargins(dimensionUtil.dpToPx(this, 10), 0, 0, 0);
		RadioButton radioButton = new RadioButton(getApplicationContext());
		radioButton.setLayoutParams(layoutParams);
		radioButton.setBackgroundResource(R.drawable.bg_radiobutton4);
		radioButton.setButtonDrawable(null);
		return radioButton;
	}
	
	@Override
	public void onBackPressed() {
		// The back key first shrinks an open picture viewer. It leaves the screen only when no
		// viewer is visible or the viewer is already closing.
		if (bigPicLayer != null && bigPicLayer.getVisibility() == View.VISIBLE) {
			if (bigPicShowing) {
				hideBigPic(pivotX,pivotY);
			} else 
				super.onBackPressed();

		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * 显示大图片
	 */
	public void showBigPic(int xPivot, int yPivot,ArrayList<ImageFile> urls, int position) {
		this.pivotX=xPivot;
		this.pivotY=yPivot;
		this.bigPicShowing=true;
		bigPicLayer = findViewById(R.id.rl_browse_bigpic);
		bigPicPager = (ViewPager) findViewById(R.id.viewPager);
		bigPicIndicator = (RadioGroup) findViewById(R.id.radioGroup);
		List<FrameLayout> pagerViews = new ArrayList<FrameLayout>();
		// Grows the layer from zero to full size around the given pivot over 500 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f,0.0f, 1.0f, ScaleAnimation.ABSOLUTE, xPivot, ScaleAnimation.ABSOLUTE, yPivot);
		scaleAnimation.setDuration(500);
		bigPicLayer.startAnimation(scaleAnimation);
		bigPicLayer.setVisibility(View.VISIBLE);
		int i = 0;
		// One indicator dot and one page are built per picture, so dots, pages and urls stay
		// aligned by index.
		for (i = 0; i < urls.size(); i++) {
			bigPicIndicator.addView(createIndicatorDot());
			pagerViews.add(createBigPicPage(xPivot,yPivot));
		}
		bigPicAdapter = new SysMessageAudioPanel(urls, pagerViews);
		bigPicPager.setAdapter(bigPicAdapter);
		bigPicPager.setOnPageChangeListener(new SysMessagePagerChangeListener(this,pagerViews));
		// Jumps to the requested picture and checks its matching dot.
		bigPicPager.setCurrentItem(position);
		if (bigPicIndicator != null&& bigPicIndicator.getChildAt(position) != null) {
			((RadioButton) bigPicIndicator.getChildAt(position)).setChecked(true);
		}
		((ZoomImageView)pagerViews.get(position).getChildAt(0)).resetZoom();
		// Page children are read by index as built in createBigPicPage: child 0 is the
		// ZoomImageView and child 1 is the ProgressBar. The spinner shows unless the image tag has
		// changed from loading to show.
		if(((ZoomImageView)pagerViews.get(position).getChildAt(0)).getTag().equals("show"))
			((ProgressBar)pagerViews.get(position).getChildAt(1)).setVisibility(View.GONE);
		else
			((ProgressBar)pagerViews.get(position).getChildAt(1)).setVisibility(View.VISIBLE);
		
	}
	
	void hideBigPic(int kPivot, int lPivot) {
		this.bigPicShowing=false;
		// Mirrors the opening animation, shrinking to zero around the same pivot; the attached
		// listener handles what follows the shrink.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f,1.0f, 0.0f, ScaleAnimation.ABSOLUTE, kPivot, ScaleAnimation.ABSOLUTE, lPivot);
		scaleAnimation.setDuration(500);
		bigPicLayer.startAnimation(scaleAnimation);
		scaleAnimation.setAnimationListener(new BigPicHideListener(this));
	}

	private RadioButton createIndicatorDot() {
		// The size and margin here are raw pixels, unlike the dp-based expression tabs.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(10, 10);
		layoutParams.setMargins(10, 0, 0, 0);
		RadioButton radioButton = new RadioButton(getApplicationContext());
		radioButton.setLayoutParams(layoutParams);
		radioButton.setBackgroundResource(R.drawable.bg_radiobutton);
		radioButton.setButtonDrawable(null);
		return radioButton;
	}

	/**
	 * Builds one centred viewer page. showBigPic and the pager adapter read its children by index,
	 * so the zoom view must stay first and the progress bar second.
	 */
	private FrameLayout createBigPicPage(int xPivot, int yPivot) {
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.CENTER;
		FrameLayout frameLayout = new FrameLayout(getApplicationContext());
		frameLayout.setLayoutParams(frameParams);
		// Starts tagged loading, so showBigPic shows the spinner until the tag changes.
		ZoomImageView bigPicView = new ZoomImageView(this,new SysMessageEmojiCallback(this,xPivot,yPivot));
		bigPicView.setTag("loading");
		frameLayout.addView(bigPicView);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(frameParams);
		frameLayout.addView(progressBar);
		return frameLayout;
	}

	/**
	 * Pager adapter over prebuilt pages. bigPicUrls and bigPicViews are aligned by index, and the
	 * page count comes from bigPicViews.
	 */
	public class SysMessageAudioPanel extends PagerAdapter {

		ArrayList<ImageFile> bigPicUrls;
		List<FrameLayout> bigPicViews;

		public SysMessageAudioPanel(ArrayList<ImageFile> bigPicUrls, List<FrameLayout> bigPicViews) {
			this.bigPicUrls = bigPicUrls;
			this.bigPicViews = bigPicViews;
		}

		@Override
		public int getCount() {
			return this.bigPicViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A destroyed page is detached and replaced in the list by a fresh page at the same
			// index. This keeps the list size and getCount unchanged, and a later instantiateItem
			// gets an unattached view.
			container.removeView(bigPicViews.get(position));
			bigPicViews.remove(position);
			bigPicViews.add(position,createBigPicPage(pivotX,pivotY));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A local originalUrl is loaded from disk; otherwise bigUrl is appended to the server
			// upload path and fetched. Either way the page is added to the container and returned
			// as its key, which is what isViewFromObject compares.
			if(bigPicUrls.get(position).originalUrl != null && !bigPicUrls.get(position).originalUrl.equals("")){
				imageLoader.loadLocalImage(bigPicUrls.get(position).originalUrl, (ZoomImageView)bigPicViews.get(position).getChildAt(0),new SysMessageImageLoadCallback(this,position));
			}else{
				imageLoader.loadBigImage("http://www.notes-server.example/bjweb/upload/" + bigPicUrls.get(position).bigUrl,(ZoomImageView) bigPicViews.get(position).getChildAt(0),new SysMessageBigImageLoadCallback(this,position));
			}
			((ViewPager) container).addView(bigPicViews.get(position), 0);
			return bigPicViews.get(position);
		}
	}
}
