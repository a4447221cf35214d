package com.jalvitro.parent.util;

import java.io.File;

class CompleteDownloadCallback extends net.tsz.afinal.f.a_2<File> {
	final ResourceDownloader outer;
	private final ResourceDownloader.CompleteListener callback;

	CompleteDownloadCallback(ResourceDownloader paramResourceDownloader, ResourceDownloader.CompleteListener paramCompleteListener) {
		this.outer = paramResourceDownloader;
		this.callback = paramCompleteListener;
	}

	@Override
	public void a(File paramFile) {
		if (this.callback != null) {
			this.callback.onComplete();
		}
		super.a(paramFile);
	}

	@Override
	public void a(Throwable paramThrowable, int paramInt, String paramString) {
		super.a(paramThrowable, paramInt, paramString);
	}
}
