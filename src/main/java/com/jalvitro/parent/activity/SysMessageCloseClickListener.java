/*
 * Popup option listener that opens the image grid picker, then dismisses the activity's popup.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class SysMessageCloseClickListener implements View.OnClickListener {
    final CreateSysMessageActivity activity;

    SysMessageCloseClickListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openImageGrid();
        this.activity.popupHelper.dismiss();
    }
}
