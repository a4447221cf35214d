/*
 * Cancel button of the change-number dialog from MineFragment.showChangePhoneDialog(); a click
 * only dismisses the dialog and the shown phone number stays as it is.
 */
package com.jalvitro.parent.fragment;

import android.app.AlertDialog;
import android.view.View;

class CancelPhoneDialogListener implements View.OnClickListener {

	final MineFragment fragment;
	private final AlertDialog dialog;

	CancelPhoneDialogListener(MineFragment fragment, AlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {

		if (dialog.isShowing() && dialog != null) {
			dialog.dismiss();
		}
	}
}
