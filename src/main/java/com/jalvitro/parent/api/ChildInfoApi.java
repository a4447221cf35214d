/*
 * Starts the request for the logged-in user's child information. fetchChildInfo reads the user id
 * and login name from ConfigPrefs and signs five of the values for the child/getChildInfoUser
 * path. It then hands everything to a ChildInfoRequest run by a new RequestTask, which relays
 * events to the caller's ChildInfoCallback.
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
 * Child info API
 * Fetches student information.
 */
public class ChildInfoApi {
    /**
     * ChildInfoRequest reads this context to build its HttpHelper, so it must stay set while the
     * task runs.
     */
    Context context;

    public ChildInfoApi(Context context) {
        this.context = context;
    }

    public void fetchChildInfo(int applyTime, String jpushParentClientKey, String systemVersion, int keyType, String pushKey, int keyType1, ChildInfoCallback callback) {
        // 0 and "" are the default arguments given to ConfigPrefs for the user id and the login
        // name.
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");
        // The TreeMap hands SignUtil.signParams its entries sorted by key: applyTime,
        // jpushParentClientKey, loginName, systemVersion, userId. keyType, pushKey and keyType1
        // are sent but not signed.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("userId", userId + "");
        map.put("loginName", loginName);
        map.put("applyTime", applyTime + "");
        map.put("jpushParentClientKey", jpushParentClientKey);
        map.put("systemVersion", systemVersion);
        String signMD5 = SignUtil.signParams(map, "child/getChildInfoUser");
        RequestTask task = new RequestTask(context, new ChildInfoRequest(this, callback, loginName, userId, applyTime, jpushParentClientKey, systemVersion, keyType, pushKey, keyType1, signMD5));
        task.start();
    }

    public interface ChildInfoCallback {
        public void onStart();

        public void onSuccess(String result);

        public void onFinish();
    }
}
