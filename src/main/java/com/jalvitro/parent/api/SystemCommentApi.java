/*
 * Requests system comments for the user stored in ConfigPrefs. It signs userId, loginName,
 * systemVersion, startTime and rangeType for the systemtouser/getSystemCommentUser path. It then
 * runs a SystemCommentRequest on a RequestTask, which sends the same values as a GET query.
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
 * System comment API
 * Fetches system comments
 */
public class SystemCommentApi {
    Context context;

    public SystemCommentApi(Context context) {
        this.context = context;
    }

    public void fetchSystemComments(String systemVersion, int startTime, final int rangeType, SystemCommentCallback callback) {
        // 0 and "" are the default arguments given to ConfigPrefs for the user id and the login
        // name.
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        // Sorted key order for SignUtil: loginName, rangeType, startTime, systemVersion, userId.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("userId", userId + "");
        map.put("loginName", loginName);
        map.put("systemVersion", systemVersion);
        map.put("startTime", startTime + "");
        map.put("rangeType", rangeType + "");
        String signMD5 = SignUtil.signParams(map, "systemtouser/getSystemCommentUser");
        RequestTask task = new RequestTask(context, new SystemCommentRequest(this, userId, loginName, systemVersion, startTime, rangeType, signMD5, callback));
        task.start();
    }

    public interface SystemCommentCallback {
        public void onStart();

        public void onSuccess(String result);

        public void onFinish();
    }
}
