package com.jalvitro.parent.activity;

import android.widget.PopupWindow;

/**
 * 恢复窗口亮度
 */
class PopupDismissListener2 implements PopupWindow.OnDismissListener {
	final ChildMessageActivity activity;

	PopupDismissListener2(ChildMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.dimenHelper.setWindowAlpha(activity, 1f);
	}
}
