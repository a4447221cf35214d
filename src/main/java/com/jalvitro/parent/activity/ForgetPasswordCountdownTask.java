/*
 * Drives ForgetPasswordActivity's countdown: each run sends the current countdownSeconds to the
 * activity's handler as an empty message's what, then decrements it.
 */
package com.jalvitro.parent.activity;

import java.util.TimerTask;

/**
 * 定时器
 */
class ForgetPasswordCountdownTask extends TimerTask {

    final ForgetPasswordActivity activity;

    ForgetPasswordCountdownTask(ForgetPasswordActivity forgetPasswordActivity) {
        this.activity = forgetPasswordActivity;
    }

    @Override
    public void run() {
        this.activity.handler.sendEmptyMessage(this.activity.countdownSeconds);
        // The decrement comes after the send, so a countdown starting at 60 delivers 60, 59, 58
        // and so on.
        --this.activity.countdownSeconds;
    }
}
