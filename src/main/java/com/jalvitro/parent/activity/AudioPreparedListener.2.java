package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Switches the row from the idle icon to the playing icon once the player is ready, then starts
 * that icon's animation.
 */
class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapterHolderOwner;

    AudioPreparedListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter adapter, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder) {
        this.adapterHolderOwner = adapter;
        this.viewHolder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        this.viewHolder.idleIcon.setVisibility(View.GONE);
        this.viewHolder.playingIcon.setVisibility(View.VISIBLE);

        // A playMode of 1 uses the speech animation; any other value uses the audio animation.
        if (adapterHolderOwner.playMode == 1) {
            adapterHolderOwner.activity.startSpeechAnimation(this.viewHolder.playingIcon);
        } else {
            adapterHolderOwner.activity.startAudioAnimation(this.viewHolder.playingIcon);
        }

    }
}
