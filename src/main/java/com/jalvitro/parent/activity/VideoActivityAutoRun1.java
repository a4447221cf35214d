/*
 * Full-screen prompt that plays a looping video beside an image, both chosen by AutoRunHelper,
 * above an ok button wired to AutoRunSetConfirmClick and a cancel button wired to
 * AutoRunTypeClick. initLayout creates the player from a raw resource, surfaceCreated attaches it
 * to the surface, onPrepared sizes the surface and starts playback, and onPageDestroy releases it.
 * onBackPressed is empty, so the back key does nothing here and this page has no exit of its own
 * besides its buttons.
 */
package com.jalvitro.parent.activity;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PressFeedbackListener;
import com.jalvitro.parent.util.autorun.AutoRunHelper;

public class VideoActivityAutoRun1 extends BaseActivity implements OnCompletionListener,
        OnErrorListener, OnInfoListener, OnPreparedListener, OnSeekCompleteListener,
        OnVideoSizeChangedListener, SurfaceHolder.Callback {

    private AndroidUtil deviceHelper = new AndroidUtil();

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;

    private TextView okButton;
    private TextView cancelButton;
    private ImageView imageView;

    @Override
    public void initLayout() {
        super.initLayout();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_goto_set_auto_run);

        imageView = (ImageView) findViewById(R.id.iv_pic);
        imageView.setImageResource(AutoRunHelper.getAutoRunImageResId());
        
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnTouchListener(new PressFeedbackListener());
        okButton.setOnClickListener(new AutoRunSetConfirmClick(VideoActivityAutoRun1.this));
        
        cancelButton = (TextView) findViewById(R.id.tv_cancle);
        cancelButton.setOnTouchListener(new PressFeedbackListener());
        cancelButton.setOnClickListener(new AutoRunTypeClick(VideoActivityAutoRun1.this));

        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // Listeners are attached after creation. Looping restarts the video at its end, so
        // onCompletion has nothing to do.
        mediaPlayer = createPlayer(AutoRunHelper.getAutoRunRawResId());
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setLooping(true);
    }

    @Override
    public void onPageDestroy() {
        // releasePlayer accepts null, so teardown works even if no player was created.
        releasePlayer(mediaPlayer);
        super.onPageDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached only once the surface exists, because frames cannot be drawn
        // before that.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
    	
        // Returning false marks the error as unhandled, so MediaPlayer then calls the completion
        // listener; only two codes are logged.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                LogUtil.log(getClass(),"MEDIA_ERROR_SERVER_DIED");
            }
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                LogUtil.log(getClass(),"MEDIA_ERROR_UNKNOWN");
            }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
    	
        // Info codes are only logged and never change playback.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                LogUtil.log(getClass(),"MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                LogUtil.log(getClass(),"MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                LogUtil.log(getClass(),"MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                LogUtil.log(getClass(),"MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Fits the video to the screen width minus 100dp, keeping its aspect ratio. For example, a
        // screen 1280 px wide where 100dp is 200 px gives maxWidth 1080. A 720x480 video then
        // gives scale 1.5, so the surface becomes 1080 x 720.
        final float videoWidth = mp.getVideoWidth();
        final float videoHeight = mp.getVideoHeight();

        final float maxWidth = getWindowManager().getDefaultDisplay().getWidth()
                - deviceHelper.dpToPx(getApplicationContext(), 100.0F);
        final float scale = maxWidth / videoWidth;

        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams((int) Math.ceil(videoWidth * scale),
                (int) Math.ceil(videoHeight * scale));

        surfaceView.setLayoutParams(lparam);
        mp.start();
    }

    MediaPlayer createPlayer(int resid) {
        return MediaPlayer.create(this, resid);
    }

    /**
     * Prepares a player from an asset path or a file path. It returns null only when openFd yields
     * null; after a prepare failure it prints the stack trace and still returns the player.
     */
    MediaPlayer createPlayer(String file, boolean assets) {
        MediaPlayer player = new MediaPlayer();
        try {
            if (assets) {
                AssetFileDescriptor afd = getAssets().openFd(file);
                if (afd == null)
                    return null;
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                afd.close();
            } else {
                player.setDataSource(file);
            }
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return player;
    }

    void releasePlayer(MediaPlayer player) {
        if (player != null) {
            // stop is called only while playing; release follows either way.
            if (player.isPlaying())
                player.stop();
            player.release();
        }
    }

    /**
     * Left empty, so the back key neither finishes this page nor reaches the superclass.
     */
    @Override
    public void onBackPressed() {
    };

}
