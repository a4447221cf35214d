/*
 * Holds a service that only stops itself once started and asks the system not to recreate it.
 */
package com.jalvitro.parent.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 唤醒：开机、网络变化、亮屏和灭屏时，JpushTaskReceiver 与常驻服务一起启动 WakeNotifyService
 */
public class WakeReceiver {

    /**
     * 被启动即唤醒了应用进程（推送 SDK 随应用启动而初始化），随后结束自己
     */
    public static class WakeNotifyService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // stopSelf(startId) stops only if no later start request has come in.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
    }
}
