/*
 * Copies a chat message's text to the system clipboard when the copy bubble is tapped, then takes
 * the bubble off the activity's root view.
 */
package com.jalvitro.parent.activity;

import android.content.ClipboardManager;
import android.view.View;

class CopyTextClickListener implements View.OnClickListener {
    final ChatItemLongClickListener listener;
    private final String text;

    CopyTextClickListener(ChatItemLongClickListener listener, String text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        ((ClipboardManager) listener.activity.getSystemService("clipboard")).setText(text);
        // The bubble is removed, but copyTip keeps pointing at it until the next long press or
        // scroll replaces or clears it.
        listener.activity.rootView.removeView(listener.activity.copyTip);
    }
} // end class CopyTextClickListener
