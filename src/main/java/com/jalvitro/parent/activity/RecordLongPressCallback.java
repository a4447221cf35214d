/*
 * Tap listener for a zoomable large picture. It hides the large-picture view, passing the stored
 * position and duration, but only while that view is showing; otherwise taps do nothing.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.custom.ZoomImageView;

class RecordLongPressCallback implements ZoomImageView.OnTapListener {
    private final int duration;

    final CreatePrivateChatActivity activity;

    private final int position;

    RecordLongPressCallback(CreatePrivateChatActivity createprivatechatactivity, int position, int duration) {
        this.activity = createprivatechatactivity;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public void onTap() {
        if (this.activity.bigPicShowing) {
            this.activity.hideBigPic(this.position, this.duration);
        }
    }
}
