package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 家长签名请求 — 用于提交家长对班级备忘录的签名。
 *
 * 对应服务器端: bjcomment/parentSignatureUser 接口
 *
 * 使用示例:
 * <pre>
 *   new ParentSignatureRequest(this).submitSignedComment(
 *       commentId, childId, applyTime,
 *       systemVersion, new ParentSignatureRequest.Callback() {
 *           public void onSuccess() {}
 *           public void onError(String msg) {}
 *           public void onComplete() {}
 *       });
 * </pre>
 */
public class ParentSignatureRequest {

    /** 回调接口 */
    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }

    Context context;

    /**
     * 构造签名请求实例。
     *
     * @param context Android 上下文（Activity 或 Application）
     */
    public ParentSignatureRequest(Context context) {
        this.context = context;
    }

    /**
     * 提交班级备忘录签名。
     *
     * 请求参数: userId, loginName, commentId, childId, applyTime, systemVersion, signature。
     * 从缓存中读取 userId 和 loginName 用于构建签名和请求参数。
     *
     * @param commentId     备忘录ID
     * @param childId       孩子ID
     * @param applyTime     时间戳
     * @param systemVersion 应用版本
     * @param callback      异步回调
     */
    public void submitSignedComment(int commentId, int childId, int applyTime,
            String systemVersion, final Callback callback) {
        final int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        final String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");

        // 准备签名参数
        Map<String, String> mapP = new TreeMap<String, String>();
        mapP.put("userId", userId + "");
        mapP.put("loginName", loginName);
        mapP.put("commentId", commentId + "");
        mapP.put("childId", childId + "");
        mapP.put("applyTime", applyTime + "");
        mapP.put("systemVersion", systemVersion);

        // 生成签名
        final String SIGNATURENAME = "bjcomment/parentSignatureUser";
        final String signature = SignUtil.signParams(mapP, SIGNATURENAME);

        // 提交签名请求
        new RequestTask(context, new ParentSignatureTask(
                this, callback, userId, loginName, commentId, childId,
                applyTime, systemVersion, signature)).start();
    }
}
