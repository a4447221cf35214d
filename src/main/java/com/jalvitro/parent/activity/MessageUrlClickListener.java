/*
 * Opens a message's link in UrlActivity with its title and url as extras. If the message is still
 * unread, it also reports the message as read through the activity.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.view.View;


class MessageUrlClickListener implements View.OnClickListener {
    final ClassActivity.MessageAdapter adapter;

    private final int position;

    MessageUrlClickListener(ClassActivity.MessageAdapter messageadapter, int position) {
        this.adapter = messageadapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity, UrlActivity.class);
        intent.putExtra("title", this.adapter.activity.messages.get(this.position).title);
        intent.putExtra("url", this.adapter.activity.messages.get(this.position).url);
        this.adapter.activity.startActivity(intent);
        // isRead 0 means unread. The message is looked up again by position, so the list must
        // still hold that index.
        if (this.adapter.activity.messages.get(this.position).isRead == 0) {
            this.adapter.activity.markNoteReadRemote(this.adapter.activity.parentId, this.adapter.activity.sessionKey, this.adapter.activity.messages.get(this.position), this.adapter.activity.childId);
        }
    }
}
