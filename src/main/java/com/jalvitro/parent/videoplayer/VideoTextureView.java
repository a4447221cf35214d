/*
 * A plain TextureView subclass that adds no behavior of its own.
 */
package com.jalvitro.parent.videoplayer;

import android.content.Context;
import android.view.TextureView;

/**
 * 显示视频画面的 TextureView（各播放器共用一个）
 */
public class VideoTextureView extends TextureView {

	public VideoTextureView(Context context) {
		super(context);
	}
}
