/*
 * Timer task that, on each tick, sends the activity's current countdownSeconds to its
 * countdownHandler as the message what, then decrements the value.
 */
package com.jalvitro.parent.activity;

import java.util.TimerTask;

class AccountCodeCountdownTask extends TimerTask {
    final AccountVerificationActivity owner;

    AccountCodeCountdownTask(AccountVerificationActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Because the value is sent before the decrement, the first tick reports the starting
        // value.
        this.owner.countdownHandler.sendEmptyMessage(this.owner.countdownSeconds);
        this.owner.countdownSeconds--;
    }
}
