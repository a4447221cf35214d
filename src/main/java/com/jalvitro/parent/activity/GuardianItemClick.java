/*
 * Item click handler for the relation-choice dialog in ChildMessageActivity. It passes the picked
 * index to updateRelation and then dismisses the dialog.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class GuardianItemClick implements AdapterView.OnItemClickListener
{
	final ChildMessageActivity activity;
	private final AlertDialog dialog;
	
	GuardianItemClick(ChildMessageActivity owner, AlertDialog dialog)
	{
		this.activity = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// With no student loaded, the dialog is just dismissed.
		if(activity.student != null)
		{
			if(activity.student.guardianStatu != null && !activity.student.guardianStatu.trim().equals(""))
			{
				for(int i = 0; i < activity.relationOptions.length; i++)
				{
					//选择了当前已有的关系，不做修改，对话框保持打开
					if(activity.student.guardianStatu.equals(activity.relationOptions[i]) && i == pos)
					{
						// The method returns before dismiss; for example, if guardianStatu equals
						// relationOptions[2] and pos is 2, nothing is sent.
						return;
					}
				}
			}
			// This is reached when no relation is stored yet or a different item was picked.
			activity.updateRelation(pos);
		}
		dialog.dismiss();
	}
}
