/*
 * Forwards a tap on an emoji page's delete cell to the listener of the pager adapter that owns the
 * grid.
 */
package com.jalvitro.parent.util;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	final ExpressionPagerAdapter.ExpressionGridAdapter adapter;

	DeleteClickListener(ExpressionPagerAdapter.ExpressionGridAdapter expressionGridAdapter) {
		adapter = expressionGridAdapter;
	}

	@Override
	public void onClick(View v) {
		adapter.outer.listener.onDelete();
	}
}
