/*
 * Forwards a tap on an emoji cell to the pager adapter's listener, passing the name stored at the
 * cell's position in that grid's expression list.
 */
package com.jalvitro.parent.util;

import android.view.View;

class ExpressionClickListener implements View.OnClickListener {
	final ExpressionPagerAdapter.ExpressionGridAdapter adapter;
	private final int position;

	ExpressionClickListener(ExpressionPagerAdapter.ExpressionGridAdapter expressionGridAdapter,
			int position) {
		adapter = expressionGridAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.outer.listener
				.onExpressionSelected(adapter.expressions.get(position));
	}

}
