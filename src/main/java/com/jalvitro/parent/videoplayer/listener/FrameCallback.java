/*
 * Single-method callback receiving a preview bitmap, a duration and an integer flag.
 */
package com.jalvitro.parent.videoplayer.listener;

import android.graphics.Bitmap;

/**
 * 视频预览图（第一帧）和时长已取得
 */
public interface FrameCallback {
	void onFrame(Bitmap bitmap, int duration, int flag);
}
