/*
 * Acts on the update dialog's buttons: confirming fetches the new installer from the version-check
 * URL, and cancelling does nothing.
 */
package com.jalvitro.parent.util;

import android.app.Activity;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.CheckClientVersionBean;
import com.jalvitro.parent.update.ApkDownloadTask;
import com.jalvitro.parent.update.UpdateDialog;
import com.jalvitro.parent.update.UrlOpener;

class UpdateDialogListener implements UpdateDialog.DialogChoiceListener {
	private final Activity activity;
	private final CheckClientVersionBean bean;

	UpdateDialogListener(Activity activity, CheckClientVersionBean bean) {
		this.activity = activity;
		this.bean = bean;
	}

	@Override
	public void onConfirm() {
		// Without an SD card the installer is not downloaded in the app; the URL is handed to
		// UrlOpener instead.
		if (new AndroidUtil().isSdCardAvailable()) {
			ApkDownloadTask apkDownloadTask = new ApkDownloadTask(activity,
					activity.getString(R.string.update), bean.url);
			apkDownloadTask.execute();
		} else {
			UrlOpener.openUrl(activity, bean.url);
		}
	}

	@Override
	public void onCancel() {
	}
}
