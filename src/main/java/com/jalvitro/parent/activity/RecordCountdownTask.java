/*
 * Timer task that, while recording, decrements the activity's seconds counter and sends the new
 * value to the handler. The handler shows the value or stops recording when it reaches zero.
 */
package com.jalvitro.parent.activity;

import java.util.TimerTask;

class RecordCountdownTask extends TimerTask {
    final CreatePrivateChatActivity activity;

    RecordCountdownTask(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void run() {
        if (this.activity.recording) {
            this.activity.recordSeconds = this.activity.recordSeconds - 1;
            this.activity.handler.sendEmptyMessage(this.activity.recordSeconds);
        }
    }
}
