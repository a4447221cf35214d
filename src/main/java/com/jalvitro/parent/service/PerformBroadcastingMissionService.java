package com.jalvitro.parent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.util.LogUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 执行系统广播带来的任务。event_broadcast 为 1：系统语言变了，把语言（1 中文，2 其它）报给服务器，
 * 服务器按它发推送文字
 */
public class PerformBroadcastingMissionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        if (intent.getIntExtra("event_broadcast", 0) == 1) {
            Map<String, String> params = new TreeMap<String, String>();
            params.put("language", intent.getStringExtra("language"));
            params.put("applyTime", (int) (System.currentTimeMillis() / 1000) + "");
            new ApiClient(this).send("http://www.service.example/bjweb/", "user/updateLanguage", ApiClient.withUser(this, params), new ApiClient.Listener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String result) {
                    LogUtil.log(PerformBroadcastingMissionService.class, "上报语言：" + result);
                    stopSelf(startId);
                }

                @Override
                public void onNoNetwork() {
                    stopSelf(startId);
                }
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
