/*
 * Click listener on a picture's remove button in the private chat image grid. It removes that
 * position from picList and refreshes picGridAdapter.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class ImageRemoveClickListener implements View.OnClickListener {
    final CreatePrivateChatActivity.PrivateChatImagePanel owner;
    private final int position;

    ImageRemoveClickListener(CreatePrivateChatActivity.PrivateChatImagePanel owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Stale positions are skipped. For example, with 3 pictures left, a click bound to
        // position 3 does nothing.
        if (this.position < this.owner.activity.picList.size()) {
            this.owner.activity.picList.remove(this.position);
            this.owner.activity.picGridAdapter.notifyDataSetChanged();
        }
    }
}
