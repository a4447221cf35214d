/*
 * Collects a rating from 1 to 5 in four dimensions, a text comment and photos, then submits them
 * as a comment. initViews wires the star views and the publish and back buttons to onClick, reads
 * the companyId, state and title extras, and builds the photo grid. Photos come from the camera or
 * an album picker, each reached through a permission check and then a launch for result, with
 * request code 3 for the camera and 2 for the album. onActivityResult appends the photos to the
 * shared pictures list and refreshes the grid, and tapping a grid photo opens a full-screen
 * ViewPager preview that scales out from the last touch point. Publishing needs all four scores
 * and non-empty trimmed text, and on success it opens the comment list after 1.5 seconds.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.config.AppConfig;
import com.jalvitro.parent.config.PermissionKeys;
import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.request.CommentRequest;
import com.jalvitro.parent.choisepic.ImageGridActivity;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.ZoomImageView;
import com.jalvitro.parent.util.PopupHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 宣传版评论页面
 */
public class AdComment extends BaseActivity implements View.OnClickListener {

	/**
	 * Each dimension has five star views; clicking the Nth one in onClick lights stars 1 to N and
	 * turns the rest off.
	 */
	private ImageView lessonStar1, lessonStar2, lessonStar3, lessonStar4, lessonStar5;// 课程评星
	private ImageView teacherStar1, teacherStar2, teacherStar3,teacherStar4,teacherStar5;// 老师评星
	private ImageView environmentStar1,environmentStar2,environmentStar3,environmentStar4,environmentStar5;// 环境评星
	private ImageView serviceStar1,serviceStar2,serviceStar3,serviceStar4,serviceStar5;// 服务评星
	/**
	 * One label per dimension, in the same order as the star rows; onClick writes the rating word
	 * for the chosen score into it.
	 */
	private TextView levelText1,levelText2,levelText3,levelText4;// 评星等级
	private TextView lessonNameText;// 课程名称
	private EditText commentInput;// 评论内容输入框
	/**
	 * Appended to "resource_version" to form the preference key read in sendComment; initViews
	 * fills it with the stored user id as text, or "0" when none is stored.
	 */
	private String resourceVersion;// 资源版本号键后缀
	/**
	 * Read from the launching intent and passed both to the comment request and on to
	 * AdCommentList after a successful post.
	 */
	private String companyId;// 公司id
	private String state;// 状态
	private MyGridView picGrid;// 图片表格控件
	private PicGridAdapter picAdapter;
	/**
	 * Shared by the grid adapter, the preview pager, the camera and album results and the request;
	 * the grid shows at most nine cells.
	 */
	private ArrayList<ImageFile> pictures = new ArrayList<ImageFile>();// 图片集合
	private AndroidUtil displayUtil = new AndroidUtil();
	private ImageLoaderHelper imageLoader;// 图片加载类
	// 图片选择框
	private PopupHelper popupHelper;// 选择类
	/**
	 * Raw screen coordinates of the last touch on a thumbnail; they are the pivot of the preview's
	 * open and close animations and are reused when destroyItem rebuilds a page.
	 */
	private int lastTouchX,lastTouchY;// 记录点击事件在位置
	/**
	 * Each score is a string from "1" to "5", and "0" means not rated yet; publishing is refused
	 * while any of the four is still "0".
	 */
	private String scoreDimension1 = "0";// 评分维度
	private String scoreDimension2 = "0";// 评分维度
	private String scoreDimension3 = "0";// 评分维度
	private String scoreDimension4 = "0";// 评分维度
	
	private ViewGroup rootView;
	/**
	 * Set in showBigPic and cleared in hideBigPic; a tap on a zoom page closes the preview only
	 * while this is true.
	 */
	private boolean bigPicShowing = false;// 显示大图
	/**
	 * Both this view and picRadioGroup are looked up in showBigPic, so hideBigPic relies on
	 * showBigPic having run first.
	 */
	private View bigPicView;
	private RadioGroup picRadioGroup;

	@Override
	public void onContextReady(Context context) {

	}
	@Override
	public void initViews() {
		// The base setup runs first; then the layout is inflated into rootView, which is kept so
		// the photo popup can be shown over it.
		super.initViews();
		rootView = (ViewGroup) View.inflate(context, R.layout.activity_ad_comment,
				null);
		setContentView(rootView);
		
		// 资源版本号键后缀获取
		resourceVersion = "" + ConfigPrefs.getInt(this, PrefKeys.USER_ID, 0);
		// Both buttons and all twenty star views share this activity as click listener, so every
		// tap is routed through the switch in onClick.
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.tv_publish).setOnClickListener(this);
		lessonNameText = (TextView) findViewById(R.id.tv_lesson_name);

