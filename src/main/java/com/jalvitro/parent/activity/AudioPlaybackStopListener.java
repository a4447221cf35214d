/*
 * Returns a message row to its idle audio look, with the play icon shown and the playing indicator
 * hidden, when AudioHelper reports that playback was stopped.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.util.AudioHelper;

class AudioPlaybackStopListener implements AudioHelper.PlaybackListener {
    final AudioPlayClickListener listener;
    private final MessageDetailActivity.MessageAdapter.ViewHolder holder;

    AudioPlaybackStopListener(AudioPlayClickListener listener, MessageDetailActivity.MessageAdapter.ViewHolder holder) {
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public void onPlayStop() {
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.playingView.setVisibility(View.GONE);
    }
} // end class AudioPlaybackStopListener
