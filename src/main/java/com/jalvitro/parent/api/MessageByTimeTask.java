/*
 * Holds one signed notifications-by-time request. When RequestTask calls getUrl, it posts the
 * request as a form to getMessageByTimeUser through HttpHelper and returns HttpHelper's result.
 * The other three methods relay RequestTask's start, no-network and result events to the
 * MessageByTimeRequest.Callback. All fields are final and set in the constructor, so an instance
 * sends exactly the values that were signed.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class MessageByTimeTask implements RequestTask.RequestCallback {

    /**
     * Kept only for its Context, which HttpHelper needs in getUrl.
     */
    final MessageByTimeRequest request;
    private final MessageByTimeRequest.Callback callback;
    private final int userId;
    private final String loginName;
    private final int unixTimeStamp;
    private final int classId;
    private final int childId;
    private final int startTime;
    private final String systemVersion;
    /**
     * Computed by MessageByTimeRequest over every other data field of this task, but not over
     * itself.
     */
    private final String signature;
    MessageByTimeTask(MessageByTimeRequest request, MessageByTimeRequest.Callback callback, int userId, String loginName, int unixTimeStamp, int classId, int childId, int startTime, String systemVersion, String signature) {
        this.request = request;
        this.callback = callback;
        this.userId = userId;
        this.loginName = loginName;
        this.unixTimeStamp = unixTimeStamp;
        this.classId = classId;
        this.childId = childId;
        this.startTime = startTime;
        this.systemVersion = systemVersion;
        this.signature = signature;
    }
    @Override
    public void onStart() {
        callback.onComplete();
    }

    @Override
    public String getUrl() {
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // userId + "" gives the same text as the String.valueOf used when signing. For example, 42
        // becomes "42" in both, so the posted value matches the signed one.
        formparams.add(new BasicNameValuePair("userId", userId + ""));
        formparams.add(new BasicNameValuePair("loginName", loginName));
        formparams.add(new BasicNameValuePair("applyTime", unixTimeStamp + ""));
        formparams.add(new BasicNameValuePair("classId", classId + ""));
        formparams.add(new BasicNameValuePair("childId", childId + ""));
        formparams.add(new BasicNameValuePair("startTime", startTime + ""));
        formparams.add(new BasicNameValuePair("systemVersion", systemVersion));
        // The signature is appended last and is the only form field that is not in the signed map.
        formparams.add(new BasicNameValuePair("signature", signature));

        return new HttpHelper(request.context).postForm("http://www.schoolnotes.example/bjweb/message/getMessageByTimeUser", formparams);
    }

    @Override
    public void onNoNetwork() {
        callback.onSuccess();
    }

    @Override
    public void onResult(String result) {
        callback.onError(result);
    }
}
