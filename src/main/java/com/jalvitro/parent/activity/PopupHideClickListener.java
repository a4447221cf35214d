/*
 * Click handler that only dismisses the activity's photo popup; a dismiss listener on that popup
 * then runs.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class PopupHideClickListener implements View.OnClickListener {
    final CreatePrivateChatActivity activity;

    PopupHideClickListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.photoPopup.dismiss();
    }
}
