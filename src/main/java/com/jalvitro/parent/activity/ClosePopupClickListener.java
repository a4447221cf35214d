/*
 * Closes the activity's popup through popupHelper.dismiss() when the bound view is clicked.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class ClosePopupClickListener implements View.OnClickListener {
    final PrivateChatActivity activity;
    
    ClosePopupClickListener(final PrivateChatActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        this.activity.popupHelper.dismiss();
    }
} // end class ClosePopupClickListener
