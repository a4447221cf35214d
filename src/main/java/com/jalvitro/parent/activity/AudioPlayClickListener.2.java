package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.util.AudioHelper;

class AudioPlayClickListener implements View.OnClickListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    private final int position;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapterHolderOwner;

    AudioPlayClickListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapter, int position, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder) {
        this.adapterHolderOwner = adapter;
        this.position = position;
        this.viewHolder = holder;
    }

    @Override
    public void onClick(View view) {
        // Plays the clip at this row's position through the shared AudioHelper, passing new
        // listeners bound to this holder. The position is fixed at bind time but indexes
        // audioFiles as it is at click time.
        AudioHelper.getInstance(adapterHolderOwner.activity.getApplicationContext()).playAudio(adapterHolderOwner.activity.getApplicationContext(), ((AudioFile) adapterHolderOwner.audioFiles.get(this.position)).url, new com.jalvitro.parent.activity.AudioPlayPreparedListener(this, this.viewHolder), new com.jalvitro.parent.activity.AudioPlayErrorListener2(this, this.viewHolder), new com.jalvitro.parent.activity.AudioPlayCompletionListener2(this, this.viewHolder, this.position), new com.jalvitro.parent.activity.AudioPlayResetCallback(this, this.viewHolder));
    }
}
