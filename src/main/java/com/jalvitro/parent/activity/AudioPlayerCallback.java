package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.util.AudioPlayer;

/**
 * When the player stops this clip, the play icon is restored.
 */
class AudioPlayerCallback implements AudioPlayer.AudioPlaybackCallback {
    final AudioClickListener clickListener;

    AudioPlayerCallback(final AudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onStop() {
        clickListener.holder.playIcon.setVisibility(View.VISIBLE);
        clickListener.holder.speakIcon.setVisibility(View.GONE);
    }
}
