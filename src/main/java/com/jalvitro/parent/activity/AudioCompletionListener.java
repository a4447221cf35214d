/*
 * Puts a message row's audio controls back to idle once playback completes: the play icon is shown
 * and the playing indicator hidden. The error and stop listeners make the same two changes.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayClickListener listener;
    /**
     * The row whose views are reset is the row whose play button started this playback.
     */
    private final MessageDetailActivity.MessageAdapter.ViewHolder holder;

    AudioCompletionListener(AudioPlayClickListener listener, MessageDetailActivity.MessageAdapter.ViewHolder holder) {
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.playingView.setVisibility(View.GONE);
    }
} // end class AudioCompletionListener
