/*
 * Plays the audio clip of a tapped row and keeps that row's two icons in step with playback.
 * onClick passes the clip's urlHttp to the AudioHelper singleton along with four callbacks. Each
 * callback holds this listener so it can reach the adapter, the position and the holder. Once the
 * clip is prepared, the play icon gives way to the animated speaker; an error, a completion or
 * AudioPlayerCallback's stop notice switches it back.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.jalvitro.parent.util.AudioHelper;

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
        // The adapter's activity supplies the context here and, later, startSpeakAnimation; the
        // row's clip is looked up by position at tap time, not when the row was bound.
        AudioHelper.getInstance(adapter.activity.context).playAudio(adapter.activity.context,
                adapter.audios.get(position).urlHttp,
                new AudioPreparedListener(this),
                new AudioErrorListener(this),
                new AudioCompletionListener(this),
                new AudioPlayerCallback(this));
    }

    /** 就绪后显示播放动画 */
    static class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
        final AudioClickListener clickListener;

        AudioPreparedListener(AudioClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onPrepared(MediaPlayer player) {
            clickListener.holder.playIcon.setVisibility(View.GONE);
            clickListener.holder.speakIcon.setVisibility(View.VISIBLE);
            clickListener.adapter.activity.startSpeakAnimation(clickListener.holder.speakIcon);
        }
    }

    /** 出错时恢复播放图标 */
    static class AudioErrorListener implements MediaPlayer.OnErrorListener {
        final AudioClickListener clickListener;

        AudioErrorListener(AudioClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            clickListener.holder.playIcon.setVisibility(View.VISIBLE);
            clickListener.holder.speakIcon.setVisibility(View.GONE);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener as well.
            return true;
        }
    }

    /** 播放完恢复播放图标 */
    static class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
        final AudioClickListener clickListener;

        AudioCompletionListener(AudioClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            clickListener.holder.playIcon.setVisibility(View.VISIBLE);
            clickListener.holder.speakIcon.setVisibility(View.GONE);
        }
    }
}
