/*
 * Touch listener that returns true for every event, so the view it is attached to consumes all
 * touches and its own touch handling never runs.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener
{
	final VerifyChildNameActivity activity;
	
	ConsumeTouchListener(VerifyChildNameActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}
}