		// 课程评星
		lessonStar1 = (ImageView) findViewById(R.id.iv_star1);
		lessonStar1.setOnClickListener(this);
		lessonStar2 = (ImageView) findViewById(R.id.iv_star2);
		lessonStar2.setOnClickListener(this);
		lessonStar3 = (ImageView) findViewById(R.id.iv_star3);
		lessonStar3.setOnClickListener(this);
		lessonStar4 = (ImageView) findViewById(R.id.iv_star4);
		lessonStar4.setOnClickListener(this);
		lessonStar5 = (ImageView) findViewById(R.id.iv_star5);
		lessonStar5.setOnClickListener(this);
		
		// 老师评星
		teacherStar1 = (ImageView) findViewById(R.id.iv_star11);
		teacherStar1.setOnClickListener(this);
		teacherStar2 = (ImageView) findViewById(R.id.iv_star22);
		teacherStar2.setOnClickListener(this);
		teacherStar3 = (ImageView) findViewById(R.id.iv_star33);
		teacherStar3.setOnClickListener(this);
		teacherStar4 = (ImageView) findViewById(R.id.iv_star44);
		teacherStar4.setOnClickListener(this);
		teacherStar5 = (ImageView) findViewById(R.id.iv_star55);
		teacherStar5.setOnClickListener(this);

		// 环境评星
		environmentStar1 = (ImageView) findViewById(R.id.iv_star111);
		environmentStar1.setOnClickListener(this);
		environmentStar2 = (ImageView) findViewById(R.id.iv_star222);
		environmentStar2.setOnClickListener(this);
		environmentStar3 = (ImageView) findViewById(R.id.iv_star333);
		environmentStar3.setOnClickListener(this);
		environmentStar4 = (ImageView) findViewById(R.id.iv_star444);
		environmentStar4.setOnClickListener(this);
		environmentStar5 = (ImageView) findViewById(R.id.iv_star555);
		environmentStar5.setOnClickListener(this);
		
		// 服务评星
		serviceStar1 = (ImageView) findViewById(R.id.iv_star1111);
		serviceStar1.setOnClickListener(this);
		serviceStar2 = (ImageView) findViewById(R.id.iv_star2222);
		serviceStar2.setOnClickListener(this);
		serviceStar3 = (ImageView) findViewById(R.id.iv_star3333);
		serviceStar3.setOnClickListener(this);
		serviceStar4 = (ImageView) findViewById(R.id.iv_star4444);
		serviceStar4.setOnClickListener(this);
		serviceStar5 = (ImageView) findViewById(R.id.iv_star5555);
		serviceStar5.setOnClickListener(this);
		
		levelText1 = (TextView) findViewById(R.id.tv_level1);
		levelText2 = (TextView) findViewById(R.id.tv_level2);
		levelText3 = (TextView) findViewById(R.id.tv_level3);
		levelText4 = (TextView) findViewById(R.id.tv_level4);

		// The loader is set up before the grid adapter exists, because the adapter displays
		// thumbnails through it.
		imageLoader = new ImageLoaderHelper(this);
		// 图片缓存初始化
		imageLoader.initImageLoader();
		popupHelper = new PopupHelper(this);

