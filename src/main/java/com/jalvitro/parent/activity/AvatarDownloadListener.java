/*
 * Completion callback for an avatar download that only writes a fixed log line. It changes no view
 * and never reads the stored adapter.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.util.LogUtil;

class AvatarDownloadListener implements com.jalvitro.parent.util.ResourceDownloader.CompleteListener {
    final com.jalvitro.parent.activity.PrivateChatActivity.ChatAdapter adapter;

    AvatarDownloadListener(com.jalvitro.parent.activity.PrivateChatActivity.ChatAdapter chatAdapter) {
        this.adapter = chatAdapter;
    }

    @Override
    public void onComplete() {
        LogUtil.log(getClass(), "头像下载成功");
    }
}
