package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.bean.ClassMessageMix;

/**
 * Deletes the message at the bound row position. The position must still index messages when the
 * click happens.
 */
class MessageDeleteClickListener implements View.OnClickListener {
    final ClassActivity.MessageAdapter adapter;

    private final int position;

    MessageDeleteClickListener(ClassActivity.MessageAdapter messageadapter, int position) {
        this.adapter = messageadapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ClassActivity.deleteMessage(this.adapter.this$0, (ClassMessageMix) this.adapter.this$0.messages.get(this.position));
    }
}
