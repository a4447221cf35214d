package com.jalvitro.parent.api;

import com.jalvitro.parent.task.UploadTask;

class SystemCommentUploadListener implements UploadTask.UploadCallback {
    private final SystemCommentApi2.SystemCommentCallback callback;
    final SystemCommentApi2 api;
    SystemCommentUploadListener(SystemCommentApi2 api, SystemCommentApi2.SystemCommentCallback callback) { this.api = api; this.callback = callback; }
    @Override public void onResult(String resultStr) { callback.onSuccess(resultStr); }
    @Override public void onNoNetwork() { callback.onFailure(); }
    @Override public void onStart() { callback.onComplete(); }
}
