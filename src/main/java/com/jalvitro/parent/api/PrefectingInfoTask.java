/*
 * Holds one signed completing-information submission. When RequestTask calls getUrl, it posts the
 * submission as a form to user/prefectingInfomation through HttpHelper and returns HttpHelper's
 * result. onStart, onNoNetwork and onResult pass RequestTask's events to the
 * PrefectingInfoRequest.Callback. Every field is final and set by the constructor from the values
 * PrefectingInfoRequest signed, so one instance posts exactly the signed data.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class PrefectingInfoTask implements RequestTask.RequestCallback {

    /**
     * Used only for its Context in getUrl.
     */
    final PrefectingInfoRequest request;
    private final PrefectingInfoRequest.Callback callback;
    private final int userId;
    private final String loginName;
    private final int classId;
    private final String guardianStatu;
    private final String childName;
    private final String studentCode;
    private final int studentId;
    private final String applyType;
    private final int selectedStudentId;
    private final String systemVersion;
    private final int unixTimeStamp;
    /**
     * Signature over the eleven other data fields; the signature itself is not part of the signed
     * map.
     */
    private final String signature;
    PrefectingInfoTask(PrefectingInfoRequest request, PrefectingInfoRequest.Callback callback, int userId, String loginName, int classId, String guardianStatu, String childName, String studentCode, int studentId, String applyType, int selectedStudentId, String systemVersion, int unixTimeStamp, String signature) {
        this.request = request;
        this.callback = callback;
        this.userId = userId;
        this.loginName = loginName;
        this.classId = classId;
        this.guardianStatu = guardianStatu;
        this.childName = childName;
        this.studentCode = studentCode;
        this.studentId = studentId;
        this.applyType = applyType;
        this.selectedStudentId = selectedStudentId;
        this.systemVersion = systemVersion;
        this.unixTimeStamp = unixTimeStamp;
        this.signature = signature;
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
    public void onResult(String result) {
        callback.onError(result);
    }

    @Override
    public String getUrl() {
        // The form follows the constructor's order rather than the alphabetical order used for
        // signing. Only the name-value pairs are shared with the signed map.
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("userId", userId + ""));
        formparams.add(new BasicNameValuePair("loginName", loginName));
        formparams.add(new BasicNameValuePair("classId", classId + ""));
        formparams.add(new BasicNameValuePair("guardianStatu", guardianStatu));
        formparams.add(new BasicNameValuePair("childName", childName));
        formparams.add(new BasicNameValuePair("studentCode", studentCode));
        // int fields become text with + "". For example, studentId 305 becomes "305", the same
        // text String.valueOf gives on the signing side.
        formparams.add(new BasicNameValuePair("studentId", studentId + ""));
        formparams.add(new BasicNameValuePair("applyType", applyType));
        formparams.add(new BasicNameValuePair("selectedStudentId", selectedStudentId + ""));
        formparams.add(new BasicNameValuePair("systemVersion", systemVersion));
        // Posted under applyTime, the same key the value was signed under.
        formparams.add(new BasicNameValuePair("applyTime", unixTimeStamp + ""));
        formparams.add(new BasicNameValuePair("signature", signature));

        return new HttpHelper(request.context).postForm("http://www.schoolnotes.example/bjweb/user/prefectingInfomation", formparams);
    }
}
