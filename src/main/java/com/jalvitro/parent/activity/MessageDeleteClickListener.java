package com.jalvitro.parent.activity;

import android.view.View;


/**
 * Opens the notice at the bound row position. The position must still index messages when the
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
        this.adapter.activity.openMessageDetail(this.adapter.activity.messages.get(this.position));
    }
}
