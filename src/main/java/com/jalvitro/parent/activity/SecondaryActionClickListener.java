/*
 * Click handler that starts the activity's gallery flow through openGallery and then closes the
 * popup via popupHelper.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class SecondaryActionClickListener implements View.OnClickListener {
	final ChildMessageActivity activity;

	SecondaryActionClickListener(ChildMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openGallery();
		activity.popupHelper.dismiss();
	}
}
