/*
 * Reads a video's frame and duration on a new thread for each load call, handing them to
 * Callback.onLoaded from that thread. Remote paths starting with "http" go through the header-map
 * overload of setDataSource; all others go through the plain path overload.
 */
package com.jalvitro.parent.videoplayer.thumbnail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.jalvitro.parent.util.LogUtil;

import java.util.HashMap;

/**
 * 在后台线程取视频的第一帧和时长（毫秒），在该线程回调
 */
public class ThumbnailLoader {

	public ThumbnailLoader(Activity activity) {
	}

	public void load(final String videoUrl, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					if (videoUrl.startsWith("http")) {
						retriever.setDataSource(videoUrl, new HashMap<String, String>());
					} else {
						retriever.setDataSource(videoUrl);
					}
					String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					// A missing duration entry becomes 0. On any exception the callback is never
					// called; only a log line is written.
					callback.onLoaded(retriever.getFrameAtTime(), duration == null ? 0 : Integer.parseInt(duration));
				} catch (Exception e) {
					LogUtil.log(ThumbnailLoader.class, "视频预览图-异常：" + e.getMessage());
				} finally {
					try {
						retriever.release();
					} catch (Exception ignored) {
					}
				}
			}
		}).start();
	}

	public interface Callback {
		void onLoaded(Bitmap frame, int duration);
	}
}
