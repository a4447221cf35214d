/*
 * Confirm button of the logout dialog: it dismisses the dialog and sends the server logout only
 * when a network is available. It then removes the stored child id, finishes the open activities
 * and starts LoginActivity without condition, so the local sign-out happens even offline.
 */
package com.jalvitro.parent.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalvitro.parent.activity.BaseApplication;
import com.jalvitro.parent.activity.LoginActivity;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.NetworkChecker;
import com.jalvitro.parent.util.ConfigPrefs;

class ConfirmLogoutDialogListener implements View.OnClickListener {

	final MineFragment fragment;
	private final AlertDialog dialog;

	ConfirmLogoutDialogListener(MineFragment fragment, AlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		if (dialog.isShowing() && dialog != null) {
			dialog.dismiss();
		}

		if (NetworkChecker.isNetworkAvailable(fragment.getActivity())) {
			fragment.logout();
		}

		ConfigPrefs.remove(fragment.getActivity(), PrefKeys.CHILD_ID);
		BaseApplication.finishActivities();

		fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
	}
}
