/*
 * Enables the activity's submit button, with full white text, while the watched field holds at
 * least one character. When the field is empty it disables the button and uses half-alpha white
 * text. Only the after-change callback acts; the other two are empty.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher;

class AccountVerificationTextWatcher implements DelegatingTextWatcher.TextChangeListener {
    final AccountVerificationActivity activity;

    AccountVerificationTextWatcher(AccountVerificationActivity accountverificationactivity) {
        this.activity = accountverificationactivity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onAfterTextChanged(Editable s) {
        // This check runs after every edit, so clearing the field by any means disables the button
        // again.
        if (s.length() > 0) {
            this.activity.submitButton.setEnabled(true);
            this.activity.submitButton.setTextColor(this.activity.getResources().getColor(R.color.white));
            return;
        }
        this.activity.submitButton.setEnabled(false);
        this.activity.submitButton.setTextColor(this.activity.getResources().getColor(R.color.white_alpha_half));
    }
}
