/*
 * Handles the end of playback for one audio row. The row returns to idle, and the selection moves
 * to the next file in the adapter's list.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.jalvitro.parent.bean.AudioFile;

class PrivateChatAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    private final int position;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioPlayClickListener clickListener;

    PrivateChatAudioCompletionListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioPlayClickListener audioPlayClickListener, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder, int position) {
        this.clickListener = audioPlayClickListener;
        this.viewHolder = holder;
        this.position = position;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        this.viewHolder.idleIcon.setVisibility(View.VISIBLE);
        this.viewHolder.playingIcon.setVisibility(View.GONE);

        // All flags are cleared first, so at most one file stays selected afterwards.
        for (int j = 0; j < clickListener.adapterHolderOwner.audioFiles.size(); j++) {
            clickListener.adapterHolderOwner.audioFiles.get(j).isSelected = false;
        }

        // The next file is selected only if one exists. For example, with 3 files, finishing
        // position 1 selects position 2. Finishing position 2 selects nothing, and no refresh is
        // requested.
        if (this.position < clickListener.adapterHolderOwner.audioFiles.size() - 1) {
            clickListener.adapterHolderOwner.audioFiles.get(this.position + 1).isSelected = true;
            clickListener.adapterHolderOwner.notifyDataSetChanged();
        }
    }
}
