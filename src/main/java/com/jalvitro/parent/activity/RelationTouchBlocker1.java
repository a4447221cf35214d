package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class RelationTouchBlocker1 implements View.OnTouchListener{
	final RelationActivity1 activity;
	RelationTouchBlocker1(RelationActivity1 activity){
		this.activity = activity;
	}
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch, so the view's own touch and click handling never
		// runs.
		return true;
	}
}
