/*
 * Touch listener that returns true for every event, consuming all touches on its view so that
 * view's own touch and click handling never runs.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class NoopTouchListener implements View.OnTouchListener {
	final MessageDetailActivity activity;

	NoopTouchListener(MessageDetailActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
