package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Records the touch in raw screen coordinates so MenuClickListener can open the image browser from
 * that point.
 */
class RawTouchPositionListener implements View.OnTouchListener {
    final MessageDetailActivity.PopupMenuHelper helper;

    RawTouchPositionListener(MessageDetailActivity.PopupMenuHelper helper) {
        this.helper = helper;
    }

    @Override
    @SuppressLint({ "ClickableViewAccessibility" })
    public boolean onTouch(View view, MotionEvent event) {
        helper.activity.pivotX = (int) event.getRawX();
        helper.activity.pivotY = (int) event.getRawY();
        // Returns false so the touch still goes on to click handling.
        return false;
    }
} // end class RawTouchPositionListener
