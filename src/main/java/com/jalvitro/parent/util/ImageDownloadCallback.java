/*
 * Puts a freshly downloaded picture into the ImageView it was created with by decoding the saved
 * file. ResourceDownloader.downloadImageToView uses it when the file was not yet on disk. Failures
 * only reach the base callback, leaving the view unchanged.
 */
package com.jalvitro.parent.util;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class ImageDownloadCallback extends net.tsz.afinal.http.AjaxCallBack<File> {
	 final ResourceDownloader outer;
	private final ImageView imageView;

	ImageDownloadCallback(ResourceDownloader paramResourceDownloader, ImageView paramImageView) {
		this.outer = paramResourceDownloader;
		this.imageView = paramImageView;
	}

	@Override
	public void onSuccess(File paramFile) {
		if (this.imageView != null) {
			FileInputStream localFileInputStream = null;
			try {
				localFileInputStream = new FileInputStream(paramFile);
				// BitmapFactory returns null for data it cannot decode, which then clears the
				// view.
				this.imageView.setImageBitmap(BitmapFactory.decodeStream(localFileInputStream));
			} catch (FileNotFoundException localFileNotFoundException) {
				localFileNotFoundException.printStackTrace();
			} finally {
				// The stream is closed in finally so it is released even when decoding throws; the
				// base onSuccess still runs afterwards.
				if (localFileInputStream != null) {
					try {
						localFileInputStream.close();
					} catch (IOException localIOException) {
						localIOException.printStackTrace();
					}
				}
			}
		}
		super.onSuccess(paramFile);
	}

	@Override
	public void onFailure(Throwable paramThrowable, int paramInt, String paramString) {
		super.onFailure(paramThrowable, paramInt, paramString);
	}
}
