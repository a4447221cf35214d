/*
 * Dialog button handler that dismisses the given AlertDialog only while it is showing; it changes
 * no ChildDetailActivity state and starts no request.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogClick implements View.OnClickListener
{
	final ChildDetailActivity activity;
	private final AlertDialog dialog;
	
	DismissDialogClick(ChildDetailActivity owner, AlertDialog dialog)
	{
		this.activity = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v)
	{
		if(dialog.isShowing() && dialog!=null)
		{
			dialog.dismiss();
		}
	}
}
