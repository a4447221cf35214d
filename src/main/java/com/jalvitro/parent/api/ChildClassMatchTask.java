/*
 * Callback for one class-match check. getUrl appends the query string prebuilt by ChildClassApi to
 * the checkChildClassMatch path and returns the result of HttpHelper.get. The other callbacks pass
 * straight through to the caller's ChildClassCallback.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class ChildClassMatchTask implements RequestTask.RequestCallback {
    private final String queryString;
    private final ChildClassApi.ChildClassCallback callback;
    final ChildClassApi api;
    ChildClassMatchTask(ChildClassApi api, ChildClassApi.ChildClassCallback callback, String queryString) {
        this.api = api;
        this.callback = callback;
        this.queryString = queryString;
    }

    @Override public void onStart() { callback.onStart(); }
    @Override public String getUrl() {
        // The query string already starts with "?", so it is concatenated directly onto the path.
        return new HttpHelper(api.context).get("http://www.server.example/bjweb/child/checkChildClassMatch" + queryString);
    }
    @Override public void onNoNetwork() { callback.onNoNetwork(); }
    @Override public void onResult(String result) { callback.onResult(result); }
}
