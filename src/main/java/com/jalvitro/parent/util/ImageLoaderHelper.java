package com.jalvitro.parent.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.config.StoragePaths;
import com.jalvitro.parent.http.SslImageDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageLoaderHelper 
{
	protected ImageLoader imageLoader;
	private ResourceDownloader downloader;
	private DisplayImageOptions displayOptions;
	private DisplayImageOptions bigDisplayOptions;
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
		// Both option sets cache in memory and on disk, honour EXIF orientation and fade in over
		// 100 ms.
		this.displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_bg)
		.showImageForEmptyUri(R.drawable.default_bg)
		.showImageOnFail(R.drawable.default_bg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
		
		this.bigDisplayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_bg_big)
		.showImageForEmptyUri(R.drawable.default_bg_big)
		.showImageOnFail(R.drawable.default_bg_big)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
		
		this.activity = activity;
	}
	
	public void initImageLoader()
	{
		// Three loader threads, last-queued tasks served first, a 2 MB frequency-limited memory
		// cache, and a 50 MB disk cache with files named by an MD5 of the address.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
		.threadPoolSize(3)
		.threadPriority(3)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.diskCacheSize(50 * 1024 * 1024)
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.imageDownloader(new BaseImageDownloader(activity, 5000, 30000))
		.writeDebugLogs()
		.imageDownloader(new SslImageDownloader(activity))
		.build();
		// The loader is a process-wide singleton, so this configuration applies to every user of
		// ImageLoader.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}
	
	public void loadLocalImage(String path, ImageView imageView, BitmapCallback callback)
	{
		imageLoader.displayImage("file://" + path, imageView, displayOptions, new TagImageLoadingListener(this, imageView, callback));
	}
	
	public void loadImage(String path, ImageView imageView)
	{
		// 如果图片没有下载，先下载
		File file = new File(String.valueOf(AppPaths.IMAGE_PATH) + path);
		if (!file.exists()) 
		{
			// The download runs in the background, so the display below can start before the file
			// exists and may show the fail placeholder until ImageDownloadCallback sets the
			// decoded file on the view.
			downloader.downloadImageToView(imageView, activity, path, AppPaths.IMAGE_PATH, "");
		}
		
		imageLoader.displayImage("file://" + AppPaths.IMAGE_PATH + path, imageView, displayOptions, new PlainImageLoadingListener(this, imageView));
	}
	
	public void loadBigImage(String path, ImageView imageView, BitmapCallback callback)
	{
		imageLoader.displayImage(path, imageView, bigDisplayOptions, new TagBitmapLoadingListener(this, imageView, callback));
	}
	
	// Shows the picture at a full address (http, file://) or a local path.
	public void display(String url, ImageView imageView)
	{
		imageLoader.displayImage(toUri(url), imageView, displayOptions, new PlainImageLoadingListener(this, imageView));
	}
	
	// Shows a big picture, tags the view "show" once it is there, and calls back when loading
	// ends, failed or not.
	public void display(String url, final ImageView imageView, final ImageLoadCallback callback)
	{
		String uri = toUri(url);
		// Checked before loading, because the load itself puts a remote picture into the disk
		// cache and would make it look cached.
		final boolean cached = isOnDisk(uri);
		imageLoader.displayImage(uri, imageView, bigDisplayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String paramString, View paramView) {
			}
			
			@Override
			public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
				imageView.setTag("show");
				imageView.setImageBitmap(paramBitmap);
				if (callback != null) {
					callback.onLoaded(paramBitmap, cached);
				}
			}
			
			@Override
			public void onLoadingFailed(String paramString, View paramView, FailReason failReason) {
				if (callback != null) {
					callback.onLoaded(null, cached);
				}
			}
			
			@Override
			public void onLoadingCancelled(String paramString, View paramView) {
			}
		});
	}
	
	// Shows the big picture when it was downloaded before, else the small one.
	public void loadThumbnail(String bigUrl, String smallUrl, ImageView imageView)
	{
		// If the big picture was loaded earlier, the thumbnail slot reuses it instead of the small
		// one.
		display(isOnDisk(toUri(bigUrl)) ? bigUrl : smallUrl, imageView);
	}
	
	// Downloads the original into the originals directory, under the last part of its address,
	// then shows it.
	public void loadOriginal(String url, final ImageView imageView, final ImageLoadCallback callback)
	{
		// On success display recomputes cached, which is then true because the file now exists;
		// only a failed download reports false.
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
		// Remote addresses are looked up in the loader's disk cache, keyed by the same address
		// used to load them.
		File file = imageLoader.getDiskCache().get(uri);
		return file != null && file.exists();
	}
}
