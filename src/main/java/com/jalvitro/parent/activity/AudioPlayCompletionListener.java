/*
 * Completion handler for a voice clip played from the private chat audio list. It cancels the
 * timer supplied at playback start and returns the row to its idle look by showing audioIcon and
 * hiding audioIconAlt.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;

import android.view.View;
import java.util.Timer;

class AudioPlayCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoicePlayTouchListener owner;
    private final Timer timer;
    private final CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback holder;

    AudioPlayCompletionListener(VoicePlayTouchListener owner, Timer timer, CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback holder) {
        this.owner = owner;
        this.timer = timer;
        this.holder = holder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Timer.cancel drops any scheduled tasks, and a cancelled Timer cannot schedule new ones,
        // so each playback needs a fresh Timer.
        this.timer.cancel();
        this.holder.audioIcon.setVisibility(View.VISIBLE);
        this.holder.audioIconAlt.setVisibility(View.GONE);
    }
}
