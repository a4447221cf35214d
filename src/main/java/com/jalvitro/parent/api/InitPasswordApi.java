/*
 * Sets an account's initial password. The new password, login name and user id are signed for the
 * user/initPassword path, and a RequestTask then runs an InitPasswordRequest that also carries
 * jpushParentClientKey unsigned.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Init password API
 * Sets the initial password.
 */
public class InitPasswordApi {
    /**
     * InitPasswordRequest reads this context to build its HttpHelper.
     */
    Context context;

    public InitPasswordApi(Context context) {
        this.context = context;
    }

    public void initPassword(int userId, String loginName, String newPassword, String jpushParentClientKey, InitPasswordCallback callback) {
        // Sorted by key, the signed entries reach SignUtil as initPassword, loginName, userId.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("initPassword", newPassword);
        map.put("loginName", loginName);
        map.put("userId", userId + "");
        String signMD5 = SignUtil.signParams(map, "user/initPassword");
        RequestTask task = new RequestTask(context, new InitPasswordRequest(this, callback, newPassword, loginName, userId, jpushParentClientKey, signMD5));
        task.start();
    }

    public interface InitPasswordCallback {
        public void onStart();

        public void onSuccess(String result);

        public void onFinish();
    }
}
