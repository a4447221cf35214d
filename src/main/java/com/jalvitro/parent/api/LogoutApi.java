/*
 * Starts the server logout for the user stored in ConfigPrefs. It signs userId, loginName and
 * clientKey for the user/logout path. It then runs a LogoutRequest on a RequestTask, and that
 * request also posts the app and device details unsigned.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Logout API
 * Handles the server-side logout request.
 */
public class LogoutApi {
    Context context;

    public LogoutApi(Context context) {
        this.context = context;
    }

    public void logout(String clientKey, String appType, String uuid, String systemVersion, String appVersion, String ip, String address, int keyType, LogoutCallback callback) {
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");
        // The TreeMap gives SignUtil the keys in the order clientKey, loginName, userId. 0 and ""
        // are the default arguments given to ConfigPrefs for those stored values.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("userId", userId + "");
        map.put("loginName", loginName);
        map.put("clientKey", clientKey);
        String signMD5 = SignUtil.signParams(map, "user/logout");
        RequestTask task = new RequestTask(context, new LogoutRequest(this, callback, userId, loginName, clientKey, appType, uuid, systemVersion, appVersion, ip, address, keyType, signMD5));
        task.start();
    }

    public interface LogoutCallback {
        public void onStart();

        public void onSuccess(String result);

        public void onFinish();
    }
}
