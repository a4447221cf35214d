/*
 * Request callback for one parent-removal call, created by ParentRemovalApi.removeParent with
 * every value already signed. The constructor only stores values. getUrl converts the int fields
 * with String.valueOf, adds the signature last, and returns the result of posting the form to the
 * child/removeParentByChild path. onStart, onNoNetwork and onResult hand each event unchanged to
 * the caller's ParentRemovalCallback.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ParentRemovalTask implements RequestTask.RequestCallback {
    /**
     * Kept as ints and stringified in getUrl the same way ParentRemovalApi stringified them for
     * signing; an applyTime of 1700 is sent as "1700".
     */
    private final int userId, applyTime, studentId;
    private final String loginName, systemVersion, guardianStatu, userPhone, signature;
    private final ParentRemovalApi.ParentRemovalCallback callback;
    final ParentRemovalApi api;
    ParentRemovalTask(ParentRemovalApi api, ParentRemovalApi.ParentRemovalCallback callback, int userId, String loginName, String systemVersion, int applyTime, String guardianStatu, int studentId, String userPhone, String signature) {
        this.api = api;
        this.callback = callback;
        this.userId = userId;
        this.loginName = loginName;
        this.systemVersion = systemVersion;
        this.applyTime = applyTime;
        this.guardianStatu = guardianStatu;
        this.studentId = studentId;
        this.userPhone = userPhone;
        this.signature = signature;
    }

    @Override public void onStart() { callback.onStart(); }
    @Override public String getUrl() {
        // The pairs are built on each getUrl call from the stored final fields, so repeated calls
        // produce the same form.
        List<BasicNameValuePair> nv = new ArrayList<>();
        nv.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nv.add(new BasicNameValuePair("loginName", loginName));
        nv.add(new BasicNameValuePair("systemVersion", systemVersion));
        nv.add(new BasicNameValuePair("applyTime", String.valueOf(applyTime)));
        nv.add(new BasicNameValuePair("guardianStatu", guardianStatu));
        nv.add(new BasicNameValuePair("studentId", String.valueOf(studentId)));
        nv.add(new BasicNameValuePair("userPhone", userPhone));
        nv.add(new BasicNameValuePair("signature", signature));
        // ParentRemovalApi signs with this same path, so the two strings must stay in step.
        return new HttpHelper(api.context).postForm("http://www.server.example/bjweb/child/removeParentByChild", nv);
    }
    @Override public void onNoNetwork() { callback.onNoNetwork(); }
    @Override public void onResult(String result) { callback.onResult(result); }
}
