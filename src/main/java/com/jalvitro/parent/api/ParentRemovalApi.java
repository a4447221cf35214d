/*
 * Sends a request that removes a parent from a child. removeParent reads the stored user id and
 * login name, which are 0 and empty when unset. It signs them together with the caller's phone,
 * student id, guardian status, system version and apply time against the child/removeParentByChild
 * path. It then starts a RequestTask with a ParentRemovalTask that posts the values and reports
 * back through ParentRemovalCallback.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class ParentRemovalApi {

    Context context;

    public interface ParentRemovalCallback {
        void onStart();
        void onResult(String result);
        void onNoNetwork();
    }

    public ParentRemovalApi(Context context) {
        this.context = context;
    }

    public void removeParent(String userPhone, int studentId, String guardianStatu,
                             String systemVersion, int applyTime,
                             ParentRemovalCallback callback) {
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");
        // TreeMap sorts the keys, so the order of these put calls does not affect what is signed.
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("userId", String.valueOf(userId));
        signParams.put("loginName", loginName);
        signParams.put("systemVersion", systemVersion);
        signParams.put("applyTime", String.valueOf(applyTime));
        signParams.put("guardianstatu", guardianStatu);
        signParams.put("studentId", String.valueOf(studentId));
        signParams.put("userPhone", userPhone);
        String signature = SignUtil.signParams(signParams, "child/removeParentByChild");

        // Arguments go to the task constructor in its own order, which differs from this method's
        // parameters; userId and loginName come from preferences, not the caller.
        RequestTask task = new RequestTask(context,
                new ParentRemovalTask(this, callback, userId, loginName, systemVersion, applyTime, guardianStatu, studentId, userPhone, signature));
        task.start();
    }

}
