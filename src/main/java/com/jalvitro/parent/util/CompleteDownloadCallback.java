/*
 * Relays a finished photo download to a ResourceDownloader.CompleteListener, notifying it before
 * the base callback runs. A failed download is only passed to the base callback, so the listener
 * hears nothing.
 */
package com.jalvitro.parent.util;

import java.io.File;

class CompleteDownloadCallback extends net.tsz.afinal.http.AjaxCallBack<File> {
	final ResourceDownloader outer;
	private final ResourceDownloader.CompleteListener callback;

	CompleteDownloadCallback(ResourceDownloader paramResourceDownloader, ResourceDownloader.CompleteListener paramCompleteListener) {
		this.outer = paramResourceDownloader;
		this.callback = paramCompleteListener;
	}

	@Override
	public void onSuccess(File paramFile) {
		if (this.callback != null) {
			this.callback.onComplete();
		}
		super.onSuccess(paramFile);
	}

	@Override
	public void onFailure(Throwable paramThrowable, int paramInt, String paramString) {
		super.onFailure(paramThrowable, paramInt, paramString);
	}
}
