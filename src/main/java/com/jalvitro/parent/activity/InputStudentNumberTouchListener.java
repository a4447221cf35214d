/*
 * Touch listener for InputStudentNumberActivity that returns true for every event. Every touch on
 * the attached view is therefore consumed, and the view's own onTouchEvent is never invoked.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class InputStudentNumberTouchListener implements View.OnTouchListener {

    final InputStudentNumberActivity activity;

    InputStudentNumberTouchListener(InputStudentNumberActivity inputStudentNumberActivity) {
        this.activity = inputStudentNumberActivity;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
