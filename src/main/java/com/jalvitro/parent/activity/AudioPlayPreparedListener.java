/*
 * Updates one audio row when its MediaPlayer finishes preparing: the idle icon is hidden, the
 * playing icon is shown, and the owning activity starts an animation on that icon. The adapter's
 * playMode decides which animation runs. Nothing here starts playback itself.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

class AudioPlayPreparedListener implements MediaPlayer.OnPreparedListener {
    private final com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder viewHolder;
    final com.jalvitro.parent.activity.PrivateChatActivity.AudioPlayClickListener clickListener;

    AudioPlayPreparedListener(com.jalvitro.parent.activity.PrivateChatActivity.AudioPlayClickListener audioPlayClickListener, com.jalvitro.parent.activity.PrivateChatActivity.AudioAdapter.AudioViewHolder holder) {
        this.clickListener = audioPlayClickListener;
        this.viewHolder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        this.viewHolder.idleIcon.setVisibility(View.GONE);
        this.viewHolder.playingIcon.setVisibility(View.VISIBLE);

        // Mode 1 uses the speech animation. Any other value, including 0, falls back to the audio
        // animation.
        if (clickListener.adapterHolderOwner.playMode == 1) {
            clickListener.adapterHolderOwner.activity.startSpeechAnimation(this.viewHolder.playingIcon);
        } else {
            clickListener.adapterHolderOwner.activity.startAudioAnimation(this.viewHolder.playingIcon);
        }
    }
}
