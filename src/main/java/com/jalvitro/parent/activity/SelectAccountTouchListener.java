/*
 * Consumes every touch on its view by returning true, so the view's own touch handling, including
 * clicks, never runs.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class SelectAccountTouchListener implements View.OnTouchListener {
    final SelectAccountActivity activity;

    SelectAccountTouchListener(SelectAccountActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
