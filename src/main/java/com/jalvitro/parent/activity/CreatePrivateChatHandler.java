/*
 * Runs the private chat screen's timed work on the handler's thread. It formats countdown ticks as
 * a label, stops recording when the count runs out, closes the screen, and refreshes the audio
 * list.
 */
package com.jalvitro.parent.activity;

import android.os.Handler;
import android.os.Message;

class CreatePrivateChatHandler extends Handler {
    final CreatePrivateChatActivity activity;

    CreatePrivateChatHandler(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    // what: remaining recording seconds (1..60), 200 closes the screen, 500 refreshes the audio list
    @Override
    public void handleMessage(Message msg) {
        // Ticks update the label only while recording. For example, 7 gives "00:07", 42 gives
        // "00:42" and 60 gives "01:00".
        if (this.activity.recording && msg.what > 0 && msg.what <= 60) {
            if (msg.what >= 60) {
                this.activity.speakText.setText("01:00");
            } else if (msg.what >= 10) {
                this.activity.speakText.setText("00:" + msg.what);
            } else {
                this.activity.speakText.setText("00:0" + msg.what);
            }
        } else if (msg.what <= 0) {
            // A count of zero or below means the full minute has elapsed, so the clip length is
            // fixed at 60 seconds before stopping.
            this.activity.currentAudio.audioTime = 60;
            this.activity.stopRecording();
        } else if (msg.what == 200) {
            this.activity.finish();
        } else if (msg.what == 500) {
            this.activity.audioAdapter.notifyDataSetChanged();
        }
    }
}
