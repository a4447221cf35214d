/*
 * Click handler that starts the activity's camera flow through openCamera and then closes the
 * popup via popupHelper.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class PrimaryActionClickListener implements View.OnClickListener {
	final ChildMessageActivity activity;

	PrimaryActionClickListener(ChildMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openCamera();
		activity.popupHelper.dismiss();
	}
}
