package com.jalvitro.parent.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 私聊（及通知）广播的最后一个接收者：没有打开的界面处理它（结果码不是0）时，从服务器取未读数
 */
class ChatResultReceiver extends BroadcastReceiver {
    final JpushTaskService service;

    ChatResultReceiver(JpushTaskService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (getResultCode() != 0) {
            service.requestRemoteData(context);
        }
    }
}
