/*
 * Click handler that dismisses the message detail activity's popup helper, whatever view was
 * clicked.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final MessageDetailActivity activity;

	CloseClickListener(MessageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupHelper.dismiss();
	}

}
