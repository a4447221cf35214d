/*
 * Reports a client error to the server and tells the caller nothing back. logError reads the
 * stored user id (0 when none is saved) and signs eight fields against the
 * apperrorlog/putAppErrorLog path. It then starts a RequestTask whose AppErrorLogTask posts the
 * same values plus the signature.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class AppErrorLogApi {

    Context context;

    public AppErrorLogApi(Context context) {
        this.context = context;
    }

    public void logError(String errorClassName, String errorMethodName,
                         String errorText, String appVersion, String appInterface) {
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        // TreeMap keeps keys sorted, so the signer sees them in alphabetical order whatever order
        // the put calls use.
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("userId", String.valueOf(userId));
        // userType and iosOrAndrion are fixed literals that AppErrorLogTask repeats in its form;
        // the two copies have to stay equal.
        signParams.put("userType", "2");
        signParams.put("appInterface", appInterface);
        signParams.put("errorText", errorText);
        signParams.put("appVersion", appVersion);
        signParams.put("iosOrAndrion", "2");
        signParams.put("errorClassName", errorClassName);
        signParams.put("errorMethodName", errorMethodName);
        String signature = SignUtil.signParams(signParams, "apperrorlog/putAppErrorLog");

        // The task receives the values one by one in its constructor order, and its callbacks are
        // empty, so any result is dropped.
        RequestTask task = new RequestTask(context,
                new AppErrorLogTask(this, userId, appInterface, errorText, appVersion, errorClassName, errorMethodName, signature));
        task.start();
    }

}
