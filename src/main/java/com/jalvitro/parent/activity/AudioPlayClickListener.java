/*
 * Starts audio playback for one attachment of a message row and ties the row's views to the
 * player's life cycle. Each click builds fresh prepared, error, completion and stop listeners
 * bound to the same row holder. The row shows the playing indicator while the clip plays and
 * returns to the play icon when it ends, fails or is stopped.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.util.AudioHelper;

class AudioPlayClickListener implements View.OnClickListener {
    final MessageDetailActivity.MessageAdapter adapter;
    /**
     * This index into adapter.audioFiles is fixed when the row is bound, so a click plays whatever
     * entry sits at that index at the time of the click.
     */
    private final int position;
    private final MessageDetailActivity.MessageAdapter.ViewHolder holder;

    AudioPlayClickListener(MessageDetailActivity.MessageAdapter adapter, int position,
            MessageDetailActivity.MessageAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        AudioHelper.getInstance(adapter.activity.context)
                .playAudio(adapter.activity.context, adapter.audioFiles.get(position).url,
                new AudioPreparedListener(this, holder), new AudioErrorListener(this, holder),
                new AudioCompletionListener(this, holder), new AudioPlaybackStopListener(this, holder));
    }
} // end class AudioPlayClickListener
