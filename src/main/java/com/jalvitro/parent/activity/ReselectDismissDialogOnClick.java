/*
 * Click handler that dismisses the given RelationActivity1 dialog on every click and does nothing
 * else.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;

class ReselectDismissDialogOnClick implements View.OnClickListener{
	final RelationActivity1 activity;
	private final AlertDialog dialog;
	ReselectDismissDialogOnClick(RelationActivity1 activity,AlertDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
