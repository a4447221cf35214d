/*
 * Touch listener on an audio list entry. When the finger lifts, it deletes the entry's recorded
 * file and removes the entry from the activity's audioItems. If the list becomes empty, it shows
 * the text input, voice switch and toggle again, hides the audio list, speak area and panel, and
 * resets the panel icon. It then refreshes the adapter.
 */
package com.jalvitro.parent.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.jalvitro.parent.R;

class AudioItemTouchListener implements View.OnTouchListener {
    final CreatePrivateChatActivity.PrivateChatAudioPanel owner;
    private final int position;

    AudioItemTouchListener(CreatePrivateChatActivity.PrivateChatAudioPanel owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP acts. The bounds check ignores positions that earlier removals have
        // made stale. Every touch is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP && this.position < this.owner.activity.audioItems.size()) {
            // run() is called directly, so the file is deleted on this thread while
            // audioItems.get(position) still points at this entry. Removing the entry first would
            // delete the wrong file or go out of range.
            new AudioFileDeleteThread(this, this.position).run();
            this.owner.activity.audioItems.remove(this.position);
            if (this.owner.activity.audioItems.size() == 0) {
                this.owner.activity.contentEdit.setVisibility(View.VISIBLE);
                this.owner.activity.voiceSwitch.setVisibility(View.VISIBLE);
                this.owner.activity.toggleButton.setVisibility(View.VISIBLE);
                this.owner.activity.audioListView.setVisibility(View.GONE);
                this.owner.activity.speakLayout.setVisibility(View.GONE);
                this.owner.activity.audioPanelLayout.setVisibility(View.GONE);
                this.owner.activity.iv_audio_panel.setBackgroundResource(R.drawable.audio_hiden_panel);
            }
            // Refreshing after the removal keeps the adapter's positions in step with the shorter
            // list, so later listeners bind to valid indexes.
            this.owner.activity.audioAdapter.notifyDataSetChanged();
        }
        return true;
    }
}
