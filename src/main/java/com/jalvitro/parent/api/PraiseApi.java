/*
 * Adds or removes the current user's praise on a note for a child. Both methods read the stored
 * user id and login name (0 and empty when none is saved) and sign the same four fields in key
 * order. They differ only in the signing path and the task they start: AddPraiseTask for
 * bjpraise/addPraise and RemovePraiseTask for bjpraise/removePraise. Each task reports start,
 * result and no-network through the caller's PraiseCallback.
 */
package com.jalvitro.parent.api;

import android.content.Context;

import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class PraiseApi {

    Context context;

    public interface PraiseCallback {
        void onStart();
        void onResult(String result);
        void onNoNetwork();
    }

    public PraiseApi(Context context) {
        this.context = context;
    }

    public void addPraise(int noteId, int childId, PraiseCallback callback) {
        // The user is read from preferences at call time, so a login change between two calls is
        // picked up by the second.
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("noteId", String.valueOf(noteId));
        signParams.put("childId", String.valueOf(childId));
        signParams.put("loginName", loginName);
        signParams.put("userId", String.valueOf(userId));
        // The path given to signParams is the one AddPraiseTask posts to.
        String signature = SignUtil.signParams(signParams, "bjpraise/addPraise");

        RequestTask task = new RequestTask(context,
                new AddPraiseTask(this, callback, loginName, userId, noteId, childId, signature));
        task.start();
    }

    public void removePraise(int noteId, int childId, PraiseCallback callback) {
        int userId = ConfigPrefs.getInt(context, PrefKeys.USER_ID, 0);
        String loginName = ConfigPrefs.getString(context, PrefKeys.LOGIN_NAME, "");
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("noteId", String.valueOf(noteId));
        signParams.put("childId", String.valueOf(childId));
        signParams.put("loginName", loginName);
        signParams.put("userId", String.valueOf(userId));
        // Same four values as addPraise; only this path and the task class below differ, so the
        // two signatures differ for identical inputs only through the path.
        String signature = SignUtil.signParams(signParams, "bjpraise/removePraise");

        RequestTask task = new RequestTask(context,
                new RemovePraiseTask(this, callback, loginName, userId, noteId, childId, signature));
        task.start();
    }

}
