/*
 * Long-press handler on the message content that shows a copy bubble at the activity's last
 * recorded touch point and gives it a CopyClickListener holding the current text.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.util.BubblePopup;

class CopyLongClickListener implements View.OnLongClickListener {
	final MessageDetailActivity activity;

	CopyLongClickListener(MessageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		String content = activity.contentText.getText().toString();
		if (content != null) {
			// Only one bubble is kept: any previous one is removed and cleared before the new one
			// is added.
			if (activity.copyTipView != null) {
				activity.rootView.removeView(activity.copyTipView);
				activity.copyTipView = null;
			}

			activity.copyTipView = new BubblePopup(activity).createCopyTip(
					activity.touchX, activity.touchY);
			activity.copyTipView.setOnClickListener(new CopyClickListener(this, content));
			activity.rootView.addView(activity.copyTipView);
		}
		// Returning true consumes the long press.
		return true;
	}

}
