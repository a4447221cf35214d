/*
 * Adapts UploadTask events to SystemCommentSendApi's callback: onResult maps to onSuccess,
 * onNoNetwork to onFailure, and onStart to onComplete, so onComplete fires when the upload reports
 * its start.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.UploadTask;

class SystemCommentUploadListener implements UploadTask.UploadCallback {
    private final SystemCommentSendApi.SystemCommentCallback callback;
    final SystemCommentSendApi api;
    SystemCommentUploadListener(SystemCommentSendApi api, SystemCommentSendApi.SystemCommentCallback callback) { this.api = api; this.callback = callback; }
    @Override public void onResult(String resultStr) { callback.onSuccess(resultStr); }
    @Override public void onNoNetwork() { callback.onFailure(); }
    @Override public void onStart() { callback.onComplete(); }
}
