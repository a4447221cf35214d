/*
 * Records a parent's signature on one notice for one child. signMessage reads the stored user id
 * and login name and signs them with noteId and childId for the message/parentSignature path. It
 * then runs a SignMessageRequest on a RequestTask, which posts exactly those fields plus the
 * signature.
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
 * Sign message API
 * Parent signs a specific notification.
 */
public class SignMessageApi {
    Context context;

    public SignMessageApi(Context context) {
        this.context = context;
    }

    public void signMessage(int noteId, int childId, SignMessageCallback callback) {
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");
        // Key order passed to SignUtil: childId, loginName, noteId, userId.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("userId", userId + "");
        map.put("loginName", loginName);
        map.put("noteId", noteId + "");
        map.put("childId", childId + "");
        String signMD5 = SignUtil.signParams(map, "message/parentSignature");
        RequestTask task = new RequestTask(context, new SignMessageRequest(this, callback, userId, loginName, noteId, childId, signMD5));
        task.start();
    }

    public interface SignMessageCallback {
        public void onStart();

        public void onSuccess(String result);

        public void onFinish();
    }
}
