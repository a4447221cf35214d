package com.jalvitro.parent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.SignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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
            final Map<String, String> params = new TreeMap<String, String>();
            params.put("userId", ConfigPrefs.getInt(this, PrefKeys.USER_ID, 0) + "");
            params.put("loginName", ConfigPrefs.getString(this, PrefKeys.LOGIN_NAME, ""));
            params.put("language", intent.getStringExtra("language"));
            params.put("applyTime", (int) (System.currentTimeMillis() / 1000) + "");
            final String signature = SignUtil.signParams(params, "user/updateLanguage");
            new RequestTask(this, new RequestTask.RequestCallback() {
                @Override
                public String getUrl() {
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                    pairs.add(new BasicNameValuePair("signature", signature));
                    return new HttpHelper(getApplicationContext()).postForm("http://www.service.example/bjweb/user/updateLanguage", pairs);
                }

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
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
