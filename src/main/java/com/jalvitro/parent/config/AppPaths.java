/*
 * Builds the app's folder paths under one root on external storage. Each ends in a slash, so a
 * file name can be appended directly.
 */
package com.jalvitro.parent.config;

import android.os.Environment;

/**
 * 本地存储目录，都以 / 结尾
 */
public class AppPaths {

	/**
	 * Read once when the class loads. The other paths are joined onto it, e.g. the audio path is
	 * ROOT plus "audio/".
	 */
	public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/parentapp/";

	/** 语音 */
	public static String BASE_PATH = ROOT + "audio/";
	/** 文件缓存 */
	public static String CACHE_PATH = ROOT + "cache/";
	/** 图片缓存 */
	public static String IMAGE_PATH = ROOT + "image/";
	/** 附件 */
	public static String FILE_PATH = ROOT + "file/";
	/** 头像：与 IMAGE_PATH 同一目录（ResourceDownloader.downloadPhoto 存到 IMAGE_PATH，各处按 IMAGE_DIR 读） */
	public static String IMAGE_DIR = IMAGE_PATH;
	/** 拍照临时文件 */
	public static String PHOTO_DIR = ROOT + "photo/";
	/**
	 * Two more names holding the PHOTO_DIR string. Being non-final, each can be reassigned on its
	 * own.
	 */
	public static String photoDir = PHOTO_DIR;
	public static String photoDirectory = PHOTO_DIR;
	/** 上传前压缩的临时文件 */
	public static String TEMP_DIR = ROOT + "temp/";
	/** 私信中保存的图片 */
	public static String CHAT_IMAGES = ROOT + "chat/";
}
