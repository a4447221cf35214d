/*
 * Calls the dialog's listener onCancel first, then dismisses the dialog if it is still showing.
 */
package com.jalvitro.parent.update;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final UpdateDialog dialog;

	CancelClickListener(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.listener.onCancel();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
