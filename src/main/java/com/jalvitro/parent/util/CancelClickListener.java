/*
 * Click listener that closes its AlertDialog with dismiss, and skips the call when it was built
 * with null.
 */
package com.jalvitro.parent.util;

import android.app.AlertDialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
	private final AlertDialog dialog;

	CancelClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
