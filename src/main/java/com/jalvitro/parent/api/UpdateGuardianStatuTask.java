/*
 * Carries one signed guardian-status update. When RequestTask calls getUrl, it posts the update as
 * a form to child/updateChildGuardianStatu via HttpHelper and returns HttpHelper's result. Its
 * other methods pass RequestTask's start, no-network and result events on to the
 * UpdateGuardianStatuRequest.Callback. All values are fixed at construction from what
 * UpdateGuardianStatuRequest signed.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class UpdateGuardianStatuTask implements RequestTask.RequestCallback {

    /**
     * Kept only so getUrl can reach request.context.
     */
    final UpdateGuardianStatuRequest request;
    private final UpdateGuardianStatuRequest.Callback callback;
    private final int userId;
    private final String loginName;
    private final int childId;
    private final String guardianStatu;
    /**
     * Covers this task's six other data fields but not itself.
     */
    private final String signature;
    private final String systemVersion;
    private final int unixTimeStamp;
    UpdateGuardianStatuTask(UpdateGuardianStatuRequest request, UpdateGuardianStatuRequest.Callback callback, int userId, String loginName, int childId, String guardianStatu, String signature, String systemVersion, int unixTimeStamp) {
        this.request = request;
        this.callback = callback;
        this.userId = userId;
        this.loginName = loginName;
        this.childId = childId;
        this.guardianStatu = guardianStatu;
        this.signature = signature;
        this.systemVersion = systemVersion;
        this.unixTimeStamp = unixTimeStamp;
    }
    @Override
    public void onStart() {
        callback.onComplete();
    }

    @Override
    public void onNoNetwork() {
        callback.onSuccess();
    }

    @Override
    public String getUrl() {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("userId", userId + ""));
        formparams.add(new BasicNameValuePair("loginName", loginName));
        formparams.add(new BasicNameValuePair("childId", childId + ""));
        formparams.add(new BasicNameValuePair("guardianStatu", guardianStatu));
        // The signature sits mid-form here, before systemVersion and applyTime. Only names and
        // values, not position, are shared with the signed map.
        formparams.add(new BasicNameValuePair("signature", signature));
        formparams.add(new BasicNameValuePair("systemVersion", systemVersion));
        // The timestamp is posted as applyTime, the key it was signed under. For example,
        // 1500000000 becomes "1500000000" on both sides.
        formparams.add(new BasicNameValuePair("applyTime", unixTimeStamp + ""));

        return new HttpHelper(request.context).postForm("http://www.schoolnotes.example/bjweb/child/updateChildGuardianStatu", formparams);
    }

    @Override
    public void onResult(String result) {
        callback.onError(result);
    }
}
