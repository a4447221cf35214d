/*
 * Shows one company's detail screen and a full-screen image viewer that opens over it. initViews
 * binds the views, reads the company id from the launching intent and requests the company detail;
 * a successful reply is parsed with Gson into companyInfo, and bindCompanyInfo fills the header,
 * the certificate strip, the teacher list, the advertisement list and the first comment. Tapping a
 * certificate or comment picture records the raw touch point and calls showBigPic, which builds
 * one zoomable page per picture in a ViewPager. The pages share savedMatrices, currentPage,
 * touchMode and isUp, so each image's pinch, drag and tap-to-close handling depends on which page
 * is current.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.R;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.bean.Advertisement;
import com.jalvitro.parent.bean.CompanyInfo;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.request.CompanyDetailRequest;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.db.AdDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ResourceDownloader;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.ImageCompressor;
import com.jalvitro.parent.util.ContentFiller;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Most state is created in initViews; the viewer fields (bigPicLayout, bigPicPager, pageIndicator,
 * pagerAdapter) stay null until showBigPic first runs, and onBackPressed checks bigPicLayout for
 * null because of this.
 */
public class AdCompanyDetailActivity extends BaseActivity {
	/**
	 * 广告列表适配器
	 */
	private final AdvertisementAdapter advertisementAdapter = new AdvertisementAdapter();
	/**
	 * 图片展示的翻页组件
	 */
	private ViewPager bigPicPager;
	/**
	 * 翻页图标组件
	 */
	private RadioGroup pageIndicator;
	/**
	 * 翻页适配器
	 */
	private ViewpageAdpater pagerAdapter;
	/**
	 * 图片展示布局
	 */
	private View bigPicLayout;
	/**
	 * 触发点横坐标
	 */
	private int touchX;
	/**
	 * 触发点纵坐标
	 */
	private int touchY;
	/**
	 * 第一条评论的布局容器
	 */
	private ViewGroup commentContainer;
	/**
	 * 评论数量
	 */
	private TextView commentCountView;
	/**
	 * 评论者头像
	 */
	private ImageView commentAvatar;
	/**
	 * 评论者昵称
	 */
	private TextView commentNickname;
	/**
	 * 评论时间
	 */
	private TextView commentTime;
	/**
	 * 第一颗星
	 */
	private ImageView star1;
	/**
	 * 第二颗星
	 */
	private ImageView star2;
	/**
	 * 第三颗星
	 */
	private ImageView star3;
	/**
	 * 第四颗星
	 */
	private ImageView star4;
	/**
	 * 第五颗星
	 */
	private ImageView star5;
	/**
	 * 各项具体的评分
	 */
	private TextView commentScore;
	/**
	 * 评论的内容
	 */
	private TextView commentContent;
	/**
	 * 评论内含有的图片组
	 */
	private MyGridView commentPictures;

	/**
	 * RadioButton在屏幕占用的像素
	 */
	private static final int RAD_P_W = 10, RAD_P_H = 10;
	/**
	 * Holds each viewer page's first-seen image matrix values, keyed by page index. The first
	 * ACTION_DOWN on a page fills its entry, and the zoom limits, drag limits and resets all
	 * compare against it. hideBigPic sets the whole array to null, and destroyItem removes one
	 * page's entry.
	 */
	SparseArray<float[]> savedMatrices;
	// 无操作模式
	static final int MODE_NONE = 0;
	// 移动模式
	static final int MODE_DRAG = 1;
	// 缩放模式
    static final int MODE_ZOOM = 2;
	// 当前操作模式
	int touchMode = MODE_NONE;
    // 起始距离
    float startDistance = 0f;

	/**
	 * 当前页数
	 */
	private int currentPage;
	/**
	 * 是否为单击(未拖动或缩放)
	 */
	private boolean isUp = true;
	/**
	 * 是否显示图片
	 */
	private boolean isShowPic = false;
	/**
	 * 公司的图标
	 */
	private ImageView companyIcon;
	/**
	 * 公司名称
	 */
	private TextView companyNameView;
	/**
	 * 公司描述
	 */
	private TextView companyDescView;
	/**
	 * 公司地址
	 */
	private TextView companyAddressView;
	/**
	 * 公司介绍
	 */
	private TextView companyDescriptionView;
	/**
	 * 公司资质的列表
	 */
	private RecyclerView imageRecycler;
	/**
	 * 老师的列表
	 */
	private MyListView teacherList;
	/**
	 * 图片下载模块
	 */
	private ImageLoaderHelper imageLoader;
	/**
	 * Stays null until the first successful reply, which is why the comment click handlers return
	 * early while it is null.
	 */
	private CompanyInfo companyInfo;
	/**
	 * Taken from the launching intent's "companyId" extra; onActivityResult reuses it to reload
	 * the same company.
	 */
	private String companyId;
	/**
	 * Taken from the int preference as a string, so "0" when no user id is stored. It keys the
	 * resource-version preference in loadCompanyInfo.
	 */
	private String userId;
	/**
	 * Edge length in pixels of the square comment avatar; set to 50dp in initViews before any
	 * avatar can load.
	 */
	private int thumbnailSize = 0;
	private final AndroidUtil displayHelper = new AndroidUtil();
	private final ImageCompressor bitmapHelper = new ImageCompressor();

