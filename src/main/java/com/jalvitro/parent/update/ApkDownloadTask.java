/*
 * Downloads an update package and hands it to the system installer as one AsyncTask. onPreExecute
 * shows a horizontal progress dialog that the user cannot cancel. doInBackground then downloads
 * the file with FileDownloader into app-private storage, starting fresh each time, and sends each
 * percentage through publishProgress to onProgressUpdate. onPostExecute closes the dialog, then
 * starts the install, or shows a failure alert when the download threw.
 */
package com.jalvitro.parent.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * @func 安装包下载
 */
public class ApkDownloadTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;
	private ProgressDialog progressDialog;
	private File apkFile;
	private String url;

	public ApkDownloadTask(Context context, String title, String url) {
		this.context = context;
		this.url = url;
		apkFile = new File(context.getFilesDir(), "parentapp.apk");// apk文件保存路径，应用私有目录，其他应用无法替换
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		// The bar runs from 0 to 100, which matches the percentages FileDownloader reports.
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.setTitle(title);
		progressDialog.setMessage("正在下载...");
		// Keeps the dialog open until onPostExecute dismisses it, so the user cannot hide the bar
		// mid-download.
		progressDialog.setCancelable(false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success;
		try {
			// With supportRange false, any old file at this path is deleted and the download
			// restarts from byte 0.
			FileDownloader.download(url, apkFile, false, new FileDownloader.DownloadListener() {

				@Override
				public void onProgress(int progress) {
					publishProgress(progress);
				}

				@Override
				public void onFinish() {

				}
			});
			// Reached only if download returned normally; any non-200 response or I/O error throws
			// and lands in the catch below.
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		progressDialog.dismiss();
		if (success != null && success) {
			installApk(apkFile.getAbsolutePath());
		}else{
			showMessage("提示", "下载文件包失败");
		}
	}

	private void showMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	};

	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is the percentage passed to publishProgress, in the range 0 to 100.
		int progress = values[0];
		progressDialog.setProgress(Integer.valueOf(progress));
	}

	private void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(FileProvider.getUriForFile(context, "com.jalvitro.parent.fileprovider", new File(path)), "application/vnd.android.package-archive");
		} else {
			// Below N, the private file is made world-readable so that the installer can open it
			// by path.
			new File(path).setReadable(true, false);// 安装程序只读
			intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}
}
