/*
 * Shows a message in a view, then hides the view 4000 ms later by posting a HideViewTask. show,
 * showWarning and showTip all call showTipThenHide unchanged.
 */
package com.jalvitro.parent.util;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * 提示内容，一段时间后自动隐藏的类
 */
public class TipDisplay {

	/**
	 * 
	 * 函数用途描述:提示内容，一段时间后自动隐藏
	 * 参数描述:@param view
	 * 参数描述:@param textView
	 * 参数描述:@param strText
	 */
	public void showTipThenHide(View view, TextView textView,
			String strText ) {
		view.setVisibility(View.VISIBLE);
		textView.setText(strText);
		// Binds to the calling thread's Looper, normally the UI thread. Each call posts its own
		// hide, and earlier pending hides stay queued.
		Handler handler = new Handler();
		handler.postDelayed(new HideViewTask(view), 4000);
	}

	public void show(View view, TextView textView, String strText) {
		showTipThenHide(view, textView, strText);
	}

	public void showWarning(View view, TextView textView, String strText) {
		showTipThenHide(view, textView, strText);
	}

	public void showTip(View view, TextView textView, String strText) {
		showTipThenHide(view, textView, strText);
	}
}
