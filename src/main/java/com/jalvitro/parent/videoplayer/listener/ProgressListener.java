/*
 * Single-method callback invoked with two int values once a video is ready.
 */
package com.jalvitro.parent.videoplayer.listener;

/**
 * 视频已准备好：当前位置和总时长（毫秒）
 */
public interface ProgressListener {
	void onProgress(int currentPosition, int duration);
}
