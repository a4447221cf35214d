/*
 * Asks the server whether a child's name matches a class number. checkClassMatch signs four fields
 * sorted by key against the child/checkChildClassMatch path and packs them with the signature into
 * a GET query string. It hands that string to a ChildClassMatchTask, which forwards start, result
 * and no-network events to the caller's ChildClassCallback.
 */
package com.jalvitro.parent.api;

import android.content.Context;
import android.net.Uri;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

public class ChildClassApi {

    Context context;

    /**
     * Receives events from ChildClassMatchTask; onResult gets the raw server response string.
     */
    public interface ChildClassCallback {
        void onStart();
        void onResult(String result);
        void onNoNetwork();
    }

    public ChildClassApi(Context context) {
        this.context = context;
    }

    public void checkClassMatch(int userId, String loginName, String classNumber,
                                String childName, ChildClassCallback callback) {
        Map<String, String> signParams = new TreeMap<>();
        signParams.put("childName", childName);
        signParams.put("classNumber", classNumber);
        signParams.put("userId", String.valueOf(userId));
        signParams.put("userLoginName", loginName);
        // The signature covers the raw childName; only the query string below sees the encoded
        // form.
        String signature = SignUtil.signParams(signParams, "child/checkChildClassMatch");

        // parameters are sent as a GET query string
        String queryString = "?userId=" + userId
                + "&userLoginName=" + loginName
                + "&classNumber=" + classNumber
                + "&childName=" + Uri.encode(childName)
                + "&signature=" + signature;

        // The query string is finished before the task exists; the task only appends it to the
        // endpoint path.
        RequestTask task = new RequestTask(context,
                new ChildClassMatchTask(this, callback, queryString));
        task.start();
    }

}
