package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 家长回复请求 — 用于提交家长对班级备忘录的回复。
 *
 * 对应服务器端: bjcomment/ParentReplyNote 接口
 *
 * 使用示例:
 * <pre>
 *   new ParentReplyRequest(this).submitReply(
 *       userId, loginName, studentId, noteId, replyContent,
 *       new ParentReplyRequest.Callback() {
 *           public void onSuccess() {}
 *           public void onError(String msg) {}
 *           public void onComplete() {}
 *       });
 * </pre>
 */
public class ParentReplyRequest {

    /** 回调接口 */
    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }

    Context context;

    /**
     * 构造回复请求实例。
     *
     * @param context Android 上下文（Activity 或 Application）
     */
    public ParentReplyRequest(Context context) {
        this.context = context;
    }

    /**
     * 提交家长回复备忘录的请求。
     *
     * 请求参数: userId, loginName, noteId, studentId, replyMessage, signature
     *
     * @param userId       发送用户ID
     * @param loginName    登录名
     * @param studentId    孩子ID
     * @param noteId       备忘录ID
     * @param replyMessage 回复内容
     * @param callback     异步回调
     */
    public void submitReply(int userId, String loginName,
            int studentId, int noteId, String replyMessage,
            final Callback callback) {
        // 准备签名参数
        Map<String, String> mapP = new TreeMap<String, String>();
        mapP.put("userId", userId + "");
        mapP.put("loginName", loginName);
        mapP.put("noteId", noteId + "");
        mapP.put("studentId", studentId + "");
        mapP.put("replyMessage", replyMessage);

        // 生成签名
        final String SIGNATURENAME = "bjcomment/ParentReplyNote";
        final String signature = SignUtil.signParams(mapP, SIGNATURENAME);

        // 提交回复请求
        new RequestTask(context, new ParentReplyTask(
                this, callback, userId, loginName, noteId, studentId,
                replyMessage, signature)).start();
    }
}
