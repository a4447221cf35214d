/*
 * Shows the detail page for one advertisement and lets the user pay for it, leave a comment, and
 * browse its images full screen with pinch zoom. initContent binds the views and wires the
 * buttons, then loadAdvertisement fetches the record by the "adID" extra; a successful reply is
 * parsed with Gson into the advertisement field, and bindAdvertisement renders it into labels,
 * lists, an image strip and the first comment. The pay button calls requestPrepay, guarded by the
 * static isPaying flag, and hands the server's order data to PayConstants.startPay. Touching a
 * thumbnail records the raw touch point, and a click then opens showBigPicture, which builds one
 * zoomable page per picture. Each page's touch listener reads and writes shared activity fields
 * (touchMode, pageIndex, matrixCache, clickValid) to pan, zoom and clamp the image against a
 * baseline matrix stored per page.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalvitro.parent.api.AdvertisementApi;
import com.jalvitro.parent.request.PayApi;
import com.jalvitro.parent.request.StatisticsReporter;
import com.jalvitro.parent.bean.Advertisement;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.custom.MyListView;
import com.jalvitro.parent.util.ImageCompressor;
import com.jalvitro.parent.util.ContentFiller;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ResourceDownloader;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.wxapi.PayConstants;
import com.jalvitro.parent.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AdDetailActivity extends BaseActivity {
    /**
     * Used only by loadCommentAvatar to cut the downloaded avatar to a centred thumbSize by
     * thumbSize square.
     */
    private final ImageCompressor bitmapCropper = new ImageCompressor();
    private final AndroidUtil displayUtil = new AndroidUtil();
    private ImageLoaderHelper imageLoader;
    /**
     * Stays 0 until initContent sets it to 50dp in pixels, so avatar cropping depends on
     * initContent having run first.
     */
    private int thumbSize = 0;
    /**
     * Read from the "adID" extra and kept so onActivityResult can reload the same record after a
     * comment is posted.
     */
    String adId;
    /**
     * Built from an int preference with a default of 0, so a missing user gives "0"; it only
     * scopes the "resource_version" preference key.
     */
    private String userId;
    /**
     * Stays null until the first successful load, which is why every click handler checks it
     * before use.
     */
    private Advertisement advertisement;
    private ImageView adIconView, starImage1, starImage2, starImage3, starImage4, starImage5;
    private ImageView commentAvatar;
    /**
     * Holds the drawables the five star views had when the layout was inflated, so resetStars can
     * restore them before a new score is drawn.
     */
    private Drawable[] starOffDrawables;
    private TextView titleText, descText, companyNameText, addressText, commentCountText, commentNicknameText;
    private TextView commentTimeText, scoreText, commentContentText;
    private ViewGroup commentContainer;
    private LinearLayout fitContainer, highlightContainer, detailContainer, purchaseContainer, scopeContainer;
    private RecyclerView imageRecycler;
    private MyListView teacherList;
    private MyGridView commentPictureGrid;

    /**
     * Static, so the flag is shared by every instance of this activity; it is set before an order
     * request and cleared in requestPrepay's onResult finally block or in onNoNetwork, which
     * blocks repeat taps while an order is pending.
     */
    private static boolean isPaying = false;
    /**
     * Registered in onResumeContent and unregistered in onPauseContent, so it listens for the two
     * pay callback actions only while the page is in the foreground.
     */
    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Each action carries its own string extra, "url" or "js", and the extra is read
                // only when it is present and non-empty.
                if (intent.getAction().equals("com.jalvitro.action.pay_callback")) {
                    // 支付结果
                    String url = intent.getStringExtra("url");
                    if (url != null && !url.equals("")) {
                    }
                } else if (intent.getAction().equals("com.jalvitro.action.pay_callback_js")) {
                    // 支付结果JS回调消息
                    String js = intent.getStringExtra("js");
                    if (js != null && !js.equals("")) {
                    }
                }
            }
        }
    };
    /**
     * 查看大图
     */
    private View bigPicView;
    /**
     * The overlay, pager and indicator group are looked up on each showBigPicture call;
     * hideBigPicture and onBackPressed rely on bigPicView having been set there.
     */
    private ViewPager bigPicPager;
    private RadioGroup pageIndicator;
    /**
     * True from showBigPicture until hideBigPicture; back handling and the tap-to-close check both
     * require it.
     */
    private boolean bigPicVisible = false;
    private ViewpageAdpater pagerAdapter;
    /**
     * These are raw screen coordinates from the last touch on a thumbnail; they become the pivot
     * of the open and close animations.
     */
    private int thumbX, thumbY;//大图浏览模式启动坐标
    /**
     * ViewPage放大缩小功能
     */
    private boolean clickValid = true;
    // We can be in one of these 3 states
    static final int MODE_NONE = 0;
    /**
     * touchMode is a single activity field shared by all zoom pages, set to DRAG on the first
     * finger, to ZOOM on a second finger that lands far enough away, and back to NONE when a
     * second finger lifts.
     */
    static final int MODE_DRAG = 1;
    static final int MODE_ZOOM = 2;
    int touchMode = MODE_NONE;
    // Remember some things for zooming
    float pinchStartDistance = 0f;
    /**
     * The pager position currently shown, and the key used to look up matrixCache; onPageSelected
     * updates it and the touch listener reads it.
     */
    private int pageIndex;
    /**
     * Maps a page position to the nine Matrix values its image had at the first touch on that
     * page, which act as the unzoomed baseline: index 0 is x scale, 2 is x translation, 4 is y
     * scale and 5 is y translation. It is nulled by hideBigPicture and loses an entry when the
     * pager destroys that page.
     */
    SparseArray<float[]> matrixCache;

    /**
     * setContentView must run before any findViewById, and imageLoader and thumbSize are set
     * before loadAdvertisement starts, because the load callback ends in bindAdvertisement and
     * avatar loading, which use both.
     */
    @Override
    public void initContent() {
        super.initContent();
        setContentView(R.layout.activity_advertisement_detail);
        // getInt returns 0 when no user is stored, and appending "" turns it into the string "0".
        userId = ConfigPrefs.getInt(this, PrefKeys.USER_ID, 0) + "";
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_ad_company_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before the first successful load do nothing here or in the other
                // handlers.
                if (advertisement == null) return;
                Intent intent = new Intent(AdDetailActivity.this, AdCompanyDetailActivity.class);
                intent.putExtra("companyId", advertisement.companyId);
                startActivity(intent);
            }
        });
        adIconView = (ImageView) findViewById(R.id.iv_ad_icon);
        titleText = (TextView) findViewById(R.id.tv_ad_title);
        descText = (TextView) findViewById(R.id.tv_ad_desc);
        companyNameText = (TextView) findViewById(R.id.tv_name);
        addressText = (TextView) findViewById(R.id.tv_ad_address);
        imageRecycler = (RecyclerView) findViewById(R.id.rv_img);
        // A horizontal layout manager makes the attachment images scroll sideways in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(linearLayoutManager);
        teacherList = (MyListView) findViewById(R.id.lv_teachers);
        fitContainer = (LinearLayout) findViewById(R.id.ll_shihe_container);
        highlightContainer = (LinearLayout) findViewById(R.id.ll_liangdian_container);
        detailContainer = (LinearLayout) findViewById(R.id.ll_detail_container);
        purchaseContainer = (LinearLayout) findViewById(R.id.ll_tv_yuyue_container);
        scopeContainer = (LinearLayout) findViewById(R.id.ll_shiyong_container);
        commentContainer = (ViewGroup) findViewById(R.id.in_first_comment);
        commentCountText = (TextView) findViewById(R.id.tv_pinglun);
        commentAvatar = (ImageView) findViewById(R.id.tv_header);
        commentNicknameText = (TextView) findViewById(R.id.tv_nickname);
        commentTimeText = (TextView) findViewById(R.id.tv_time);
        starImage1 = (ImageView) findViewById(R.id.iv_star1);
        starImage2 = (ImageView) findViewById(R.id.iv_star2);
        starImage3 = (ImageView) findViewById(R.id.iv_star3);
        starImage4 = (ImageView) findViewById(R.id.iv_star4);
        starImage5 = (ImageView) findViewById(R.id.iv_star5);
        // The drawables are captured before bindAdvertisement can replace any of them, so they are
        // the layout's unlit state.
        starOffDrawables = new Drawable[]{starImage1.getDrawable(), starImage2.getDrawable(),
                starImage3.getDrawable(), starImage4.getDrawable(), starImage5.getDrawable()};
        scoreText = (TextView) findViewById(R.id.tv_fen);
        commentContentText = (TextView) findViewById(R.id.tv_comment);
        commentPictureGrid = (MyGridView) findViewById(R.id.gv_pictures);
        commentCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (advertisement == null) return;
                Intent intent = new Intent(AdDetailActivity.this, AdCommentList.class);
                // The advertisement id is sent under the "companyId" key with state "1", the same
                // pair the comment button sends.
                intent.putExtra("companyId", advertisement.id);
                intent.putExtra("state", "1");
                startActivity(intent);
            }
        });
        // 跳转评论
        findViewById(R.id.tv_qupinglun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advertisement == null) return;
                Intent intent = new Intent(AdDetailActivity.this, AdComment.class);
                intent.putExtra("companyId", advertisement.id);
                intent.putExtra("state", "1");
                intent.putExtra("title", advertisement.title);
                // Request code 100 is passed here, but onActivityResult checks only for a result
                // code of 100 and ignores the request code.
                startActivityForResult(intent, 100);
            }
        });
        // 跳转支付
        findViewById(R.id.tv_zhifu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires both no pending order and a loaded advertisement; isPaying is set
                // before the network call so a fast second tap is refused.
                if (!isPaying && advertisement != null) {
                    isPaying = true;
                    // The resources id is always sent as an empty string from this screen.
                    requestPrepay(advertisement.id, advertisement.companyId, advertisement.price, "", advertisement.orderSource);
                }
            }
        });

        // The loader must be initialised before any display call, including those made from the
        // adapters that bindAdvertisement creates.
        imageLoader = new ImageLoaderHelper(this);
        imageLoader.initImageLoader();
        thumbSize = displayUtil.dpToPx(this, 50f);

        // If the intent has no "adID" extra, adId is null and that null is passed to the request
        // as it is.
        Intent args = getIntent();
        if (args != null) {
            adId = args.getStringExtra("adID");
            loadAdvertisement(adId);
        }
    }

    /**
     * Unregistering a receiver that is not currently registered throws IllegalArgumentException;
     * the catch absorbs it and any other failure.
     */
    @Override
    public void onPauseContent() {
        super.onPauseContent();
        try {
            unregisterReceiver(payReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportPage(Context context) {
        StatisticsReporter reporter = new StatisticsReporter();
        reporter.report(context, "Advertisement detail");
    }

    @Override
    public void onResumeContent() {
        super.onResumeContent();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalvitro.action.pay_callback");
        filter.addAction("com.jalvitro.action.pay_callback_js");
        // Registration happens again on every resume, paired with the unregister in
        // onPauseContent, so there is never a second registration of the same receiver.
        registerReceiver(payReceiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 triggers a reload of the same adId; any other result just falls
        // through to super.
        if (resultCode == 100) {
            LogUtil.log(getClass(), "onActivityResult.............");
            loadAdvertisement(adId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* 查看图片大图模式,涉及手势放大缩小 */
    @Override
    public void onBackPressed() {
        // While the full-screen viewer is showing, Back closes it with the shrink animation toward
        // the thumbnail point instead of leaving the activity.
        if (bigPicView != null && bigPicView.getVisibility() == View.VISIBLE && bigPicVisible) {
            hideBigPicture(thumbX, thumbY);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The request carries the per-user resource version, the device id and a seconds timestamp.
     * Only a reply whose responseStatus equals ERRORCODE_SUCCESS replaces advertisement and
     * rebinds the views; any parse error or missing field lands in the empty catch, and the page
     * keeps whatever it showed before.
     */
    private void loadAdvertisement(String adID) {
        final AdvertisementApi logic = new AdvertisementApi(this);
        // The key is "resource_version" followed by the user id, for example "resource_version0"
        // when no user is stored, with "0" as the default value.
        String resourceVer = ConfigPrefs.getString(this, "resource_version" + userId, "0");
        String deviceId = new AndroidUtil().getDeviceId(this);
        // Milliseconds are divided down to whole seconds and cast to int to fit the API's
        // timestamp parameter.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        logic.getAdvertisementDetail(resourceVer, deviceId, timestamp, adID, new AdvertisementApi.AdvertisementCallback() {
            @Override
            public void onNoNetwork() {
                ToastManager.getInstance().showShortToast(
                        AdDetailActivity.this,
                        getResources().getString(R.string.no_network));
            }

            @Override
            public void onSuccess(String responseText) {
                try {
                    LogUtil.log(AdDetailActivity.this.getClass(), "获取课程详情: " + responseText);
                    JSONObject json = new JSONObject(responseText);
                    // optInt returns 0 when the field is missing, so success depends on how
                    // ApiClient.ERRORCODE_SUCCESS compares with that.
                    if (json.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                        // optJSONObject returns null for a missing key, so a reply without
                        // responseData or advertisementJson throws a NullPointerException that the
                        // catch below absorbs.
                        JSONObject obj = json.optJSONObject("responseData").optJSONObject("advertisementJson");
                        Gson gson = new Gson();
                        // The field is replaced before binding, so the click handlers pick up the
                        // new record from here on.
                        advertisement = gson.fromJson(obj.toString(),
                                new TypeToken<Advertisement>() {
                                }.getType());
                        bindAdvertisement();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends an order request and reacts to the reply: responseData with content starts the
     * payment, any other reply shows a toast. Every path through onResult or onNoNetwork clears
     * isPaying so the button works again.
     */
    private void requestPrepay(String advertisementsId, String companyId, String totalFee, String resourcesId,
                               String orderSource) {
        PayApi logic = new PayApi(getApplicationContext());
        String deviceId = new AndroidUtil().getDeviceId(getApplicationContext());
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        logic.createOrder(advertisementsId, deviceId, timestamp, companyId, totalFee, resourcesId, "",
                orderSource, new PayApi.PayCallback() {

                    @Override
                    public void onResult(String responseText) {
                        try {
                            LogUtil.log(AdDetailActivity.this.getClass(), "获取预支付订单: " + responseText);
                            JSONObject json = new JSONObject(responseText);
                            if (json.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                                JSONObject data = json.optJSONObject("responseData");
                                // An empty JSON object prints as "{}", which is two characters
                                // long, so the length check turns away a success reply that
                                // carries no order data.
                                if (data != null && data.toString().length() > 2) {
                                    // The whole responseData object is passed to
                                    // PayConstants.startPay as the order to pay.
                                    PayConstants logic = new PayConstants();// 微信支付
                                    logic.startPay(getApplicationContext(), data);
                                } else {
                                    ToastManager.getInstance()
                                            .showLongToast(
                                                    getApplicationContext(),
                                                    getResources().getString(
                                                            R.string.pay_failed));
                                }
                            } else {
                                ToastManager.getInstance().showLongToast(
                                        getApplicationContext(),
                                        ResponseErrorUtil.getErrorMessage(json));
                            }
                        } catch (Exception e) {
                            ToastManager.getInstance().showLongToast(getApplicationContext(),
                                    getResources().getString(R.string.pay_failed));
                        } finally {
                            // The flag is cleared in finally so that success, a server error and a
                            // parse failure all release the pay button.
                            isPaying = false;
                        }
                    }

                    // Only shows a "paying" toast; the flag was already set by the click handler.
                    @Override
                    public void onStart() {
                        ToastManager.getInstance().showShortToast(getApplicationContext(),
                                getResources().getString(R.string.paying));
                    }

                    @Override
                    public void onNoNetwork() {
                        // Without a network, onResult is not reached here, so the flag has to be
                        // cleared in this callback as well.
                        isPaying = false;
                        ToastManager.getInstance().showLongToast(
                                getApplicationContext(),
                                getResources()
                                        .getString(
                                                R.string.no_network));
                    }

                });
    }

    /**
     * Downloads the avatar and, when a file exists at the reported path, decodes it, crops the
     * centre to a thumbSize square and rounds its corners using thumbSize, then sets it on the
     * given view. The decision rests on the file existing, not on the callback's result flag.
     */
    private void loadCommentAvatar(String url, final ImageView avatar) {
        ResourceDownloader downloader = new ResourceDownloader();
        downloader.download(url, new ResourceDownloader.DownloadCallback() {

            @Override
            public void onDownloaded(String imagePath, boolean result) {
                if (new File(imagePath).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    bitmap = bitmapCropper.cropCenter(bitmap, thumbSize, thumbSize);
                    bitmap = displayUtil.roundCorners(bitmap, thumbSize);
                    avatar.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 计算两点之间的中点
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        // The midpoint is the mean of pointers 0 and 1, so fingers at (100, 200) and (300, 400)
        // give (200, 300); the event must carry at least two pointers.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2f, y / 2f);
    }

    /**
     * The five star views and the five saved drawables are matched by index, so star i gets back
     * the drawable it had at inflation.
     */
    private void resetStars() {
        ImageView[] stars = {starImage1, starImage2, starImage3, starImage4, starImage5};
        for (int i = 0; i < stars.length; i++) {
            // Restoring first means a rebind with a lower score does not leave stars lit from an
            // earlier bind.
            stars[i].setImageDrawable(starOffDrawables[i]);
        }
    }

    /**
     * Fills every section from the current advertisement field and must run on the UI thread,
     * since it touches views. Only the first entry of commentJson is shown; when the list is null
     * or empty, the comment container's visibility is not changed here.
     */
    private void bindAdvertisement() {
        // Remote images go through ImageLoaderHelper, while the comment avatar below uses
        // ResourceDownloader with local cropping.
        imageLoader.display(advertisement.logoImage, adIconView);
        titleText.setText(advertisement.title);
        descText.setText(advertisement.advertisementProfile);
        companyNameText.setText(advertisement.companyName);
        addressText.setText(advertisement.address);
        // 适合标签
        ContentFiller
                .fillLabels(this, fitContainer, Arrays
                        .asList(advertisement.fitArray), new AndroidUtil()
                        .dpToPx(this, 40f), null);
        // 课程亮点
        ContentFiller.fillHighlights(this, highlightContainer, advertisement.courseHighlights);
        // 课程内容
        ContentFiller.fillDetails(this, detailContainer, advertisement.contentDetails);
        // 适用范围
        ContentFiller.fillLabels(
                this,
                scopeContainer,
                Arrays.asList(advertisement.suitableScope),
                new AndroidUtil().dpToPx(this, 40f), null);
        // 购买说明
        ContentFiller.fillDetails(this, purchaseContainer, advertisement.purchaseInstructions);
        // 老师信息
        teacherList.setAdapter(new TeacherListAdapter(advertisement.teacherArray));
        // A new adapter is set on every bind, so a reload replaces the whole image strip instead
        // of updating it.
        imageRecycler.setAdapter(new RecyclerViewAdapter(advertisement.annexArray));
        // 评价
        commentCountText.setText(getResources().getString(R.string.comment) + "(" + advertisement.commentNumber + ")");
        // Only the first comment is rendered, and the container is shown only when at least one
        // comment exists.
        if (advertisement.commentJson != null && advertisement.commentJson.size() > 0) {
            commentContainer.setVisibility(View.VISIBLE);
            Advertisement.Comment comment = advertisement.commentJson.get(0);
            // 评论人头像
            String url = comment.image;
            if (url != null && !url.equals("")) {
                loadCommentAvatar(comment.image, commentAvatar);
            }
            // 评论人昵称
            if (comment.userName != null) {
                commentNicknameText.setText(comment.userName);
            }
            // 评论时间
            if (comment.displayTime != null) {
                commentTimeText.setText(comment.displayTime);
            }
            // 评论内容
            if (comment.comment != null) {
                commentContentText.setText(comment.comment);
            }
            // 评论得分
            resetStars();
            // The nested checks light stars from the first one up: a score of 3 lights stars one
            // to three, 0 or less lights none, and anything above 4 lights all five.
            if (comment.totalityScore > 0) {
                starImage1.setImageResource(R.drawable.icon_star_on);
                if (comment.totalityScore > 1) {
                    starImage2.setImageResource(R.drawable.icon_star_on);
                    if (comment.totalityScore > 2) {
                        starImage3.setImageResource(R.drawable.icon_star_on);
                        if (comment.totalityScore > 3) {
                            starImage4.setImageResource(R.drawable.icon_star_on);
                            if (comment.totalityScore > 4) {
                                starImage5.setImageResource(R.drawable.icon_star_on);
                            }
                        }
                    }
                }
            }
            // The three sub-scores are joined into a single line, each label followed by a colon
            // and its value, with two spaces between the pairs.
            scoreText.setText(getResources().getString(R.string.effect) + ":" + comment.effectiveScore + "  "
                    + getResources().getString(R.string.teachers) + ":" + comment.teacherScore + "  "
                    + getResources().getString(R.string.environment) + ":" + comment.environmentScore);
            // 评论图片
            if (comment.annexArray != null && comment.annexArray.size() > 0) {
                // The picture grid is shown only when the first comment has attachments and is
                // hidden otherwise, so an earlier bind's grid does not linger.
                commentPictureGrid.setVisibility(View.VISIBLE);
                commentPictureGrid.setAdapter(new ImageGridAdapter(comment.annexArray));
            } else {
                commentPictureGrid.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Backs the horizontal strip of advertisement images. Each item records where it was touched
     * and opens the full-screen viewer at its own position, with the same list.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<Advertisement.AdImageFile> images;

        /**
         * The list is kept as passed, and getItemCount calls size on it directly, so it must not
         * be null.
         */
        private RecyclerViewAdapter(ArrayList<Advertisement.AdImageFile> images) {
            this.images = images;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item layout's root layout parameters are not applied
            // from the RecyclerView.
            View view = View.inflate(getApplicationContext(), R.layout.item_img_ad, null);
            return new ItemViewHolder(view);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.iv_item);
            }
        }

        /**
         * The touch listener runs before the click listener for the same gesture, which is how the
         * click knows where the finger was.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ImageView imageView = ((ItemViewHolder) holder).imageView;
            imageLoader.display(images.get(position).httpUrl, imageView);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // Raw coordinates are relative to the screen, not the item, and become the
                    // pivot of the viewer's zoom animation.
                    thumbX = (int)motionEvent.getRawX();
                    thumbY = (int)motionEvent.getRawY();
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position and the full list are passed, so the viewer opens on
                    // this image and can page through all the others.
                    showBigPicture(thumbX, thumbY, images, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    /**
     * Serves the pages that showBigPicture builds, one FrameLayout per picture, each holding the
     * ImageView as child 0 and a ProgressBar as child 1. The list is the same object
     * showBigPicture's page listener reads, so replacements made here are also seen there.
     */
    public class ViewpageAdpater extends PagerAdapter {
        private List<FrameLayout> pageViews;
        ArrayList<Advertisement.AdImageFile> pictures;

        /**
         * The two lists are expected to match in length, one picture for each page.
         */
        public ViewpageAdpater(ArrayList<Advertisement.AdImageFile> pic, List<FrameLayout> frameLayouts) {
            pictures = pic;
            pageViews = frameLayouts;
        }

        /**
         * 销毁一页
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page leaving the pager is swapped for a fresh one built by createZoomPage, so
            // the next instantiateItem at this position starts with a new ImageView and default
            // matrix. The cached baseline for the position is dropped to match.
            container.removeView(pageViews.get(position));
            pageViews.remove(position);
            // The replacement page uses the current thumbX and thumbY as its close-animation
            // pivot, which may differ from the values used when the viewer opened.
            pageViews.add(position, createZoomPage(thumbX, thumbY));
            if (matrixCache != null && matrixCache.get(position) != null) {
                matrixCache.delete(position);
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * 加载一页
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Loads the large-image URL into child 0 and hides child 1, the progress bar, once the
            // loader calls back, whatever the result.
            imageLoader.display(
                    pictures.get(position).httpBigUrl,
                    (ImageView) pageViews.get(position).getChildAt(0),
                    new ImageLoaderHelper.ImageLoadCallback() {

                        @Override
                        public void onLoaded(Bitmap bitmap, boolean result) {
                            (pageViews.get(position)).getChildAt(1).setVisibility(View.GONE);
                        }
                    });


            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page view is itself the key object returned by instantiateItem, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

    }

    /**
     * Backs the comment picture grid, sizing each cell to a third of the screen width after 30dp
     * of spacing. A touch records the raw point, and a click opens the viewer at the tapped index.
     */
    public class ImageGridAdapter extends BaseAdapter {
        private ArrayList<Advertisement.AdImageFile> images;
        private int itemSize;

        public ImageGridAdapter(ArrayList<Advertisement.AdImageFile> picpath) {
            images = picpath;
            // For example, a 1080px wide display with 30dp equal to 90px gives (1080 - 90) / 3 =
            // 330px square cells.
            itemSize = (getWindowManager().getDefaultDisplay().getWidth() - displayUtil.dpToPx(context, 30f)) / 3;

        }

        @Override
        public Object getItem(int position) {
            // Out-of-range or null-list lookups return null instead of throwing.
            if (images != null && position < images.size()) {
                return images.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getCount() {
            if (images != null) {
                return images.size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The view holder pattern reuses convertView and its tagged holder, so findViewById
            // runs only when a cell is first inflated.
            ImageViewHolder holder = null;
            View childView = convertView;
            if (childView == null) {
                holder = new ImageViewHolder();
                childView = View.inflate(getApplicationContext(), R.layout.item_img, null);
                holder.imageView = (ImageView) childView.findViewById(R.id.iv_item);
                childView.setTag(holder);
            } else {
                holder = (ImageViewHolder) childView.getTag();
            }
            // Scale type and size are reapplied on every call, so a recycled cell always ends up
            // 330 by 330 in the example above, whatever it held before.
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemSize, itemSize);
            holder.imageView.setLayoutParams(lp);
            // A null entry leaves the recycled image in place instead of loading anything.
            if (images != null && images.get(position) != null) {
                imageLoader.display(images.get(position).httpUrl,
                        holder.imageView);
            }

            // A fresh listener pair is attached on each getView, so a recycled cell always reports
            // its current position.
            holder.imageView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 保存坐标值
                    thumbX = (int) event.getRawX();
                    thumbY = (int) event.getRawY();
                    // Returning false lets the click listener still receive the gesture.
                    return false;
                }
            });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showBigPicture(thumbX, thumbY, images, position);
                }
            });

            return childView;
        }

        public class ImageViewHolder {
            ImageView imageView;
        }

    }

    /**
     * 显示大图
     *
     * @param x 缩略图在窗口上的坐标 X轴
     * @param y 缩略图在窗口上的坐标 Y轴
     */
    @SuppressWarnings("deprecation")
    public void showBigPicture(int x, int y, final ArrayList<Advertisement.AdImageFile> pic, int startIndex) {
        // Opens the full-screen viewer: it scales the overlay up from the touch point over 500ms,
        // adds one indicator dot and one zoom page per picture, and selects startIndex. startIndex
        // must be a valid index into pic, because the page at that index is read directly at the
        // end.
        thumbX = x;
        thumbY = y;
        bigPicVisible = true;
        bigPicView = findViewById(R.id.rl_browse_bigpic);
        bigPicPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (RadioGroup) findViewById(R.id.radioGroup);
        final List<FrameLayout> zoomImagePages = new ArrayList<FrameLayout>();

        // With ABSOLUTE pivots, x and y are used as the fixed point of the scale from 0 to 1.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
        anim.setDuration(500);
        bigPicView.startAnimation(anim);
        bigPicView.setVisibility(View.VISIBLE);
        // Indicators are added on every open and removed only when the close animation ends, so
        // the group starts empty only if the previous viewer was fully closed.
        for (int i = 0; i < pic.size(); i++) {
            pageIndicator.addView(createIndicatorButton());
            zoomImagePages.add(createZoomPage(x, y));
        }

        // One Matrix is reused to restore each page the user swipes away from.
        final Matrix resetMatrix = new Matrix();
        pagerAdapter = new ViewpageAdpater(pic, zoomImagePages);
        bigPicPager.setAdapter(pagerAdapter);
        // onPageSelected keeps the indicator, the zoom state and the progress bar in step with the
        // visible page.
        bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The dot for the new page is checked, and because the dots sit in a RadioGroup,
                // the others are unchecked.
                if (pageIndicator != null && pageIndicator.getChildAt(position) != null) {
                    ((RadioButton) pageIndicator.getChildAt(position)).setChecked(true);
                }
                // 离开的页面恢复初始矩阵
                if (pageIndex != position && matrixCache != null
                        && matrixCache.get(pageIndex) != null) {
                    // The page being left is put back to its cached baseline so it shows unzoomed
                    // when the user returns; this must run before pageIndex moves on.
                    resetMatrix.setValues(matrixCache.get(pageIndex));
                    final ImageView imageView = (ImageView) zoomImagePages
                            .get(pageIndex).getChildAt(0);
                    imageView.setImageMatrix(resetMatrix);
                }
                // From here on, the touch listeners read and cache values under the new page's
                // index.
                pageIndex = position;
                // The progress bar, child 1, is hidden only when the image's tag equals "show";
                // createZoomPage starts every image as "loading", so the bar shows until something
                // changes that tag.
                if ((zoomImagePages.get(position)).getChildAt(0).getTag()
                        .equals("show")) {
                    (zoomImagePages.get(position)).getChildAt(1).setVisibility(
                            View.GONE);
                } else {
                    (zoomImagePages.get(position)).getChildAt(1).setVisibility(
                            View.VISIBLE);
                }
            }
        });
        // setCurrentItem is called after the listener is attached, but the indicator and pageIndex
        // are still set directly below, to cover the case where the listener does not run for the
        // starting page.
        bigPicPager.setCurrentItem(startIndex);
        if (pageIndicator != null && pageIndicator.getChildAt(startIndex) != null) {
            ((RadioButton) pageIndicator.getChildAt(startIndex)).setChecked(true);
        }
        // pageIndex has to match startIndex before the first touch, since ACTION_DOWN caches the
        // baseline under that key.
        pageIndex = startIndex;
        // The same tag check as in onPageSelected, applied to the opening page.
        if ((zoomImagePages.get(startIndex)).getChildAt(0).getTag().equals("show")) {
            (zoomImagePages.get(startIndex)).getChildAt(1).setVisibility(
                    View.GONE);
        } else {
            (zoomImagePages.get(startIndex)).getChildAt(1).setVisibility(
                    View.VISIBLE);
        }

    }

    /**
     * 隐藏大图模式
     */
    private void hideBigPicture(int x, int y) {
        // Clearing the cache makes the next open capture fresh baselines on the first touch of
        // each page. bigPicVisible is cleared at once, so Back and taps stop closing again during
        // the 500ms shrink.
        matrixCache = null;
        bigPicVisible = false;
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
        anim.setDuration(500);
        bigPicView.startAnimation(anim);
        // The listener is attached right after startAnimation; since the animation runs over later
        // frames, onAnimationEnd still fires.
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The overlay is hidden and the indicator dots removed only when the shrink
                // finishes, so the next open starts with an empty indicator group.
                bigPicView.setVisibility(View.GONE);
                pageIndicator.removeAllViews();
            }
        });
    }

    /**
     * Builds one indicator dot: 10 by 10 pixels with a 10px left margin, drawn by its background
     * resource alone because the button drawable is set to null.
     */
    private RadioButton createIndicatorButton() {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
        params.setMargins(10, 0, 0, 0);
        RadioButton radioButton = new RadioButton(context);
        radioButton.setLayoutParams(params);
        radioButton.setBackgroundResource(R.drawable.bg_radiobutton);
        radioButton.setButtonDrawable(null);
        return radioButton;
    }

    /**
     * Builds one viewer page: a centred FrameLayout holding an ImageView with its own matrix
     * state, and a hidden ProgressBar added after it, so getChildAt(0) and getChildAt(1) find
     * them. The touch listener pans and pinch-zooms the image against the baseline in matrixCache,
     * decides when the ViewPager may take the gesture, and closes the viewer on a short tap, using
     * startX and startY as the close pivot.
     */
    @SuppressLint("ClickableViewAccessibility")
    private FrameLayout createZoomPage(final int startX, final int startY) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same params object is reused for the progress bar, so both children are centred.
        params.gravity = Gravity.CENTER;
        FrameLayout zoomPage = new FrameLayout(getApplicationContext());
        zoomPage.setLayoutParams(params);
        // 屏幕宽度
        final int screenWidth = getWindowManager().getDefaultDisplay()
                .getWidth();
        // 屏幕高度
        final int screenHeight = getWindowManager().getDefaultDisplay()
                .getHeight() - displayUtil.getStatusBarHeight(this);
        // These objects belong to this page alone and are captured by its listener; oldValues
        // carries the last matrix values seen from one event to the next.
        final Matrix matrix = new Matrix();
        final Matrix savedMatrix = new Matrix();
        final PointF startPoint = new PointF();
        final PointF midPoint = new PointF();
        final float[] oldValues = new float[9];
        final ImageView imageView = new ImageView(this);
        // A new page starts as "loading", so the tag checks in showBigPicture show its progress
        // bar.
        imageView.setTag("loading");
        // The screen size used by the clamps is measured once, when the page is built, with the
        // status bar height taken off the height.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // performClick is invoked for accessibility on every event, since this listener
                // consumes all touches and no click listener is set on the image.
                view.performClick();
                // The masked action holds the low bits of getAction, so ANDing them yields the
                // masked action: a second finger going down gives 0x105 & 0x5 = 5, which is
                // ACTION_POINTER_DOWN.
                switch (event.getAction() & event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The cache is created lazily because hideBigPicture nulls it.
                        if (matrixCache == null) {
                            matrixCache = new SparseArray<float[]>();

                        }
                        // The first touch on a page records its untouched matrix as that page's
                        // baseline; later touches keep that first value.
                        if (matrixCache.get(pageIndex) == null) {
                            float[] values = new float[9];
                            imageView.getImageMatrix().getValues(values);
                            matrixCache.append(pageIndex, values);
                        }
                        // oldValues still holds the matrix from the previous gesture, so an image
                        // left zoomed past its baseline asks the ViewPager not to intercept, and
                        // the drag pans instead of paging.
                        if (oldValues[0] > matrixCache.get(pageIndex)[0]) {
                            imageView.getParent()
                                    .requestDisallowInterceptTouchEvent(true);
                        } else {
                            imageView.getParent()
                                    .requestDisallowInterceptTouchEvent(false);
                        }
                        // Each new gesture starts as a possible tap, with the current matrix saved
                        // as the drag origin.
                        clickValid = true;
                        matrix.set(imageView.getImageMatrix());
                        savedMatrix.set(matrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = MODE_DRAG;
                        break;
                    // A second finger turns off tap-to-close for the rest of the gesture and
                    // switches to MATRIX scale type so setImageMatrix takes effect.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        clickValid = false;
                        // Zoom starts only when the two fingers are more than 10px apart, which
                        // avoids dividing by a near-zero start distance later.
                        pinchStartDistance = spacing(event);
                        if (pinchStartDistance > 10f) {
                            savedMatrix.set(matrix);
                            computeMidpoint(midPoint, event);
                            touchMode = MODE_ZOOM;
                        }
                        break;
                    // When a finger lifts and the image has been pinched below its baseline x
                    // scale, it snaps back to the baseline.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = MODE_NONE;
                        if (matrixCache != null && matrixCache.get(pageIndex) != null) {
                            matrix.getValues(oldValues);
                            if (oldValues[0] < matrixCache.get(pageIndex)[0]) {
                                matrix.setValues(matrixCache.get(pageIndex));
                                imageView.setImageMatrix(matrix);
                            }
                        }
                        break;
                    // A gesture that ends within 10px of where it began on both axes, with the
                    // viewer open and no second finger or long move, counts as a tap and closes
                    // the viewer.
                    case MotionEvent.ACTION_UP:
                        float moveDistance = 0;
                        if (Math.abs(startPoint.x - event.getX()) < 10f
                                && Math.abs(startPoint.y - event.getY()) < 10f
                                && bigPicVisible && clickValid) {
                            hideBigPicture(startX, startY);
                        }
                        // After a drag on a zoomed image the edges are clamped. The left edge may
                        // not sit right of its base position, and the top snaps back to its base
                        // if it moved below it.
                        if (matrixCache != null && matrixCache.get(pageIndex) != null) {
                            // The clamps below apply only when the image is zoomed past its
                            // baseline x scale.
                            matrix.getValues(oldValues);
                            if (oldValues[0] > matrixCache.get(pageIndex)[0]) {
                                if (oldValues[2] > matrixCache.get(pageIndex)[2]) {
                                    oldValues[2] = matrixCache.get(pageIndex)[2];
                                }
                                if (oldValues[5] > matrixCache.get(pageIndex)[5]) {
                                    oldValues[5] = matrixCache.get(pageIndex)[5];
                                }
                                // The zoomed width is estimated as the baseline width on screen
                                // (screenWidth minus twice the baseline x translation) times the
                                // zoom ratio; with a 1080px screen, a baseline translation of 40
                                // and a ratio of 2, that gives (1080 - 80) × 2 = 2000px.
                                moveDistance = (screenWidth - (2 * matrixCache.get(pageIndex)[2]))
                                        * (oldValues[0] / matrixCache.get(pageIndex)[0]);
                                int right = (int) (moveDistance + oldValues[2]);
                                // If the right edge would sit left of the screen edge, the image
                                // is shifted right: with x translation -1200 the right edge is
                                // 800, so 280 is added, giving -920.
                                if (right < screenWidth) {
                                    oldValues[2] = oldValues[2] + screenWidth - right;
                                }
                                // The height uses the same estimate with the y scale and y
                                // translation, measured against screenHeight.
                                moveDistance = (screenHeight - (2 * matrixCache.get(pageIndex)[5]))
                                        * (oldValues[4] / matrixCache.get(pageIndex)[4]);
                                int bottom = (int) (moveDistance + oldValues[5]);
                                // The bottom edge may not rise above 80% of the screen height; if
                                // it does, the image is pushed down by the difference.
                                if (bottom < 0.8 * screenHeight) {
                                    oldValues[5] = oldValues[5] + 0.8f * screenHeight - bottom;
                                }
                                matrix.setValues(oldValues);
                                imageView.setImageMatrix(matrix);
                            }// if_fangda
                        }
                        break;
                    // A move of more than 20px on either axis rules out a tap, while a tap is only
                    // recognised within 10px, so moves between 10 and 20px neither close the
                    // viewer nor clear clickValid.
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(startPoint.x - event.getX()) > 20f
                                || Math.abs(startPoint.y - event.getY()) > 20f) {
                            clickValid = false;
                        }
                        // The matrix values are refreshed on each move so the scale checks below
                        // see the latest state.
                        matrix.getValues(oldValues);
                        if (matrixCache != null && matrixCache.get(pageIndex) != null) {
                            if (touchMode == MODE_DRAG) {
                                // Dragging pans only when the image is zoomed past its baseline;
                                // at baseline size, moves leave the matrix alone and the pager can
                                // swipe.
                                if (oldValues[0] > matrixCache.get(pageIndex)[0]) {
                                    // The translation is applied to savedMatrix, the state at
                                    // ACTION_DOWN, so the offset is always the total finger
                                    // travel, not an accumulated sum.
                                    matrix.set(savedMatrix);
                                    matrix.postTranslate(event.getX()
                                            - startPoint.x, event.getY()
                                            - startPoint.y);
                                    float scale;
                                    if (matrixCache != null
                                            && matrixCache.get(pageIndex) != null) {
                                        scale = oldValues[0]
                                                / matrixCache.get(pageIndex)[0];
                                        scale = (screenWidth - (2 * matrixCache
                                                .get(pageIndex)[2])) * scale;
                                    } else {
                                        scale = screenWidth * oldValues[0];
                                    }
                                    // Moving left hands the gesture back to the pager once the
                                    // estimated right edge is within the screen; moving right does
                                    // so once the left edge, the x translation, is above 0.
                                    if (startPoint.x > event.getX()) {
                                        if ((int) scale + oldValues[2] <= screenWidth) {
                                            imageView.getParent()
                                                    .requestDisallowInterceptTouchEvent(
                                                            false);
                                        } else {
                                            imageView.getParent()
                                                    .requestDisallowInterceptTouchEvent(
                                                            true);
                                        }
                                    } else if (event.getX() > startPoint.x) {
                                        if (oldValues[2] > 0) {
                                            imageView.getParent()
                                                    .requestDisallowInterceptTouchEvent(
                                                            false);
                                        } else {
                                            imageView.getParent()
                                                    .requestDisallowInterceptTouchEvent(
                                                            true);
                                        }
                                    }
                                    imageView.setImageMatrix(matrix);
                                }
                            } else if (touchMode == MODE_ZOOM) {
                                // The zoom factor is the current finger distance over the start
                                // distance, so going from 200px to 300px apart gives 1.5, applied
                                // to savedMatrix around the midpoint.
                                float newDistance = spacing(event);
                                float scale = newDistance / pinchStartDistance;
                                if (touchMode == MODE_ZOOM
                                        && newDistance > 10f) {
                                    // Spreading is allowed while the x scale is below 3, and
                                    // pinching while it is above 96% of the baseline; the limit
                                    // checks the previous value, so one step can go a little past
                                    // either limit.
                                    if (newDistance > pinchStartDistance) {
                                        if (oldValues[0] < 3f) {
                                            matrix.set(savedMatrix);
                                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                        } else {
                                            break;
                                        }

                                    } else if (oldValues[0] > matrixCache
                                            .get(pageIndex)[0] * 0.96) {
                                        // Restarting from savedMatrix each time means the scale
                                        // tracks the ratio to the pinch start, rather than
                                        // compounding move by move.
                                        matrix.set(savedMatrix);
                                        matrix.postScale(scale, scale, midPoint.x,
                                                midPoint.y);
                                    } else {
                                        break;
                                    }
                                    imageView.setImageMatrix(matrix);
                                }
                            } // MODE_ZOOM
                        }
                        break;
                } // switch_end
                return true;
            }
        });

        // Child order is relied on elsewhere: the image is added first as child 0 and the progress
        // bar second as child 1.
        zoomPage.addView(imageView);

        ProgressBar progressBar = new ProgressBar(this);
        // The progress bar starts hidden, and the pager's tag checks make it visible.
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(params);
        zoomPage.addView(progressBar);
        return zoomPage;
    }

    /**
     * Returns the straight-line distance between pointers 0 and 1; fingers at (0, 0) and (30, 40)
     * are 50px apart. The event must hold at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Lists the advertisement's teachers with avatar, name and synopsis, reusing rows through
     * TeacherViewHolder.
     */
    public class TeacherListAdapter extends BaseAdapter {
        private ArrayList<Advertisement.AdTeacher> teachers;

        public TeacherListAdapter(ArrayList<Advertisement.AdTeacher> teachers) {
            this.teachers = teachers;
        }

        @Override
        public int getCount() {
            // A null list reports no rows, so getView is never asked for one and needs no null
            // check of its own.
            return teachers != null ? teachers.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return teachers != null ? teachers.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeacherViewHolder holder;
            View childView = convertView;
            if (convertView == null) {
                holder = new TeacherViewHolder();
                childView = View.inflate(getApplicationContext(), R.layout.item_ad_teachers, null);
                holder.headImage = (ImageView) childView.findViewById(R.id.iv_teacher_head);
                holder.nameText = (TextView) childView.findViewById(R.id.tv_teacher_name);
                holder.synopsisText = (TextView) childView.findViewById(R.id.tv_teacher_desc);
                childView.setTag(holder);
            } else {
                holder = (TeacherViewHolder) childView.getTag();
            }
            // Each bind sets all three views, so a recycled row never keeps another teacher's
            // data.
            imageLoader.display(teachers.get(position).image, holder.headImage);
            holder.nameText.setText(teachers.get(position).name);
            holder.synopsisText.setText(teachers.get(position).synopsis);
            return childView;
        }

        public class TeacherViewHolder {
            ImageView headImage;
            TextView nameText, synopsisText;
        }
    }
}
