/*
 * Single-method callback reporting whether deleting a video was confirmed.
 */
package com.jalvitro.parent.videoplayer.listener;

/**
 * 删除视频的确认结果
 */
public interface DeleteCallback {
	void onResult(boolean isDelete);
}
