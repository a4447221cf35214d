/*
 * Runnable that finishes the activity that sent the system message. It is posted with a delay
 * after a successful send.
 */
package com.jalvitro.parent.activity;

class SysMessageFinishRunnable implements Runnable {
    final SysMessageSendCallback owner;

    SysMessageFinishRunnable(SysMessageSendCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.activity.finish();
    }
}
