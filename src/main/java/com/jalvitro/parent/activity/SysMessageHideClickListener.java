/*
 * Click listener that dismisses the activity's popup and does nothing else.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class SysMessageHideClickListener implements View.OnClickListener {
    final CreateSysMessageActivity activity;

    SysMessageHideClickListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.popupHelper.dismiss();
    }
}
