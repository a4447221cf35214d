package com.jalvitro.parent.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.jalvitro.parent.R;
import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.http.SslImageDownloader;

import java.io.File;

public class ImageLoaderHelper 
{
	protected d_2 imageLoader;
	private ResourceDownloader downloader;
	private c_2 displayOptions;
	private c_2 bigDisplayOptions;
	private Activity activity;
	
	public interface BitmapCallback
	{
		public void onBitmapLoaded(Bitmap bitmap);
	}
	
	public interface ImageLoadCallback
	{
		// cached: the picture was on disk before this load. Also called when loading fails, with
		// a null bitmap.
		public void onLoaded(Bitmap bitmap, boolean cached);
	}
	
	public ImageLoaderHelper(Activity activity)
	{
		this.downloader = new ResourceDownloader();
		this.displayOptions = new c_2.a_2()
		.b(R.drawable.default_bg)
		.c(R.drawable.default_bg)
		.d(R.drawable.default_bg)
		.b(true)
		.c(true)
		.e(true)
		.a(new com.b.a.b.c.b_2(100))
		.d();
		
		this.bigDisplayOptions = new c_2.a_2()
		.b(R.drawable.default_bg_big)
		.c(R.drawable.default_bg_big)
		.d(R.drawable.default_bg_big)
		.b(true)
		.c(true)
		.e(true)
		.a(new com.b.a.b.c.b_2(100))
		.d();
		
		this.activity = activity;
	}
	
	public void initImageLoader()
	{
		e_2 config = new com.b.a.b.e_2.a_2(activity)
		.a(3)
		.b(3)
		.a()
		.a(new com.b.a.a.b.a.g(2 * 1024 * 1024))
		.c(2 * 1024 * 1024)
		.e(50 * 1024 * 1024)
		.a(new com.b.a.a.a.b.c())
		.a(com.b.a.b.a.g.LIFO)
		.a(c_2.t())
		.a(new com.b.a.b.d.a_2(activity, 5000, 30000))
		.b()
		.a(new SslImageDownloader(activity))
		.c();
		d_2.a().a(config);
		imageLoader = d_2.a();
	}
	
	public void loadLocalImage(String path, ImageView imageView, BitmapCallback callback)
	{
		imageLoader.a("file://" + path, imageView, displayOptions, new TagImageLoadingListener(this, imageView, callback));
	}
	
	public void loadImage(String path, ImageView imageView)
	{
		// 如果图片没有下载，先下载
		File file = new File(String.valueOf(AppPaths.IMAGE_PATH) + path);
		if (!file.exists()) 
		{
			downloader.downloadImageToView(imageView, activity, path, AppPaths.IMAGE_PATH, "");
		}
		
		imageLoader.a("file://" + AppPaths.IMAGE_PATH + path, imageView, displayOptions, new PlainImageLoadingListener(this, imageView));
	}
	
	public void loadBigImage(String path, ImageView imageView, BitmapCallback callback)
	{
		imageLoader.a(path, imageView, bigDisplayOptions, new TagBitmapLoadingListener(this, imageView, callback));
	}
	
	// Shows the picture at a full address (http, file://) or a local path.
	public void display(String url, ImageView imageView)
	{
		imageLoader.a(toUri(url), imageView, displayOptions, new PlainImageLoadingListener(this, imageView));
	}
	
	// Shows a big picture, tags the view "show" once it is there, and calls back when loading
	// ends, failed or not.
	public void display(String url, final ImageView imageView, final ImageLoadCallback callback)
	{
		String uri = toUri(url);
		final boolean cached = isOnDisk(uri);
		imageLoader.a(uri, imageView, bigDisplayOptions, new com.b.a.b.f.a_2() {
			@Override
			public void a(String paramString, View paramView) {
			}
			
			@Override
			public void a(String paramString, View paramView, Bitmap paramBitmap) {
				imageView.setTag("show");
				imageView.setImageBitmap(paramBitmap);
				if (callback != null) {
					callback.onLoaded(paramBitmap, cached);
				}
			}
			
			@Override
			public void a(String paramString, View paramView, com.b.a.b.a.b_2 paramb_2) {
				if (callback != null) {
					callback.onLoaded(null, cached);
				}
			}
			
			@Override
			public void b(String paramString, View paramView) {
			}
		});
	}
	
	// Shows the big picture when it was downloaded before, else the small one.
	public void loadThumbnail(String bigUrl, String smallUrl, ImageView imageView)
	{
		display(isOnDisk(toUri(bigUrl)) ? bigUrl : smallUrl, imageView);
	}
	
	// Downloads the original into the originals directory, under the last part of its address,
	// then shows it.
	public void loadOriginal(String url, final ImageView imageView, final ImageLoadCallback callback)
	{
		downloader.download(url, StoragePaths.getOriginalDir(activity), new ResourceDownloader.DownloadCallback() {
			@Override
			public void onDownloaded(String path, boolean success) {
				if (success) {
					display(path, imageView, callback);
				} else if (callback != null) {
					callback.onLoaded(null, false);
				}
			}
		});
	}
	
	private String toUri(String url)
	{
		return url.contains("://") ? url : "file://" + url;
	}
	
	private boolean isOnDisk(String uri)
	{
		if (uri.startsWith("file://")) {
			return new File(uri.substring("file://".length())).exists();
		}
		File file = imageLoader.getDiskCache().get(uri);
		return file != null && file.exists();
	}
}
