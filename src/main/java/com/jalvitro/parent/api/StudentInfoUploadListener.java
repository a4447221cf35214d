/*
 * Adapts UploadTask events to StudentInfoCallback: onResult becomes onSuccess, onNoNetwork becomes
 * onFailure, and onStart becomes onComplete, so the caller's onComplete runs when the upload
 * reports its start.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.UploadTask;

class StudentInfoUploadListener implements UploadTask.UploadCallback {
    private final StudentInfoApi.StudentInfoCallback callback;
    final StudentInfoApi api;
    StudentInfoUploadListener(StudentInfoApi api, StudentInfoApi.StudentInfoCallback callback) { this.api = api; this.callback = callback; }
    @Override public void onResult(String resultStr) { callback.onSuccess(resultStr); }
    @Override public void onNoNetwork() { callback.onFailure(); }
    @Override public void onStart() { callback.onComplete(); }
}
