/*
 * Click handler for a message row that opens the exam result for the message at the bound
 * position, read from the activity's list at click time.
 */
package com.jalvitro.parent.activity;

import android.view.View;


class MessageSecondActionClickListener implements View.OnClickListener {
    final ClassActivity.MessageAdapter adapter;

    private final int position;

    MessageSecondActionClickListener(ClassActivity.MessageAdapter messageadapter, int position) {
        this.adapter = messageadapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.adapter.activity.openExamResult(this.adapter.activity.messages.get(this.position));
    }
}
