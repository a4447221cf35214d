/*
 * Process-wide singleton for two kinds of toast. showShortToast and showLongToast reuse one plain
 * text toast. showLoading drives a loading popup: popView becomes the view of toast, and a Timer
 * re-shows that toast through ShowToastTask, which sets toastShown. Type 1 starts this loop and
 * dims the window, type 2 shows a result or closes the popup, and type 3 closes it. toast, popView
 * and toastShown are package-private because ShowToastTask uses them from the timer thread.
 */
package com.jalvitro.parent.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitro.parent.R;

import java.util.Timer;

public class ToastManager {
	private static ToastManager instance = new ToastManager();
	View popView;
	Toast toast;
	// 标识定时任务是否已经显示过提示
	boolean toastShown = false;
	private Toast oneToast;

	private Timer timer;

	private ToastManager() {
	}

	public static ToastManager getInstance() {
		return instance;
	}

	@SuppressLint("ShowToast")
	private void showToast(Context context, View v) {
		if (toast == null) {
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		if (v != null) {
			toast.setView(v);
		}
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		cancelTimer();
		timer = new Timer();
		// Re-shows the short toast every 1500 ms so it stays up while loading. The earlier timer
		// was cancelled just above, so only one loop runs.
		timer.schedule(new ShowToastTask(this), 0, 1500);
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		toastShown = false;
	}

	private void dismiss() {
		cancelTimer();
		if (toast != null) {
			toast.cancel();
			// Cleared so the next showToast builds a new toast instead of reusing a cancelled one.
			toast = null;
		}
		toastShown = false;
	}

	public boolean isToastShown() {
		return toastShown;
	}

	public void hidePopView() {
		if (popView != null) {
			popView.setVisibility(View.GONE);
		}
	}

	public void showPopView() {
		if (popView != null) {
			popView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * 函数用途描述:只显示文本信息
	 * 参数描述:@param context
	 * 参数描述:@param text
	 */
	@SuppressLint("ShowToast")
	public void showLongToast(Context context, String text) {
		// oneToast is shared with showShortToast, so each call sets its own duration.
		if (oneToast == null) {
			oneToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		}
		oneToast.setDuration(Toast.LENGTH_LONG);
		oneToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		oneToast.setText(text);
		oneToast.show();

	}

	/**
	 * 
	 * 函数用途描述:只显示文本信息
	 * 参数描述:@param context
	 * 参数描述:@param text
	 */
	@SuppressLint("ShowToast")
	public void showShortToast(Context context, String text) {
		if (oneToast == null) {
			oneToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		oneToast.setDuration(Toast.LENGTH_SHORT);
		oneToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		oneToast.setText(text);
		oneToast.show();

	}

	/**
	 * 
	 * 函数用途描述:根据参数显示相关
	 * 
	 * @param type
	 *            为1表示显示进度，为2表示显示耗时结果，3表示取消对话框
	 *            参数描述:@param text 为2时如果为null或者为""表示关闭提示框
	 */
	public void showLoading(Activity context, int type, String text) {
		if (popView == null) {
			// Inflated once and reused, so a type 1 call with empty text keeps the previous text.
			popView = View.inflate(context, R.layout.pop_toast, null);
		}

		ProgressBar progressBar = (ProgressBar) popView
				.findViewById(R.id.loading_progressBar);
		ImageView imageView = (ImageView) popView.findViewById(R.id.tv_ok);
		TextView tvText = (TextView) popView.findViewById(R.id.tv_text);

		if (type == 1) {
			progressBar.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			if (text != null && !text.equals("")) {
				tvText.setText(text);
			}

			AndroidUtil util = new AndroidUtil();
			util.setBackgroundAlpha(context, 0.6f);
			showToast(context, popView);
		} else if (type == 2) {
			if (text != null && !text.equals("")) {
				// 耗时结果
				progressBar.setVisibility(View.GONE);
				// A result containing 失败 (failure) hides the success image; any other text shows
				// it.
				if (text.contains("失败")) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
				}
				tvText.setText(text);
				// Stops the re-show loop. The toast already on screen shows the result until its
				// own duration ends.
				cancelTimer();

			} else {
				// 关闭提示框
				dismiss();
			}
			// Alpha goes back to 1 on both type 2 paths; type 3 leaves it as set.
			AndroidUtil util = new AndroidUtil();
			util.setBackgroundAlpha(context, 1f);
		} else if (type == 3) {
			// 关闭提示框
			dismiss();
		}
	}

}
