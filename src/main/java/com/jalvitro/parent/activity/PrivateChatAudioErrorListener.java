/*
 * Returns an audio row to its idle icons when its MediaPlayer reports an error.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

class PrivateChatAudioErrorListener implements MediaPlayer.OnErrorListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioPlayClickListener clickListener;

    PrivateChatAudioErrorListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioPlayClickListener audioPlayClickListener, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder) {
        this.clickListener = audioPlayClickListener;
        this.viewHolder = holder;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        this.viewHolder.idleIcon.setVisibility(View.VISIBLE);
        this.viewHolder.playingIcon.setVisibility(View.GONE);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // player's completion listener for this failure.
        return true;
    }
}
