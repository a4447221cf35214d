package com.jalvitro.parent.util;

import android.content.Context;

import java.io.File;

class ToastDownloadCallback extends net.tsz.afinal.f.a_2<File> {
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
	public void a(File paramFile) {
		ToastManager.getInstance().showLongToast(this.context, "文件保存成功：" + this.path);
		super.a(paramFile);
	}

	@Override
	public void a(Throwable paramThrowable, int paramInt, String paramString) {
		super.a(paramThrowable, paramInt, paramString);
	}
}
