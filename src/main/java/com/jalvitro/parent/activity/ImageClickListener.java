/*
 * Opens the full-size picture viewer for the tapped thumbnail, starting from the last touch point
 * that ImageTouchPositionListener recorded on the activity.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class ImageClickListener implements View.OnClickListener {

    final com.jalvitro.parent.activity.PrivateChatActivity.ImageAdapter holder;

    /**
     * Index into the adapter's images list, fixed when the listener is built for a row.
     */
    private final int position;

    ImageClickListener(com.jalvitro.parent.activity.PrivateChatActivity.ImageAdapter imageAdapter, int position) {
        this.holder = imageAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.holder.activity.showBigPicture(this.holder.activity.lastTouchX, this.holder.activity.lastTouchY, this.holder.images, this.position);
    }
}
