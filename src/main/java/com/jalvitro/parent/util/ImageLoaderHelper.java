package com.jalvitro.parent.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.jalvitro.parent.R;
import com.jalvitro.parent.config.AppPaths;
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
}
