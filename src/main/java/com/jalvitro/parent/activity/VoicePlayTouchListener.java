/*
 * Plays one recorded clip of the private chat audio panel when its row is touched down. It wires
 * prepared, error and completion listeners to that playback, and every touch event is consumed.
 */
package com.jalvitro.parent.activity;

import android.view.MotionEvent;
import android.view.View;

import com.jalvitro.parent.util.AudioHelper;

import java.util.Timer;

class VoicePlayTouchListener implements View.OnTouchListener {
    private final int position;

    final CreatePrivateChatActivity.PrivateChatAudioPanel callback;

    /**
     * Row holder that is passed to each playback listener.
     */
    private final CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback holder;

    VoicePlayTouchListener(CreatePrivateChatActivity.PrivateChatAudioPanel createprivatechataudiocallback, int position, CreatePrivateChatActivity.PrivateChatAudioPanel.PrivateChatAudioCallback privatechataudiocallback) {
        this.callback = createprivatechataudiocallback;
        this.position = position;
        this.holder = privatechataudiocallback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moves, ups and cancels are consumed without any action.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        // A new Timer is made for each touch down and shared by the prepared, error and
        // completion listeners of that playback.
        Timer timer = new Timer();
        // The clip url comes from the activity's audioItems at the bound position, read at touch
        // time.
        v.performClick();
        // playAudio is called only for touch down.
        AudioHelper.getInstance(this.callback.activity.context).playAudio(this.callback.activity.context, this.callback.activity.audioItems.get(this.position).url, new VoicePreparedListener(this, this.holder, timer), new AudioPlayErrorListener(this, timer, this.holder), new AudioPlayCompletionListener(this, timer, this.holder), null);
        return true;
    }
}
