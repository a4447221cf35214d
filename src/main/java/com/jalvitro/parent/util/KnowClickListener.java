/*
 * Click listener that dismisses the AlertDialog it was given, and does nothing when that dialog is
 * null.
 */
package com.jalvitro.parent.util;

import android.app.AlertDialog;
import android.view.View;

class KnowClickListener implements View.OnClickListener {
	private final AlertDialog dialog;

	KnowClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
