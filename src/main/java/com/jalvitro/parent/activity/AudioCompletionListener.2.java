package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.jalvitro.parent.bean.AudioFile;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    private final int position;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapterHolderOwner;

    AudioCompletionListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapter, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder, int position) {
        this.adapterHolderOwner = adapter;
        this.viewHolder = holder;
        this.position = position;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.viewHolder.idleIcon.setVisibility(View.VISIBLE);
        this.viewHolder.playingIcon.setVisibility(View.GONE);

        // Clears every selection and then selects only the next item, so at most one row is
        // marked. After the last item nothing is selected and the list is not refreshed.
        for (int j = 0; j < adapterHolderOwner.audioFiles.size(); j++) {
            ((AudioFile) adapterHolderOwner.audioFiles.get(j)).isSelected = false;
        }

        if (this.position < adapterHolderOwner.audioFiles.size() - 1) {
            ((AudioFile) adapterHolderOwner.audioFiles.get(this.position + 1)).isSelected = true;
            adapterHolderOwner.notifyDataSetChanged();
        }
    }
}
