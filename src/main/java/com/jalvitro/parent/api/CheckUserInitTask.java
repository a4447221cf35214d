/*
 * Adapter that RequestTask drives to issue a GET to the checkUserInit endpoint with the caller's
 * suffix appended, passing lifecycle events to a UserInitApi.UserInitCallback. The UserInitApi
 * supplies the Context that HttpHelper needs.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.HttpHelper;
import com.jalvitro.parent.task.RequestTask;

class CheckUserInitTask implements RequestTask.RequestCallback {

    final UserInitApi request;
    private final UserInitApi.UserInitCallback callback;
    private final String suffix;
    CheckUserInitTask(UserInitApi request, UserInitApi.UserInitCallback callback, String suffix) {
        this.request = request;
        this.callback = callback;
        this.suffix = suffix;
    }
    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public String getUrl() {
        // suffix is concatenated verbatim, with no separator or encoding added here, so any query
        // syntax must already be in it.
        return new HttpHelper(request.context).get("http://www.schoolnotes.example/bjweb/user/checkUserInit" + suffix);
    }

    @Override
    public void onNoNetwork() {
        callback.onFinish();
    }

    @Override
    public void onResult(String result) {
        callback.onSuccess(result);
    }
}
