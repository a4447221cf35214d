/*
 * Shows a popup in the middle of the activity and dims the page behind it while it is up. Each
 * show call sets the indicator: a progress bar for type 0, a tick for type 1, only text otherwise.
 * Any type other than 0 schedules a dismissal 1.5 seconds later that also restores full page
 * opacity, and every call first cancels any dismissal still pending.
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvitro.parent.R;

/**
 * 页面中央的提示：进度加文字，或结果（成功带勾）加文字，结果显示 1.5 秒后关闭
 */
public class LoadingPopup extends PopupWindow {

	private final Activity activity;
	private final ProgressBar progressBar;
	private final ImageView resultImage;
	private final TextView messageText;
	/**
	 * Bound to the main looper so the delayed dismissal runs on the UI thread, whatever thread
	 * called show.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LoadingPopup(Activity activity, String message) {
		super(View.inflate(activity, R.layout.pop_toast, null), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
		progressBar = (ProgressBar) getContentView().findViewById(R.id.loading_progressBar);
		resultImage = (ImageView) getContentView().findViewById(R.id.tv_ok);
		messageText = (TextView) getContentView().findViewById(R.id.tv_text);
		messageText.setText(message);
	}

	/**
	 * @param type 0 进行中，1 成功，2 失败
	 */
	public void show(int type, String tip) {
		progressBar.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		resultImage.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		if (tip != null) {
			messageText.setText(tip);
		}
		// The page is dimmed and the popup placed only on the first show, so later calls just
		// change the content of the popup already on screen.
		if (!isShowing()) {
			setWindowAlpha(activity, 0.6f);
			showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
		// Without this, a dismissal left by an earlier result could close a popup that has since
		// switched back to progress.
		handler.removeCallbacksAndMessages(null);
		if (type != 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The popup may already have been dismissed some other way; in that case the
					// page opacity is left as it is.
					if (isShowing()) {
						dismiss();
						setWindowAlpha(activity, 1f);
					}
				}
			}, 1500);
		}
	}

	/** 页面背景透明度，1 为不透明 */
	public void setWindowAlpha(Activity activity, float alpha) {
		new AndroidUtil().setWindowAlpha(activity, alpha);
	}
}
