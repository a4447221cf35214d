/*
 * Records a video while the record button is held, then lets the user keep or drop it. A press
 * starts VideoRecorder and a Timer that posts frameCount to progressHandler every 100 ms. The
 * handler runs on the main thread and redraws a progress ring on the button, stopping the
 * recording once the count passes 102. On stop, clips under 20 ticks are thrown away through the
 * drop button; longer ones loop in a MediaPlayer on the same SurfaceView. Drop deletes the file
 * and goes back to the camera preview, while OK returns the path as the activity result.
 */
package com.jalvitro.parent.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.BaseActivity;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.videoplayer.recorder.VideoRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用SurfaceView实现视频录制
 */
public class MyCameraActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;

	private MediaPlayer mediaPlayer;

	/**
	 * 取消、录制、丢弃、确认及切换摄像头的控件
	 */
	private ImageView cancelButton, recordButton, dropButton, okButton, changeCameraButton;

	private LinearLayout recordLayout;
	/**
	 * 选择是否保留视频的控件
	 */
	private RelativeLayout finishLayout;

	/**
	 * 录制进度计时器
	 */
	private Timer progressTimer;

	/**
	 * 录制视频保存的路径
	 */
	private String videoPath;

	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {

		public void handleMessage(Message msg) {
			// msg.what is the tick count; 3.6 degrees per tick makes 100 ticks a full ring, so 50
			// ticks draw half. A count above 102, or a recorder that is no longer recording, ends
			// the recording.
			if (VideoRecorder.getInstance().isRecording && msg.what >= 0 && msg.what <= 102) {
				Bitmap bitmap = createProgressBitmap(msg.what * 3.6f);
				recordButton.setImageBitmap(bitmap);
				// frameCount only advances here, on the main thread, so it counts handled ticks;
				// stopRecording reads it as the clip length.
				frameCount++;
			} else {
				stopRecording();
			}
		};
	};

	private int frameCount = 0;

	private void startRecording() {
		// Each recording gets a new timestamped file, so videoPath always names the latest clip.
		videoPath = StoragePaths.getVideoDir(this) + System.currentTimeMillis() + ".mp4";
		VideoRecorder.getInstance().startRecord(this, videoPath, surfaceHolder);
		// The camera can't be switched while recording; drop shows the button again.
		changeCameraButton.setVisibility(View.GONE);
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (VideoRecorder.getInstance().isRecording) {
					progressHandler.sendEmptyMessage(frameCount);
				}
			}
		}, 0, 100);// 0.1秒
	}

	private void stopRecording() {
		// stopRecording is reached both from touch release and from the handler; after the first
		// call, the guards leave a second call doing nothing but resetting frameCount.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (VideoRecorder.getInstance().isRecording) {
			VideoRecorder.getInstance().stopRecord();
			recordLayout.setVisibility(View.GONE);
			finishLayout.setVisibility(View.VISIBLE);
			recordButton.setImageBitmap(null);
			VideoRecorder.getInstance().release();
			// Under 20 ticks is under about 2 s; the drop click deletes the file and restores the
			// preview.
			if (frameCount < 20) {
				ToastManager.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.video_time_short));
				dropButton.performClick();
			} else {
				playVideo(videoPath, surfaceHolder);
			}
		}
		// Reset in every case, so the next press counts from zero.
		frameCount = 0;
	}

	public Bitmap createProgressBitmap(float progress) {
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(Color.parseColor("#b5b8b2"));
		canvas.drawCircle(100, 100, 100, paint);

		// The stroke is centred on the arc, so an 8 px stroke on a rectangle inset by 4 px stays
		// inside the 200 px bitmap.
		paint.setStrokeWidth(8);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		// Angle 270 is the top of the circle, and the sweep runs clockwise from there.
		canvas.drawArc(new RectF(4, 4, 196, 196), 270, progress, false, paint);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// The centre disc covers the middle, leaving the progress visible as a ring.
		canvas.drawCircle(100, 100, 40, paint);
		return bitmap;
	}

	/**
	 * prepared is true only between onPrepared and releasePlayer; whenever it is true mediaPlayer
	 * is non-null, which onActivityPause relies on.
	 */
	boolean prepared = false;

	void playVideo(String path, SurfaceHolder surfaceHolder) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			} else {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
				} catch (Exception e) {
				}
			}
			// reset returns a reused player to its idle state, which setDataSource requires.
			mediaPlayer.reset();// 重置为初始状态
			mediaPlayer.setLooping(true);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setDataSource(path);
			// start() is called only from onPrepared, not here.
			mediaPlayer.prepare();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void releasePlayer() {
		try {
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
				} catch (Exception e) {
				}
				mediaPlayer.release();// 释放资源
				mediaPlayer = null;
				prepared = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 视频播放完毕
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * 播放遇到错误
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next, which does nothing here.
		return false;
	}

	/**
	 * 准备完毕，开始播放视频
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			mediaPlayer.start();// 开始播放
			prepared = true;
		} catch (Exception e) {
			prepared = false;
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		super.initView();
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video);

		changeCameraButton = (ImageView) findViewById(R.id.iv_video_change_camera);
		changeCameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoRecorder.getInstance().switchCamera(MyCameraActivity.this, surfaceHolder);
			}
		});
		float screenHeight = new AndroidUtil().getScreenHeight(this);
		float screenWidth = new AndroidUtil().getScreenWidth(this);

		float cameraHeight = 640;
		float cameraWidth = 480;

		float heightRatio = screenHeight / cameraHeight;
		float widthRatio = screenWidth / cameraWidth;

		// The smaller ratio lets a 480x640 frame fit the screen undistorted; a 1080x2340 screen
		// gives ratios 3.66 and 2.25, so the surface is 1080x1440.
		float ratio = heightRatio;
		if (heightRatio > widthRatio) {
			ratio = widthRatio;
		}

		int realWidth = (int) (cameraWidth * ratio);
		int realHeight = (int) (cameraHeight * ratio);

		// 重设surface需要的区域，适配Camera的分辨率
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realWidth, realHeight);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview_video);
		surfaceView.setLayoutParams(params);

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder.setKeepScreenOn(true);// 保持屏幕常亮
		surfaceHolder.addCallback(this);

		recordLayout = (LinearLayout) findViewById(R.id.ll_video_recoder);
		cancelButton = (ImageView) findViewById(R.id.iv_video_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel is ignored while recording.
				if (!VideoRecorder.getInstance().isRecording) {
					VideoRecorder.getInstance().release();
					finish();
				}
			}
		});
		recordButton = (ImageView) findViewById(R.id.iv_video_recoder);
		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				// Press starts and release or cancel stops, so a recording lasts as long as the
				// finger is down.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopRecording();
					break;
				case MotionEvent.ACTION_DOWN:
					startRecording();
					break;
				default:
					break;
				}

				// Returning false passes the event on to the view's own touch handling.
				return false;
			}
		});
		finishLayout = (RelativeLayout) findViewById(R.id.rl_video_finish);
		dropButton = (ImageView) findViewById(R.id.iv_video_drop);
		dropButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				releasePlayer();
				VideoRecorder.getInstance().startPreview(MyCameraActivity.this, surfaceHolder);
				changeCameraButton.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.VISIBLE);
				finishLayout.setVisibility(View.GONE);

				// The file is deleted on a background thread, keeping file I/O off the main
				// thread.
				new Thread() {

					@Override
					public void run() {
						File file = new File(videoPath);
						if (file.exists()) {
							file.delete();
						}
					}
				}.start();
			}
		});
		okButton = (ImageView) findViewById(R.id.iv_video_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				releasePlayer();
				VideoRecorder.getInstance().release();
				Intent data = new Intent();
				data.putExtra("video-path", videoPath);
				setResult(18, data);
				finish();
			}
		});
	}

	@Override
	public void initData(Context context) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/** 创建视图的时候 **/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If playback had been prepared before the surface was destroyed, the new surface resumes
		// the clip; otherwise it shows the camera preview.
		if (prepared) {
			playVideo(videoPath, surfaceHolder);
		} else {
			VideoRecorder.getInstance().startPreview(this, surfaceHolder);
		}
	}

	/** 销毁视图的时候 **/
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/** 释放资源 **/
	@Override
	public void onActivityDestroy() {
		VideoRecorder.getInstance().release();
		releasePlayer();
		super.onActivityDestroy();
	}

	@Override
	public void onActivityPause() {
		if (prepared)
			mediaPlayer.pause();
		super.onActivityPause();
	}

	@Override
	public void onBackPressed() {
		// No videoPath means nothing has been recorded yet, so back just finishes.
		if (videoPath == null) {
			finish();
		} else {
			// Back is ignored while recording; otherwise the unsaved clip is deleted before
			// leaving.
			if (!VideoRecorder.getInstance().isRecording) {
				releasePlayer();
				new Thread() {

					@Override
					public void run() {
						File file = new File(videoPath);
						if (file.exists()) {
							file.delete();
						}
					}
				}.start();
				super.onBackPressed();
			}
		}

	}
}
