/*
 * Downloads files by name into CACHE_PATH through FinalHttp, creates that directory when the
 * downloader is built, and skips any name whose cached file already exists.
 */
package com.jalvitro.parent.util;

import java.io.File;

import com.jalvitro.parent.config.AppPaths;

import net.tsz.afinal.FinalHttp;

public class FileDownloader {
	
	private FinalHttp downloader;
	
	public FileDownloader() {
		downloader = new FinalHttp();
		
		File mFiles = new File(AppPaths.CACHE_PATH);
		if (!mFiles.exists()) {//当不存在目录文件夹时，创建新的文件夹
			mFiles.mkdirs();
		}
	}
	
	/**
	 * 下载文件，若此文件已经存在，则取消下载
	 * @param name 该文件的名称
	 */
	public void download(final String name) {
		
		if (!new File(AppPaths.CACHE_PATH+name).exists()) {
			downloader.download("upload/"+name, AppPaths.CACHE_PATH+name, new DownloadCallback());
		}
	}
}
