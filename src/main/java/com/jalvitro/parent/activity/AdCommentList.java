/*
 * Shows a pull-to-refresh list of comments fetched through CommentApi for the companyId and state
 * passed in the Intent, each row with a round avatar, name, time, star rating, three sub-scores
 * and a grid of picture thumbnails. Tapping a thumbnail opens a full-screen ViewPager of large
 * pictures that grows out of the touch point, where each page can be dragged and pinch-zoomed
 * within clamped bounds. A tap on a page or Back shrinks the viewer back toward the same point.
 * The thumbnail touch listener records lastTouchX/lastTouchY for both animations, and the pager
 * keeps currentPosition. pageMatrices holds each page's unzoomed matrix, captured on its first
 * touch, and the drag, zoom and clamp steps all measure against it. Further pages are requested
 * with the last loaded comment's createTime as the cursor, while the first request sends 0.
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
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.Comment;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.request.CommentApi;
import com.jalvitro.parent.custom.MyGridView;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ResourceDownloader;
import com.jalvitro.parent.util.ImageLoaderHelper;
import com.jalvitro.parent.util.ImageCompressor;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.PullRefreshListView;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCommentList extends BaseActivity implements PullRefreshListView.PullRefreshListener {
    /**
     * Rows shown by CommentAdapter; each successful non-empty response is appended here, and the
     * code only ever adds to it.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private PullRefreshListView commentList;
    private CommentAdapter commentAdapter;
    /**
     * Helper used for dp conversion, the app version, the status bar height and cropping avatars
     * to circles.
     */
    private AndroidUtil screenUtil = new AndroidUtil();
    private ImageCompressor bitmapUtil = new ImageCompressor();
    private ImageLoaderHelper imageLoader;
    private String companyId;
    /**
     * Edge length in pixels of the square avatar bitmap, set to 50dp in initViews before any row
     * is bound.
     */
    private int thumbSize = 0;
    private String state;
    private View bigPicLayout;
    /**
     * Raw screen coordinates of the most recent thumbnail touch, used as the pivot for the open
     * and close animations and for pages rebuilt by the pager adapter.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * True from showBigPic until closeBigPic; Back and the tap-to-close path only act while it is
     * set.
     */
    private boolean bigPicVisible = false;
    private RadioGroup pageIndicator;
    /**
     * Stays true for a single-finger gesture that never moves more than 20px; a second finger or a
     * larger move clears it, so the lift does not close the viewer.
     */
    private boolean isTapCandidate = true;
    /**
     * DRAG after the first finger goes down, ZOOM after a second finger lands more than 10px away,
     * IDLE once any extra finger lifts; MOVE events act only in DRAG or ZOOM.
     */
    int touchMode = STATE_IDLE;
    /**
     * Finger spacing when the pinch started; the zoom factor on each move is current spacing
     * divided by this.
     */
    float startDistance = 0;
    /**
     * Per page index, the nine matrix values the page had on its first touch, treated as the
     * unzoomed baseline; reset to null on close and pruned when the pager destroys a page.
     */
    SparseArray<float[]> pageMatrices;
    private int currentPosition;
    private String userId;
    final static int STATE_IDLE = 0;
    final static int STATE_DRAG = 1;
    final static int STATE_ZOOM = 2;

    @Override
    public void onAttachContext(Context context) {

    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_ad_comment_list);
        // The stored int user id, default 0, turned into a string for the per-user
        // "resource_version" preference key read in loadComments.
        userId = ConfigPrefs.getInt(this, PrefKeys.USER_ID, 0) + "";
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fixed before any row is bound, since loadCommentImage scales avatars to this size.
        thumbSize = screenUtil.dp2px(this, 50);
        imageLoader = new ImageLoaderHelper(this);
        imageLoader.initImageLoader();
        commentAdapter = new CommentAdapter();
        commentList = (PullRefreshListView) findViewById(R.id.comment_list);
        commentList.setAdapter(commentAdapter);
        commentList.setPullRefreshListener(this);
        commentList.setCanRefresh(true);
        // Load-more stays off until a request returns at least one comment, which also guarantees
        // onLoadMore has a last element to read.
        commentList.setCanLoadMore(false);
        // Reads companyId and state and starts the first request; nothing loads without an Intent.
        loadIntentExtras();

    }

    @Override
    public void onBackPressed() {
        // The visibility check alone is not enough: closeBigPic clears bigPicVisible at once but
        // leaves the layout VISIBLE for its 500ms shrink, so Back during that time falls through
        // to the normal handling.
        if (bigPicLayout != null && bigPicLayout.getVisibility() == View.VISIBLE && bigPicVisible) {
            closeBigPic(lastTouchX, lastTouchY);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        // Only ends the refresh indicator; no request is made and the list keeps its rows.
        commentList.onRefreshComplete(new Date());
    }

    @Override
    public void onLoadMore() {
        // The newest-loaded comment's createTime is the cursor for the next page, and any value
        // above 0 marks the request as a load-more in the callbacks.
        loadComments(comments.get(comments.size() - 1).createTime);
    }


    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            companyId = intent.getStringExtra("companyId");
            state = intent.getStringExtra("state");
            // 0 marks the first request, so the callbacks do not end a load-more footer for it.
            loadComments(0);
        }
    }

    private void loadComments(final int createTime) {
        // Sends the stored resource version (default "0"), the app version, the current time in
        // whole seconds, companyId, state and the paging cursor.
        new CommentApi(this).requestComments(ConfigPrefs.getString(this, "resource_version" + userId, "0"),
                screenUtil.getAppVersion(this),
                (int) (System.currentTimeMillis() / 1000),
                companyId, state, createTime,
                new CommentApi.CommentCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // Only a success code is parsed; any other status just shows the
                            // no-data toast.
                            if (resultObj.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                                JSONObject responseData = resultObj.optJSONObject("responseData");
                                // A missing responseData or commentArray throws on the next call
                                // and ends in the catch block's no-data toast.
                                JSONArray commentArray = responseData.optJSONArray("commentArray");
                                ArrayList<Comment> newComments = new Gson().fromJson(commentArray.toString(),
                                        new TypeToken<ArrayList<Comment>>() {
                                        }.getType());
                                // Non-empty results are appended and paging enabled; an empty page
                                // turns paging off and reports there are no more records.
                                if (newComments != null && newComments.size() > 0) {
                                    comments.addAll(newComments);
                                    commentAdapter.notifyDataSetChanged();
                                    commentList.setCanLoadMore(true);
                                } else {
                                    commentList.setCanLoadMore(false);
                                    ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_more_recoder));
                                }
                            } else {
                                ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_data));
                            }
                        } catch (Exception e) {
                            ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_data));
                        } finally {
                            // Runs on every outcome, so a load-more request always clears its
                            // footer, even after a parse error.
                            if (createTime > 0) {
                                commentList.onLoadMoreComplete();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Same footer rule as the success path, so a failed load-more does not
                        // leave the footer spinning.
                        if (createTime > 0) {
                            commentList.onLoadMoreComplete();
                        }
                        ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
                    }
                });
    }

    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (comments != null) {
                return comments.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (comments != null && position < comments.size()) {
                return comments.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CommentHolder holder;
            // Rows are inflated once and their child views cached in a CommentHolder tag; recycled
            // rows reuse the holder, so every branch below must overwrite each field.
            if (convertView == null) {
                holder = new CommentHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_comment, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.tv_header);
                holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.star1 = (ImageView) convertView.findViewById(R.id.iv_star1);
                holder.star2 = (ImageView) convertView.findViewById(R.id.iv_star2);
                holder.star3 = (ImageView) convertView.findViewById(R.id.iv_star3);
                holder.star4 = (ImageView) convertView.findViewById(R.id.iv_star4);
                holder.star5 = (ImageView) convertView.findViewById(R.id.iv_star5);
                holder.score = (TextView) convertView.findViewById(R.id.tv_fen);
                holder.content = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.pictureGrid = (MyGridView) convertView.findViewById(R.id.gv_pictures);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }
            // The avatar tag carries the row position so the asynchronous download can tell
            // whether the view has since been rebound; -1 marks a row with no image, so a late
            // download for an earlier position cannot replace the default icon.
            if (comments.get(position).image != null && !comments.get(position).image.equals("")) {
                holder.avatar.setTag(position);
                loadCommentImage(comments.get(position).image, holder.avatar, position);
            } else {
                holder.avatar.setTag(-1);
                holder.avatar.setImageResource(R.drawable.icon_chat_teacher_default);
            }
            if (comments.get(position).userName != null) {
                holder.nickname.setText(comments.get(position).userName);
            } else {
                // Fallback nickname shown when the comment has no user name.
                holder.nickname.setText("匿名用户");
            }
            if (comments.get(position).displayTime != null) {
                holder.time.setText(comments.get(position).displayTime);
            } else {
                holder.time.setText("");
            }
            if (comments.get(position).comment != null) {
                holder.content.setText(comments.get(position).comment);
            } else {
                holder.content.setText("");
            }
            // Star k is lit only when totalityScore is above k-1, so a score of 3 lights stars one
            // to three and dims four and five; every path sets all five stars, which a recycled
            // row needs.
            if (comments.get(position).totalityScore > 0) {
                holder.star1.setImageResource(R.drawable.icon_star_on);
                if (comments.get(position).totalityScore > 1) {
                    holder.star2.setImageResource(R.drawable.icon_star_on);
                    if (comments.get(position).totalityScore > 2) {
                        holder.star3.setImageResource(R.drawable.icon_star_on);
                        if (comments.get(position).totalityScore > 3) {
                            holder.star4.setImageResource(R.drawable.icon_star_on);
                            if (comments.get(position).totalityScore > 4) {
                                holder.star5.setImageResource(R.drawable.icon_star_on);
                            } else {
                                holder.star5.setImageResource(R.drawable.icon_star_off);
                            }
                        } else {
                            holder.star4.setImageResource(R.drawable.icon_star_off);
                            holder.star5.setImageResource(R.drawable.icon_star_off);
                        }
                    } else {
                        holder.star3.setImageResource(R.drawable.icon_star_off);
                        holder.star4.setImageResource(R.drawable.icon_star_off);
                        holder.star5.setImageResource(R.drawable.icon_star_off);
                    }

                } else {
                    holder.star2.setImageResource(R.drawable.icon_star_off);
                    holder.star3.setImageResource(R.drawable.icon_star_off);
                    holder.star4.setImageResource(R.drawable.icon_star_off);
                    holder.star5.setImageResource(R.drawable.icon_star_off);
                }
            } else {
                holder.star1.setImageResource(R.drawable.icon_star_off);
                holder.star2.setImageResource(R.drawable.icon_star_off);
                holder.star3.setImageResource(R.drawable.icon_star_off);
                holder.star4.setImageResource(R.drawable.icon_star_off);
                holder.star5.setImageResource(R.drawable.icon_star_off);
            }
            // Builds one line of the form label:value separated by two spaces, for the effect,
            // teacher and environment scores in that order.
            holder.score.setText(getResources().getString(R.string.effect) + ":" + comments.get(position).effectiveScore + "  "
                    + getResources().getString(R.string.teachers) + ":" + comments.get(position).teacherScore + "  "
                    + getResources().getString(R.string.environment) + ":" + comments.get(position).environmentScore);
            // Each bind gives the grid a fresh adapter over this comment's attachments; with none
            // the grid is removed from layout with GONE.
            if (comments.get(position).annexArray != null && comments.get(position).annexArray.size() > 0) {
                holder.pictureGrid.setVisibility(View.VISIBLE);
                holder.pictureGrid.setAdapter(new ImageGridAdapter(comments.get(position).annexArray));
            } else {
                holder.pictureGrid.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class CommentHolder {
            public ImageView avatar;
            public TextView nickname;
            public TextView time;
            public ImageView star1;
            public ImageView star2;
            public ImageView star3;
            public ImageView star4;
            public ImageView star5;
            public TextView score;
            public TextView content;
            public MyGridView pictureGrid;
        }
    }

    public class ImageGridAdapter extends BaseAdapter {

        private ArrayList<Comment.AdImageFile> picPaths;
        private int itemSize;

        private ImageGridAdapter(ArrayList<Comment.AdImageFile> picPaths) {
            this.picPaths = picPaths;
            // Three thumbnails per row across the screen width less 30dp; on a 1080px-wide screen
            // where 30dp comes to 90px, each thumbnail is 330px square.
            itemSize = (getWindowManager().getDefaultDisplay().getWidth()
                    - screenUtil.dp2px(
                    getApplicationContext(), 30)) / 3;
        }

        @Override
        public int getCount() {
            if (picPaths != null && picPaths.size() > 0) {
                return picPaths.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null entry instead of the entry itself.
            if (picPaths != null && picPaths.get(position) != null) {
                return picPaths.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ThumbHolder holder;
            if (convertView == null) {
                holder = new ThumbHolder();
                convertView = View.inflate(context, R.layout.item_img, null);
                holder.thumb = (ImageView) convertView.findViewById(R.id.iv_item);
                convertView.setTag(holder);
            } else {
                holder = (ThumbHolder) convertView.getTag();
            }
            holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Forces the computed square size on every bind, including recycled cells.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            holder.thumb.setLayoutParams(layoutParams);
            if (picPaths != null && picPaths.get(position) != null) {
                imageLoader.display(picPaths.get(position).httpUrl, holder.thumb);
            } else {
                holder.thumb.setImageResource(R.drawable.default_bg);
            }
            // Returning false lets the event continue to the click listener, which then opens the
            // viewer from the position recorded here.
            holder.thumb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    lastTouchX = (int) event.getRawX();
                    lastTouchY = (int) event.getRawY();
                    return false;
                }
            });
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole attachment list and this index, so the viewer shows every
                    // picture of the comment and starts on the tapped one.
                    showBigPic(lastTouchX, lastTouchY, picPaths, position);
                }
            });
            return convertView;
        }

        public class ThumbHolder {
            ImageView thumb;
        }
    }

    private void loadCommentImage(String url, final ImageView imageView, final int position) {
        // Each call gets its own downloader, so several avatars can download at once.
        ResourceDownloader imageDownloader = new ResourceDownloader();
        imageDownloader.download(url, new ResourceDownloader.DownloadCallback() {
            @Override
            public void onDownloaded(String localPath, boolean isSuccess) {
                File file = new File(localPath);
                // The callback is dropped when the file is absent or the ImageView now shows a
                // different position, which stops a slow download from landing in a recycled row.
                if (file.exists() && (int) imageView.getTag() == position) {
                    // The decoded file is scaled to thumbSize square and then cropped to a circle
                    // of the same size.
                    Bitmap zoomedThumbBitmap = bitmapUtil.scaleBitmap(BitmapFactory.decodeFile(localPath),
                            thumbSize, thumbSize);
                    imageView.setImageBitmap(screenUtil
                            .toCircleBitmap(zoomedThumbBitmap, thumbSize));
                }
            }
        });
    }

    /**
     * Builds one viewer page: a centered FrameLayout whose child 0 is the zoomable ImageView and
     * child 1 a ProgressBar; showBigPic and the pager adapter reach both by these indices.
     */
    @SuppressLint("ClickableViewAccessibility")
    private FrameLayout createPageView(final int x, final int y) {
        final FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParam.gravity = Gravity.CENTER;
        final FrameLayout frameLayoutPic = new FrameLayout(getApplicationContext());
        frameLayoutPic.setLayoutParams(frameLayoutParam);
        // The usable height leaves out the status bar; both sizes bound how far a zoomed image may
        // be panned.
        final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        final int screenHeight = getWindowManager().getDefaultDisplay().getHeight() - screenUtil.getStatusBarHeight(AdCommentList.this);
        // These matrices, points and the value array belong to this page alone, captured by its
        // touch listener.
        final Matrix imageMatrix = new Matrix();
        final Matrix savedMatrix = new Matrix();
        final PointF startPoint = new PointF();
        final PointF midPoint = new PointF();
        final float[] matrixValues = new float[9];
        final ImageView imageViewItem = new ImageView(AdCommentList.this);
        //第一个控件为大图
        imageViewItem.setTag("loading");
        // The "loading" tag set on this ImageView is compared with "show" in showBigPic to decide
        // whether the page's progress bar is visible.
        imageViewItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Calls performClick for accessibility, then handles the gesture itself.
                v.performClick();
                // Masking strips the pointer index so the second-finger down and up actions match
                // their cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Created lazily because closeBigPic sets the map to null.
                        if (pageMatrices == null) {
                            pageMatrices = new SparseArray<>();
                        }
                        // The first touch on a page records its matrix before any zoom, and that
                        // snapshot is the baseline for all later comparisons on this page.
                        if (pageMatrices.get(currentPosition) == null) {
                            float[] pageMatrixValues = new float[9];
                            imageViewItem.getImageMatrix().getValues(pageMatrixValues);
                            pageMatrices.append(currentPosition, pageMatrixValues);
                        }
                        // matrixValues still holds the values read at the end of the last gesture;
                        // when the image is zoomed past its baseline the pager must not steal the
                        // drag, otherwise it may swipe pages.
                        if (matrixValues[0] > pageMatrices.get(currentPosition)[0]) { //缩放大于原始图片时
                            //禁止向父控件传递事件
                            imageViewItem.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            //允许向父控件传递事件
                            imageViewItem.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        // A new gesture starts as a possible tap; the current matrix is saved so
                        // moves translate from a fixed start rather than adding up per-event
                        // deltas.
                        isTapCandidate = true;
                        imageMatrix.set(imageViewItem.getImageMatrix());
                        savedMatrix.set(imageMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = STATE_DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Matrix scale type is needed for setImageMatrix to take effect.
                        imageViewItem.setScaleType(ImageView.ScaleType.MATRIX);
                        isTapCandidate = false;
                        startDistance = getFingerDistance(event);//两点时的距离
                        // Very close fingers would give huge ratios, for example a 5px start
                        // spread to 100px zooms 20 times, so zoom mode needs more than 10px.
                        if (startDistance > 10f) {
                            savedMatrix.set(imageMatrix);
                            midPoint(midPoint, event); // 计算两点中点
                            touchMode = STATE_ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A lift within 10px of the down point on both axes, with the viewer open
                        // and no second finger or long move, closes the viewer toward this page's
                        // pivot.
                        if (Math.abs(startPoint.x - event.getX()) < 10 && Math.abs(startPoint.y - event.getY()) < 10) {
                            if (bigPicVisible) {
                                if (isTapCandidate) {
                                    closeBigPic(x, y);
                                }
                            }
                        }
                        // Clamping runs only for a zoomed-in image; indices 0 and 4 are the x and
                        // y scale, 2 and 5 the x and y translation.
                        if (pageMatrices != null && pageMatrices.get(currentPosition) != null) {
                            imageMatrix.getValues(matrixValues);
                            if (matrixValues[0] > pageMatrices.get(currentPosition)[0]) { //放大
                                // The left edge may not sit further right than its baseline
                                // margin.
                                if (matrixValues[2] > pageMatrices.get(currentPosition)[2]) {
                                    matrixValues[2] = pageMatrices.get(currentPosition)[2]; //不能超过左留白
                                }
                                // If the top edge has moved below its baseline position, it goes
                                // back to that position.
                                if (matrixValues[5] > pageMatrices.get(currentPosition)[5]) {
                                    matrixValues[5] = pageMatrices.get(currentPosition)[5];
                                }
                                // Right edge is the baseline content width times the zoom ratio
                                // plus the x offset: with a 1080px screen, margin 0, baseline
                                // scale 1, scale 2 and offset -1500, it is 2160-1500 = 660, so the
                                // offset moves by 420 to -1080 and the edge meets the screen's
                                // right side.
                                int scaleImgWidth = (int) (((screenWidth
                                        - 2 * pageMatrices.get(currentPosition)[2])
                                        * (matrixValues[0] / pageMatrices.get(currentPosition)[0])) + matrixValues[2]);
                                if (scaleImgWidth < screenWidth) { //右侧不能留白
                                    matrixValues[2] = matrixValues[2] + screenWidth - scaleImgWidth;
                                }
                                // Bottom edge by the same rule, but it only has to reach 80% of
                                // the usable height, not the full height.
                                int scaleImgHeight = (int) (((screenHeight - 2 * pageMatrices.get(currentPosition)[5]) * (matrixValues[4] / pageMatrices.get(currentPosition)[4])) + matrixValues[5]);
                                if (scaleImgHeight < screenHeight * 0.8) {
                                    matrixValues[5] = matrixValues[5] + screenHeight * 0.8f - scaleImgHeight;
                                }
                                // Writes the clamped values back so the image settles within
                                // bounds when the finger lifts.
                                imageMatrix.setValues(matrixValues);
                                imageViewItem.setImageMatrix(imageMatrix);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Ends the pinch; since the switch in MOVE has no IDLE case, the remaining
                        // finger no longer pans the image.
                        touchMode = STATE_IDLE;
                        if (pageMatrices != null && pageMatrices.get(currentPosition) != null) {
                            imageMatrix.getValues(matrixValues);
                            // A pinch that ended below baseline scale snaps the page back to its
                            // unzoomed matrix.
                            if (matrixValues[0] < pageMatrices.get(currentPosition)[0]) {
                                //缩小到小于原图时恢复原始矩阵
                                imageMatrix.setValues(pageMatrices.get(currentPosition));
                                imageViewItem.setImageMatrix(imageMatrix);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moving more than 20px from the down point on either axis turns the
                        // gesture into a drag, so its lift will not close the viewer.
                        if (Math.abs(startPoint.x - event.getX()) > 20
                                || Math.abs(startPoint.y - event.getY()) > 20) {
                            isTapCandidate = false;
                        }
                        // Fresh values from the matrix as it stands before this event, used by the
                        // checks below.
                        imageMatrix.getValues(matrixValues);
                        if (pageMatrices == null || pageMatrices.get(currentPosition) == null)
                            return true;
                        switch (touchMode) {
                            case STATE_DRAG:
                                // An image at or below its baseline scale is not panned.
                                if (matrixValues[0] <= pageMatrices.get(currentPosition)[0])
                                    return true;
                                imageMatrix.set(savedMatrix);
                                // The total finger offset since the down event is applied to the
                                // saved matrix.
                                imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY()
                                        - startPoint.y);// 添加拖动效果
                                int imageW;
                                if (pageMatrices != null && pageMatrices.get(currentPosition) != null) {
                                    float[] defaultMatrixValues = pageMatrices.get(currentPosition);
                                    // Scaled content width, taken from the baseline content width
                                    // times the zoom ratio.
                                    imageW = (int) ((screenWidth - 2 * defaultMatrixValues[2]) * (matrixValues[0] / defaultMatrixValues[0]));
                                } else {
                                    imageW = (int) ((screenWidth) * matrixValues[0]);
                                }
                                // Finger moving left: once the right edge is at or inside the
                                // screen, the pager may take over and move to the next page.
                                // Finger moving right: the same once the left edge has passed x 0.
                                if (startPoint.x > event.getX()) {
                                    if (matrixValues[2] + imageW <= screenWidth) {
                                        //允许向父控件传递事件
                                        imageViewItem.getParent().requestDisallowInterceptTouchEvent(false);
                                    } else {
                                        //禁止向父控件传递事件
                                        imageViewItem.getParent().requestDisallowInterceptTouchEvent(true);
                                    }
                                } else if (event.getX() > startPoint.x) {
                                    if (matrixValues[2] > 0) {
                                        //允许向父控件传递事件
                                        imageViewItem.getParent().requestDisallowInterceptTouchEvent(false);
                                    } else {
                                        //禁止向父控件传递事件
                                        imageViewItem.getParent().requestDisallowInterceptTouchEvent(true);
                                    }
                                }
                                imageViewItem.setImageMatrix(imageMatrix);
                                break;
                            case STATE_ZOOM:
                                // The ratio is relative to the spread at pinch start and is
                                // applied to savedMatrix, so moves do not compound.
                                float newDist = getFingerDistance(event);
                                float scale = newDist / startDistance;
                                if (newDist > 10f) {
                                    if (newDist > startDistance) {
                                        // Zooming in stops once the x scale reaches 3, an absolute
                                        // value rather than a multiple of the baseline.
                                        if (matrixValues[0] < 3) {
                                            imageMatrix.set(savedMatrix);
                                            imageMatrix.postScale(scale, scale,
                                                    midPoint.x, midPoint.y);
                                            imageViewItem.setImageMatrix(imageMatrix);
                                        }
                                    } else {
                                        // Zooming out stops below 96% of baseline scale; the
                                        // second-finger lift then restores the baseline.
                                        if (matrixValues[0] > pageMatrices.get(currentPosition)[0] * 0.96) {
                                            imageMatrix.set(savedMatrix);
                                            imageMatrix.postScale(scale, scale,
                                                    midPoint.x, midPoint.y);// 添加缩放效果
                                            imageViewItem.setImageMatrix(imageMatrix);
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                }
                return true; // true：通知系统已经处理了，false：未处理
            }
        });
        frameLayoutPic.addView(imageViewItem);
        //第二个控件为进度条
        final ProgressBar progressBar = new ProgressBar(AdCommentList.this);
        // Starts hidden; showBigPic and page changes show it while the page's tag is not "show",
        // and the image load callback hides it.
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(frameLayoutParam);
        frameLayoutPic.addView(progressBar);
        return frameLayoutPic;
    }

    /**
     * Builds a 10x10px dot with a 10px left gap; with the radio button drawable removed, only the
     * background drawable shows, and the RadioGroup keeps a single dot checked.
     */
    private RadioButton createIndicatorDot() {
        RadioGroup.LayoutParams indexLayoutParam = new RadioGroup.LayoutParams(10, 10);
        indexLayoutParam.setMargins(10, 0, 0, 0);
        RadioButton indicatorDot = new RadioButton(context);
        indicatorDot.setLayoutParams(indexLayoutParam);
        indicatorDot
                .setBackgroundResource(R.drawable.bg_radiobutton);
        indicatorDot.setButtonDrawable(null);
        return indicatorDot;
    }

    /**
     * Distance between the first two pointers; fingers at (0,0) and (30,40) give 50.
     */
    private float getFingerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into point, for example (15,20) for the
     * fingers above, used as the zoom pivot.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private void closeBigPic(int x, int y) {
        // Baselines are dropped so the next opening records them anew for its own pictures.
        pageMatrices = null;
        // Cleared before the animation so Back and further taps during the shrink do not start a
        // second close.
        bigPicVisible = false;
        // Shrinks from full size to nothing over 500ms around the given pivot.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
        scaleAnimation.setDuration(500);
        bigPicLayout.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only once the shrink ends, so the layout stays visible while animating;
                // the dots are removed so the next opening adds exactly one per picture.
                bigPicLayout.setVisibility(View.GONE);
                pageIndicator.removeAllViews();
            }
        });
    }

    public void showBigPic(int x, int y, final ArrayList<Comment.AdImageFile> pictures, int position) {
        // Stored again so onBackPressed and pages rebuilt by the adapter use this opening's pivot.
        lastTouchX = x;
        lastTouchY = y;
        bigPicVisible = true;
        bigPicLayout = findViewById(R.id.rl_browse_bigpic);
        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (RadioGroup) findViewById(R.id.radioGroup);
        // One page is built per picture up front, in the same index order as the dots.
        final List<FrameLayout> pageViews = new ArrayList<>();
        // Grows from nothing to full size over 500ms around the touch point.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
        scaleAnimation.setDuration(500);
        bigPicLayout.startAnimation(scaleAnimation);
        bigPicLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < pictures.size(); i++) {
            pageIndicator.addView(createIndicatorDot());
            pageViews.add(createPageView(x, y));
        }
        // Reused to restore the page being left to its baseline matrix.
        final Matrix pageMatrix = new Matrix();
        pager.setAdapter(new ViewpageAdpater(pictures, pageViews));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //设置点滑动效果
                if (pageIndicator != null && pageIndicator.getChildAt(position) != null) {
                    ((RadioButton) pageIndicator.getChildAt(position)).setChecked(true);
                }
                // Leaving a page resets its ImageView to the recorded baseline, so returning to it
                // shows the picture unzoomed.
                if (currentPosition != position && pageMatrices != null && pageMatrices.get(currentPosition) != null) {
                    pageMatrix.setValues(pageMatrices.get(currentPosition));
                    ((ImageView) pageViews.get(currentPosition).getChildAt(0)).setImageMatrix(pageMatrix);
                }
                // Must be updated before the touch listeners run on the new page, since they index
                // pageMatrices with it.
                currentPosition = position;
                // A page whose image tag reads "show" hides the spinner; any other tag, such as
                // the initial "loading", shows it.
                if (pageViews.get(position).getChildAt(0).getTag().equals("show")) {
                    pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
                } else {
                    pageViews.get(position).getChildAt(1).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // ViewPager reports no selection when the requested item is already current, as with
        // position 0 on a new adapter, so the dot, position and spinner handling is repeated
        // below.
        pager.setCurrentItem(position);
        if (pageIndicator != null && pageIndicator.getChildAt(position) != null) {
            ((RadioButton) pageIndicator.getChildAt(position)).setChecked(true);
        }
        currentPosition = position;
        if (pageViews.get(position).getChildAt(0).getTag().equals("show")) {
            pageViews.get(position).getChildAt(1).setVisibility(View.GONE);
        } else {
            pageViews.get(position).getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    public class ViewpageAdpater extends PagerAdapter {

        ArrayList<Comment.AdImageFile> pictures;
        private List<FrameLayout> pageViews;

        public ViewpageAdpater(ArrayList<Comment.AdImageFile> pictures, List<FrameLayout> pageViews) {
            this.pageViews = pageViews;
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            // Sized by the page list, built in showBigPic with one entry per picture.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            // Each page's FrameLayout is its own key, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, final int pagerPosition, @NonNull Object object) {
            // A destroyed page is swapped for a newly built one at the same index, so a revisit
            // gets a fresh ImageView, matrices and "loading" tag; its baseline is deleted so the
            // next touch records a new one.
            container.removeView(pageViews.get(pagerPosition));
            pageViews.remove(pagerPosition);
            pageViews.add(pagerPosition, createPageView(lastTouchX, lastTouchY));
            if (pageMatrices != null && pageMatrices.get(pagerPosition) != null) {
                pageMatrices.delete(pagerPosition);
            }
        }

        /**
         * Starts loading the large picture into child 0, hides the spinner in the callback
         * whatever the outcome, then attaches the page and returns it as its own key.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int pagerPosition) {
            //顺便加载大图
            imageLoader.display(pictures.get(pagerPosition).httpBigUrl,
                    (ImageView) pageViews.get(pagerPosition).getChildAt(0), new ImageLoaderHelper.ImageLoadCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap, boolean isSuccess) {
                            (pageViews.get(pagerPosition)).getChildAt(1).setVisibility(View.GONE);
                        }

                    });
            container.addView(pageViews.get(pagerPosition));
            return pageViews.get(pagerPosition);
        }

    }


}
