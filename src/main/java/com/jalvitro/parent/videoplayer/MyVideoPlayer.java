/*
 * Implements a video player view that shows a preview image, a play/pause button and a bottom bar
 * with elapsed time, duration and a seek bar, around one TextureView shared by every instance
 * through static fields. A first click on play (or a click for a different path) calls startPlay,
 * which resets the shared state and attaches the TextureView. onSurfaceTextureAvailable then has
 * PlayerController prepare the path, and that progress callback sizes the video and clicks play
 * again to start it. The surface, status, timer and video size are static, so the normal player
 * and the full-screen player from PlayerManager share one playback, and toggleFullScreen moves the
 * TextureView between them. While playing, a 100 ms Timer posts seek bar and time updates through
 * mainHandler.
 */
package com.jalvitro.parent.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.BaseActivity;
import com.jalvitro.parent.task.NetworkChecker;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.videoplayer.listener.DeleteCallback;
import com.jalvitro.parent.videoplayer.listener.FrameCallback;
import com.jalvitro.parent.videoplayer.listener.ProgressListener;
import com.jalvitro.parent.videoplayer.listener.RemoveListener;
import com.jalvitro.parent.videoplayer.listener.SecondaryProgressListener;
import com.jalvitro.parent.videoplayer.listener.StatusListener;
import com.jalvitro.parent.videoplayer.thumbnail.ThumbnailLoader;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener
{

    private FrameLayout textureContainer;
    private ImageView screenModelButton, removeButton, playPauseButton;
    private ImageView screenshotView;
    private LinearLayout bottomLayout;
    private TextView durationView;
    private TextView passedTimeView;
    private SeekBar seekBar;
    private RemoveListener removeListener;
    /**
     * The one TextureView all players share; attachTextureView moves it into whichever container
     * calls it.
     */
    private static VideoTextureView textureView;
    /**
     * Non-null means the current video is prepared on this texture; onSurfaceTextureAvailable then
     * reuses it instead of preparing again, and onSurfaceTextureDestroyed keeps it alive.
     */
    private static SurfaceTexture surfaceTexture;
    /**
     * Video dimensions read from PlayerController in the prepare callback and used by
     * applyVideoSize.
     */
    private static Point videoSize;
    /**
     * Texture size captured only while in normal mode, so leaving full screen can restore the
     * small layout.
     */
    private static float normalWidth, normalHeight;
    /**
     * Path last passed to PlayerController.prepare; onClick and toggleFullScreen compare it with
     * videoPath to know whether this instance owns the playback.
     */
    private static String playingPath;
    private String videoPath;
    private Activity activity;
    /**
     * Shared status written by the playOrPause callback and by the remove flow, read by
     * updatePlayState.
     */
    private static PlayerStatus playerStatus;
    private static int videoDuration;
    private static int clickFlag = 0;
    /**
     * Read when a fade-out ends: true leaves the play button visible, false hides it.
     */
    static boolean isPaused = false;
    /**
     * Shared progress timer; updatePlayState, reset and pause cancel it before any replacement is
     * scheduled there.
     */
    private static Timer progressTimer;
    private View.OnLongClickListener longClickListener;
    private ProgressBar loadingBar;
    /**
     * True only while a drag began during playback; it suppresses timer UI updates and tells
     * onStopTrackingTouch to resume.
     */
    private static boolean userSeeking = false;
    private int extraFlag;
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class;
     * ProgressTimerTask touches views through it, so that has to be the UI thread.
     */
    static Handler mainHandler = new Handler()
    {
    };
    // 是否是聊天界面点击播放，播放中没有可以拖动的进度条
    boolean isChat = false;
    /**
     * In chat mode the prepare callback only auto-plays when this is true; startPlay sets it from
     * autoPlay.
     */
    boolean chatAutoPlay = false;

    // 该变量表示TextureView是否已初始化，false:没有初始化，true：已初始化
    private boolean initialized = false;

    /**
     * Inflation must come before readAttributes, because the attribute setters change visibility
     * of the inflated buttons and bar.
     */
    public MyVideoPlayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
        readAttributes(attrs);
    }

    /**
     * Created in code, so the remove and full-screen buttons and bottom bar keep their inflated
     * visibility until the setters are called.
     */
    public MyVideoPlayer(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * Reads three boolean attributes from the app's own namespace; a missing attribute counts as
     * false and hides the matching control.
     */
    private void readAttributes(AttributeSet attrs)
    {
        String app = "http://schemas.android.com/apk/res/com.jalvitro.parent";
        setRemoveAble(attrs.getAttributeBooleanValue(app, "removeAble", false));
        setFullScreenAble(attrs.getAttributeBooleanValue(app, "fullScreenAble", false));
        setShowBottom(attrs.getAttributeBooleanValue(app, "showBottom", false));
    }

    /**
     * Inflates the layout into this view and routes container touches, seek bar changes and all
     * three button clicks back to this instance.
     */
    private void initView(Context context)
    {
        inflate(context, R.layout.layout_video_player, this);
        textureContainer = (FrameLayout) findViewById(R.id.fl_textureview_container);
        textureContainer.setOnTouchListener(this);
        screenshotView = (ImageView) findViewById(R.id.iv_screenshot);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_layout_bottom);
        passedTimeView = (TextView) findViewById(R.id.tv_passed_time);
        durationView = (TextView) findViewById(R.id.tv_video_duration);
        seekBar = (SeekBar) findViewById(R.id.bottom_seek_progress);
        seekBar.setOnSeekBarChangeListener(this);
        screenModelButton = (ImageView) findViewById(R.id.iv_screen_model);
        screenModelButton.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading_video);
        removeButton = (ImageView) findViewById(R.id.iv_remove_video);
        removeButton.setOnClickListener(this);
        playPauseButton = (ImageView) findViewById(R.id.iv_play_or_pause);
        playPauseButton.setOnClickListener(this);
    }

    /**
     * Syncs the button and timer with the shared playerStatus. Playing hides the button and starts
     * a timer with no delay and a 100 ms period; pause and complete show the play icon, complete
     * also zeroes the seek bar; standby only stops the timer.
     */
    private void updatePlayState()
    {
        // Cancelling first keeps this method from leaving two timers running.
        if (progressTimer != null)
        {
            progressTimer.cancel();
        }
        if (playerStatus == PlayerStatus.STATUS_PLAYING)
        {
            playPauseButton.setImageResource(R.drawable.icon_pause_video);
            playPauseButton.setVisibility(GONE);
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTimerTask(),0,100);
        } else if (playerStatus == PlayerStatus.STATUS_PAUSE)
        {
            playPauseButton.setImageResource(R.drawable.icon_play_video1);
            playPauseButton.setVisibility(VISIBLE);

        } else if (playerStatus == PlayerStatus.STATUS_COMPLETE)
        {
            playPauseButton.setImageResource(R.drawable.icon_play_video1);
            playPauseButton.setVisibility(VISIBLE);
            seekBar.setProgress(0);
        }
    }


    /**
     * Scales a frame to fit inside the view while keeping its aspect ratio, using the smaller of
     * the two ratios. For a 400x300 view and an 800x400 frame: height ratio 0.75, width ratio 0.5,
     * so 0.5 gives 400x200. Returns null when the view has no size yet or the frame is null.
     */
    private Bitmap scaleBitmap(float viewWidth, float viewHeight, Bitmap bitmap)
    {
        if (viewHeight > 0 && viewWidth > 0 && bitmap != null)
        {
            float heightScale = viewHeight / bitmap.getHeight();
            float widthScale = viewWidth / bitmap.getWidth();
            float scale = heightScale > widthScale ? widthScale : heightScale;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return null;
    }

    /**
     * Parameters come height first. Fits videoSize into the given area the same way and centres
     * the TextureView: a 1280x720 video in a 1000x1000 area takes min(1.389, 0.781) and becomes
     * 1000x562. Any exception, such as a null videoSize or textureView, is swallowed and the
     * layout stays as it was.
     */
    private void applyVideoSize(float viewHeight, float viewWidth)
    {
        try
        {
            float heightScale = viewHeight / videoSize.y;
            float widthScale = viewWidth / videoSize.x;
            float scale = heightScale > widthScale ? widthScale : heightScale;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (videoSize.x * scale),
                    (int) (videoSize.y * scale), Gravity.CENTER);
            textureView.setLayoutParams(layoutParams);
        }catch (Exception e){
            // 忽略异常
        }

    }

    /**
     * Converts milliseconds to "mm:ss", or "h:mm:ss" once an hour is reached: 65,000 gives "01:05"
     * and 3,725,000 gives "1:02:05". Zero, negative values and anything of 24 hours or more give
     * "00:00".
     */
    public static String formatTime(int time)
    {
        String formatTime = "00:00";
        if (time <= 0 || time >= 24 * 3600 * 1000)
        {
            return formatTime;
        } else
        {
            time /= 1000;
            int seconds = time % 60;
            int minutes = time / 60 % 60;
            int hours = time / 3600;
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder, Locale.getDefault());
            if (hours > 0)
            {
                formatTime = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            } else
            {
                formatTime = formatter.format("%02d:%02d", minutes, seconds).toString();
            }
            formatter.close();
            return formatTime;
        }
    }

    public void setFullScreenAble(boolean able)
    {
        if (able)
        {
            screenModelButton.setVisibility(VISIBLE);
        } else
        {
            screenModelButton.setVisibility(GONE);
        }
    }

    // 设置 initialized
    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    // 设置视频基本信息
    public void setVideoInfo(Activity activity, String videoPath, Bitmap bitmap, int duration, boolean isChat, int extraFlag)
    {
        if (activity == null || videoPath == null)
            return;
        this.isChat = isChat;
        this.extraFlag = extraFlag;
        // Chat mode hides the progress controls and clears chatAutoPlay, so the next prepare in
        // chat mode does not auto-play.
        if (isChat)
        {
            setSeekBarVisible(false);
            chatAutoPlay = false;
        } else
        {
            setSeekBarVisible(true);
        }
        this.activity = activity;
        this.videoPath = videoPath;
        screenshotView.setVisibility(VISIBLE);
        screenshotView.setImageBitmap(bitmap);
        durationView.setText(formatTime(duration));
    }

    // 设置视频地址, 未指定预览图，自动生成
    public void setVideoWithThumbnail(Activity activity, String videoUrl, final FrameCallback call, boolean isChat, final int flag)
    {
        if (activity == null || videoUrl == null)
            return;
        this.isChat = isChat;
        this.extraFlag = flag;
        if (isChat)
        {
            setSeekBarVisible(false);
            chatAutoPlay = false;
        } else
        {
            setSeekBarVisible(true);
        }
        this.activity = activity;
        videoPath = videoUrl;
        new ThumbnailLoader(activity)
                .load(videoUrl, new ThumbnailLoader.Callback()
                {
                    @Override
                    public void onLoaded(Bitmap frame, final int duration)
                    {

                        // Width and height are read when the frame arrives; if the view has not
                        // been laid out they are zero and both the callback and the image get
                        // null.
                        final Bitmap bitmap = scaleBitmap(getWidth(), getHeight(), frame);
                        if (call != null){
                            call.onFrame(bitmap, duration, flag);
                        }
                        // View updates are posted to BaseActivity.mainHandler rather than made
                        // directly inside the loader callback.
                        BaseActivity.mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                screenshotView.setVisibility(VISIBLE);
                                screenshotView.setImageBitmap(bitmap);
                                durationView.setText(formatTime(duration));
                            }
                        });
                    }
                });
    }

    public void setRemoveAble(boolean able)
    {
        if (able)
        {
            removeButton.setVisibility(VISIBLE);
        } else
        {
            removeButton.setVisibility(GONE);
        }
    }

    /**
     * Tears down the shared playback: detaches the TextureView, drops the surface so the next
     * attach prepares afresh, clears this player's and the full-screen player's controls, releases
     * PlayerController and marks this instance uninitialized. activity must already be set, since
     * it is passed to getFullScreenPlayer.
     */
    public void reset()
    {
        // 移除TextureView
        surfaceTexture = null;
        // Clears every child of the TextureView's current parent, not just the TextureView.
        if (textureView != null && textureView.getParent() != null){
            ((ViewGroup)(textureView.getParent())).removeAllViews();
        }
        surfaceTexture = null;
        textureView = null;
        videoDuration = 0;
        playPauseButton.setImageResource(R.drawable.icon_play_video1);
        playPauseButton.setVisibility(VISIBLE);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        passedTimeView.setText("00:00");

        // The full-screen player shows the same playback, so its controls are reset as well.
        PlayerManager.getInstance().getFullScreenPlayer(activity).playPauseButton.setImageResource(R.drawable.icon_play_video1);
        PlayerManager.getInstance().getFullScreenPlayer(activity).playPauseButton.setVisibility(VISIBLE);
        PlayerManager.getInstance().getFullScreenPlayer(activity).seekBar.setProgress(0);
        PlayerManager.getInstance().getFullScreenPlayer(activity).passedTimeView.setText("00:00");
        playerStatus = PlayerStatus.STATUS_STANDBY;
        PlayerController.getInstance().release();
        isPaused = true;
        if (progressTimer != null)
        {
            progressTimer.cancel();
        }
        initialized = false;
        // 初始化预览图
        screenshotView.setVisibility(VISIBLE);
    }

    /**
     * In full screen the button shows the icon for returning to normal size; otherwise it shows
     * the enlarge icon.
     */
    public void updateScreenModelIcon(ScreenModel model)
    {
        if (model == ScreenModel.MODEL_FULL)
        {
            // 当前为全屏状态
            screenModelButton.setImageResource(R.drawable.icon_video_player_normal);
        } else
        {
            screenModelButton.setImageResource(R.drawable.icon_video_player_enlarge);
        }
    }

    // 停止当前视频播放，加载新的视频
    public void loadVideo(Activity activity, String videoPath, boolean autoPlay)
    {
        if (activity == null || videoPath == null)
            return;
        this.activity = activity;
        this.videoPath = videoPath;
        reset();
        // 视频即将开始进行初始化，设置为可点播放按钮状态
        initialized = true;
        screenshotView.setVisibility(GONE);
        attachTextureView(activity);
    }


    //开始播放视频
    public void startPlay(Activity activity, String videoPath,  boolean isChat, boolean autoPlay)
    {
        if (activity == null || videoPath == null)
            return;
        // 记录判断是否需要自动播放
        chatAutoPlay = autoPlay;
        this.isChat = isChat;
        if (isChat)
        {
            setSeekBarVisible(false);
        } else
        {
            setSeekBarVisible(true);
        }
        this.activity = activity;
        this.videoPath = videoPath;
        reset();
        attachTextureView(activity);
    }

    // 底部控件栏显示
    public void setShowBottom(boolean showBottom)
    {
        if (showBottom)
        {
            bottomLayout.setVisibility(VISIBLE);
        } else
        {
            bottomLayout.setVisibility(GONE);
        }
    }

    // 播放进度部分是否可见，
    public void setSeekBarVisible(boolean isVisible)
    {
        if (isVisible)
        {
            passedTimeView.setVisibility(VISIBLE);
            durationView.setVisibility(VISIBLE);
            seekBar.setVisibility(VISIBLE);
        } else
        {
            passedTimeView.setVisibility(INVISIBLE);
            durationView.setVisibility(INVISIBLE);
            seekBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Handles the play/pause, full-screen and remove buttons.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_play_or_pause:
                // An empty or null path shows a no-data toast and does nothing else.
                if (videoPath == null || videoPath.equals(""))
                {
                    ToastManager.getInstance().showShortToast(activity, getResources().getString(R.string.no_data));
                    return;
                }
                clickFlag = extraFlag;
                // Without a network connection, only paths containing this fragment are let
                // through.
                if (!NetworkChecker.isNetworkAvailable(activity) && !videoPath.contains("/LaoShiShuo/parent"))
                {
                    ToastManager.getInstance().showShortToast(activity, getResources().getString(R.string.no_network));
                    return;
                }
                // 判断是否已经初始化
                if (!initialized || !TextUtils.equals(playingPath, videoPath))
                {
                    loadingBar.setVisibility(View.VISIBLE);
                    startPlay(activity, videoPath,  isChat,true);
                    LogUtil.log(getClass(), "开始初始化视频:" + videoPath);
                } else
                {
                    loadingBar.setVisibility(View.GONE);
                    LogUtil.log(getClass(), "初始化视频完成:" + videoPath);
                    // The controller toggles playback and reports the new status; this callback
                    // mirrors it in the button, isPaused and the timer.
                    PlayerController.getInstance().playOrPause(new StatusListener()
                    {
                        @Override
                        public void onStatusChanged(PlayerStatus status)
                        {
                            playerStatus = status;
                            if (playerStatus == PlayerStatus.STATUS_PLAYING)
                            {
                                playPauseButton.setImageResource(R.drawable.icon_pause_video);
                                // isPaused is cleared next, so the fade-out ends with the button
                                // hidden.
                                playPauseButton.startAnimation(createFadeOut(1000));
                                isPaused = false;
                                progressTimer = new Timer();
                                progressTimer.schedule(new ProgressTimerTask(), 0, 100);
                            } else if (playerStatus == PlayerStatus.STATUS_PAUSE)
                            {
                                playPauseButton.setImageResource(R.drawable.icon_play_video1);
                                playPauseButton.setVisibility(VISIBLE);
                                isPaused = true;
                                if (progressTimer != null)
                                {
                                    progressTimer.cancel();
                                }
                            } else if (playerStatus == PlayerStatus.STATUS_COMPLETE)
                            {
                                playPauseButton.setImageResource(R.drawable.icon_play_video1);
                                playPauseButton.setVisibility(VISIBLE);
                                isPaused = true;
                                seekBar.setProgress(0);
                                passedTimeView.setText("00:00");
                                PlayerManager.getInstance().getFullScreenPlayer(activity).passedTimeView.setText("00:00");
                                if (progressTimer != null)
                                {
                                    progressTimer.cancel();
                                }
                                // 播放完毕时，如果是全屏状态要取消全屏显示
                                if (PlayerManager.getInstance().getScreenModel() == ScreenModel.MODEL_FULL)
                                {
                                    toggleFullScreen(activity);
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.iv_screen_model:
                // 切换全屏
                toggleFullScreen(activity);
                break;
            case R.id.iv_remove_video:
                // 删除视频
                if (removeListener != null)
                {
                    removeListener.onRemove(new DeleteCallback()
                    {
                        @Override
                        public void onResult(boolean isDelete)
                        {
                            if (isDelete)
                            {
                                PlayerController.getInstance().release();
                                if (textureView != null){
                                    textureContainer.removeView(textureView);
                                    passedTimeView.setText("00:00");
                                    PlayerManager.getInstance().getFullScreenPlayer(activity).passedTimeView.setText("00:00");
                                    playerStatus = PlayerStatus.STATUS_STANDBY;
                                    // Status is standby here, so updatePlayState only stops the
                                    // progress timer.
                                    updatePlayState();
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    /**
     * Pauses only if playing, and remembers that through userSeeking so the drag end knows to
     * resume.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if (PlayerController.getInstance().isPlaying())
        {
            // 准备拖动，如果当前是播放中就要暂停播放
            userSeeking = true;
            PlayerController.getInstance().pause();
        }
    }

    /**
     * Resumes before seeking when the drag paused playback; the seek itself is done by
     * PlayerController from the bar's position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // 拖动结束，拖动前在播放则继续播放
        if (userSeeking)
        {
            userSeeking = false;
            PlayerController.getInstance().playOrPause(null);
        }
        // 设置进度
        PlayerController.getInstance().seekTo(seekBar);
        // 设置时间显示
        passedTimeView.setText(formatTime(PlayerController.getInstance().getCurrentPosition()));
    }

    /**
     * Runs on the Timer's own thread every 100 ms and posts the view updates through mainHandler;
     * nothing is posted while paused or while the user is dragging.
     */
    public class ProgressTimerTask extends TimerTask
    {
        /**
         * The controller is looked up once per task when the timer is created.
         */
        PlayerController playerController = PlayerController.getInstance();

        @Override
        public void run()
        {
            // 当不是准备拖动或者不是拖动中时才需要刷新UI
            if (playerController.isPlaying() && !userSeeking)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The duration check avoids dividing by zero before preparation reports a
                        // length.
                        if (playerController.getDuration() > 0)
                        {
                            // 设置进度
                            screenshotView.setVisibility(GONE);
                            // Maps position onto the bar range: with a max of 100, position 30,000
                            // and duration 120,000, progress is 25.
                            int progress = seekBar.getMax() * playerController.getCurrentPosition() / playerController.getDuration();
                            seekBar.setProgress(progress);
                            // 设置时间显示
                            passedTimeView.setText(formatTime(playerController.getCurrentPosition()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Called on the instance that created the shared TextureView, since the listener is only set
     * there. With no surface yet it prepares playingPath; otherwise the view was reattached and
     * gets the existing texture back so playback continues.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height)
    {
        if (surfaceTexture == null)
        {
            surfaceTexture = surface;
            playingPath = videoPath;
            PlayerController.getInstance().prepare(playingPath, new Surface(surfaceTexture), new ProgressListener()
            {
                @Override
                public void onProgress(int currentPosition, int duration)
                {
                    // The controller's progress callback: records video size, stores the
                    // normal-mode size, fits the video and shows the duration.
                    videoSize = PlayerController.getInstance().getVideoSize();
                    if (PlayerManager.getInstance().getScreenModel() == ScreenModel.MODEL_NORMAL)
                    {
                        normalHeight = height;
                        normalWidth = width;
                    }
                    applyVideoSize(height, width);
                    videoDuration = duration;
                    durationView.setText(formatTime(videoDuration));
                    // Chat mode without auto-play does not start on this callback; it only sets
                    // chatAutoPlay, so a later callback with initialized still false would
                    // auto-play.
                    if (!isChat || chatAutoPlay)
                    {
                        if (!initialized)
                        {
                            // 当前初始化完毕
                            initialized = true;
                            // 自动执行播放操作
                            playPauseButton.performClick();
                            screenshotView.setVisibility(GONE);
                        }
                    } else
                    {
                        // 第一次为准备聊天录音界面加载视频时，不自动播放
                        chatAutoPlay = true;
                    }
                }
            }, new SecondaryProgressListener()
            {
                @Override
                public void onBufferingUpdate(int progress)
                {
                    // 设置缓冲进度
                    seekBar.setSecondaryProgress(progress);
                }
            });

        } else
        {
            textureView.setSurfaceTexture(surfaceTexture);
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }

    /**
     * Returning false keeps TextureView from releasing the surface texture, so it survives the
     * move between normal and full screen; after reset nulls the static field it returns true and
     * the texture may be released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // 仅在 surfaceTexture 已置空时释放
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {

    }

    /**
     * Every event triggers performClick and is consumed. A press on the video area while the
     * button is hidden shows it and fades it out over 2 seconds; isPaused is set false so it ends
     * hidden.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        v.performClick();
        // 判断触摸的View 是否为TextureView容器
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.fl_textureview_container)
        {
            // 当前状态是 GONE, 显示播放按钮
            if (playPauseButton.getVisibility() == GONE)
            {
                playPauseButton.setVisibility(VISIBLE);
                isPaused = false;
                playPauseButton.startAnimation(createFadeOut(2000));
            }
        }
        return true;
    }

    /**
     * Applies the listener to the preview image and, if one exists, the shared TextureView;
     * attachTextureView reapplies it after each reattachment.
     */
    public void setLongClickListener(View.OnLongClickListener longClickListener)
    {
        this.longClickListener = longClickListener;
        try
        {
            screenshotView.setOnLongClickListener(longClickListener);
            if (textureView != null)
                textureView.setOnLongClickListener(this.longClickListener);
        } catch (Exception e)
        {
            LogUtil.log(getClass(), "视频长按事件回调: " + e.getMessage());
        }
    }

    public void setOnRemoveListener(RemoveListener listener)
    {
        removeListener = listener;
    }

    // 添加TextureView
    public void attachTextureView(Context context)
    {
        if (textureView == null){
            textureView = new VideoTextureView(context);
            textureView.setSurfaceTextureListener(this);
        }else{
            if (textureView.getParent() != null){
                ((ViewGroup)(textureView.getParent())).removeAllViews();
            }
        }
        // Added at full size; applyVideoSize later shrinks it to the video's aspect ratio.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        textureContainer.addView(textureView, layoutParams);
        try
        {
            if (longClickListener != null)
                textureView.setOnLongClickListener(this.longClickListener);
        } catch (Exception e)
        {
            LogUtil.log(getClass(), "视频长按事件回调: " + e.getMessage());
        }
    }


    /**
     * Fades the button from opaque to transparent; visibility at the end follows isPaused as it is
     * when the animation ends, not when it started.
     */
    AlphaAnimation createFadeOut(long duration)
    {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(duration);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation arg0)
            {
            }

            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }

            @Override
            public void onAnimationEnd(Animation arg0)
            {
                if (isPaused)
                {
                    playPauseButton.setVisibility(VISIBLE);
                } else
                {
                    playPauseButton.setVisibility(GONE);
                }

            }
        });
        return fadeOut;
    }

    /**
     * The full-screen player is found in the activity content view by id 13579. If it is there,
     * full screen is exited: portrait orientation, the player is removed, PlayerManager switches
     * back to normalPlayer, the TextureView returns to it and the saved normal size is applied.
     * Otherwise full screen is entered only if this instance owns the current playback.
     */
    public void toggleFullScreen(Activity activity)
    {
        ViewGroup contentGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        MyVideoPlayer videoPlayer = (MyVideoPlayer) contentGroup.findViewById(13579);
        if (videoPlayer != null)
        {
            // 现在是全屏状态，移除全屏播放器
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            contentGroup.removeView(videoPlayer);
            // Clearing the full-screen player's path keeps its later clicks from matching
            // playingPath.
            PlayerManager.getInstance().getCurrentPlayer().videoPath = null;
            // 更新当前屏幕模式
            PlayerManager.getInstance().setPlayer(PlayerManager.getInstance().normalPlayer, ScreenModel.MODEL_NORMAL);
            PlayerManager.getInstance().getCurrentPlayer().attachTextureView(activity);
            // applyVideoSize acts on the static TextureView, so calling it on this instance
            // resizes the view now held by the normal player.
            applyVideoSize(normalHeight, normalWidth);
            PlayerManager.getInstance().getCurrentPlayer().updatePlayState();

            if (isChat)
            {
                setSeekBarVisible(false);
            } else
            {
                setSeekBarVisible(true);
            }

        } else if (initialized && TextUtils.equals(playingPath, videoPath))
        {
            // 全屏显示，由传感器控制方向
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // 显示全屏，直接复用之前的VideoPlayer
            MyVideoPlayer player = PlayerManager.getInstance().getFullScreenPlayer(activity);
            contentGroup.addView(player);
            // 记录当前player状态
            PlayerManager.getInstance().normalPlayer = this;
            // 更新当前屏幕模式
            PlayerManager.getInstance().setPlayer(player, ScreenModel.MODEL_FULL);
            // 更新播放的视频
            PlayerManager.getInstance().getCurrentPlayer().videoPath = this.videoPath;
            // 更新Activity
            PlayerManager.getInstance().getCurrentPlayer().activity = activity;
            // 重新绑定TextureView
            PlayerManager.getInstance().getCurrentPlayer().attachTextureView(activity);
            // 调整 video
            applyVideoSize(activity.getWindowManager().getDefaultDisplay().getHeight(), activity
                    .getWindowManager().getDefaultDisplay().getWidth());
            // videoDuration is shared, so the full-screen player can show the length without
            // preparing again.
            PlayerManager.getInstance().getCurrentPlayer().durationView.setText(MyVideoPlayer.formatTime(videoDuration));
            PlayerManager.getInstance().getCurrentPlayer().updatePlayState();

        }
    }
}
