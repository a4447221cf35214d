/*
 * Opens UrlActivity for a link message in the chat, passing the message's title and url as intent
 * extras.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.view.View;


class OpenUrlClickListener implements View.OnClickListener {
    private final int position;
    final com.jalvitro.parent.activity.PrivateChatActivity.ChatAdapter adapter;

    OpenUrlClickListener(com.jalvitro.parent.activity.PrivateChatActivity.ChatAdapter chatAdapter, int position) {
        this.adapter = chatAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.activity, UrlActivity.class);
        // The message is looked up by the position captured when the row was bound, so the list
        // must still hold that message at that index when the user taps.
        intent.putExtra("title", adapter.activity.chatMessages.get(position).title);
        intent.putExtra("url", adapter.activity.chatMessages.get(position).url);
        adapter.activity.startActivity(intent);
    }
}
