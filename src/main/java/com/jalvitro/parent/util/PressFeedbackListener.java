package com.jalvitro.parent.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 单击view的缩小效果
 *
 */
public class PressFeedbackListener implements View.OnTouchListener {

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only DOWN, UP and CANCEL change the view; other actions leave the current alpha and scale.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
			v.setAlpha(0.8f);
			v.setScaleX(0.9f);
			v.setScaleY(0.9f);
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) { // 松开
			v.setAlpha(1.0f);
			v.setScaleX(1.0f);
			v.setScaleY(1.0f);
		}
		// Not consuming the event lets the view's click listener still fire.
		return false;
	}

}
