/*
 * Records the raw screen coordinates of each press into the activity's pivotX and pivotY, which
 * PopupClickListener then passes to showBigPic.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
    final SysManagerActivity.ImageGridAdapter owner;

    PopupTouchListener(SysManagerActivity.ImageGridAdapter owner) {
        this.owner = owner;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //按下
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.activity.pivotX = (int) event.getRawX();
            owner.activity.pivotY = (int) event.getRawY();
        }

        // Returning false leaves the event unconsumed, so the view's normal click handling, and
        // with it PopupClickListener, still runs.
        return false;
    }
}
