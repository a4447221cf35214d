/*
 * Click handler for a dialog in RelatedAccountActivity. It dismisses the dialog when it is
 * showing, then calls submitUnbind, which runs whether or not the dialog was showing.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogAndRefreshOnClick implements View.OnClickListener{
	final RelatedAccountActivity activity;
	private final AlertDialog dialog;
	DismissDialogAndRefreshOnClick(RelatedAccountActivity activity,AlertDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		if (dialog.isShowing() && dialog != null) {
			dialog.dismiss();
		}
		activity.submitUnbind();
	}
}
