/*
 * Main-thread handler for the forgot-password screen. A message with what 200 closes the activity.
 * Any other value is shown as the remaining seconds on the get-code button. At 0 or below, the
 * handler re-enables the button, restores its label and colour, cancels and clears the timer, and
 * resets countdownSeconds to 59.
 */
package com.jalvitro.parent.activity;

import android.os.Handler;
import android.os.Message;

import com.jalvitro.parent.R;

class ForgetPasswordCountdownHandler extends Handler {
    final ForgetPasswordActivity activity;

    ForgetPasswordCountdownHandler(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 200 is checked before the countdown branch, so a countdown value of 200 would close the
        // screen instead of being shown.
        if (msg.what == 200) {
            this.activity.finish();
            return;
        }
        this.activity.tvGetVerificationCode.setText(new StringBuilder(String.valueOf(msg.what)).append("s重新获取").toString());
        if (msg.what <= 0) {
            this.activity.tvGetVerificationCode.setEnabled(true);
            this.activity.tvGetVerificationCode.setTextColor(this.activity.getResources().getColor(R.color.background_button_normal));
            this.activity.tvGetVerificationCode.setText("获取验证码");
            if (this.activity.countdownTimer != null) {
                this.activity.countdownTimer.cancel();
                this.activity.countdownTimer = null;
            }
            // Resetting the value here lets the next request start a new 59-second count.
            this.activity.countdownSeconds = 59;
        }
    }
}
