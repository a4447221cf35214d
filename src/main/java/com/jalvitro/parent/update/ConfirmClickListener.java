/*
 * Calls the dialog's listener onConfirm first, then dismisses the dialog if it is still showing.
 */
package com.jalvitro.parent.update;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

	final UpdateDialog dialog;

	ConfirmClickListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.listener.onConfirm();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
