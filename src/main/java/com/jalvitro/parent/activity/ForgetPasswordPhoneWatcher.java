/*
 * Formats the phone number in ForgetPasswordActivity as it is typed, leaving the spacing work to
 * PhoneTextUtil, and shows the delete control only while the field holds text.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;
import android.view.View;

import com.jalvitro.parent.custom.DelegatingTextWatcher.TextChangeListener;
import com.jalvitro.parent.util.PhoneTextUtil;

class ForgetPasswordPhoneWatcher implements TextChangeListener {

    final ForgetPasswordActivity activity;

    ForgetPasswordPhoneWatcher(ForgetPasswordActivity forgetPasswordActivity) {
        this.activity = forgetPasswordActivity;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // An 11-character insertion with no spaces is treated as a whole number entered at once:
        // it is formatted in full and the cursor is moved to the end.
        if (!charSequence.toString().contains(" ") && count == 11) {
            activity.phoneInput.setText(PhoneTextUtil.formatPhone(activity.getApplicationContext(), charSequence.toString()));
            activity.phoneInput.setSelection(activity.phoneInput.getText().toString().length());
        } else if (count == 1) {
            // A single inserted character is reformatted around the cursor position start; a
            // single removed character (before == 1) causes the whole text to be reformatted.
            PhoneTextUtil.formatPhoneAtCursor(start, charSequence.toString(), activity.phoneInput);
        } else if (before == 1) {
            PhoneTextUtil.formatPhoneText(charSequence.toString(), activity.phoneInput);
        }
    }

    @Override
    public void onBeforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onAfterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            this.activity.deleteLayout.setVisibility(View.VISIBLE);
        } else {
            this.activity.deleteLayout.setVisibility(View.GONE);
        }
    }
}
