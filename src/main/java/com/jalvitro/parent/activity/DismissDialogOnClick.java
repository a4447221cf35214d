/*
 * Click handler that only closes the given RelatedAccountActivity dialog, and only when it is
 * showing. Unlike DismissDialogAndRefreshOnClick, it starts no request.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogOnClick implements View.OnClickListener{
	final RelatedAccountActivity activity;
	private final AlertDialog dialog;
	DismissDialogOnClick(RelatedAccountActivity activity,AlertDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		if (dialog.isShowing() && dialog != null) {
			dialog.dismiss();
		}
	}
}
