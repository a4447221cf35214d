/*
 * Touch listener that consumes every touch on its view by returning true. The view's own touch
 * handling and click never run, and the event stops at this view.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class SysMessageTouchConsumer implements View.OnTouchListener {
    final CreateSysMessageActivity activity;

    SysMessageTouchConsumer(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
