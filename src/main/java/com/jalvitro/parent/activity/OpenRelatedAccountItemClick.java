/*
 * Item click handler that opens RelatedAccountActivity for the other parent at the clicked
 * position. It passes the student id and that guardian entry and uses request code 12.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class OpenRelatedAccountItemClick implements AdapterView.OnItemClickListener
{
	final ChildMessageActivity activity;
	
	OpenRelatedAccountItemClick(ChildMessageActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		//打开绑定关系的家长账号
		Intent otherParent = new Intent(activity, RelatedAccountActivity.class);
		otherParent.putExtra("studentId", activity.student.studentId);
		// pos indexes student.otherParent directly, so that list must be in the same order as the
		// adapter's items.
		otherParent.putExtra("guardian", activity.student.otherParent.get(pos));
		activity.startActivityForResult(otherParent, 12);
	}
}
