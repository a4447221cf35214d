package com.jalvitro.parent.activity;

import android.widget.PopupWindow;

/**
 * Returns the window to full opacity however the popup was dismissed.
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final PrivateChatActivity activity;
    
    PopupDismissListener(final PrivateChatActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onDismiss() {
        this.activity.helper.setWindowAlpha(this.activity, 1.0f);
    }
} // end class PopupDismissListener
