package com.jalvitro.parent.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies the captured message text when the copy bubble is tapped.
 */
class CopyTextClickListener implements View.OnClickListener {
    final SysMessageLongClickListener owner;
    private final String content;

    CopyTextClickListener(SysMessageLongClickListener owner, String content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void onClick(View view) {
        ClipboardManager cmb = (ClipboardManager) owner.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);

        // The bubble is taken off the layout once the text is copied.
        owner.activity.rootView.removeView(owner.activity.bigPicImage);
    }
}
