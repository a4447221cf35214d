/*
 * Carries one signed phone-number change. When RequestTask calls getUrl, it posts the change as a
 * form to user/updateUserPhoneNumber through HttpHelper and returns HttpHelper's result. onStart,
 * onNoNetwork and onResult relay RequestTask's events to the UpdatePhoneNumberRequest.Callback.
 * Every field is final and set once in the constructor.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class UpdatePhoneNumberTask implements RequestTask.RequestCallback {

    /**
     * Used only for request.context in getUrl.
     */
    final UpdatePhoneNumberRequest request;
    private final UpdatePhoneNumberRequest.Callback callback;
    private final int userId;
    private final String loginName;
    /**
     * randomNumber and newPhoneNumber are both Strings and adjacent in the constructor, so
     * swapping them still compiles. UpdatePhoneNumberRequest passes them in this order.
     */
    private final String randomNumber;
    private final String newPhoneNumber;
    private final String systemVersion;
    private final int unixTimeStamp;
    /**
     * Computed by UpdatePhoneNumberRequest over the six other data fields.
     */
    private final String signature;
    UpdatePhoneNumberTask(UpdatePhoneNumberRequest request, UpdatePhoneNumberRequest.Callback callback, int userId, String loginName, String randomNumber, String newPhoneNumber, String systemVersion, int unixTimeStamp, String signature) {
        this.request = request;
        this.callback = callback;
        this.userId = userId;
        this.loginName = loginName;
        this.randomNumber = randomNumber;
        this.newPhoneNumber = newPhoneNumber;
        this.systemVersion = systemVersion;
        this.unixTimeStamp = unixTimeStamp;
        this.signature = signature;
    }
    @Override
    public void onNoNetwork() {
        callback.onSuccess();
    }

    @Override
    public void onStart() {
        callback.onComplete();
    }

    @Override
    public void onResult(String result) {
        callback.onError(result);
    }

    @Override
    public String getUrl() {
        // 准备POST参数
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("userId", userId + ""));
        formparams.add(new BasicNameValuePair("loginName", loginName));
        formparams.add(new BasicNameValuePair("randomNumber", randomNumber));
        formparams.add(new BasicNameValuePair("newPhoneNumber", newPhoneNumber));
        formparams.add(new BasicNameValuePair("systemVersion", systemVersion));
        // The int timestamp is posted as applyTime using + "", which gives the same text
        // String.valueOf gave when signing. For example, 1500000000 becomes "1500000000".
        formparams.add(new BasicNameValuePair("applyTime", unixTimeStamp + ""));
        formparams.add(new BasicNameValuePair("signature", signature));

        // POST请求
        return new HttpHelper(request.context).postForm("http://www.schoolnotes.example/bjweb/user/updateUserPhoneNumber", formparams);
    }
}
