/*
 * Sets the ChildMessageActivity window back to full opacity (alpha 1) through its dimenHelper when
 * a popup closes.
 */
package com.jalvitro.parent.activity;

import android.widget.PopupWindow;

/**
 * 恢复窗口亮度
 */
class ChildMessagePopupDismissListener implements PopupWindow.OnDismissListener {
	final ChildMessageActivity activity;

	ChildMessagePopupDismissListener(ChildMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.dimenHelper.setWindowAlpha(activity, 1f);
	}
}
