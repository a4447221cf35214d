/*
 * Handles the update button. It closes the dialog first, then runs an ApkDownloadTask with the
 * update title and the bean's url when AndroidUtil reports an SD card, and otherwise hands that
 * url to UrlOpener.
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.CheckClientVersionBean;
import com.jalvitro.parent.update.ApkDownloadTask;
import com.jalvitro.parent.update.UrlOpener;

class UpdateClickListener implements View.OnClickListener {
	private final Activity context;
	private final CheckClientVersionBean clientVersionBean;
	/**
	 * May be null; a null dialog only skips the dismiss.
	 */
	private final AlertDialog dialog;

	UpdateClickListener(AlertDialog dialog, Activity context,
						CheckClientVersionBean clientVersionBean) {
		this.dialog = dialog;
		this.context = context;
		this.clientVersionBean = clientVersionBean;
	}

	@Override
	public void onClick(View v) {
		if (dialog != null) {
			dialog.dismiss();
		}
		AndroidUtil util = new AndroidUtil();
		if (util.isSdCardAvailable()) {
			final ApkDownloadTask downloadTask = new ApkDownloadTask(this.context,
					this.context.getString(R.string.update), clientVersionBean.url);
			downloadTask.execute();
		} else {
			UrlOpener.openUrl(this.context, clientVersionBean.url);
		}

	}
}
