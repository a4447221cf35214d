/*
 * Full-screen page that plays a looping video under an image, both chosen by AutoRunHelper, with a
 * button wired to EnableAutoRunClick. initLayout creates the player from a raw resource,
 * surfaceCreated attaches it to the SurfaceView, onPrepared sizes the surface and starts playback,
 * and onPageDestroy releases it. Leaving by the back key, or resuming while finishOnResume is
 * true, stores video_auto_run as true, opens GuideActivity and finishes this page.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvitro.parent.R;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.PressFeedbackListener;
import com.jalvitro.parent.util.autorun.AutoRunHelper;

public class VideoActivityAutoRun extends BaseActivity implements OnCompletionListener,
        OnErrorListener, OnInfoListener, OnPreparedListener, OnSeekCompleteListener,
        OnVideoSizeChangedListener, SurfaceHolder.Callback {

    private AndroidUtil deviceHelper = new AndroidUtil();

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;

    private ImageView imageView;
    private ImageButton gotoSetButton;

    /**
     * Starts false and is never set inside this class. It is package-visible, so other code in the
     * package can make the next onResume leave the page.
     */
    boolean finishOnResume = false;

    @Override
    public void initLayout() {
        super.initLayout();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_surface2);

        imageView = (ImageView) findViewById(R.id.iv_pic);
        imageView.setImageResource(AutoRunHelper.getAutoRunImageResId());

        gotoSetButton = (ImageButton) findViewById(R.id.ib_goto_set);
        gotoSetButton.setOnTouchListener(new PressFeedbackListener());
        gotoSetButton.setOnClickListener(new EnableAutoRunClick(VideoActivityAutoRun.this));

        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        mediaPlayer = createPlayer(AutoRunHelper.getAutoRunRawResId());
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // With looping on, playback restarts at the end, so onCompletion has nothing to do.
        mediaPlayer.setLooping(true);
    }

    @Override
    public void onPageDestroy() {
        // releasePlayer accepts null, so this works even if no player was created.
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
        // Frames can only be drawn once the surface exists, so the display is attached here rather
        // than in initLayout.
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
    	
        // Only two error codes are logged. Returning false marks the error as unhandled, and
        // MediaPlayer then calls the completion listener.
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
    	
        // Info codes are only logged; none of them changes playback.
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
        // Scales the video to the screen width minus 100dp, keeping its aspect ratio. For example,
        // a screen 1080 px wide where 100dp is 300 px gives maxWidth 780. A 640x360 video then
        // gives scale 1.21875, so the surface becomes 780 x 439 after rounding up.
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
     * Builds a player from an asset path or from a file path and prepares it synchronously. It
     * returns null only when openFd yields null; if preparing throws, the stack trace is printed
     * and the unprepared player is still returned.
     */
    MediaPlayer createPlayer(String file, boolean assets) {
        MediaPlayer player = new MediaPlayer();
        try {
            if (assets) {
                AssetFileDescriptor afd = getAssets().openFd(file);
                if (afd == null) {
                    return null;
                }
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                // The descriptor is closed only after the player has taken its data source.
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

    @Override
    public void onBackPressed() {
        // Same exit as the finishOnResume path in onResume: store the flag, open GuideActivity and
        // finish.
        ConfigPrefs.putBoolean(this, "video_auto_run", true);
        startActivity(new Intent(context, GuideActivity.class));
        this.finish();
    }


    @Override
    protected void onResume() {
        // Checked before super.onResume, so a page resumed with the flag set leaves as soon as it
        // returns to the foreground.
        if (finishOnResume) {
        	ConfigPrefs.putBoolean(this, "video_auto_run", true);
            startActivity(new Intent(context, GuideActivity.class));
            this.finish();
        }
        super.onResume();
    }

}
