/*
 * Gives per-kind folders inside the app's own files area, falling back to internal storage when
 * external storage is unavailable. The audio folder instead comes from AppPaths. Every getter
 * creates its folder when missing and returns the path with a trailing slash.
 */
package com.jalvitro.parent.config;

import android.content.Context;

import java.io.File;

/**
 * 应用自己的存储目录（外部存储不可用时用内部存储），目录不存在时创建，都以 / 结尾
 */
public class StoragePaths {

	/**
	 * Shared by the getters. For example, name "image" gives the external files folder plus
	 * "/image/", or the internal files folder plus "/image/" when getExternalFilesDir returns
	 * null.
	 */
	private static String dir(Context context, String name) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		// The result of mkdirs is ignored, so a folder that already exists is returned as it is.
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	/** 图片 */
	public static String getImageDir(Context context) {
		return dir(context, "image");
	}

	/**
	 * Another name for getImageDir; it returns the same folder.
	 */
	public static String imageDir(Context context) {
		return getImageDir(context);
	}

	/** 原图 */
	public static String getOriginalDir(Context context) {
		return dir(context, "original");
	}

	/**
	 * Another name for getOriginalDir; it returns the same folder.
	 */
	public static String getOriginalImageDir(Context context) {
		return getOriginalDir(context);
	}

	/** 保存到本地的图片 */
	public static String getPictureDir(Context context) {
		return dir(context, "picture");
	}

	/** 录音：与 AppPaths.BASE_PATH 同一目录，AudioHelper 按文件名从那里播放 */
	public static String audioDir(Context context) {
		// Creates the AppPaths.BASE_PATH folder on the shared external root, not in the app's
		// files area, and returns that same string.
		new File(AppPaths.BASE_PATH).mkdirs();
		return AppPaths.BASE_PATH;
	}

	/** 视频 */
	public static String getVideoDir(Context context) {
		return dir(context, "video");
	}

	/** 附件 */
	public static String getFileDir(Context context) {
		return dir(context, "file");
	}

	/** 临时文件 */
	public static String getTempDir(Context context) {
		return dir(context, "temp");
	}
}
