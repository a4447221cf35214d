/*
 * Touch handler that consumes every touch event by returning true, so the attached view's own
 * touch handling never runs.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class NoTouchListener implements View.OnTouchListener {
    final CreatePrivateChatActivity activity;

    NoTouchListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