	/**
	 * Wiring happens in this order: set the layout, find the views, attach the listeners and
	 * create the image loader, then request data last. The reply handler writes into these views,
	 * so they must already be bound when it runs.
	 */
	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_advertisement_company_detail);
		// The user id is stored as an int; appending "" turns it into the string form the
		// preference keys and the DAO query use.
		userId = ConfigPrefs.getInt(this, PrefKeys.USER_ID, 0)+"";
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		companyIcon = (ImageView)findViewById(R.id.iv_ad_company_icon);
		companyNameView = (TextView)findViewById(R.id.tv_ad_company_name);
		companyDescView = (TextView)findViewById(R.id.tv_ad_company_desc);
		companyAddressView = (TextView)findViewById(R.id.tv_ad_company_address);
		companyDescriptionView = (TextView)findViewById(R.id.tv_ad_company_dese);
		// Both the list and its click handler use companyInfo.advertisementArray, which
		// bindCompanyInfo fills from the local database, so a row's position indexes the same list
		// the adapter shows.
		ListView listView = (MyListView) findViewById(R.id.lv_kecheng);
		listView.setAdapter(advertisementAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent jumpIntent = new Intent(AdCompanyDetailActivity.this, AdDetailActivity.class);
				jumpIntent.putExtra("adID", companyInfo.advertisementArray.get(position).id);
				startActivity(jumpIntent);
			}
		});
		teacherList = (MyListView)findViewById(R.id.lv_teachers);
		imageRecycler = (RecyclerView)findViewById(R.id.rv_img);
		// 声明线性布局管理器  
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// 设置为水平摆放  
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);  
		// A horizontal LinearLayoutManager makes the certificate images scroll sideways in a
		// single row.
		imageRecycler.setLayoutManager(layoutManager);
		commentContainer = (ViewGroup)findViewById(R.id.in_first_comment);
		commentCountView = (TextView)findViewById(R.id.tv_pinglun);
		commentAvatar = (ImageView)findViewById(R.id.tv_header);
		commentNickname = (TextView)findViewById(R.id.tv_nickname);
		commentTime = (TextView)findViewById(R.id.tv_time);
		star1 = (ImageView)findViewById(R.id.iv_star1);
		star2 = (ImageView)findViewById(R.id.iv_star2);
		star3 = (ImageView)findViewById(R.id.iv_star3);
		star4 = (ImageView)findViewById(R.id.iv_star4);
		star5 = (ImageView)findViewById(R.id.iv_star5);
		commentScore = (TextView)findViewById(R.id.tv_fen);
		commentContent = (TextView)findViewById(R.id.tv_comment);
		commentPictures = (MyGridView)findViewById(R.id.gv_pictures);
		// Opens the full comment list for this company. The click does nothing until the company
		// info has loaded.
		commentCountView .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(companyInfo==null) return;
				Intent cm = new Intent(AdCompanyDetailActivity.this,AdCommentList.class);
				cm.putExtra("companyId",companyInfo.companyId);
				cm.putExtra("state","2");
				startActivity(cm);
			}
		});
		// Request code 100 is used here, but onActivityResult refreshes based on the result code
		// being 100, not the request code.
		findViewById(R.id.tv_qupinglun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(companyInfo==null) return;
				Intent ac = new Intent(AdCompanyDetailActivity.this,AdComment.class);
				ac.putExtra("companyId",companyInfo.companyId);
				ac.putExtra("state","2");
				ac.putExtra("title",companyInfo.companyName);
				startActivityForResult(ac,100);
			}
		});
		imageLoader = new ImageLoaderHelper(this);
		imageLoader.initImageLoader();
		// Computed here, before the request, because loadCommentImage crops and rounds the avatar
		// to this size once the reply arrives.
		thumbnailSize = displayHelper.dpToPx(this, 50.0F);

		// 获取上个页面传递过来的意图对象
		Intent intent = getIntent();
		// Without an intent nothing is requested, and the screen keeps its layout defaults.
		if (intent != null) {
			// 激活该活动时，获取intent中的公司id
			companyId = intent.getStringExtra("companyId");
			// 将id传给网络模块，进行数据获取
			loadCompanyInfo(companyId);
		}
	}

	@Override
	public void reportPageView(Context context) {
		StatisticsReporter reporter = new StatisticsReporter();
		reporter.report(context, "Advertisement detail");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 100 from the comment screen re-runs the full company request, so the
		// comment count and first comment are rebound along with everything else.
		if(resultCode==100){
			// 刷新评论列表内容
			LogUtil.debug(getClass(), "onActivityResult.............");
			loadCompanyInfo(companyId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the stored resource version (default "0"), the device id, the current time in whole
	 * seconds and the company id. On success with the success status, it replaces companyInfo and
	 * rebinds the whole screen. A network error only shows a toast.
	 */
	private void loadCompanyInfo(String companyId) {
		CompanyDetailRequest companyDetailRequest = new CompanyDetailRequest(this);
		String resourceVersion = ConfigPrefs.getString(this,"resource_version"+userId,"0");
		String uniqueId = new AndroidUtil().getDeviceId(this);
		// Seconds since the epoch, narrowed to int; for example, 1,700,000,000,000 ms becomes
		// 1,700,000,000.
		int referenceTime = (int)(System.currentTimeMillis() / 1000);
		companyDetailRequest.requestCompanyDetail(resourceVersion,uniqueId,referenceTime,companyId,new CompanyDetailRequest.RequestCallback() {
			@Override
			public void onError() {
				ToastManager.getInstance().showShortToast(AdCompanyDetailActivity.this, getResources().getString(R.string.no_network));
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject resultObject = new JSONObject(result);
					// Any other status is ignored and the screen keeps what it already shows. A
					// parse exception, including a missing responseData or companyInfo object, is
					// caught below with the same effect.
					if (resultObject.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
						JSONObject companyInfoJSONObject = resultObject.optJSONObject("responseData").optJSONObject("companyInfo");
						Gson gson = new Gson();
						companyInfo = gson.fromJson(companyInfoJSONObject.toString(),(new TypeToken<CompanyInfo>(){}).getType());
						bindCompanyInfo();
					}
				} catch (Exception ignored) { }
			}

			@Override
			public void onComplete() { }
		});
	}

	/**
	 * 加载第一条评论的图片资源
	 * @param fileUrl --图片资源地址
	 * @param imageView --实例图像容器
	 */
	private void loadCommentImage(String fileUrl, final ImageView imageView) {
		// Downloads the file, then decodes it, crops it to a thumbnailSize square from the center,
		// rounds the corners, and sets it on the image view. Nothing happens if no file exists at
		// the reported save path.
		ResourceDownloader downloader = new ResourceDownloader();
		downloader.download(fileUrl, new ResourceDownloader.DownloadCallback() {
			@Override
			public void onDownloaded(String savePath, boolean isOnline) {
				if (new File(savePath).exists()){
					Bitmap srcBitmap = BitmapFactory.decodeFile(savePath);
					// 剪裁bitmap
					srcBitmap = bitmapHelper.cropCenter(srcBitmap,thumbnailSize,thumbnailSize);
					srcBitmap = displayHelper.roundCorners(srcBitmap,thumbnailSize);
					imageView.setImageBitmap(srcBitmap);
				}
			}
		});
	}
	/**
	 * 计算两指触屏点的中点坐标,该中点就作为图像缩放比例的中心坐标（注意手指不一定是同时放在屏幕上的）。
	 * @param point --接收通过计算得出的中点坐标
	 * @param event --多点触摸事件对象
	 */
	private void computeMidpoint(PointF point, MotionEvent event) {
		// Averages the first two pointers; fingers at (100,200) and (300,400) give a midpoint of
		// (200,300), the pivot used by postScale in zoom mode. The event must carry at least two
		// pointers.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Binds every part of the reply to its view. The advertisement list is replaced by a local
	 * database query for this user and company, so whatever advertisementArray the reply held is
	 * overwritten.
	 */
	private void bindCompanyInfo() {
		imageLoader.display(companyInfo.image,companyIcon);
		companyNameView.setText(companyInfo.companyName);
		// Joins the founding time and employee count with their localized labels into a single
		// line.
		companyDescView.setText(getResources().getString(R.string.since)+companyInfo.companyTime+getResources().getString(R.string.organization_size)+companyInfo.employeesNumber);
		companyAddressView.setText(companyInfo.address);
		companyDescriptionView.setText(companyInfo.companyProfile);
		imageRecycler.setAdapter(new RecyclerViewAdapter(companyInfo.annexArray));
		teacherList.setAdapter(new TeacherAdapter(companyInfo.teacherArray));
		AdDao adDao = new AdDao(AdCompanyDetailActivity.this);
		companyInfo.advertisementArray = adDao.queryAdvertisements(ConfigPrefs.getInt(this, PrefKeys.USER_ID, 0)+"",companyId);
		advertisementAdapter.setAdvertisements(companyInfo.advertisementArray);
		commentCountView.setText(getResources().getString(R.string.comment)+"("+companyInfo.commentNumber+")");
		// When the reply has no comments, the first-comment container keeps its previous
		// visibility and contents; only the count text above changes.
		if(companyInfo.commentJson!=null&&companyInfo.commentJson.size()>0){
			commentContainer.setVisibility(View.VISIBLE);
			CompanyInfo.Comment mComment = companyInfo.commentJson.get(0);
			if(mComment.image!=null && !mComment.image.equals("")){
				loadCommentImage(mComment.image, commentAvatar);
			}
			if(mComment.userName!=null){
				commentNickname.setText(mComment.userName);
			}
			if(mComment.displayTime!=null){
				commentTime.setText(mComment.displayTime);
			}
			if(mComment.comment!=null){
				commentContent.setText(mComment.comment);
			}
			// All five stars are reset first, so a reload with a lower score doesn't leave stale
			// lit stars.
			for(ImageView star : new ImageView[]{star1,star2,star3,star4,star5}){
				star.setImageResource(R.drawable.icon_star_off);
			}
			// Lights stars in order for each whole step the total score passes. A score of 3
			// lights stars 1 to 3 and leaves stars 4 and 5 off; a score of 0 or less lights none.
			if(mComment.totalityScore>0){
				star1.setImageResource(R.drawable.icon_star_on);
				if(mComment.totalityScore>1){
					star2.setImageResource(R.drawable.icon_star_on);
					if(mComment.totalityScore>2){
						star3.setImageResource(R.drawable.icon_star_on);
						if(mComment.totalityScore>3){
							star4.setImageResource(R.drawable.icon_star_on);
							if(mComment.totalityScore>4){
								star5.setImageResource(R.drawable.icon_star_on);
							}
						}
					}
				}
			}
			commentScore.setText(getResources().getString(R.string.effect)+":"+mComment.effectiveScore+"  "+getResources().getString(R.string.teachers)+":"+mComment.teacherScore+"  "+getResources().getString(R.string.environment)+":"+mComment.environmentScore);
			// The picture grid hides when the first comment has no pictures, so pictures from an
			// earlier reload don't linger.
			if(mComment.annexArray!=null&&mComment.annexArray.size()>0){
				commentPictures.setVisibility(View.VISIBLE);
				commentPictures.setAdapter(new ImageGridAdapter(mComment.annexArray));
			}else{
				commentPictures.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Euclidean distance between the first two pointers; points at (0,0) and (30,40) give 50. Zoom
	 * starts only when this is above 10 px, and the ratio of later distances to the starting one
	 * becomes the scale factor.
	 */
	private float computeSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 创建一张图片展示
	 * @param touchX --触发点横坐标
	 * @param touchY --触发点纵坐标
	 * @return --返回FrameLayout用于填充ViewPager
	 */
	@SuppressLint("ClickableViewAccessibility")
	private FrameLayout createImagePage(final int touchX, final int touchY) {
		// Each page is a FrameLayout whose child 0 is the image and child 1 is a progress bar. The
		// page-change listener and the adapter find them by those indexes, so the addView order
		// below must stay the same.
		FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		wrapParams.gravity = Gravity.CENTER;
		FrameLayout frameLayout = new FrameLayout(getApplicationContext());
		frameLayout.setLayoutParams(wrapParams);
		// w and h are the display size minus the status bar. The release handler uses them to keep
		// a zoomed image's right and bottom edges from moving too far in.
		final int w = getWindowManager().getDefaultDisplay().getWidth();
		final int h = getWindowManager().getDefaultDisplay().getHeight() - displayHelper.getStatusBarHeight(this);
		final Matrix matrix = new Matrix();
		final Matrix savedMatrix = new Matrix();
		final PointF startPoint = new PointF();
		final PointF midPoint = new PointF();
		final float[] values = new float[9];//储存图像当前变换矩阵
		// 创建显示图片的容器
		final ImageView mImageView = new ImageView(this);
		// The progress bar's visibility follows this tag: it is hidden when the page is selected
		// only if the tag is "show".
		mImageView.setTag("loading");
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				switch (event.getAction() & event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						// The first touch on a page records that page's current image matrix as
						// its baseline scale and position. Every later limit compares against this
						// baseline.
						if (savedMatrices==null){
							savedMatrices = new SparseArray<>();
						}
						if (savedMatrices.get(currentPage)==null){
							float[] values = new float[9];
							mImageView.getImageMatrix().getValues(values);
							savedMatrices.append(currentPage,values);
						}
						// values still holds the matrix read during the previous gesture. If that
						// scale is above the baseline, the image is zoomed in, so the parent
						// ViewPager is told not to intercept and a drag pans the image instead of
						// turning the page.
						if (values[Matrix.MSCALE_X]>savedMatrices.get(currentPage)[Matrix.MSCALE_X]){
							//表明图片处于放大状态,让ViewPager不能拦截事件
							mImageView.getParent().requestDisallowInterceptTouchEvent(true);
						}else {
							mImageView.getParent().requestDisallowInterceptTouchEvent(false);
						}
						isUp = true;
						// The drag baseline and start point are captured here; each ACTION_MOVE
						// translates from savedMatrix by the total finger offset rather than
						// adding up small steps.
						matrix.set(mImageView.getImageMatrix());
						savedMatrix.set(matrix);
						startPoint.set(event.getX(),event.getY());
						touchMode = MODE_DRAG;//拖拽模式
						break;
					case MotionEvent.ACTION_UP:
						// Counts as a tap only if the finger ended within 10 px of where it
						// started on both axes, and no second finger or move of more than 20 px
						// cleared isUp. A tap closes the viewer.
						if (Math.abs(startPoint.x-event.getX())<10&&Math.abs(startPoint.y-event.getY())<10){
							if (isShowPic&&isUp){
								hideBigPic(touchX,touchY);
							}
						}
						if (savedMatrices!=null&&savedMatrices.get(currentPage)!=null){
							//获取当前matrix的变换参数
							matrix.getValues(values);
							if (values[Matrix.MSCALE_X]>savedMatrices.get(currentPage)[Matrix.MSCALE_X]){
								//表明图像在缩放倍数>初始值时, 进行边界处理(主要设置图像的x与y方向的范围)
								//若图像超出左边, 则将x值调正
								if (values[Matrix.MTRANS_X]>savedMatrices.get(currentPage)[Matrix.MTRANS_X]){
									values[Matrix.MTRANS_X] = savedMatrices.get(currentPage)[Matrix.MTRANS_X];
								}
								//若图像y方向上超出初始位置, 则重设其纵向位置
								if (values[Matrix.MTRANS_Y]>savedMatrices.get(currentPage)[Matrix.MTRANS_Y]){
									values[Matrix.MTRANS_Y] = savedMatrices.get(currentPage)[Matrix.MTRANS_Y];
								}
								//若大图右边界小于屏幕宽度, 则右移令其贴近屏幕右边界
								//此时表征大图右边的字段为X坐标值+缩放后的图像宽度
                                int lastBigImageX = (int)(values[Matrix.MTRANS_X]+(w-savedMatrices.get(currentPage)[Matrix.MTRANS_X] * 2) * (values[Matrix.MSCALE_X] / savedMatrices.get(currentPage)[Matrix.MSCALE_X]));
								if (lastBigImageX<w){
									values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] + w - lastBigImageX;
								}
                                // Same estimate for the bottom edge, but the bottom is only pulled
                                // down to 80% of h. With h=1800, a bottom at 1300 moves down by
                                // 140 to reach 1440.
                                int lastBigImageY = (int)(values[Matrix.MTRANS_Y]+(h-savedMatrices.get(currentPage)[Matrix.MTRANS_Y] * 2) * (values[Matrix.MSCALE_Y] / savedMatrices.get(currentPage)[Matrix.MSCALE_Y]));
                                if (lastBigImageY < h*0.8){
                                    values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] + h*0.8f - lastBigImageY;
                                }
								matrix.setValues(values);
								mImageView.setImageMatrix(matrix);
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// When one finger of a pinch lifts, the mode becomes MODE_NONE, so the
						// remaining finger's moves neither drag nor zoom until a new ACTION_DOWN.
						touchMode = MODE_NONE;
						if (savedMatrices!=null&&savedMatrices.get(currentPage)!=null){
								//获取当前图像的变换矩阵值
								matrix.getValues(values);
								//当缩小倍数 < 最小缩小倍数时，恢复图片的原始尺寸
								if (values[Matrix.MSCALE_X]<savedMatrices.get(currentPage)[Matrix.MSCALE_X]){
									matrix.setValues(savedMatrices.get(currentPage));
									mImageView.setImageMatrix(matrix);
								}
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// Switching to MATRIX scale type lets the image matrix set by
						// setImageMatrix take effect; earlier touches read the matrix the view had
						// computed for its default scale type.
						mImageView.setScaleType(ImageView.ScaleType.MATRIX);
						isUp = false;
						startDistance = computeSpacing(event);
						// Fingers 10 px or closer are not treated as a pinch, which avoids
						// dividing by a near-zero starting distance later.
						if (startDistance > 10f) {
							savedMatrix.set(matrix);
							computeMidpoint(midPoint, event);
							touchMode = MODE_ZOOM;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// A move of more than 20 px on either axis clears isUp, so the lift that
						// follows is not taken as a tap.
						if(Math.abs(startPoint.x-event.getX())>20||Math.abs(startPoint.y-event.getY())>20){
							isUp = false;
						}
						matrix.getValues(values);//获得matrix的值
						if(savedMatrices!=null&&savedMatrices.get(currentPage)!=null){
							//变换模式为拖动模式
							if (touchMode == MODE_DRAG) {
								//缩放倍数大于初始时移动图片
								if (values[Matrix.MSCALE_X]>savedMatrices.get(currentPage)[Matrix.MSCALE_X]){
									// Dragging only pans when the image is zoomed above its
									// baseline; at baseline scale the moves are left to the
									// ViewPager.
									matrix.set(savedMatrix);
									matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);//平移
									//缩放后的图像宽度
                                    int lastBigImageX = savedMatrices.get(currentPage)!=null?(int)((w-savedMatrices.get(currentPage)[Matrix.MTRANS_X] * 2) * (values[Matrix.MSCALE_X] / savedMatrices.get(currentPage)[Matrix.MSCALE_X])):(int)(w*values[Matrix.MSCALE_X]);
									if (startPoint.x > event.getX()){
										if (lastBigImageX+values[Matrix.MTRANS_X] <= w){
											//将事件拦截交由ViewPager处理
											mImageView.getParent().requestDisallowInterceptTouchEvent(false);
										}else {
											//拦截触屏事件防止和ViewPager的左右滑动冲突
											mImageView.getParent().requestDisallowInterceptTouchEvent(true);
										}
									}else if (event.getX() > startPoint.x){//往右边移动
										// Moving right with the left edge already inside the
										// screen (x > 0) likewise releases the gesture to the
										// pager.
										if (values[Matrix.MTRANS_X]>0){//左边界在屏幕内,即x>0
											//将事件拦截交由ViewPager处理
											mImageView.getParent().requestDisallowInterceptTouchEvent(false);
										}else {
											//拦截触屏事件防止和ViewPager的滑动冲突
											mImageView.getParent().requestDisallowInterceptTouchEvent(true);
										}
									}
									mImageView.setImageMatrix(matrix);
								}
								//变换模式为缩放模式
							} else if (touchMode == MODE_ZOOM) {
								float newDistance = computeSpacing(event);
								float scale = newDistance / startDistance;
								//当newDistance > 10时，表征有两个手指在触屏并有拉伸/放大行为
								if (newDistance > 10f) {
									if (newDistance > startDistance){//两指拉伸放大
										//限制放大时图像的缩放倍数,以下为最大放大的倍数=3
										if (values[Matrix.MSCALE_X]<3){
											matrix.set(savedMatrix);
											matrix.postScale(scale,scale,midPoint.x,midPoint.y);
											mImageView.setImageMatrix(matrix);
										}

									}else if (values[Matrix.MSCALE_X]>savedMatrices.get(currentPage)[Matrix.MSCALE_X]*0.96){//两指捏合
										//限制缩小时图像的缩放倍数
										matrix.set(savedMatrix);
										matrix.postScale(scale,scale,midPoint.x,midPoint.y);
										mImageView.setImageMatrix(matrix);
									}
								}
							}
						}
						break;
				}
				// Returning true keeps the whole gesture on this view; the parent only gets it
				// back through the requestDisallowInterceptTouchEvent calls above.
				return true;
			}
		});
		frameLayout.addView(mImageView);
		ProgressBar mProgressBar = new ProgressBar(this);
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.setLayoutParams(wrapParams);
		frameLayout.addView(mProgressBar);
		return frameLayout;
	}
	/**
	 * 重置RadioButton的样式风格
	 * @return --返回需配置显示在界面的RadioButton
	 */
	private RadioButton createRadioButton(){
		// Each indicator dot is a 10×10 px button with a 10 px left margin. Its drawable is the
		// background, since the default circle is removed.
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RAD_P_W, RAD_P_H);
		layoutParams.setMargins(10, 0, 0, 0);
		RadioButton leftRad = new RadioButton(context);
		leftRad.setLayoutParams(layoutParams);
		leftRad.setBackgroundResource(R.drawable.bg_radiobutton);
		//隐藏RadioButton中的圆形标志
		leftRad.setButtonDrawable(null);
		return leftRad;
	}
	/**
	 * 收回大图放大的动画效果
	 * @param px --触发点横坐标
	 * @param py --触发点纵坐标
	 */
	private void hideBigPic(int px, int py) {
		// Clearing savedMatrices makes the next showBigPic record fresh baselines for every page.
		savedMatrices = null;
		isShowPic = false;
		// Shrinks the viewer from full size to nothing around the original touch point, over 500
		// ms.
		ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0 ,Animation.ABSOLUTE ,px,Animation.ABSOLUTE,py);
		animation.setDuration(500);
		bigPicLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				bigPicLayout.setVisibility(View.GONE);
				// Indicator dots are removed only after the animation ends; showBigPic adds a new
				// set each time, so they would pile up otherwise.
				pageIndicator.removeAllViews();
			}
			@Override
			public void onAnimationRepeat(Animation animation) { }
		});
	}

	/**
	 * 显示大图的动画效果
	 * @param px --触发点横坐标
	 * @param py --触发点纵坐标
	 * @param position --点击的第几张图片(position)
	 */
	public void showBigPic(final int px, final int py,final ArrayList<CompanyInfo.AdImageFile> pictures,final int position){
		// Builds a fresh page and indicator dot for each picture, swaps in a new adapter, then
		// selects the tapped position. The zoom animation grows from the touch point, so the
		// viewer appears to open from the tapped thumbnail.
		this.touchX = px;
		this.touchY = py;
		isShowPic = true;
		bigPicLayout = findViewById(R.id.rl_browse_bigpic);
		bigPicPager = (ViewPager) findViewById(R.id.viewPager);
		pageIndicator = (RadioGroup) findViewById(R.id.radioGroup);
		List<FrameLayout> pageViews = new ArrayList<>();
		final ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1 ,Animation.ABSOLUTE ,px
				,Animation.ABSOLUTE,py);
		animation.setDuration(500);
		bigPicLayout.startAnimation(animation);
		bigPicLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < pictures.size(); i++) {
			pageIndicator.addView(createRadioButton());
			pageViews.add(createImagePage(px, py));
		}
		final Matrix tempMatrix = new Matrix();
		//图片浏览适配器绑定以及刷新
		pagerAdapter = new ViewpageAdpater(pictures, pageViews);
		bigPicPager.setAdapter(pagerAdapter);
		// On leaving a page, the page being left gets its saved baseline matrix back, so it shows
		// unzoomed when the user returns to it.
		bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if(pageIndicator!=null&&pageIndicator.getChildAt(position)!=null){
					((RadioButton)pageIndicator.getChildAt(position)).setChecked(true);
				}
				if (currentPage != position){
					if (savedMatrices!=null&&savedMatrices.get(currentPage)!=null){
						tempMatrix.setValues(savedMatrices.get(currentPage));
						((ImageView)pageViews.get(currentPage).getChildAt(0)).setImageMatrix(tempMatrix);
					}
				}
				currentPage = position;
				if(pageViews.get(position).getChildAt(0).getTag().equals("show")){
					pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
				}else {
					pageViews.get(position).getChildAt(1).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		//设定点击位置的页数
		bigPicPager.setCurrentItem(position);
		if(pageIndicator!=null&&pageIndicator.getChildAt(position)!=null){
			((RadioButton)pageIndicator.getChildAt(position)).setChecked(true);
		}
		currentPage = position;
		if(pageViews.get(position).getChildAt(0).getTag().equals("show")){
			pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
		}else {
			pageViews.get(position).getChildAt(1).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 图片浏览适配器初始化
	 */
	public class ViewpageAdpater extends PagerAdapter {
		/**
		 * Holds the same list showBigPic built. destroyItem swaps entries in place, so the page
		 * count never changes.
		 */
		private List<FrameLayout> pageViews;
		ArrayList<CompanyInfo.AdImageFile> pictures;

		/**
		 * 顾名思义,ViewpageAdapter的构造方法
		 * @param pageViews--图片容器FrameLayout的集合
		 */
		public ViewpageAdpater(ArrayList<CompanyInfo.AdImageFile> pictures, List<FrameLayout> pageViews) {
            this.pictures = pictures;
			this.pageViews = pageViews;
		}
		/**
		 * 摧毁指定position的图片浏览容器,抛弃以重建
		 */
		@Override
		public void destroyItem(ViewGroup container,int position, Object object) {
			// The destroyed page is replaced with a new, unzoomed FrameLayout, and its baseline is
			// dropped. When the page comes back, it reloads the picture and records a fresh
			// baseline on the next touch.
			container.removeView(pageViews.get(position));
			pageViews.remove(position);
			pageViews.add(position, createImagePage(touchX,touchY));
			//清除由该图片容器获取的变换矩阵集合信息
			if (savedMatrices!=null&&savedMatrices.get(position)!=null){
				savedMatrices.delete(position);
			}
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}
		/**
		 * 设定图片所对应的ImageView的样式
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Starts loading the large image into child 0 and hides the progress bar once it
			// arrives. The page is added to the container, and the FrameLayout itself is returned
			// as the key that isViewFromObject compares.
			imageLoader.display(pictures.get(position).httpBigUrl, (ImageView) pageViews.get(position).getChildAt(0), new com.jalvitro.parent.util.ImageLoaderHelper.ImageLoadCallback() {
				@Override
				public void onLoaded(Bitmap bitmap, boolean fromCache) {
					pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
				}
			});
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}


	public class AdvertisementAdapter extends BaseAdapter {

		private ArrayList<Advertisement> advertisements;
		/**
		 * Replaces the list and refreshes right away; a null list shows zero rows.
		 */
		private void setAdvertisements(ArrayList<Advertisement> advertisements) {
			this.advertisements = advertisements;
			this.notifyDataSetChanged( );
		}

		@Override
		public int getCount() {
			return advertisements != null ? advertisements.size() : 0;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			if (advertisements!=null){
				return advertisements.get(position);
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdvertisementHolder holder;
			if (convertView == null) {
				holder = new AdvertisementHolder();
				// Standard view-holder reuse: the row is inflated and its views looked up only
				// once per recycled row, then cached in the tag.
				convertView = View.inflate(getApplicationContext(), R.layout.item_ad, null);
				holder.iconView = (ImageView)convertView.findViewById(R.id.iv_ad_icon);
				holder.titleView = (TextView)convertView.findViewById(R.id.tv_ad_title);
				holder.companyView = (TextView)convertView.findViewById(R.id.tv_ad_company);
				holder.labelsLayout = (LinearLayout)convertView.findViewById(R.id.ll_ad_labels);
				convertView.setTag(holder);
			} else {
				holder = (AdvertisementHolder) convertView.getTag();
			}
			imageLoader.display(advertisements.get(position).image, holder.iconView);
			holder.titleView.setText(advertisements.get(position).title);
			holder.companyView.setText(advertisements.get(position).companyName);
			// The course-highlight labels are filled into the row's label layout on every bind,
			// including when a row is reused.
			ContentFiller.fill(AdCompanyDetailActivity.this, holder.labelsLayout, advertisements.get(position).courseHighlights);
			return convertView;
		}
		public class AdvertisementHolder {
			ImageView iconView;
			TextView titleView;
			TextView companyView;
			LinearLayout labelsLayout;
		}
	}
	/**
	 * 老师列表适配器
	 */
	public class TeacherAdapter extends BaseAdapter {
		/**
		 * The list is fixed at construction; bindCompanyInfo creates a new adapter on each reload
		 * instead of updating this one.
		 */
		private final ArrayList<CompanyInfo.AdTeacher> teachers;
		private TeacherAdapter(ArrayList<CompanyInfo.AdTeacher> teachers) {
			this.teachers = teachers;
		}

		@Override
		public int getCount() {
			return this.teachers != null ? this.teachers.size() : 0;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			if (this.teachers !=null){
				return this.teachers.get(position);
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeacherHolder holder;
			if (convertView == null) {
				holder = new TeacherHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_ad_teachers, null);
				holder.headView = (ImageView) convertView.findViewById(R.id.iv_teacher_head);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_teacher_desc);
				convertView.setTag(holder);
			} else {
				holder = (TeacherHolder) convertView.getTag();
			}
			imageLoader.display(teachers.get(position).image, holder.headView);
			holder.nameView.setText(this.teachers.get(position).name);
			holder.descView.setText(this.teachers.get(position).synopsis);
			return convertView;
		}
		public class TeacherHolder {
			ImageView headView;
			TextView nameView;
			TextView descView;
		}
	}

	/**
	 * 图片展示Adapter
	 */
	public class ImageGridAdapter extends BaseAdapter{
		private ArrayList<CompanyInfo.AdImageFile> pictures;
		private int itemSize;
		public ImageGridAdapter(ArrayList<CompanyInfo.AdImageFile> pictures) {
			this.pictures = pictures;
			// Three tiles per row: screen width minus 30dp, divided by 3. For example, 1080 px
			// wide with 30dp at 90 px gives (1080-90)/3 = 330 px squares.
			itemSize = (getWindowManager().getDefaultDisplay().getWidth() - displayHelper.dpToPx(context, 30.0f)) / 3;
		}
		@Override
		public int getCount() {
			return pictures!=null?pictures.size():0;
		}
		@Override
		public Object getItem(int position) {
			if (pictures!=null&&position < pictures.size()){
				return pictures.get(position);
			}
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageGridHolder holder;
			if (convertView==null){
				holder = new ImageGridHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_img, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item);
				convertView.setTag(holder);
			}else {
				holder = (ImageGridHolder) convertView.getTag();
			}
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(itemSize,itemSize));
			if (pictures != null && pictures.get(position)!=null){
				imageLoader.display(pictures.get(position).httpUrl,holder.imageView);
			}
			// The touch listener only records the raw screen coordinates and returns false, so the
			// click still fires. The click then opens the viewer animated from that exact point.
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					touchX = (int) event.getRawX();
					touchY = (int) event.getRawY();
					return false;
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigPic(touchX,touchY,pictures,position);
				}
			});
			return convertView;
		}

		public class ImageGridHolder{
			ImageView imageView;
		}
	}

	/**
	 * 公司细节资质图片列表视图适配器
	 */
	public class RecyclerViewAdapter extends RecyclerView.Adapter{
		private ArrayList<CompanyInfo.AdImageFile> pictures;

		private RecyclerViewAdapter(ArrayList<CompanyInfo.AdImageFile> pictures) {
			this.pictures = pictures;
		}

		@Override
		public int getItemCount() {
			// The list passed in is used as-is.
			return pictures.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final ImageView imageView = ((ImageViewHolder)holder).imageView;
			imageLoader.display(pictures.get(position).httpUrl,imageView);
			// Same touch-then-click pairing as the comment grid: the raw touch point becomes the
			// pivot of the viewer's opening and closing animations.
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					touchX = (int) event.getRawX();
					touchY = (int) event.getRawY();
					return false;
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBigPic(touchX,touchY,pictures,position);
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View convertView = View.inflate(getApplicationContext(), R.layout.item_img_ad, null);
			return new ImageViewHolder(convertView);
		}
		class ImageViewHolder extends RecyclerView.ViewHolder{
			ImageView imageView;
			public ImageViewHolder(View itemView) {
				super(itemView);
				imageView = (ImageView) itemView.findViewById(R.id.iv_item);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the viewer is open, Back closes it with the shrink animation instead of leaving
		// the screen.
		if (bigPicLayout!=null&&bigPicLayout.getVisibility()==View.VISIBLE&&isShowPic){
			hideBigPic(touchX, touchY);
		}else
			super.onBackPressed();
	}
}
