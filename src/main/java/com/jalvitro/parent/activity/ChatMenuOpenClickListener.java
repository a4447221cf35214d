/*
 * Click handler for the photo popup that opens the activity's image grid and then dismisses the
 * popup.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class ChatMenuOpenClickListener implements View.OnClickListener {
    final CreatePrivateChatActivity activity;

    ChatMenuOpenClickListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openImageGrid();
        this.activity.photoPopup.dismiss();
    }
}
