/*
 * Starts the user/checkUserInit request for one login name. It signs the name, builds a GET query
 * with the name URL-encoded and starts a RequestTask with a CheckUserInitTask that carries that
 * query.
 */
package com.jalvitro.parent.api;

import android.content.Context;
import android.net.Uri;

import com.jalvitro.parent.task.RequestTask;
import com.jalvitro.parent.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * User init API
 */
public class UserInitApi {
    Context context;

    public UserInitApi(Context context) {
        this.context = context;
    }

    public void checkUserInit(String loginName, UserInitCallback callback) {
        Map<String, String> map = new TreeMap<String, String>();
        map.put("loginName", loginName);
        String signMD5 = SignUtil.signParams(map, "user/checkUserInit");
        // Uri.encode escapes reserved characters, so "a b" becomes "a%20b" in the query, while the
        // signature was computed over the raw name.
        String url = "?loginName=" + Uri.encode(loginName) + "&signature=" + signMD5;
        RequestTask task = new RequestTask(context, new CheckUserInitTask(this, callback, url));
        task.start();
    }

    public interface UserInitCallback {
        public void onStart();

        public void onSuccess(String result);

        public void onFinish();
    }
}
