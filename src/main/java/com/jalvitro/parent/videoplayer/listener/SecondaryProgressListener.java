/*
 * Single-method callback receiving the buffered progress as an int.
 */
package com.jalvitro.parent.videoplayer.listener;

/**
 * 缓冲进度（百分比）
 */
public interface SecondaryProgressListener {
	void onBufferingUpdate(int progress);
}
