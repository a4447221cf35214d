/*
 * Tap listener on a zoomable picture in the system message viewer. A tap while the big picture is
 * showing hides it, passing the two stored ints to hideBigPic.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.custom.ZoomImageView;

class SysMessageEmojiCallback implements ZoomImageView.OnTapListener {
    final CreateSysMessageActivity activity;
    private final int firstArg;
    private final int secondArg;

    SysMessageEmojiCallback(CreateSysMessageActivity activity, int firstArg, int secondArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void onTap() {
        // The check means taps are ignored once the viewer is already hidden.
        if (this.activity.bigPicShowing) {
            this.activity.hideBigPic(this.firstArg, this.secondArg);
        }
    }
}
