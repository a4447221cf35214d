/*
 * Adapter that UploadTask drives while PutCommentRequest's upload runs, passing its start, result
 * and no-network events to the PutCommentRequest.Callback given at construction.
 */
package com.jalvitro.parent.api;

import com.jalvitro.parent.task.UploadTask;

class PutCommentListener implements UploadTask.UploadCallback {

    final PutCommentRequest request;
    private final PutCommentRequest.Callback callback;
    PutCommentListener(PutCommentRequest request, PutCommentRequest.Callback callback) {
        this.request = request;
        this.callback = callback;
    }
    @Override
    public void onStart() {
        callback.onSuccess();
    }

    @Override
    public void onResult(String result) {
        callback.onError(result);
    }

    @Override
    public void onNoNetwork() {
        callback.onComplete();
    }
}
