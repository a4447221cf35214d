/*
 * Carries one signed parent reply to a note. When RequestTask asks for getUrl, it posts userId,
 * loginName, noteId, studentId, replyMessage and signature as a form to ParentReplyNote via
 * HttpHelper and returns what HttpHelper returns. The remaining methods pass RequestTask's
 * lifecycle events to the ParentReplyRequest.Callback. The constructor takes noteId before
 * studentId, and callers must pass them in that order.
 */
package com.jalvitro.parent.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class ParentReplyTask implements RequestTask.RequestCallback {

    /**
     * Used only for its Context in getUrl.
     */
    final ParentReplyRequest request;
    private final ParentReplyRequest.Callback callback;
    private final int userId;
    private final String loginName;
    private final int noteId;
    private final int studentId;
    private final String replyMessage;
    private final String signature;
    ParentReplyTask(ParentReplyRequest request, ParentReplyRequest.Callback callback, int userId, String loginName, int noteId, int studentId, String replyMessage, String signature) {
        this.request = request;
        this.callback = callback;
        this.userId = userId;
        this.loginName = loginName;
        this.noteId = noteId;
        this.studentId = studentId;
        this.replyMessage = replyMessage;
        this.signature = signature;
    }
    @Override
    public void onStart() {
        callback.onSuccess();
    }

    @Override
    public String getUrl() {
        // 构建请求参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each int becomes text with + "", matching the signing side. A noteId of 7 is therefore
        // both sent and signed as "7".
        params.add(new BasicNameValuePair("userId", userId + ""));
        params.add(new BasicNameValuePair("loginName", loginName));
        params.add(new BasicNameValuePair("noteId", noteId + ""));
        params.add(new BasicNameValuePair("studentId", studentId + ""));
        params.add(new BasicNameValuePair("replyMessage", replyMessage));
        params.add(new BasicNameValuePair("signature", signature));

        // 发送表单
        return new HttpHelper(request.context).postForm("http://www.schoolnotes.example/bjweb/bjcomment/ParentReplyNote", params);
    }

    @Override
    public void onNoNetwork() {
        callback.onComplete();
    }

    @Override
    public void onResult(String result) {
        callback.onError(result);
    }
}
