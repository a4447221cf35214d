package com.jalvitro.parent.service;

/**
 * 通知广播的最后一个接收者：与私聊的 ChatResultReceiver 相同
 */
class NotificationResultReceiver extends ChatResultReceiver {

    NotificationResultReceiver(JpushTaskService service) {
        super(service);
    }
}
