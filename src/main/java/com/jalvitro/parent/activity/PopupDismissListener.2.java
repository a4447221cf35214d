package com.jalvitro.parent.activity;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final MessageDetailActivity activity;

	PopupDismissListener(MessageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		// Resets the window background to full opacity after the popup closes.
		activity.displayUtil.setBackgroundAlpha(activity, 1f);
	}

}
