/*
 * Shows the new-version prompt in a custom dialog style. The constructor only stores the texts and
 * the choice listener. onCreate inflates the layout, fills the title and the two buttons, and
 * hides the cancel button when cancelVisibility is "0". It then narrows the dialog to 74 percent
 * of the screen width. Both buttons use click listeners that call the listener first and dismiss
 * after, so listener is package-private for them.
 */
package com.jalvitro.parent.update;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvitro.parent.R;

@SuppressWarnings("deprecation")
public class UpdateDialog extends Dialog {

	private Activity activity;

	private Button positiveButton;

	private Button negativeButton;

	/**
	 * Left package-private so that ConfirmClickListener and CancelClickListener can call it
	 * directly.
	 */
	DialogChoiceListener listener;

	private TextView contentView;

	private TextView titleView;

	private String content;

	private String positiveText;

	private String negativeText;

	private String cancelVisibility;

	public UpdateDialog(Activity activity, String content, String positiveText, String negativeText,String cancelVisibility,
			DialogChoiceListener listener) {
		super(activity, R.style.dialog_custom);
		this.activity = activity;
		this.content = content;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.listener = listener;
		this.cancelVisibility = cancelVisibility;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setOwnerActivity(activity);
		this.setContentView(R.layout.up_exit_dialog);
		this.positiveButton = (Button) this.findViewById(R.id.exit_positive_btn);
		this.negativeButton = (Button) this.findViewById(R.id.exit_negative_btn);
		this.contentView = (TextView) this.findViewById(R.id.tv_dialog_content);
		this.titleView = (TextView) this.findViewById(R.id.tv_dialog_title);
		titleView.setText(R.string.check_client_version_has_new);
		contentView.setText(content);
		positiveButton.setText(positiveText);
		negativeButton.setText(negativeText);
		// Only "0" hides the negative button, and "1" or any other value shows it.
		if (cancelVisibility.equals("0"))
			negativeButton.setVisibility(View.GONE);
		else if (cancelVisibility.equals("1")) {
			negativeButton.setVisibility(View.VISIBLE);
		}
		else {
			negativeButton.setVisibility(View.VISIBLE);
		}
		this.adjustWidth();
		positiveButton.setOnClickListener(new ConfirmClickListener(this));
		negativeButton.setOnClickListener(new CancelClickListener(this));
	}

	private void adjustWidth() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Display.getWidth is deprecated, which is why the class suppresses deprecation warnings.
		int screenWidth = display.getWidth();
		ViewGroup.LayoutParams layoutParams = ((LinearLayout) findViewById(R.id.exit_layout)).getLayoutParams();
		// Changes the width on the existing layout params of exit_layout. For example, a 1080 px
		// screen gives 799, since 799.2 is truncated.
		layoutParams.width = (int) ((double) screenWidth * 0.74D);
	}

	public interface DialogChoiceListener {

		void onConfirm();

		void onCancel();
	}
}
