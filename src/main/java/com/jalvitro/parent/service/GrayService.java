package com.jalvitro.parent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvitro.parent.socket.WSService;

/**
 * 常驻服务：主界面、开机、网络变化和同步账号都会启动它，由它保持长连接服务运行
 */
public class GrayService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(getApplicationContext(), WSService.class));
        return START_STICKY;
    }
}
