/*
 * Touch listener that consumes every event by returning true, so the view it is attached to gets
 * no touch or click handling of its own while it is set.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class RelationTouchBlocker implements View.OnTouchListener{
	final RelationActivity activity;
	RelationTouchBlocker(RelationActivity activity){
		this.activity = activity;
	}
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
