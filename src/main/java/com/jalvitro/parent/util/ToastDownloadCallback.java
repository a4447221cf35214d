/*
 * Shows a long toast naming the save directory once a download succeeds;
 * ResourceDownloader.downloadAndNotify and the prefixed download overload use it. A failed
 * download shows nothing and only reaches the base callback.
 */
package com.jalvitro.parent.util;

import android.content.Context;

import java.io.File;

class ToastDownloadCallback extends net.tsz.afinal.http.AjaxCallBack<File> {
	final ResourceDownloader outer;
	private final Context context;
	private final String path;

	ToastDownloadCallback(ResourceDownloader paramResourceDownloader,
			Context paramContext, String path) {
		this.outer = paramResourceDownloader;
		this.context = paramContext;
		this.path = path;
	}

	@Override
	public void onSuccess(File paramFile) {
		ToastManager.getInstance().showLongToast(this.context, "文件保存成功：" + this.path);
		super.onSuccess(paramFile);
	}

	@Override
	public void onFailure(Throwable paramThrowable, int paramInt, String paramString) {
		super.onFailure(paramThrowable, paramInt, paramString);
	}
}
