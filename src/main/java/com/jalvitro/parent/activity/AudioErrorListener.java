/*
 * Returns a message row's audio controls to idle when the player reports an error, showing the
 * play icon and hiding the playing indicator.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

class AudioErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayClickListener listener;
    private final MessageDetailActivity.MessageAdapter.ViewHolder holder;

    AudioErrorListener(AudioPlayClickListener listener, MessageDetailActivity.MessageAdapter.ViewHolder holder) {
        this.listener = listener;
        this.holder = holder;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener for this failure.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.playingView.setVisibility(View.GONE);
        return true;
    }
} // end class AudioErrorListener
