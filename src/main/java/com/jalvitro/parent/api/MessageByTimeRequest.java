/*
 * Signs and dispatches a request for notifications by time. fetchMessagesByTime reads the stored
 * user id and login name and puts them with the caller's arguments into a key-sorted map. SignUtil
 * signs that map under the endpoint name, and every value plus the signature goes to a
 * MessageByTimeTask that RequestTask runs. That task posts the same fields, so the two classes
 * must stay in step.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Message by time request - 按时间获取通知接口。
 */
public class MessageByTimeRequest {

    /** 回调接口 */
    public interface Callback {
        void onSuccess();
        void onError(String msg);
        void onComplete();
    }

    Context context;

    public MessageByTimeRequest(Context context) {
        this.context = context;
    }

    /**
     * 提交按时间获取通知请求。
     *
     * @param classId     班级ID
     * @param childId     孩子ID
     * @param unixTimeStamp Unix时间戳
     * @param startTime   起始时间
     * @param systemVersion 应用版本号
     * @param callback    异步回调
     */
    public void fetchMessagesByTime(int classId, int childId,
                                    int unixTimeStamp, int startTime,
                                    String systemVersion,
                                    final Callback callback) {
        // Read on every call, so a change to the stored login applies to the next request.
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");

        // TreeMap iterates keys alphabetically (applyTime, childId, classId, loginName, ...)
        // whatever order the puts use. Adding a field here but not to the task's form, or the
        // reverse, makes the posted fields differ from the signed ones.
        Map<String, String> mapP = new TreeMap<>();
        mapP.put("userId", String.valueOf(userId));
        mapP.put("loginName", loginName);
        // The timestamp goes out under the key applyTime, not unixTimeStamp.
        mapP.put("applyTime", String.valueOf(unixTimeStamp));
        mapP.put("classId", String.valueOf(classId));
        mapP.put("childId", String.valueOf(childId));
        mapP.put("startTime", String.valueOf(startTime));
        mapP.put("systemVersion", systemVersion);

        final String SIGNATURENAME = "message/getMessageByTimeUser";
        String signature = SignUtil.signParams(mapP, SIGNATURENAME);

        new RequestTask(context, new MessageByTimeTask(
                this, callback, userId, loginName, unixTimeStamp,
                classId, childId, startTime, systemVersion, signature)).start();
    }
}
