/*
 * Wraps one MediaRecorder and one shared MediaPlayer in a process-wide singleton for recording AMR
 * voice clips and playing clips back. getInstance must be called with a Context before any
 * playback, because startPlayback uses the static AudioManager it fills in. playAudio turns a clip
 * into an http URL, a file under BASE_PATH or a download, then hands off to play. When a clip is
 * playing and a PlaybackListener is stored, play notifies that listener and stops the clip, then
 * starts the new clip only if its path differs.
 */
package com.jalvitro.parent.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.task.NetworkChecker;

import java.io.File;

/**
 * 录制和播放声音的封装工具类
 */
public class AudioHelper {
	/**
	 * 录音工具类
	 */
	private MediaRecorder recorder;
	/**
	 * 播放工具类
	 */
	private MediaPlayer player  = new MediaPlayer();
	
	/**
	 * 声音控制
	 */
	private static AudioManager audioManager;
	/**
	 * Created eagerly, so every getInstance call returns this same object; only the AudioManager
	 * is set lazily.
	 */
	private static AudioHelper mInstance = new AudioHelper();
	
	/**
	 * 当前播放录音或是语音的路径
	 */
	private String currentPath = "";

	private AudioHelper() {

	}

	/**
	 * The AudioManager comes from the first Context passed in; contexts passed later are not used.
	 */
	public static AudioHelper getInstance(Context context) {

		if (audioManager == null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}
		return mInstance;
	}

	/**
	 * 开始录音
	 * @param path 音频被保存的路径
	 */
	public void startRecording(String path) {
		// setupRecorder must run before prepare, and prepare before start; a failure at any step
		// releases the recorder so the next call builds a new one.
		try {
			setupRecorder(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "开始录音-异常：" + e.getMessage());
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}

	/**
	 * 停止录音并释放MediaRecorder资源
	 * */
	public void stopRecording() {
		try {
			// The recorder is released and nulled after stopping, so setupRecorder creates a fresh
			// one for the next recording.
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "停止录音-异常：" + e.getMessage());
		}
	}

	final void play(String path,MediaPlayer.OnPreparedListener onPrepareListener,
			 MediaPlayer.OnErrorListener errorListener,MediaPlayer.OnCompletionListener completionListener,
			PlaybackListener outPlaybackListener) {
		
		if (player == null || !player.isPlaying()) {
			startPlayback(path, onPrepareListener, errorListener, completionListener, outPlaybackListener);
		} else {
			// The stored listener is told first, then the player stops; the same path as
			// currentPath acts as a toggle off and drops the listener, while a different path
			// starts the new clip at once.
			try {
				if (this.playbackListener != null) {
					this.playbackListener.onPlayStop();
					player.stop();
					if (currentPath.equals(path)) {
						this.playbackListener = null;
					} else {
						startPlayback(path, onPrepareListener, errorListener, completionListener, outPlaybackListener);
					}
				}
			} catch (Exception e) {
				LogUtil.log(this.getClass(), "停止播放语音-异常：" + e.getMessage());
			}
		}

	}

	private void startPlayback(String path,MediaPlayer.OnPreparedListener prepareListener,
			 MediaPlayer.OnErrorListener errorListener,MediaPlayer.OnCompletionListener completionListener,
			PlaybackListener outPlaybackListener) {
		// currentPath is recorded before anything can fail, so play compares against the last
		// requested path even if it never started; a null listener keeps the previously stored
		// one.
		currentPath  = path;
		if (outPlaybackListener != null) {
			playbackListener = outPlaybackListener;
		}
		
		try {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
			// reset puts the shared player back to idle so setDataSource is accepted after an
			// earlier clip; prepare is synchronous, so for an http path the call blocks while the
			// stream is buffered.
			player.reset();
			player.setDataSource(path);
			player.prepare();
            player.start();
            
            player.setOnPreparedListener(prepareListener);
            player.setOnErrorListener(errorListener);
            player.setOnCompletionListener(completionListener);
		} catch (Exception e) {
			LogUtil.log(this.getClass(), "播放录音-异常："+e.getMessage());
			// Failures reach the caller through its error listener with MEDIA_ERROR_UNKNOWN and
			// extra 0.
			if (errorListener != null) {
				errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}
	
	public void stopPlayback(){
		// Stops only a playing clip, and unlike play it does not call the stored PlaybackListener.
		if (player != null && player.isPlaying()) {
			try {
				player.stop();
			} catch (Exception e) {
				LogUtil.log(this.getClass(), "停止播放语音-异常："+e.getMessage());
			}
		}
	}
	
	/**
	 * Set by startPlayback and cleared by play on a same-path toggle; play stops a playing clip
	 * only while this is non-null.
	 */
	private PlaybackListener playbackListener;
	
	public interface PlaybackListener {//播放音频时监听接口
		public void onPlayStop();
	}
	/** 
	 * 播放音频，本地不存在时先下载
	 * @param context
	 * @param localPath
	 * @param prepareListener
	 * @param errorListener
	 * @param completionListener
	 * @param outPlaybackListener
	 */
	public void playAudio(final Context context,String localPath,MediaPlayer.OnPreparedListener prepareListener,
			 MediaPlayer.OnErrorListener errorListener,MediaPlayer.OnCompletionListener completionListener,
			 PlaybackListener outPlaybackListener){
		
		// A full http address is streamed as it is. Otherwise localPath is relative to BASE_PATH;
		// a missing file is downloaded and the playback arguments are passed to ResourceLoadAction.
		if (localPath.startsWith("http")) {
			play(localPath, prepareListener, errorListener, completionListener, outPlaybackListener);
		} else if (new File(AppPaths.BASE_PATH + localPath).exists()) {
			play(AppPaths.BASE_PATH + localPath, prepareListener, errorListener, completionListener, outPlaybackListener);
		} else {
			if (NetworkChecker.isNetworkAvailable(context)) {
				new ResourceDownloader().downloadFile(localPath,AppPaths.BASE_PATH, "Audio" , new ResourceLoadAction(this,
						localPath, prepareListener, errorListener, completionListener, outPlaybackListener, context));
			} else {
				// Offline with no local copy, only a toast is shown and none of the listeners are
				// called.
				ToastManager.getInstance().showShortToast(context, "未找到资源文件");
			}
		}
	}
	/** 
	 * 初始化录音配置项
	 * 
	 * @param path
	 *            音频被保存的路径
	 */
	private void setupRecorder(String path) {
		// The recorder is reused across recordings; reset returns it to its initial state so the
		// setters below are accepted again.
		if (recorder == null) {
			recorder = new MediaRecorder();
		} else {
			recorder.reset();
		}
		// 使用麦克风作为音频源
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置音频格式
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		
		// 指定所有音频的编码方式为AMR_NB
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// The output file is set after the source, format and encoder, which is the order
		// MediaRecorder requires before prepare.
		recorder.setOutputFile(path);
	}

}
