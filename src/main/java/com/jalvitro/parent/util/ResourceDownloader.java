/*
 * Downloads files over FinalHttp into local directories, skipping the network when the target file
 * already exists. The first four download methods build the remote address from a fixed upload
 * base plus an optional prefix and a suffix, save to a directory plus that suffix, and hand the
 * result to an AjaxCallBack subclass that reports to a listener, decodes into a view or shows a
 * toast. The download overloads instead take a full address and name the file after its last
 * segment. Directory arguments are joined directly, so they need a trailing separator.
 */
package com.jalvitro.parent.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.jalvitro.parent.config.AppPaths;

import java.io.File;

import net.tsz.afinal.FinalHttp;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ResourceDownloader 
{
	/**
	 * One FinalHttp client shared by every download of this instance.
	 */
	private FinalHttp http = new FinalHttp();
	
	public interface CompleteListener
	{
		public void onComplete();
	}
	
	public interface DownloadListener
	{
		public void onSuccess();
		public void onFailure();
	}
	
	public interface DownloadCallback
	{
		public void onDownloaded(String path, boolean success);
	}
	
	public ResourceDownloader()
	{
		// 配置https连接
		try
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			http.configSSLSocketFactory(sf);
		}
		catch (Exception e)
		{
		}
		
		// 创建所需的目录
		File file = new File(AppPaths.IMAGE_PATH);
		// The directories are created once here, so callers can save into IMAGE_PATH and FILE_PATH
		// without making them first.
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(AppPaths.BASE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(AppPaths.FILE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	// 下载文件
	public void downloadFile(String urlSuffix, String fileSavePath, String urlPrefix, DownloadListener callback)
	{
		File file = new File(String.valueOf(fileSavePath) + urlSuffix);
		// An existing local copy counts as success without contacting the server.
		if (file.exists()) {
			LogUtil.log(getClass(), "文件存在.." + fileSavePath + urlSuffix);
			if (callback != null){
				callback.onSuccess();
			}
			return;
		}
		else
		{
			LogUtil.log(getClass(), "文件不存在.." + fileSavePath + urlSuffix);
		}
		
		// The remote address is base + urlPrefix + urlSuffix and the local path is fileSavePath +
		// urlSuffix; for example, prefix "doc/" with suffix "a.pdf" saves to fileSavePath +
		// "a.pdf".
		http.download("http://www.upload-server.example/bjweb/upload/" + urlPrefix + urlSuffix, fileSavePath + urlSuffix, new FileDownloadCallback(this, callback, urlPrefix, urlSuffix));
	}

	public void downloadImageToView(ImageView imageView, Context context, String urlSuffix, String fileSavePath, String urlPrefix)
	{
		File file = new File(String.valueOf(fileSavePath) + urlSuffix);
		if (!file.exists())
		{
			http.download("http://www.upload-server.example/bjweb/upload/" + urlPrefix + urlSuffix, fileSavePath + urlSuffix, new ImageDownloadCallback(this, imageView));
		}
		else
		{
			// A file already on disk is decoded at once on the calling thread.
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		}
	}
	
	public void downloadAndNotify(Context context, String urlSuffix, String fileSavePath, String urlPrefix)
	{
		File file = new File(String.valueOf(fileSavePath) + urlSuffix);
		if (file.exists())
		{
			ToastManager.getInstance().showLongToast(context, "文件保存成功：" + fileSavePath);
		}
		else
		{
			http.download("http://www.upload-server.example/bjweb/upload/" + urlPrefix + urlSuffix, fileSavePath + urlSuffix, new ToastDownloadCallback(this, context, fileSavePath));
		}
	}
	
	public void downloadPhoto(String urlSuffix, CompleteListener callback)
	{
		// Photos are stored under IMAGE_PATH with .jpg appended to the suffix, and the suffix
		// alone follows the base in the remote address.
		File file = new File(String.valueOf(AppPaths.IMAGE_PATH) + urlSuffix + ".jpg");
		if (!file.exists()) 
		{
			http.download("http://www.upload-server.example/bjweb/upload/" + urlSuffix, AppPaths.IMAGE_PATH + urlSuffix + ".jpg", new CompleteDownloadCallback(this, callback));
		}
		else if (callback != null)
		{
			callback.onComplete();
		}
	}
	
	// Downloads a full address into dir, under the last part of the address. A file already
	// there is reported at once and not fetched again.
	public void download(String url, String dir, final DownloadCallback callback)
	{
		// Takes everything after the last slash: ".../img/a.png" in dir "/x/" gives "/x/a.png"; an
		// address with no slash uses the whole string.
		final String path = dir + url.substring(url.lastIndexOf("/") + 1);
		if (new File(path).exists()) {
			// callback is used without a null check, so it must not be null.
			callback.onDownloaded(path, true);
			return;
		}
		// Creates dir and its parents, since only the AppPaths directories are made by the
		// constructor.
		new File(dir).mkdirs();
		http.download(url, path, new net.tsz.afinal.http.AjaxCallBack<File>() {
			@Override
			public void onSuccess(File paramFile) {
				callback.onDownloaded(path, true);
				super.onSuccess(paramFile);
			}
			
			@Override
			public void onFailure(Throwable paramThrowable, int paramInt, String paramString) {
				LogUtil.log(getClass(), "文件下载失败:" + path);
				callback.onDownloaded(path, false);
				super.onFailure(paramThrowable, paramInt, paramString);
			}
		});
	}
	
	public void download(String url, DownloadCallback callback)
	{
		download(url, AppPaths.IMAGE_PATH, callback);
	}
	
	// Saves a full address into dir as prefix + the last part of the address, with the toast of
	// downloadAndNotify.
	public void download(Context context, String url, String dir, String prefix)
	{
		// With prefix "p_" the address ".../a.png" is saved as dir + "p_a.png"; the toast names
		// dir, not the file.
		String path = dir + prefix + url.substring(url.lastIndexOf("/") + 1);
		if (new File(path).exists())
		{
			ToastManager.getInstance().showLongToast(context, "文件保存成功：" + dir);
		}
		else
		{
			new File(dir).mkdirs();
			http.download(url, path, new ToastDownloadCallback(this, context, dir));
		}
	}
}
