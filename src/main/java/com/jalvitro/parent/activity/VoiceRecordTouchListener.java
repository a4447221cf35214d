/*
 * Turns press-and-hold on the record button into recording. Touch-down starts a clip unless three
 * clips already exist, releasing or sliding off the pressed button ends it, and a cancel discards
 * it. The clip's length is 60 minus the remaining countdown seconds, and clips under one second
 * are discarded with a warning. It returns false so the view's own handling continues.
 */
package com.jalvitro.parent.activity;

import android.view.MotionEvent;
import android.view.View;

import com.jalvitro.parent.util.ToastManager;

class VoiceRecordTouchListener implements View.OnTouchListener {
    final CreatePrivateChatActivity activity;

    VoiceRecordTouchListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.performClick();
        switch (event.getAction()) {
            case 0:
                // A fourth clip is refused with a toast, and the recording flag is cleared.
                if (this.activity.audioItems.size() >= 3) {
                    ToastManager.getInstance().showShortToast(this.activity.context, "最多只能添加3条语音");
                    this.activity.recording = false;
                    break;
                }
                this.activity.startRecording();
                break;
            case 1:
                if (this.activity.recording) {
                    // Example: 45 seconds remaining gives a 15-second clip. A release before the
                    // first tick, with 60 remaining, gives 0, and the clip is cancelled.
                    this.activity.currentAudio.audioTime = 60 - this.activity.recordSeconds;
                    if (this.activity.currentAudio.audioTime < 1) {
                        this.activity.chatHelper.showWarning(this.activity.warningLayout, this.activity.warningText, "录音时间太短");
                        this.activity.cancelRecording();
                        break;
                    }
                    this.activity.stopRecording();
                    break;
                }
                break;
            case 2:
                // Action 2 is a move. It ends the recording only once the view is no longer
                // pressed, for example after the finger slides off the button.
                if (!v.isPressed() && this.activity.recording) {
                    this.activity.currentAudio.audioTime = 60 - this.activity.recordSeconds;
                    if (this.activity.currentAudio.audioTime < 1) {
                        this.activity.chatHelper.showWarning(this.activity.warningLayout, this.activity.warningText, "录音时间太短");
                        this.activity.cancelRecording();
                        break;
                    }
                    this.activity.stopRecording();
                    break;
                }
                break;
            // Action 3 is a cancel, which discards the recording whatever its length.
            case 3:
                this.activity.cancelRecording();
                break;
        }
        return false;
    }
}
