/*
 * Logs a fixed line when a ResourceDownloader reports that an avatar download is complete. No view
 * is refreshed, and the adapter reference is kept but never read.
 */
package com.jalvitro.parent.activity;

import com.jalvitro.parent.util.LogUtil;

class AvatarDownloadLogListener implements com.jalvitro.parent.util.ResourceDownloader.CompleteListener {
    final com.jalvitro.parent.activity.PrivateChatActivity.ChatAdapter adapter;

    AvatarDownloadLogListener(com.jalvitro.parent.activity.PrivateChatActivity.ChatAdapter chatAdapter) {
        this.adapter = chatAdapter;
    }

    @Override
    public void onComplete() {
        LogUtil.log(getClass(), "头像下载成功");
    }
}
