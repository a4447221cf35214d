/*
 * Switches a message row into its playing look once the player is prepared: the play icon is
 * hidden, the playing indicator is shown, and the activity starts its animation on that indicator.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final AudioPlayClickListener listener;
    private final MessageDetailActivity.MessageAdapter.ViewHolder holder;

    AudioPreparedListener(AudioPlayClickListener listener, MessageDetailActivity.MessageAdapter.ViewHolder holder) {
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        holder.playIcon.setVisibility(View.GONE);
        holder.playingView.setVisibility(View.VISIBLE);
        // The activity is reached through the click listener's adapter, since this listener keeps
        // no activity reference of its own.
        listener.adapter.activity.startPlayingAnimation(holder.playingView);
    }
} // end class AudioPreparedListener
