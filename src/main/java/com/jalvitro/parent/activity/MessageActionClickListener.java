package com.jalvitro.parent.activity;

import android.view.View;


/**
 * Opens the private chat for the chat row at the bound position. The message is read from the
 * activity's list at click time.
 */
class MessageActionClickListener implements View.OnClickListener {
    final ClassActivity.MessageAdapter adapter;

    private final int position;

    MessageActionClickListener(ClassActivity.MessageAdapter messageadapter, int position) {
        this.adapter = messageadapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.adapter.activity.openPrivateChat(this.adapter.activity.messages.get(this.position));
    }
}
