/*
 * Error handler for a voice clip in the private chat audio list. It cancels the playback timer and
 * restores the row's idle icon, as the completion handler does.
 */
package com.jalvitro.parent.activity;

import android.media.MediaPlayer;

import android.view.View;
import java.util.Timer;

class AudioPlayErrorListener implements MediaPlayer.OnErrorListener {
    final VoicePlayTouchListener owner;
    private final Timer timer;
    private final CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback holder;

    AudioPlayErrorListener(VoicePlayTouchListener owner, Timer timer, CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback holder) {
        this.owner = owner;
        this.timer = timer;
        this.holder = holder;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.timer.cancel();
        this.holder.audioIcon.setVisibility(View.VISIBLE);
        this.holder.audioIconAlt.setVisibility(View.GONE);
        // Returning true tells MediaPlayer the error is handled, so it does not also call the
        // OnCompletionListener.
        return true;
    }
}
