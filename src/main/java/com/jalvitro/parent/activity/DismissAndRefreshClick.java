/*
 * Dialog button handler in ChildDetailActivity. It dismisses the dialog if it is showing, then
 * calls applyExit with the activity's user, student, phone, student name and class number.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;

class DismissAndRefreshClick implements View.OnClickListener
{
	final ChildDetailActivity activity;
	private final AlertDialog dialog;
	
	DismissAndRefreshClick(ChildDetailActivity owner, AlertDialog dialog)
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
		// applyExit runs whether or not the dialog was still showing.
		activity.applyExit(activity.userId, activity.studentId, activity.phone, activity.studentName, activity.classInfo.classNumber);
	}
}
