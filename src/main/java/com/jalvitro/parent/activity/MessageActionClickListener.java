package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.bean.ClassMessageMix;

/**
 * Opens the detail screen for the message at the bound row. The message is read from the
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
        this.adapter.this$0.openMessageDetail((ClassMessageMix) this.adapter.this$0.messages.get(this.position));
    }
}
