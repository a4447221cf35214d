/*
 * After each edit of ForgetPasswordActivity's new-password field, shows the eye toggle only while
 * text is present. It also toasts the 18-character limit, and enables btResetPassword only for
 * passwords longer than five characters.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;
import android.view.View;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher.TextChangeListener;
import com.jalvitro.parent.util.ToastManager;

class ForgetPasswordPasswordWatcher implements TextChangeListener {

    final ForgetPasswordActivity activity;

    ForgetPasswordPasswordWatcher(ForgetPasswordActivity forgetPasswordActivity) {
        this.activity = forgetPasswordActivity;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void onBeforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onAfterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            this.activity.eyeLayout.setVisibility(View.VISIBLE);
        } else {
            this.activity.eyeLayout.setVisibility(View.GONE);
        }
        // The toast fires on every change while the length is 18 or more, for example on reaching
        // 18 and again on any later edit at that length; the text itself is not trimmed.
        if (editable.length() >= 18) {
            ToastManager.getInstance().showLongToast(this.activity.getApplicationContext(), "密码最长18位");
        }
        // Six characters is the minimum: at length 5 the button stays disabled with faded text,
        // and at length 6 it is enabled with white text.
        if (editable.length() > 5) {
            this.activity.btResetPassword.setEnabled(true);
            this.activity.btResetPassword.setTextColor(this.activity.getResources().getColor(R.color.white));
            return;
        }
        this.activity.btResetPassword.setEnabled(false);
        this.activity.btResetPassword.setTextColor(this.activity.getResources().getColor(R.color.white_alpha_half));
    }
}
