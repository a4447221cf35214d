/*
 * Provides a picker screen that shows device images, and videos too when the intent asks for it,
 * in a grid, and returns the chosen paths or a single video to the caller. initViews reads the
 * intent, builds the grid adapter and wires the buttons. Each grid tap goes through
 * selectListener, which updates selectedPaths, the adapter's select mode and the confirm label.
 * Preview opens either a full-screen ViewPager of the selected images or the video player, and
 * back presses close these overlays before leaving the screen. confirmSelection puts the result
 * into an intent, clears the bitmap cache and finishes.
 */
package com.jalvitro.parent.choisepic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.BaseActivity;
import com.jalvitro.parent.custom.ZoomImageView;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.videoplayer.MyVideoPlayer;
import com.jalvitro.parent.videoplayer.PlayerController;
import com.jalvitro.parent.videoplayer.VideoThumbnailCache;
import com.jalvitro.parent.videoplayer.listener.FrameCallback;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity2 extends BaseActivity {

    private GridView gridView;
    private TextView confirmButton;
    private TextView previewButton;
    private ImageLoaderHelper imageLoader;

    /**
     * Paths in the order they were picked; confirmSelection returns this same list and
     * previewImages pages through it.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private BitmapCache bitmapCache;
    private boolean isOriginal = false;
    private boolean isChat;
    private boolean showVideos = false;
    private RadioGroup radioGroup;
    private View browseLayer;
    private boolean videoSelected = false;
    /**
     * Count passed in as the "size" extra; it is added to selectedPaths.size() for every limit
     * check, for the grid mode and for the confirm label.
     */
    private int initialCount = 0;

    MyVideoPlayer videoPlayer;

    /**
     * Toggles the tapped item and enforces the limits: a video may only be picked when the
     * combined count is 0, and nothing more may be added once the combined count reaches 9. For
     * example, with initialCount 3 and 6 paths picked, the next tap shows the 9-item toast and
     * changes nothing.
     */
    ImageGridAdapter.ImageSelectListener selectListener = new ImageGridAdapter.ImageSelectListener() {
        @Override
        public void onItemClick(int position, ImageView rl_layer) {
            String imagePath = imageItems.get(position).filePath;
            if (imageItems.get(position).selected) {
                imageItems.get(position).selected = false;
                rl_layer.setBackgroundResource(R.drawable.box);
                selectedPaths.remove(imagePath);
            } else {
                if (imageItems.get(position).isVideo && (selectedPaths.size() + initialCount) >= 1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.at_most_1_pic), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((selectedPaths.size() + initialCount) >= 9) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.at_most_9_pic), Toast.LENGTH_SHORT).show();
                    return;
                }
                imageItems.get(position).selected = true;
                rl_layer.setBackgroundResource(R.drawable.checked);
                selectedPaths.add(imagePath);
            }

            // Only a video tap changes videoSelected, so deselecting the picked video resets it to
            // false.
            if (imageItems.get(position).isVideo) {
                videoSelected = imageItems.get(position).selected;
            }
            // Switch the grid's selection mode depending on whether a video or images are picked
            if ((selectedPaths.size() + initialCount) == 0) {
                // Select mode only changes when the combined count is 0 or 1; with two or more
                // items the mode set at count 1 stays.
                gridAdapter.setSelectMode(0);
                originalLayout.setVisibility(View.VISIBLE);
            } else if ((selectedPaths.size() + initialCount) == 1) {
                // A count of 1 with a video means this tap picked the video: mode 1 hides the
                // original-size toggle, and selectedVideo remembers the item for preview and
                // confirm.
                if (videoSelected) {
                    selectedVideo = imageItems.get(position);
                    gridAdapter.setSelectMode(1);
                    originalLayout.setVisibility(View.GONE);
                } else {
                    selectedVideo = null;
                    gridAdapter.setSelectMode(2);
                    originalLayout.setVisibility(View.VISIBLE);
                }
            }

            updateConfirmText();
        }
    };
    private RelativeLayout originalLayout;
    private ImageGridAdapter gridAdapter;
    private ImageItem selectedVideo;
    private List<ImageItem> imageItems;

    @Override
    public void onAttachContext(Context context) {
    }

    /**
     * Builds one pager page: child 0 is the ZoomImageView and child 1 is a hidden ProgressBar. The
     * pager listener and the adapter reach both children by these indexes, so their order must
     * stay the same.
     */
    private FrameLayout createPageView() {
        FrameLayout.LayoutParams layoutParamsImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsImageView.gravity = Gravity.CENTER;

        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setLayoutParams(layoutParamsImageView);

        // A tap on the zoomed image closes the preview, but only while the preview is marked as
        // shown.
        ZoomImageView imageView = new ZoomImageView(this, new ZoomImageView.OnTapListener() {
            @Override
            public void onTap() {
                if (bigPicShown) {
                    hideBrowseLayer();
                }
            }
        });

        // The spinner is hidden on page selection only when this tag equals "show", and here it
        // starts as "loading".
        imageView.setTag("loading");
        frameLayout.addView(imageView);

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);

        progressBar.setLayoutParams(layoutParamsImageView);
        frameLayout.addView(progressBar);

        return frameLayout;
    }

    private RadioButton createIndicator() {
        // The size and margin are raw pixel values, so each dot is 10×10 px.
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(10, 10);
        layoutParams.setMargins(10, 0, 0, 0);
        RadioButton radioButton = new RadioButton(getApplicationContext());
        radioButton.setLayoutParams(layoutParams);
        radioButton.setBackgroundResource(R.drawable.bg_radiobutton);
        // Removes the radio glyph so that only the bg_radiobutton background shows the checked
        // state.
        radioButton.setButtonDrawable(null);
        return radioButton;
    }

    /**
     * Clears the flag at once, then fades the layer out over 500 ms. The indicators are removed
     * only when the fade ends, so the next previewImages call starts from an empty group.
     */
    private void hideBrowseLayer() {
        bigPicShown = false;
        AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
        alphaAni.setDuration(500);
        browseLayer.startAnimation(alphaAni);
        alphaAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                browseLayer.setVisibility(View.GONE);
                radioGroup.removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Fades the player out over 500 ms, then hides and resets it so that the next playVideo call
     * starts fresh.
     */
    public void hideVideoPlayer() {
        videoPlayerShown = false;

        AlphaAnimation alphaAni = new AlphaAnimation(1f, 0f);
        alphaAni.setDuration(500);
        videoPlayer.startAnimation(alphaAni);
        alphaAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoPlayer.setVisibility(View.GONE);
                videoPlayer.reset();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void releaseAndFinish() {
        bitmapCache.clearCache();
        finish();
    }

    /**
     * Must run after originalLayout has been found, because it sets that view's visibility;
     * initViews finds it first. Any exception from the extras is swallowed, leaving the field
     * defaults.
     */
    public void readIntent() {
        Intent intent = getIntent();
        try {
            isChat = intent.getBooleanExtra("isChat", false);
            showVideos = intent.getBooleanExtra("showVideos", false);
            initialCount = intent.getIntExtra("size", 0);
            if (intent.getBooleanExtra("showOriginalButton", false))
                originalLayout.setVisibility(View.VISIBLE);
            else
                originalLayout.setVisibility(View.GONE);
        } catch (Exception e) {

        }

        // The media list is chosen only by showVideos, and it becomes the data that the grid
        // adapter shows.
        if (showVideos) {
            imageItems = MediaImageLoader.getInstance(getApplicationContext()).getImagesAndVideos();
        } else {
            imageItems = MediaImageLoader.getInstance(getApplicationContext()).scanImages();
        }
    }

    /**
     * A selected video takes priority: only the "isVideo" flag and the item are returned, with no
     * "files" or "original" extras. Otherwise the original-size flag and the path list go back.
     */
    public void confirmSelection() {
        Intent data = new Intent();
        if (videoSelected && selectedVideo != null) {
            data.putExtra("isVideo", true);
            data.putExtra("video", selectedVideo);
        } else {
            data.putExtra("original", isOriginal);
            data.putStringArrayListExtra("files", selectedPaths);
        }
        setResult(RESULT_OK, data);
        releaseAndFinish();
    }

    boolean videoPlayerShown = false;

    /**
     * Does nothing for a null item or an empty path.
     */
    public void playVideo(final ImageItem item) {

        if (item == null || item.filePath == null || item.filePath.equals(""))
            return;

        videoPlayerShown = true;

        // The player view is looked up on every call, so videoPlayer is null until the first
        // preview of a video.
        videoPlayer = (MyVideoPlayer) findViewById(R.id.videoplayer);
        AlphaAnimation alphaAni = new AlphaAnimation(0f, 1f);
        alphaAni.setDuration(500);
        videoPlayer.startAnimation(alphaAni);
        videoPlayer.setVisibility(View.VISIBLE);

        Bitmap bit = VideoThumbnailCache.getInstance().get(item.filePath);
        // With no cached thumbnail, or a zero duration, the player is given only the path, and the
        // frame it reports is stored in VideoThumbnailCache so the next open takes the faster
        // setVideoInfo branch.
        if (bit == null || item.videoDuration == 0) {
            videoPlayer.setVideoWithThumbnail(this, item.filePath, new FrameCallback() {

                @Override
                public void onFrame(Bitmap bitmap, int duration, int type) {
                    VideoThumbnailCache.getInstance().put(item.filePath, bitmap);
                }
            }, false, 0);

            LogUtil.log(getClass(), "图片还未缓存........");
        } else {
            LogUtil.log(getClass(), "图片已经缓存........");
            videoPlayer.setVideoInfo(this, item.filePath, bit, item.videoDuration, false, 0);
        }

        // Tapping anywhere on the player closes it.
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVideoPlayer();
            }
        });

    }

    boolean bigPicShown = false;

    /**
     * Shows the selected images full screen with one indicator dot per image. pic must hold at
     * least one path, because page 0 is read directly; the preview button calls this only when
     * selectedPaths is not empty.
     */
    public void previewImages(ArrayList<String> pic) {
        bigPicShown = true;
        browseLayer = findViewById(R.id.rl_browse_bigpic);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        final List<FrameLayout> pageList = new ArrayList<>();

        AlphaAnimation alphaAni = new AlphaAnimation(0f, 1f);
        alphaAni.setDuration(500);
        browseLayer.startAnimation(alphaAni);
        browseLayer.setVisibility(View.VISIBLE);

        for (int i = 0; i < pic.size(); i++) {
            radioGroup.addView(createIndicator());
            pageList.add(createPageView());
        }

        viewPager.setAdapter(new ViewpageAdpater(pic, pageList));


        // Keeps the checked dot, the zoom level and the spinner in step with the visible page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
                ((ZoomImageView) pageList.get(position).getChildAt(0)).resetZoom();
                if (pageList.get(position).getChildAt(0).getTag().equals("show"))
                    pageList.get(position).getChildAt(1).setVisibility(View.GONE);
                else
                    pageList.get(position).getChildAt(1).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        viewPager.setCurrentItem(0);

        // The first page's dot, zoom and spinner are set here by hand, in the same way as
        // onPageSelected does for later pages.
        if (radioGroup != null && radioGroup.getChildAt(0) != null)
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

        ((ZoomImageView) pageList.get(0).getChildAt(0)).resetZoom();
        if (pageList.get(0).getChildAt(0).getTag().equals("show"))
            pageList.get(0).getChildAt(1).setVisibility(View.GONE);
        else
            pageList.get(0).getChildAt(1).setVisibility(View.VISIBLE);
    }

    /**
     * The count in brackets is the combined count, so with initialCount 2 and 3 picked the label
     * ends in "(5)".
     */
    public void updateConfirmText() {
        if (isChat) {
            confirmButton.setText(getResources().getString(R.string.send) + "(" + (selectedPaths.size() + initialCount) + ")");
        } else {
            confirmButton.setText(getResources().getString(R.string.add_child_suss) + "(" + (selectedPaths.size() + initialCount) + ")");
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_piclist2);

        // The back arrow finishes the screen with no result set, unlike confirmSelection.
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.pic));

        previewButton = (TextView) findViewById(R.id.tv_preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a video is selected the preview plays it; otherwise the image pager opens
                // if any paths are picked.
                if (videoSelected)
                    playVideo(selectedVideo);
                else {
                    if (selectedPaths.size() > 0)
                        previewImages(selectedPaths);
                }
            }
        });

        originalLayout = (RelativeLayout) findViewById(R.id.rl_original);
        final ImageView originalIcon = (ImageView) findViewById(R.id.iv_original);

        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is only read by confirmSelection, which returns it as the "original"
                // extra.
                isOriginal = !isOriginal;
                if (isOriginal)
                    originalIcon.setImageResource(R.drawable.icon_file_selected);
                else
                    originalIcon.setImageResource(R.drawable.icon_file_unselect);
            }
        });

        confirmButton = (TextView) findViewById(R.id.tv_select_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        // readIntent has to run before updateConfirmText and before the type choice below, because
        // both use initialCount.
        readIntent();
        updateConfirmText();

        bitmapCache = new BitmapCache(this);

        gridView = (GridView) findViewById(R.id.gv_pics);


        int type;
        // Uses the same mode values as selectListener: 0 when nothing is counted, and 2, the
        // images-selected mode, when earlier picks exist.
        if (initialCount == 0) {
            type = 0;
        } else {
            type = 2;
        }

        gridAdapter = new ImageGridAdapter(bitmapCache, this, type, imageItems, selectListener);
        gridView.setAdapter(gridAdapter);

        imageLoader = new ImageLoaderHelper(this);
        imageLoader.initImageLoader();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
    }

    /**
     * Closes the image preview first, then the video player, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (browseLayer != null && browseLayer.getVisibility() == View.VISIBLE && bigPicShown) {
            hideBrowseLayer();
        } else if (videoPlayerShown) {
            hideVideoPlayer();
        } else
            super.onBackPressed();
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        // Releases the shared player controller when the screen is destroyed.
        PlayerController.getInstance().release();
    }

    /**
     * Pages are views created ahead of time, one per path, and each page object is its own
     * FrameLayout, which isViewFromObject compares by identity.
     */
    public class ViewpageAdpater extends PagerAdapter {

        private final List<FrameLayout> pageViews;
        ArrayList<String> picPaths;

        public ViewpageAdpater(ArrayList<String> pic, List<FrameLayout> img) {
            picPaths = pic;
            this.pageViews = img;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, final int position,
                                @NonNull Object object) {
            // The removed view is swapped for a fresh page at the same index, so the list size and
            // getCount stay the same and the page built again later is a new view with its
            // original tag and hidden spinner.
            container.removeView(pageViews.get(position));
            pageViews.remove(position);
            pageViews.add(position, createPageView());
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {


            // The image is loaded only for a non-empty path. When loading finishes, the page's
            // spinner is hidden.
            if (picPaths.get(position) != null && !picPaths.get(position).equals("")) {
                imageLoader.display(picPaths.get(position), (ZoomImageView) pageViews.get(position).getChildAt(0), new ImageLoaderHelper.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, boolean cache) {
                        pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
                    }
                });
            }

            // The page is added at index 0 of the container, and the same FrameLayout is returned
            // as the page key.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            return arg0 == arg1;
        }
    }
}
