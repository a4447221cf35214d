/*
 * Long-press handler on SysManagerActivity's message list. It shows a copy bubble at the last
 * touch point, and tapping the bubble copies the message text and removes the bubble. The bubble
 * is kept in the activity's bigPicImage field, so any view held there is removed first.
 */
package com.jalvitro.parent.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.jalvitro.parent.util.BubblePopup;

class SysMessageLongClickListener implements AdapterView.OnItemLongClickListener {
    final SysManagerActivity activity;

    SysMessageLongClickListener(SysManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Row 0 is ignored, and other rows map to messages at position - 1; for example, row 3
        // copies messages[2].
        if (position > 0) {
            final String content = activity.messages.get(position - 1).content;
            if (content != null) {
                if (activity.bigPicImage != null) {
                    activity.rootView.removeView(activity.bigPicImage);
                    activity.bigPicImage = null;
                }
                BubblePopup bubblePopup = new BubblePopup(activity);
                activity.bigPicImage = bubblePopup.createCopyTip(activity.touchX, activity.touchY);
                activity.bigPicImage.setOnClickListener(new CopyTextClickListener(this, content));

                activity.rootView.addView(activity.bigPicImage);
            }
        }
        // Returns true even when no bubble is shown, so the long press is consumed and no item
        // click follows it.
        return true;
    }

/**
 * Holds the text captured at long-press time, so the copy uses that text even if the list changes
 * afterwards.
 */
static class CopyTextClickListener implements View.OnClickListener {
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

        // Removes the bubble through the activity's bigPicImage field, not through the clicked
        // view passed in.
        owner.activity.rootView.removeView(owner.activity.bigPicImage);
    }
}
}