		commentInput = (EditText) findViewById(R.id.et_comment);
		picGrid = (MyGridView) findViewById(R.id.picGrid);
		// 读取Extra变量
		readIntentExtras();
		// readIntentExtras must run after lessonNameText is found, since it writes the title into
		// it; the grid comes last, once the loader and popup helper exist.
		setupPicGrid();
	}

	@Override
	public void onPermissionGranted(int requestCode) {
		super.onPermissionGranted(requestCode);
		// The codes match those given to checkPermissions in showPhotoPicker, 3 for the camera and
		// 2 for the album, and the same codes come back as request codes in onActivityResult.
		if (requestCode == 3) {
			openCamera();
		} else if (requestCode == 2) {
			openAlbum();
		}
	}

	/**
	 * 显示图片选择框
	 */
	private void showPhotoPicker() {
		// 显示图片选择框
		View picShotWindows = View.inflate(getApplicationContext(),
				R.layout.pop_add_pic, null);
		// The helper is reset before each show, so the popup is rebuilt from a fresh layout every
		// time the add cell is tapped.
		popupHelper.resetDefaults();
		// The video option is hidden, which leaves camera, album and cancel.
		picShotWindows.findViewById(R.id.item_popupwindows_video)
				.setVisibility(View.GONE);
		picShotWindows.findViewById(R.id.item_popupwindows_camera)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each option closes the popup first and only then asks for permission;
						// the capture or picker is launched later from onPermissionGranted.
						popupHelper.dismiss();
						checkPermissions(new String[] { PermissionKeys.CAMERA },
								3, getResources().getString(
										R.string.permission_camera));
					}
				});
		picShotWindows.findViewById(R.id.item_popupwindows_Photo)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupHelper.dismiss();
						//这里是调本地相册的权限
						checkPermissions(new String[] { PermissionKeys.READ_STORAGE, PermissionKeys.WRITE_STORAGE }, 2,
								getResources().getString(
										R.string.permission_album));
					}
				});
		picShotWindows.findViewById(R.id.item_popupwindows_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupHelper.dismiss();
					}
				});
		// The dismiss listener sets the window alpha back to 1.0 after every close, including the
		// ones the option buttons trigger themselves.
		popupHelper.showAtLocation(picShotWindows, rootView,
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						displayUtil.setWindowAlpha(AdComment.this, 1.0f);
					}
				});
	}

	// 打开相册
	private void openAlbum(){
		// 到相册选择图片
		Intent intent = new Intent();
		intent.setClass(AdComment.this, ImageGridActivity.class);
		// The number of photos already held goes out under "size"; the picker's paths come back in
		// onActivityResult with request code 2.
		intent.putExtra("size", pictures.size());
		AdComment.this.startActivityForResult(intent,2);
	}
	
	// 打开相机
	private void openCamera(){
		// 到相机拍摄图片
		Intent takeIntent = new Intent();
		takeIntent.setAction("android.media.action.IMAGE_CAPTURE");
		// The name is the current millisecond time plus ".jpg", for example 1234567890123.jpg.
		String fileName = String.valueOf(System.currentTimeMillis()+".jpg");
		// The name is kept in AppConfig.cameraFileName because the result callback does not carry
		// it; onActivityResult rebuilds the photo's path from it.
		AppConfig.cameraFileName = fileName;
		// From Android N, file URIs shared in an intent are rejected, so a content URI from
		// FileProvider with read permission is passed; older versions get a plain file URI to the
		// same file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			takeIntent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(
							AdComment.this,
							"com.jalvitro.parent.fileprovider",
							new File(StoragePaths.getImageDir(AdComment.this),
									fileName)));
		} else {
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(StoragePaths.getImageDir(AdComment.this),
							fileName)));
		}
		// The capture result returns to onActivityResult with request code 3.
		AdComment.this.startActivityForResult(takeIntent,
				3);
	}
	/**
	 * @Description: 创建大图页面
	 * @param x
	 *            按压坐标x
	 * @param y
	 *            按压坐标y
	 */
	private FrameLayout createBigPicPage(final int x, final int y) {
		// Each preview page is a FrameLayout whose child 0 is the ZoomImageView and child 1 a
		// ProgressBar; onPageSelected, showBigPic and the pager adapter all reach them by these
		// indexes.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setLayoutParams(params);
		ImageView img = new ZoomImageView(this,
				new ZoomImageView.OnTapListener() {

					@Override
					public void onTap() {
						// The tap shrinks the preview back toward (x, y), the point it opened
						// from, and is ignored once the preview is closing.
						if (bigPicShowing) {
							hideBigPic(x, y);
						}
					}
				});
		// The page starts tagged "loading"; the spinner is shown on selection unless the image
		// view's tag equals "show".
		img.setTag("loading");
		frameLayout.addView(img);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(params);
		frameLayout.addView(progressBar);
		return frameLayout;
	}

	/**
	 * @Description: 创建页面指示器
	 */
	private RadioButton createPageIndicator() {
		// Each indicator dot is 10 by 10 pixels with a 10 pixel left gap; the button drawable is
		// removed so the background drawable alone shows the checked state.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
		params.setMargins(10, 0, 0, 0);
		RadioButton gradioButton = new RadioButton(context);
		gradioButton.setLayoutParams(params);
		gradioButton.setBackgroundResource(R.drawable.bg_radiobutton);
		gradioButton.setButtonDrawable(null);
		return gradioButton;
	}

	/**
	 * @Description: 关闭大图预览
	 */
	private void hideBigPic(int w, int h) {
		// The flag is cleared first so further taps during the 500 ms shrink do not start it
		// again; w and h are pivot coordinates in absolute pixels, not sizes.
		bigPicShowing = false;
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.ABSOLUTE, w, Animation.ABSOLUTE, h);
		animation.setDuration(500);
		bigPicView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end the preview is hidden and the dots are removed, so the next
				// showBigPic starts with an empty group instead of stacking a second set.
				bigPicView.setVisibility(View.GONE);
				picRadioGroup.removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Grid adapter over pictures: one cell per photo plus a trailing add cell, until nine photos
	 * fill the grid.
	 */
	private class PicGridAdapter extends BaseAdapter {

		private int itemSize = 0;

		public PicGridAdapter() {
			// Cells are square and three to a row: (screen width − 40dp) / 3; for example 1080 px
			// wide at density 3 gives (1080 − 120) / 3 = 320 px.
			itemSize = (getWindowManager().getDefaultDisplay().getWidth() - displayUtil
					.dip2px(AdComment.this, 40.0f)) / 3;
		}

		@Override
		public int getCount() {
			// With n photos the grid has n + 1 cells, the last being the add button, for example 4
			// photos give 5 cells; from nine photos on it shows exactly 9 cells and no add cell.
			if (pictures != null) {
				if (pictures.size() >= 9) {
					return 9;
				}
				return pictures.size() + 1;

			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no backing photo and yields null.
			if (pictures != null && position < pictures.size()) {
				return pictures.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder itemHolder;
			// Holder pattern: the child views are found once per inflated cell and then reused
			// from the tag when the view is recycled.
			if (convertView == null) {
				itemHolder = new ItemHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_edit_recoder, null);
				itemHolder.thumbView = (ImageView) convertView
						.findViewById(R.id.iv_image);
				itemHolder.deleteButton = (ImageView) convertView
						.findViewById(R.id.iv_delete_recoder);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			// The square size is applied on every call because a recycled view may come from
			// another cell.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
			itemHolder.thumbView.setLayoutParams(params);
			// 删除按钮对应图片，如果是添加按钮，则没有删除按钮

			if (parent.getChildCount() == position) {// 仅当该位置尚未添加到父布局时设置内容
				// With no photos the single cell is the add button, with no delete icon.
				if (pictures.size() == 0) {// 不存在图片，给图片浏览控件设置初始背景
					itemHolder.deleteButton.setVisibility(View.GONE);
					itemHolder.thumbView
							.setImageResource(R.drawable.add_image);
					if (position == 9) {
						itemHolder.thumbView.setVisibility(View.GONE);
					}
				} else if (position == pictures.size()) {// 存在图片，但位置等于图片集合长度，item作为添加按钮
					itemHolder.deleteButton.setVisibility(View.GONE);
					itemHolder.thumbView
							.setImageResource(R.drawable.add_image);
					if (position == 9) {
						itemHolder.thumbView.setVisibility(View.GONE);
					}
				} else {
					itemHolder.deleteButton.setVisibility(View.VISIBLE);// 设置删除按钮可视
					// A thumbnail is loaded only when originalUrl is non-empty; otherwise the cell
					// keeps whatever image it already had.
					if (pictures.get(position) != null) {
						if (pictures.get(position).originalUrl != null
								&& !pictures.get(position).originalUrl
										.equals("")) {
							imageLoader
									.display(pictures.get(position).originalUrl,
											itemHolder.thumbView, null);
						}
						// The touch listener records raw screen coordinates and returns false so
						// the grid still delivers the item click, whose handler passes them to
						// showBigPic as the animation pivot.
						itemHolder.thumbView
								.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										lastTouchX = (int) event
												.getRawX();
										lastTouchY = (int) event
												.getRawY();
										return false;
									}
								});
					}
				}
			}

			// The listener is set again on every call and captures this call's position; the
			// bounds check ignores a click whose position no longer exists in the list.
			itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (position < pictures.size()) {
						pictures.remove(position);
						// Removing shifts later photos down one place, and notifying redraws the
						// grid with one cell fewer, or brings back the add cell if nine photos
						// were held.
						picAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

		/**
		 * @Description: 列表项控件
		 */
		private class ItemHolder {
			ImageView thumbView;// 图片预览
			ImageView deleteButton;// 删除控件
		}
	}
	/**
	 * The pictures parameter hides the field of the same name; the grid passes the field itself,
	 * and position is the tapped index.
	 */
	public void showBigPic(final int x, final int y,
			ArrayList<ImageFile> pictures, final int position) {
		// The coordinates are stored again so pages rebuilt later by destroyItem use the same
		// pivot.
		lastTouchX = x;
		lastTouchY = y;
		bigPicShowing = true;

		bigPicView = findViewById(R.id.rl_browse_bigpic);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		picRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		final List<FrameLayout> pageViews = new ArrayList<FrameLayout>();

		// The preview grows from 0 to full size around (x, y) over 500 ms, the reverse of
		// hideBigPic.
		ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
		animation.setDuration(500);
		bigPicView.startAnimation(animation);
		bigPicView.setVisibility(View.VISIBLE);

		// One dot and one page per photo, added in the same order, so index i in the dot group,
		// pageViews and pictures refers to the same image.
		for (int i = 0; i < pictures.size(); i++) {
			picRadioGroup.addView(createPageIndicator());
			pageViews.add(createBigPicPage(x, y));
		}
		AdComment.ViewpageAdpater adpater = new AdComment.ViewpageAdpater(
				pictures, pageViews);
		viewPager.setAdapter(adpater);

		// On each page change the matching dot is checked, zoom is reset, and the spinner is
		// hidden or shown from the image view's tag.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				((RadioButton) picRadioGroup.getChildAt(position))
						.setChecked(true);
				((ZoomImageView) pageViews.get(position).getChildAt(0))
						.resetZoom();
				if (pageViews.get(position).getChildAt(0).getTag()
						.equals("show")) {
					pageViews.get(position).getChildAt(1)
							.setVisibility(View.GONE);
				} else {
					pageViews.get(position).getChildAt(1)
							.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});

		// When position is already the current item (0), onPageSelected does not fire, so the same
		// dot, zoom and spinner steps are applied directly below.
		viewPager.setCurrentItem(position);
		if (picRadioGroup != null && picRadioGroup.getChildAt(position) != null) {
			((RadioButton) picRadioGroup.getChildAt(position)).setChecked(true);
		}
		((ZoomImageView) pageViews.get(position).getChildAt(0)).resetZoom();

		if (pageViews.get(position).getChildAt(0).getTag().equals("show")) {
			pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
		} else {
			pageViews.get(position).getChildAt(1).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Pager adapter over pages built in advance; it loads a photo into a page's image view when
	 * the page is instantiated.
	 */
	public class ViewpageAdpater extends PagerAdapter {
		ArrayList<ImageFile> pictures;
		private List<FrameLayout> pageViews;

		public ViewpageAdpater(ArrayList<ImageFile> pictures,
				List<FrameLayout> pageViews) {
			this.pictures = pictures;
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			// The count is the number of pages built in showBigPic, one per photo.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
			// Each page object is its own view, as instantiateItem returns the FrameLayout it
			// adds.
			return arg0 == arg1;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container,
				final int position) {
			// A non-empty originalUrl is used for display, otherwise bigUrl; in both cases the
			// callback hides the spinner whether or not the load succeeded.
			if (pictures.get(position).originalUrl != null
					&& !pictures.get(position).originalUrl.equals("")) {
				imageLoader
						.display(pictures.get(position).originalUrl,
								(ZoomImageView) pageViews.get(position)
										.getChildAt(0),
								new ImageLoaderHelper.ImageLoadCallback() {
									@Override
									public void onLoaded(Bitmap bitmap,
											boolean success) {
										pageViews.get(position).getChildAt(1)
												.setVisibility(View.GONE);
									}
								});
			} else {
				imageLoader
						.display(pictures.get(position).bigUrl,
								(ZoomImageView) pageViews.get(position)
										.getChildAt(0),
								new ImageLoaderHelper.ImageLoadCallback() {
									@Override
									public void onLoaded(Bitmap bitmap,
											boolean success) {
										pageViews.get(position).getChildAt(1)
												.setVisibility(View.GONE);
									}
								});
			}
			// The page is added to the container at index 0 and returned as the page's key object.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position,
				@NonNull Object object) {
			// A removed page is replaced in the same slot by a fresh one, so pageViews keeps one
			// entry per photo and a revisited page starts over with a "loading" tag and reloads
			// its image.
			container.removeView(pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createBigPicPage(lastTouchX, lastTouchY));
		}
	}
	private void setupPicGrid() {
		picAdapter = new PicGridAdapter();
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The keyboard is hidden before the popup or the preview opens over the comment
				// field.
				displayUtil.hideSoftInput(AdComment.this);
				// A tap on the cell just past the last photo opens the picker; with nine photos
				// that cell is not shown, so every tap opens the preview.
				if (position == pictures.size()) {
					showPhotoPicker();
				} else {
					showBigPic(lastTouchX, lastTouchY, pictures, position);
				}
			}
		});
	}

	/**
	 * 读取Extra变量
	 */
	private void readIntentExtras() {
		Intent i = getIntent();
		// Missing extras leave companyId and state null and keep the layout's own lesson title.
		if (i != null) {
			companyId = i.getStringExtra("companyId");
			state = i.getStringExtra("state");
			String title = i.getStringExtra("title");
			if (title != null) {
				lessonNameText.setText(title);
			}
		}
	}

	/**
	 * 接收返回选中图片路径
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 相机
		case 3:
			// A capture is added only when fewer than nine photos are held, the result is OK and
			// openCamera stored a file name.
			if (pictures.size() < 9 && resultCode == RESULT_OK
					&& !AppConfig.cameraFileName.equals("")) {
				File imgFile = new File(
						StoragePaths.getImageDir(AdComment.this) + AppConfig.cameraFileName);// 取到对应的图片文件
				// The photo is added only if the file exists, so a capture that wrote nothing
				// leaves the list unchanged.
				if (imgFile.exists()) {
					ImageFile imageFile = new ImageFile();
					imageFile.isNew = true;
					imageFile.originalUrl = StoragePaths.getImageDir(AdComment.this) + AppConfig.cameraFileName;
					pictures.add(imageFile);
					picAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 2:// 选择相册返回
			// Each returned path is appended in order as a new entry, and the grid is refreshed
			// once after the loop.
			if (data != null) {
				ArrayList<String> isList = data.getStringArrayListExtra("files");
				if (isList != null && isList.size() > 0) {
					for (int i = 0; i < isList.size(); i++) {
						ImageFile imageFile = new ImageFile();
						imageFile.isNew = true;
						imageFile.originalUrl = isList.get(i);
						pictures.add(imageFile);
					}
					picAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		// 评论点击事件
		case R.id.tv_publish:
			// 完成提交评论动作
			if (scoreDimension1.equals("0") || scoreDimension2.equals("0") || scoreDimension3.equals("0") || scoreDimension4.equals("0")) {
				// All four dimensions must be rated before the text is checked; the first missing
				// requirement shows a toast and stops.
				ToastManager.getInstance().showShortToast(getApplicationContext(),
				getResources().getString(R.string.complete_scoring));
				return;
			}
			// Text is trimmed, so a comment of only spaces counts as empty.
			String content = commentInput.getText().toString().trim();
			if (content.equals("")) {
				ToastManager.getInstance().showShortToast(getApplicationContext(),
						getResources().getString(R.string.fill_comments));
				return;
			}
			// The nickname is sent as an empty string.
			sendComment(content, "");
			break;

		// 关闭事件
		case R.id.rl_back:
			finish();
			break;

		// 课程评星
		case R.id.iv_star1:
			// Each star case sets the score string, writes the matching rating word and lights the
			// stars up to the clicked one; the three dimensions below follow the same pattern.
			scoreDimension1 = "1";
			levelText1.setText(getResources().getString(R.string.hencha));
			lessonStar1.setImageResource(R.drawable.icon_star_on);
			lessonStar2.setImageResource(R.drawable.icon_star_off);
			lessonStar3.setImageResource(R.drawable.icon_star_off);
			lessonStar4.setImageResource(R.drawable.icon_star_off);
			lessonStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star2:
			scoreDimension1 = "2";
			levelText1.setText(getResources().getString(R.string.jiaocha));
			lessonStar1.setImageResource(R.drawable.icon_star_on);
			lessonStar2.setImageResource(R.drawable.icon_star_on);
			lessonStar3.setImageResource(R.drawable.icon_star_off);
			lessonStar4.setImageResource(R.drawable.icon_star_off);
			lessonStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star3:
			scoreDimension1 = "3";
			levelText1.setText(getResources().getString(R.string.yiban));
			lessonStar1.setImageResource(R.drawable.icon_star_on);
			lessonStar2.setImageResource(R.drawable.icon_star_on);
			lessonStar3.setImageResource(R.drawable.icon_star_on);
			lessonStar4.setImageResource(R.drawable.icon_star_off);
			lessonStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star4:
			scoreDimension1 = "4";
			levelText1.setText(getResources().getString(R.string.manyi));
			lessonStar1.setImageResource(R.drawable.icon_star_on);
			lessonStar2.setImageResource(R.drawable.icon_star_on);
			lessonStar3.setImageResource(R.drawable.icon_star_on);
			lessonStar4.setImageResource(R.drawable.icon_star_on);
			lessonStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star5:
			scoreDimension1 = "5";
			levelText1.setText(getResources().getString(R.string.very_manyi));
			lessonStar1.setImageResource(R.drawable.icon_star_on);
			lessonStar2.setImageResource(R.drawable.icon_star_on);
			lessonStar3.setImageResource(R.drawable.icon_star_on);
			lessonStar4.setImageResource(R.drawable.icon_star_on);
			lessonStar5.setImageResource(R.drawable.icon_star_on);
			break;

		// 老师评星
		case R.id.iv_star11:
			// Second dimension: scoreDimension2, levelText2 and the teacher star row.
			scoreDimension2 = "1";
			levelText2.setText(getResources().getString(R.string.hencha));
			teacherStar1.setImageResource(R.drawable.icon_star_on);
			teacherStar2.setImageResource(R.drawable.icon_star_off);
			teacherStar3.setImageResource(R.drawable.icon_star_off);
			teacherStar4.setImageResource(R.drawable.icon_star_off);
			teacherStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star22:
			scoreDimension2 = "2";
			levelText2.setText(getResources().getString(R.string.jiaocha));
			teacherStar1.setImageResource(R.drawable.icon_star_on);
			teacherStar2.setImageResource(R.drawable.icon_star_on);
			teacherStar3.setImageResource(R.drawable.icon_star_off);
			teacherStar4.setImageResource(R.drawable.icon_star_off);
			teacherStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star33:
			scoreDimension2 = "3";
			levelText2.setText(getResources().getString(R.string.yiban));
			teacherStar1.setImageResource(R.drawable.icon_star_on);
			teacherStar2.setImageResource(R.drawable.icon_star_on);
			teacherStar3.setImageResource(R.drawable.icon_star_on);
			teacherStar4.setImageResource(R.drawable.icon_star_off);
			teacherStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star44:
			scoreDimension2 = "4";
			levelText2.setText(getResources().getString(R.string.manyi));
			teacherStar1.setImageResource(R.drawable.icon_star_on);
			teacherStar2.setImageResource(R.drawable.icon_star_on);
			teacherStar3.setImageResource(R.drawable.icon_star_on);
			teacherStar4.setImageResource(R.drawable.icon_star_on);
			teacherStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star55:
			scoreDimension2 = "5";
			levelText2.setText(getResources().getString(R.string.very_manyi));
			teacherStar1.setImageResource(R.drawable.icon_star_on);
			teacherStar2.setImageResource(R.drawable.icon_star_on);
			teacherStar3.setImageResource(R.drawable.icon_star_on);
			teacherStar4.setImageResource(R.drawable.icon_star_on);
			teacherStar5.setImageResource(R.drawable.icon_star_on);
			break;

		// 环境评星
		case R.id.iv_star111:
			// Third dimension: scoreDimension3, levelText3 and the environment star row.
			scoreDimension3 = "1";
			levelText3.setText(getResources().getString(R.string.hencha));
			environmentStar1.setImageResource(R.drawable.icon_star_on);
			environmentStar2.setImageResource(R.drawable.icon_star_off);
			environmentStar3.setImageResource(R.drawable.icon_star_off);
			environmentStar4.setImageResource(R.drawable.icon_star_off);
			environmentStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star222:
			scoreDimension3 = "2";
			levelText3.setText(getResources().getString(R.string.jiaocha));
			environmentStar1.setImageResource(R.drawable.icon_star_on);
			environmentStar2.setImageResource(R.drawable.icon_star_on);
			environmentStar3.setImageResource(R.drawable.icon_star_off);
			environmentStar4.setImageResource(R.drawable.icon_star_off);
			environmentStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star333:
			scoreDimension3 = "3";
			levelText3.setText(getResources().getString(R.string.yiban));
			environmentStar1.setImageResource(R.drawable.icon_star_on);
			environmentStar2.setImageResource(R.drawable.icon_star_on);
			environmentStar3.setImageResource(R.drawable.icon_star_on);
			environmentStar4.setImageResource(R.drawable.icon_star_off);
			environmentStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star444:
			scoreDimension3 = "4";
			levelText3.setText(getResources().getString(R.string.manyi));
			environmentStar1.setImageResource(R.drawable.icon_star_on);
			environmentStar2.setImageResource(R.drawable.icon_star_on);
			environmentStar3.setImageResource(R.drawable.icon_star_on);
			environmentStar4.setImageResource(R.drawable.icon_star_on);
			environmentStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star555:
			scoreDimension3 = "5";
			levelText3.setText(getResources().getString(R.string.very_manyi));
			environmentStar1.setImageResource(R.drawable.icon_star_on);
			environmentStar2.setImageResource(R.drawable.icon_star_on);
			environmentStar3.setImageResource(R.drawable.icon_star_on);
			environmentStar4.setImageResource(R.drawable.icon_star_on);
			environmentStar5.setImageResource(R.drawable.icon_star_on);
			break;
			
		// 服务评星
		case R.id.iv_star1111:
			// Fourth dimension: scoreDimension4, levelText4 and the service star row.
			scoreDimension4 = "1";
			levelText4.setText(getResources().getString(R.string.hencha));
			serviceStar1.setImageResource(R.drawable.icon_star_on);
			serviceStar2.setImageResource(R.drawable.icon_star_off);
			serviceStar3.setImageResource(R.drawable.icon_star_off);
			serviceStar4.setImageResource(R.drawable.icon_star_off);
			serviceStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star2222:
			scoreDimension4 = "2";
			levelText4.setText(getResources().getString(R.string.jiaocha));
			serviceStar1.setImageResource(R.drawable.icon_star_on);
			serviceStar2.setImageResource(R.drawable.icon_star_on);
			serviceStar3.setImageResource(R.drawable.icon_star_off);
			serviceStar4.setImageResource(R.drawable.icon_star_off);
			serviceStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star3333:
			scoreDimension4 = "3";
			levelText4.setText(getResources().getString(R.string.yiban));
			serviceStar1.setImageResource(R.drawable.icon_star_on);
			serviceStar2.setImageResource(R.drawable.icon_star_on);
			serviceStar3.setImageResource(R.drawable.icon_star_on);
			serviceStar4.setImageResource(R.drawable.icon_star_off);
			serviceStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star4444:
			scoreDimension4 = "4";
			levelText4.setText(getResources().getString(R.string.manyi));
			serviceStar1.setImageResource(R.drawable.icon_star_on);
			serviceStar2.setImageResource(R.drawable.icon_star_on);
			serviceStar3.setImageResource(R.drawable.icon_star_on);
			serviceStar4.setImageResource(R.drawable.icon_star_on);
			serviceStar5.setImageResource(R.drawable.icon_star_off);
			break;
		case R.id.iv_star5555:
			scoreDimension4 = "5";
			levelText4.setText(getResources().getString(R.string.very_manyi));
			serviceStar1.setImageResource(R.drawable.icon_star_on);
			serviceStar2.setImageResource(R.drawable.icon_star_on);
			serviceStar3.setImageResource(R.drawable.icon_star_on);
			serviceStar4.setImageResource(R.drawable.icon_star_on);
			serviceStar5.setImageResource(R.drawable.icon_star_on);
			break;

		default:
			break;
		}
	}
	/**
	 * 发送评论
	 */
	private void sendComment(final String commentContent,
			final String nickName) {
		// The request gets the stored resource version (default "0"), the app version name, Unix
		// time in seconds (for example 1700000000123 ms becomes 1700000000), companyId, state, the
		// text, the nickname, the four scores and the photo list.
		new CommentRequest(this).send(
				ConfigPrefs.getString(AdComment.this,
						"resource_version" + resourceVersion, "0"),
				displayUtil.getVersionName(AdComment.this),
				(int) (System.currentTimeMillis() / 1000), companyId, state,
				commentContent, nickName, scoreDimension1, scoreDimension2, scoreDimension3, scoreDimension4, pictures,
				new CommentRequest.CommentCallback() {
					@Override
					public void onStart() {
						// A loading message is shown when the request starts.
						showLoading(
								getString(R.string.sending_please_wait),
								null);
					}

					@Override
					public void onNoNetwork() {
						ToastManager.getInstance().showShortToast(AdComment.this, getResources()
								.getString(R.string.no_network));
					}

					@Override
					public void onResult(String arg0) {
				        LogUtil.debug(getClass(),("评论结果: " + arg0));
						String commentError = getResources().getString(
								R.string.comment_failed);
						JSONObject o;
						try {
							o = new JSONObject(arg0);
							// Success is a responseStatus equal to ApiClient.ERRORCODE_SUCCESS;
							// any other status counts as a failure.
							if (o.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {// 评论成功
								// On success the shown message comes from getResultMessage.
								commentError = ResponseErrorUtil.getResultMessage(o);
								// The 1.5 second delay lets the result message show before the
								// page sets result code 100, opens AdCommentList with the same
								// companyId and state, and closes itself.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										setResult(100);
										Intent intent = new Intent(
												AdComment.this,
												AdCommentList.class);
										intent.putExtra("companyId", companyId);
										intent.putExtra("state", state);
										startActivity(intent);
										AdComment.this.finish();
									}
								}, 1500);
							} else {
								// The server's error text replaces the default failure message
								// only when it is non-empty.
								if (!ResponseErrorUtil.getErrorMessage(o).equals("")) {
									commentError = ResponseErrorUtil.getErrorMessage(o);
								}
							}
						} catch (Exception e) {
							// A reply that fails to parse falls back to the default failure
							// message.
							commentError = getResources().getString(
									R.string.comment_failed);
						} finally {
							// The finally block makes sure showResult runs on every path with
							// whichever message was chosen.
							showResult(2, commentError);
						}
					}
				});
	}
}
