/*
 * The implementer receives a DeleteCallback to report the confirmation result through.
 */
package com.jalvitro.parent.videoplayer.listener;

/**
 * 点击了删除视频，结果交给 callback
 */
public interface RemoveListener {
	void onRemove(DeleteCallback callback);
}
