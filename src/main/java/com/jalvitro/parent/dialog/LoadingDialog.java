/*
 * Shows a non-cancelable dialog that first displays a spinner with text and can then switch to a
 * result that closes itself after RESULT_SHOW_TIME. A single Handler on the main looper holds the
 * pending auto-close. showLoading, showResult and the dismiss listener each clear it first, so a
 * close queued for an earlier result cannot end a later loading state. The listener set by
 * showLoading is called from the dismiss listener, whether the timer or an outside dismiss()
 * closed the dialog.
 */
package com.jalvitro.parent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvitro.parent.R;

/**
 * 耗时操作的提示框：先显示进度，再显示结果，稍后自动关闭。关闭时通知 DialogListener
 */
public class LoadingDialog extends Dialog {

	/** 结果显示的时长 */
	private static final long RESULT_SHOW_TIME = 1500;

	private final ProgressBar progressBar;
	private final ImageView resultImage;
	private final TextView messageText;
	/**
	 * Bound to the main looper, so the delayed dismiss runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DialogListener listener;

	public LoadingDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_toast);
		// The back key cannot close it; only dismiss() does.
		setCancelable(false);
		progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		resultImage = (ImageView) findViewById(R.id.tv_ok);
		messageText = (TextView) findViewById(R.id.tv_text);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Drops a pending auto-close so it cannot hit the dialog after it is shown again.
				handler.removeCallbacksAndMessages(null);
				if (listener != null) {
					listener.dismiss();
				}
			}
		});
	}

	/**
	 * 显示进度和文字，listener 可为 null
	 */
	public void showLoading(String message, DialogListener listener) {
		// Replaces any earlier listener; a later showResult keeps this one.
		this.listener = listener;
		handler.removeCallbacksAndMessages(null);
		progressBar.setVisibility(View.VISIBLE);
		resultImage.setVisibility(View.GONE);
		messageText.setText(message);
		show();
	}

	/**
	 * 显示结果后自动关闭
	 *
	 * @param type 1 成功，2 失败
	 */
	public void showResult(int type, String message) {
		progressBar.setVisibility(View.GONE);
		// Any type other than 1, not only 2, hides the image and leaves only the text.
		resultImage.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		messageText.setText(message);
		// Lets showResult be used without a prior showLoading.
		if (!isShowing()) {
			show();
		}
		// Restarts the timer; two calls 1000 ms apart keep the dialog open until 1500 ms after the
		// second.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Guards against a dialog already closed another way.
				if (isShowing()) {
					dismiss();
				}
			}
		}, RESULT_SHOW_TIME);
	}

	/**
	 * 提示框关闭时回调
	 */
	public interface DialogListener {
		void dismiss();
	}
}
