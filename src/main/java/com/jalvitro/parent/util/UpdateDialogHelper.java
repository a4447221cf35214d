/*
 * Shows the app-update dialog built from a version-check result, with localized update-now and
 * later buttons and the server's forced flag, and hands the user's choice to UpdateDialogListener.
 */
package com.jalvitro.parent.util;

import android.app.Activity;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.CheckClientVersionBean;
import com.jalvitro.parent.update.UpdateDialog;

public class UpdateDialogHelper {

	public static void showUpdateDialog(CheckClientVersionBean bean,
			Activity activity) {
		UpdateDialog updateDialog = new UpdateDialog(activity,
				bean.versionexplain, activity
						.getString(R.string.check_client_version_update_now),
				activity.getString(R.string.check_client_version_update_later),
				bean.forcedType, new UpdateDialogListener(activity, bean));

		// Neither an outside touch nor the back key closes it, so the user must pick a button.
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setCancelable(false);
		updateDialog.show();
	}
}
