/*
 * Drives ChangePhoneNumberActivity's verification-code countdown from messages whose what field
 * holds the remaining seconds, with 200 reserved for closing the screen.
 */
package com.jalvitro.parent.activity;

import android.os.Handler;
import android.os.Message;

import com.jalvitro.parent.R;

class ChangePhoneCountdownHandler extends Handler {
    final ChangePhoneNumberActivity activity;

    ChangePhoneCountdownHandler(ChangePhoneNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // what == 200 is checked first: result code 15 is set and the activity finishes without
        // touching the countdown text.
        if (msg.what == 200) {
            activity.setResult(15);
            activity.finish();
        } else {
            // The countdown text is written even at 0, so what=0 writes it briefly before the
            // reset text below replaces it.
            activity.getCodeView
                    .setText(msg.what + "s重新获取");
            // At zero or below, the button is re-enabled and recoloured, the timer is cancelled
            // and cleared, and countdownSeconds returns to 59 for the next request.
            if (msg.what <= 0) {// 可以重试获取了
                activity.getCodeView.setEnabled(true);
                activity.getCodeView.setText("获取验证码");
                activity.getCodeView.setTextColor(activity.getResources().getColor(R.color.background_button_normal));

                if (activity.countDownTimer != null) {
                    activity.countDownTimer.cancel();
                    activity.countDownTimer = null;
                }

                activity.countdownSeconds = 59;
            }
        }
    }
}
