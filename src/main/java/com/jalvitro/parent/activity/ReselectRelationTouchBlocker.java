/*
 * Same as RelationTouchBlocker, but for RelationActivity1: returning true swallows each touch, so
 * clicks on the attached view never fire. The lint suppression covers the missing performClick
 * call.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class ReselectRelationTouchBlocker implements View.OnTouchListener{
	final RelationActivity1 activity;
	ReselectRelationTouchBlocker(RelationActivity1 activity){
		this.activity = activity;
	}
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
