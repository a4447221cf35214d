/*
 * Click handler for the photo popup that opens the camera through the activity and then dismisses
 * the popup.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class ChatMenuCloseClickListener implements View.OnClickListener {
    final CreatePrivateChatActivity activity;

    ChatMenuCloseClickListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openCamera();
        this.activity.photoPopup.dismiss();
    }
}
