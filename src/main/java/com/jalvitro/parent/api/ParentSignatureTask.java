/*
 * Carries one signed parent signature on a note. When RequestTask calls getUrl, it posts the
 * signature as a form to parentSignatureUser through HttpHelper and returns HttpHelper's result.
 * The other methods hand RequestTask's start, no-network and result events to the
 * ParentSignatureRequest.Callback. The userId and loginName it receives are the values
 * ParentSignatureRequest read from preferences when it signed, so a later login change cannot make
 * the form differ from the signature.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class ParentSignatureTask implements RequestTask.RequestCallback {

    /**
     * Needed only for request.context in getUrl.
     */
    final ParentSignatureRequest request;
    private final ParentSignatureRequest.Callback callback;
    private final int userId;
    private final String loginName;
    private final int commentId;
    private final int childId;
    private final int applyTime;
    private final String systemVersion;
    /**
     * Covers the six other data fields, which getUrl posts unchanged alongside it.
     */
    private final String signature;
    ParentSignatureTask(ParentSignatureRequest request, ParentSignatureRequest.Callback callback, int userId, String loginName, int commentId, int childId, int applyTime, String systemVersion, String signature) {
        this.request = request;
        this.callback = callback;
        this.userId = userId;
        this.loginName = loginName;
        this.commentId = commentId;
        this.childId = childId;
        this.applyTime = applyTime;
        this.systemVersion = systemVersion;
        this.signature = signature;
    }
    @Override
    public void onStart() {
        callback.onComplete();
    }

    @Override
    public String getUrl() {
        // 构建请求参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId + ""));
        params.add(new BasicNameValuePair("loginName", loginName));
        params.add(new BasicNameValuePair("commentId", commentId + ""));
        params.add(new BasicNameValuePair("childId", childId + ""));
        params.add(new BasicNameValuePair("applyTime", applyTime + ""));
        params.add(new BasicNameValuePair("systemVersion", systemVersion));
        params.add(new BasicNameValuePair("signature", signature));

        // 发送表单
        return new HttpHelper(request.context).postForm("http://www.schoolnotes.example/bjweb/bjcomment/parentSignatureUser", params);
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
