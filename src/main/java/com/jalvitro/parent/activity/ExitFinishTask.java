/*
 * Closes the owning ClassDetailActivity after a successful exit, using the callback's userId as
 * the result code.
 */
package com.jalvitro.parent.activity;

class ExitFinishTask implements Runnable {
    final ExitClassCallback callback;

    ExitFinishTask(final ExitClassCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.setResult(callback.userId);
        callback.owner.finish();
    }
}
