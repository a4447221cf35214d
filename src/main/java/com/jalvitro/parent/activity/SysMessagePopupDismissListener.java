/*
 * Popup dismiss listener that sets the activity window's background alpha back to 1.0, fully
 * opaque, each time the popup closes.
 */
package com.jalvitro.parent.activity;

import android.widget.PopupWindow;

class SysMessagePopupDismissListener implements PopupWindow.OnDismissListener {
    final CreateSysMessageActivity activity;

    SysMessagePopupDismissListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        this.activity.dimensionUtil.setBackgroundAlpha(this.activity, 1.0f);
    }
}
