/*
 * Touch listener on the private chat image panel. It stores the raw screen coordinates of each
 * touch in the activity's pivotX and pivotY.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class RawTouchPositionListener implements View.OnTouchListener {
    final CreatePrivateChatActivity.PrivateChatImagePanel owner;

    RawTouchPositionListener(CreatePrivateChatActivity.PrivateChatImagePanel owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        this.owner.activity.pivotX = (int) event.getRawX();
        this.owner.activity.pivotY = (int) event.getRawY();
        // Returning false leaves the event unconsumed, so normal click handling still runs after
        // the coordinates are recorded.
        return false;
    }
}
