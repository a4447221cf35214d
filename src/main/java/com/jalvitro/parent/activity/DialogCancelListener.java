/*
 * Click handler that dismisses the AlertDialog passed at construction, but only while it is
 * showing, so clicks after dismissal do nothing.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
	private final AlertDialog dialog;
	final MessageDetailActivity activity;

	DialogCancelListener(MessageDetailActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.isShowing()) {
			if (dialog != null)
				dialog.dismiss();
		}
	}
}
