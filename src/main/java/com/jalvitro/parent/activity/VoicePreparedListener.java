/*
 * Once a clip's MediaPlayer is prepared, this swaps the row's audio icon for its alternate icon.
 * It then starts the activity's speaking animation on the alternate icon, using the Timer created
 * for this playback.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;

import android.view.View;
import java.util.Timer;

class VoicePreparedListener implements MediaPlayer.OnPreparedListener {
    final VoicePlayTouchListener touchListener;

    private final CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback holder;

    private final Timer timer;

    VoicePreparedListener(VoicePlayTouchListener voiceplaytouchlistener, CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback privatechataudiocallback, Timer timer) {
        this.touchListener = voiceplaytouchlistener;
        this.holder = privatechataudiocallback;
        this.timer = timer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.holder.audioIcon.setVisibility(View.GONE);
        this.holder.audioIconAlt.setVisibility(View.VISIBLE);
        this.touchListener.callback.activity.startSpeakAnimation(this.holder.audioIconAlt, this.timer);
    }
}
