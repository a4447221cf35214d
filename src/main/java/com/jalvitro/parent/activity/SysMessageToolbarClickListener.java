/*
 * Popup option listener that launches the camera through openCamera, then dismisses the activity's
 * popup.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class SysMessageToolbarClickListener implements View.OnClickListener {
    final CreateSysMessageActivity activity;

    SysMessageToolbarClickListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openCamera();
        this.activity.popupHelper.dismiss();
    }
}
