package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.bean.AudioFile;
import com.jalvitro.parent.util.AudioPlayer;

/**
 * Plays this row's clip through the shared player. All four listeners switch the play and speak
 * icons on this row's holder.
 */
class AudioClickListener implements View.OnClickListener {
    final VoteDetailActivity.AudioAdapter adapter;
    final int position;
    final VoteDetailActivity.AudioAdapter.AudioHolder holder;

    AudioClickListener(final VoteDetailActivity.AudioAdapter adapter,
                       final int position, final VoteDetailActivity.AudioAdapter.AudioHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        AudioPlayer.getInstance(adapter.activity.context).play(adapter.activity.context,
                ((AudioFile) adapter.audios.get(position)).urlHttp,
                new AudioPreparedListener(this),
                new AudioErrorListener(this),
                new AudioCompletionListener(this),
                new AudioPlayerCallback(this));
    }
}
