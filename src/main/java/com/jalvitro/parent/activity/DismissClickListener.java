/*
 * Click handler whose only action is to close the activity's popup through popupHelper.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final ChildMessageActivity activity;

	DismissClickListener(ChildMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.popupHelper.dismiss();
	}
}
