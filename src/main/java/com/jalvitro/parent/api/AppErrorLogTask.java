/*
 * Request callback for one error-log upload created by AppErrorLogApi.logError. It holds the
 * signed values and the signature. getUrl returns the result of posting them as form pairs to the
 * apperrorlog/putAppErrorLog path. onStart, onNoNetwork and onResult are empty, so the upload is
 * fire-and-forget: neither a result nor a missing network reaches anyone.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class AppErrorLogTask implements RequestTask.RequestCallback {
    private final int userId;
    private final String appInterface, errorText, appVersion, errorClassName, errorMethodName, signature;
    final AppErrorLogApi api;
    AppErrorLogTask(AppErrorLogApi api, int userId, String appInterface, String errorText, String appVersion, String errorClassName, String errorMethodName, String signature) {
        this.api = api;
        this.userId = userId;
        this.appInterface = appInterface;
        this.errorText = errorText;
        this.appVersion = appVersion;
        this.errorClassName = errorClassName;
        this.errorMethodName = errorMethodName;
        this.signature = signature;
    }

    @Override public void onStart() { }
    @Override public String getUrl() {
        List<BasicNameValuePair> nv = new ArrayList<>();
        // userId was signed as String.valueOf(userId), and the same conversion is used here so the
        // form value equals the signed one; for example, user 42 is sent as "42".
        nv.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        // These literal values must equal the ones AppErrorLogApi put in the signed map, or the
        // form and the signature describe different data.
        nv.add(new BasicNameValuePair("userType", "2"));
        nv.add(new BasicNameValuePair("appInterface", appInterface));
        nv.add(new BasicNameValuePair("errorText", errorText));
        nv.add(new BasicNameValuePair("appVersion", appVersion));
        nv.add(new BasicNameValuePair("iosOrAndrion", "2"));
        nv.add(new BasicNameValuePair("errorClassName", errorClassName));
        nv.add(new BasicNameValuePair("errorMethodName", errorMethodName));
        // The signature goes last and is the only pair here that was not itself part of the signed
        // map.
        nv.add(new BasicNameValuePair("signature", signature));
        return new HttpHelper(api.context).postForm("http://www.server.example/bjweb/apperrorlog/putAppErrorLog", nv);
    }
    /**
     * Empty on purpose in effect: the caller of logError has no callback, so there is nowhere to
     * report to.
     */
    @Override public void onNoNetwork() { }
    @Override public void onResult(String result) { }
}
