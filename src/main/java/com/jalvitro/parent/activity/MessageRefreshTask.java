/*
 * Timer task that posts message 500 to the activity's handler, which refreshes the audio list on
 * the handler's thread.
 */
package com.jalvitro.parent.activity;

import java.util.TimerTask;

class MessageRefreshTask extends TimerTask {
    final CreatePrivateChatActivity activity;

    MessageRefreshTask(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void run() {
        this.activity.handler.sendEmptyMessage(500);
    }
}
