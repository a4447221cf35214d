/*
 * Keeps one MediaPlayer for the whole app and draws its video onto a Surface the caller passes in.
 * prepare releases any earlier player and starts asynchronous loading, reporting position and
 * duration once ready and the buffering percent as it loads. playOrPause toggles playback and
 * reports the new status, and playback completion goes to that same listener. The getters return 0
 * or an empty size while no player exists, and release drops both the player and the listener.
 */
package com.jalvitro.parent.videoplayer;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.Surface;
import android.widget.SeekBar;

import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.videoplayer.listener.ProgressListener;
import com.jalvitro.parent.videoplayer.listener.SecondaryProgressListener;
import com.jalvitro.parent.videoplayer.listener.StatusListener;

/**
 * 全局唯一的视频播放器：MediaPlayer 把画面画在 TextureView 的 Surface 上
 */
public class PlayerController {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final PlayerController instance = new PlayerController();

	private MediaPlayer player;
	private StatusListener statusListener;

	private PlayerController() {
	}

	public static PlayerController getInstance() {
		return instance;
	}

	/**
	 * 准备播放 path（异步），就绪后 progressListener 收到当前位置和时长
	 */
	public void prepare(String path, Surface surface, final ProgressListener progressListener,
			final SecondaryProgressListener secondaryProgressListener) {
		// Releasing here also clears the status listener, so after each prepare the first
		// playOrPause has to pass a listener again, or completion goes unreported.
		release();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setSurface(surface);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Preparation does not start playback; playback waits for playOrPause.
					progressListener.onProgress(mp.getCurrentPosition(), mp.getDuration());
				}
			});
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					secondaryProgressListener.onBufferingUpdate(percent);
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (statusListener != null) {
						statusListener.onStatusChanged(PlayerStatus.STATUS_COMPLETE);
					}
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			LogUtil.log(getClass(), "准备视频-异常：" + e.getMessage());
			// A failed setup leaves player null, so the other methods behave as if nothing is
			// loaded.
			release();
		}
	}

	/**
	 * 播放中则暂停，否则开始播放；listener 为 null 时沿用上一个
	 */
	public void playOrPause(StatusListener listener) {
		if (listener != null) {
			statusListener = listener;
		}
		// Before any prepare, or after a failed one, the call only stores the listener.
		if (player == null) {
			return;
		}
		PlayerStatus status;
		if (player.isPlaying()) {
			player.pause();
			status = PlayerStatus.STATUS_PAUSE;
		} else {
			player.start();
			status = PlayerStatus.STATUS_PLAYING;
		}
		if (statusListener != null) {
			statusListener.onStatusChanged(status);
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/** 跳到进度条所示的位置 */
	public void seekTo(SeekBar seekBar) {
		// A bar with a max of 0 would divide by zero, so the seek is skipped.
		if (player != null && seekBar.getMax() > 0) {
			// The multiplication is done in long to avoid int overflow: a duration of 7200000 ms
			// with progress 500 of max 1000 gives a product of 3600000000, which is past the int
			// range, and the result is 3600000 ms.
			player.seekTo((int) ((long) player.getDuration() * seekBar.getProgress() / seekBar.getMax()));
		}
	}

	public int getCurrentPosition() {
		return player == null ? 0 : player.getCurrentPosition();
	}

	public int getDuration() {
		return player == null ? 0 : player.getDuration();
	}

	public Point getVideoSize() {
		// Without a player the size is 0 by 0.
		return player == null ? new Point() : new Point(player.getVideoWidth(), player.getVideoHeight());
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		// The listener is cleared even when there is no player, so no callback from a later player
		// reaches a listener left over from before.
		statusListener = null;
	}
}
