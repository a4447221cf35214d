/*
 * Sends the parent's signature for one chat message. A tap posts the message's noteId, the student
 * id, the current time and the app version, and SignResponseCallback handles the reply.
 */
package com.jalvitro.parent.activity;

import android.content.Context;
import android.view.View;

import com.jalvitro.parent.api.ParentSignatureRequest;

class SignClickListener implements View.OnClickListener {
    private final int position;
    final com.jalvitro.parent.activity.PrivateChatActivity.ChatAdapter adapter;

    SignClickListener(com.jalvitro.parent.activity.PrivateChatActivity.ChatAdapter chatAdapter, int position) {
        this.adapter = chatAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Seconds since the epoch, using integer division: for example, 1,500,000,000,123 ms
        // becomes 1,500,000,000.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        new ParentSignatureRequest(adapter.activity.context).submitSignedComment(adapter.activity.chatMessages.get(position).noteId, adapter.activity.studentId, timestamp, adapter.activity.androidUtil.getVersionName((Context) adapter.activity), new com.jalvitro.parent.activity.SignResponseCallback(this, position));
    }
}
