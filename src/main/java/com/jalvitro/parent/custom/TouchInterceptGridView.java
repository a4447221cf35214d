/*
 * A MyGridView that never consumes touches, so taps on its cells fall through to the list row that
 * contains it.
 */
package com.jalvitro.parent.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 列表行中的图片九宫格：全部行高展开（同 MyGridView），自身不处理触摸，点击图片即点击所在的行
 */
public class TouchInterceptGridView extends MyGridView {

	public TouchInterceptGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false marks the event as unhandled, so it goes back to the parent view, which
		// handles the row click.
		return false;
	}
}
