/*
 * Enables ForgetPasswordActivity's btContinue only while the watched field is non-empty, and
 * switches its text between white and half-transparent white to match; the other two text
 * callbacks do nothing.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher.TextChangeListener;

class ForgetPasswordInputWatcher implements TextChangeListener {

    final ForgetPasswordActivity activity;

    ForgetPasswordInputWatcher(ForgetPasswordActivity forgetPasswordActivity) {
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
        // A single character is enough to enable the button, and the early return skips the
        // disabling lines below; clearing the field back to length 0 disables the button again.
        if (editable.length() > 0) {
            this.activity.btContinue.setEnabled(true);
            this.activity.btContinue.setTextColor(this.activity.getResources().getColor(R.color.white));
            return;
        }
        this.activity.btContinue.setEnabled(false);
        this.activity.btContinue.setTextColor(this.activity.getResources().getColor(R.color.white_alpha_half));
    }
}
