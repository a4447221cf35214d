/*
 * Drives the resend-code button on AccountVerificationActivity. Each message's what field holds
 * the seconds left and is shown on the button. At zero or below, the button is re-enabled,
 * restyled and relabelled, the activity's timer is cancelled and cleared, and countdownSeconds
 * goes back to 59 for the next run.
 */
package com.jalvitro.parent.activity;

import android.os.Handler;
import android.os.Message;

import com.jalvitro.parent.R;

class CountdownHandler extends Handler {

    final AccountVerificationActivity activity;

    CountdownHandler(AccountVerificationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.getCodeButton.setText(msg.what + "S后重新获取");
        if (msg.what <= 0) {
            activity.getCodeButton.setEnabled(true);
            activity.getCodeButton.setTextColor(activity.getResources().getColor(
                    R.color.background_button_normal));
            activity.getCodeButton.setText("发送验证码");
            if (activity.timer != null) {
                activity.timer.cancel();
                activity.timer = null;
            }
            activity.countdownSeconds = 59;
        }
    }

}
