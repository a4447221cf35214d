/*
 * Records where a finger first touches an image, in raw screen coordinates, on the activity, so
 * the click handler can open the big picture from that point.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class ImageTouchPositionListener implements View.OnTouchListener {

    final com.jalvitro.parent.activity.PrivateChatActivity.ImageAdapter holder;

    ImageTouchPositionListener(com.jalvitro.parent.activity.PrivateChatActivity.ImageAdapter imageAdapter) {
        this.holder = imageAdapter;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            holder.activity.lastTouchX = (int) event.getRawX();
            holder.activity.lastTouchY = (int) event.getRawY();
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires
        // afterwards.
        return false;
    }
}
