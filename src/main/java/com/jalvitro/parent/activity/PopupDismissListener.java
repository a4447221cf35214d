/*
 * Restores full window opacity, alpha 1.0, through the activity's display helper whenever the
 * popup it is attached to is dismissed.
 */
package com.jalvitro.parent.activity;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final CreatePrivateChatActivity activity;

    PopupDismissListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void onDismiss() {
        this.activity.displayUtil.setWindowAlpha(this.activity, 1.0f);
    }
}
