/*
 * Puts a tapped audio row back to its idle play icon when AudioHelper reports that playback
 * stopped, reaching the row's holder through the click listener.
 */
package com.jalvitro.parent.activity;

import android.view.View;

import com.jalvitro.parent.util.AudioHelper;

class AudioPlayerCallback implements AudioHelper.PlaybackListener {
    final AudioClickListener clickListener;

    AudioPlayerCallback(final AudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPlayStop() {
        clickListener.holder.playIcon.setVisibility(View.VISIBLE);
        clickListener.holder.speakIcon.setVisibility(View.GONE);
    }
}
