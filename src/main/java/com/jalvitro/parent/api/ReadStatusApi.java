/*
 * Marks a note as read for a child. Unlike PraiseApi, markRead takes userId and loginName from the
 * caller rather than from stored preferences. It signs them with childId and noteId against
 * message/readNotRead and starts a MarkReadTask that reports to the caller's ReadStatusCallback.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class ReadStatusApi {

    Context context;

    public interface ReadStatusCallback {
        void onStart();
        void onResult(String result);
        void onNoNetwork();
    }

    public ReadStatusApi(Context context) {
        this.context = context;
    }

    public void markRead(int userId, String loginName, int childId, int noteId,
                         ReadStatusCallback callback) {
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("childId", String.valueOf(childId));
        signParams.put("noteId", String.valueOf(noteId));
        signParams.put("loginName", loginName);
        signParams.put("userId", String.valueOf(userId));
        // MarkReadTask posts to this same path, so the two must change together.
        String signature = SignUtil.signParams(signParams, "message/readNotRead");

        RequestTask task = new RequestTask(context,
                new MarkReadTask(this, callback, loginName, userId, childId, noteId, signature));
        task.start();
    }

}
