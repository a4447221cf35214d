/*
 * Touch listener on the system message image panel. It stores each touch's raw screen coordinates
 * in pivotX and pivotY, which SysMessageItemClickListener passes to showBigPic as the viewer's
 * origin.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class SysMessageRawTouchListener implements View.OnTouchListener {
    final CreateSysMessageActivity.SysMessageImagePanel owner;

    SysMessageRawTouchListener(CreateSysMessageActivity.SysMessageImagePanel owner) {
        this.owner = owner;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        this.owner.activity.pivotX = (int) event.getRawX();
        this.owner.activity.pivotY = (int) event.getRawY();
        // Returning false lets the grid still deliver the item click that reads these coordinates.
        return false;
    }
}
