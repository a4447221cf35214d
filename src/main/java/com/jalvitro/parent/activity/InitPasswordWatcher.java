/*
 * Checks the password typed on InitPasswordSuccessActivity after every change. It toasts the
 * 18-character limit at a length of 18 or more, and enables setPasswordButton with white text only
 * at six characters or more.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher.TextChangeListener;
import com.jalvitro.parent.util.ToastManager;

class InitPasswordWatcher implements TextChangeListener {

    final InitPasswordSuccessActivity activity;

    InitPasswordWatcher(InitPasswordSuccessActivity initPasswordSuccessActivity) {
        this.activity = initPasswordSuccessActivity;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onBeforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onAfterTextChanged(Editable editable) {
        if (editable.length() >= 18) {
            ToastManager.getInstance().showLongToast(activity.getApplicationContext(), "密码最长18位");
        }
        // At length 5 the button stays disabled with half-transparent text, and at length 6 it is
        // enabled; the return skips the disabling lines.
        if (editable.length() > 5) {
            activity.setPasswordButton.setEnabled(true);
            activity.setPasswordButton.setTextColor(activity.getResources().getColor(R.color.white));
            return;
        }
        activity.setPasswordButton.setEnabled(false);
        activity.setPasswordButton.setTextColor(activity.getResources().getColor(R.color.white_alpha_half));
    }
}
