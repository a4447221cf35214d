/*
 * Click handler for the copy bubble. It puts the text captured at construction on the clipboard,
 * then removes the bubble from the activity's root layout.
 */
package com.jalvitro.parent.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

class CopyClickListener implements View.OnClickListener {
	private final String text;
	
final CopyLongClickListener parent;
	
	CopyClickListener(CopyLongClickListener parent, String text) {
		this.parent = parent;
		this.text = text;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		ClipboardManager cm = (ClipboardManager) parent.activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text was taken at long-press time, so later changes to the content view are not
		// copied.
		cm.setText(text);
		parent.activity.rootView.removeView(parent.activity.copyTipView);
	}
}
