/*
 * Reports the outcome of a ResourceDownloader.downloadFile transfer to its DownloadListener. On
 * failure it also logs the remote address, rebuilt from the same fixed upload base, prefix and
 * file name used for the request.
 */
package com.jalvitro.parent.util;

import java.io.File;

class FileDownloadCallback extends net.tsz.afinal.http.AjaxCallBack<File> {
	final ResourceDownloader outer;
	private final ResourceDownloader.DownloadListener callback;
	private final String urlPrefix;
	private final String fileName;

	FileDownloadCallback(ResourceDownloader paramResourceDownloader, ResourceDownloader.DownloadListener paramDownloadListener, String urlPrefix, String fileName) {
		this.outer = paramResourceDownloader;
		this.callback = paramDownloadListener;
		this.urlPrefix = urlPrefix;
		this.fileName = fileName;
	}

	@Override
	public void onSuccess(File paramFile) {
		if (this.callback != null) {
			this.callback.onSuccess();
		}
		super.onSuccess(paramFile);
	}

	@Override
	public void onFailure(Throwable paramThrowable, int paramInt, String paramString) {
		// The listener is told before the base callback runs; with a null listener only the log
		// remains.
		if (this.callback != null) {
			this.callback.onFailure();
		}
		LogUtil.log(getClass(), "文件下载失败:http://www.upload-server.example/bjweb/upload/" + urlPrefix + fileName);
		super.onFailure(paramThrowable, paramInt, paramString);
	}
}
