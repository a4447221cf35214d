/*
 * Singleton holding up to 20 bitmaps keyed by video path; LruCache counts each entry as one by
 * default, so the least recently used entry is evicted past that.
 */
package com.jalvitro.parent.videoplayer;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 视频预览图（第一帧）的内存缓存，以视频路径为键
 */
public class VideoThumbnailCache {

	private static final VideoThumbnailCache instance = new VideoThumbnailCache();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

	private VideoThumbnailCache() {
	}

	public static VideoThumbnailCache getInstance() {
		return instance;
	}

	public Bitmap get(String path) {
		return cache.get(path);
	}

	/** 播放器还没有大小时预览图为 null，不缓存 */
	public void put(String path, Bitmap bitmap) {
		if (bitmap != null) {
			cache.put(path, bitmap);
		}
	}
}
