/*
 * Shows a copy bubble for a long-pressed chat row whose message text is not null. The bubble is
 * placed at the activity's last recorded touch point and replaces any bubble already shown, so
 * only one is attached to rootView. Tapping it copies that row's text.
 */
package com.jalvitro.parent.activity;

import android.view.View;
import android.widget.AdapterView;

import com.jalvitro.parent.util.BubblePopup;

class ChatItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PrivateChatActivity activity;
    
    ChatItemLongClickListener(final PrivateChatActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // position 0 is the list header
        if (position > 0) {
            // Row position therefore maps to chatMessages index position - 1.
            final String comment = this.activity.chatMessages.get(position - 1).noteText;
            // A row whose noteText is null gets no bubble, and any existing bubble stays.
            if (comment != null) {
                if (this.activity.copyTip != null) {
                    this.activity.rootView.removeView(this.activity.copyTip);
                    this.activity.copyTip = null;
                }
                this.activity.copyTip = new BubblePopup(this.activity).createCopyTip(this.activity.touchX, this.activity.touchY);
                this.activity.copyTip.setOnClickListener(new CopyTextClickListener(this, comment));
                this.activity.rootView.addView(this.activity.copyTip);
            }
        }
        // Returning true consumes every long press, including one on the header.
        return true;
    }
} // end class ChatItemLongClickListener
