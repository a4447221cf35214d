/*
 * Background thread that starts audio recording through AudioHelper into the current audio's url,
 * placed under AppPaths.BASE_PATH. currentAudio must be set before the thread starts.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.util.AudioHelper;

class MediaUploadThread extends Thread {
    final CreatePrivateChatActivity activity;

    MediaUploadThread(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void run() {
        AudioHelper.getInstance(this.activity.context).startRecording(AppPaths.BASE_PATH + this.activity.currentAudio.url);
    }
}
