package com.jalvitro.parent.activity;

import android.text.Editable;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher;
import com.jalvitro.parent.util.PhoneTextUtil;

class PhoneTextWatcher implements DelegatingTextWatcher.TextChangeListener {

    final com.jalvitro.parent.activity.RegistActivity activity;

    PhoneTextWatcher(com.jalvitro.parent.activity.RegistActivity adapter) {
        this.activity = adapter;
    }

    @Override
    public void onAfterTextChanged(Editable editable) {

        // Register is enabled at exactly 13 characters, spaces included, because the field holds
        // the formatted number. The field is read again: a pasted number is reformatted inside
        // onTextChanged, and the editable handed here is then the unformatted one.
        if (activity.phoneEdit.getText().length() == 11 + 2) {
            activity.registButton.setEnabled(true);
            activity.registButton.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            activity.registButton.setEnabled(false);
            activity.registButton.setTextColor(activity.getResources().getColor(R.color.white_alpha_half));
        }
    }

    @Override
    public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Eleven characters arriving at once with no space are reformatted in one step, with the
        // cursor moved to the end. Single-character inserts and deletes are reformatted around the
        // cursor.
        if (!s.toString().contains(" ") && count == 11) {
            activity.phoneEdit.setText(PhoneTextUtil.formatPhone(activity.getApplicationContext(), s.toString()));
            activity.phoneEdit.setSelection(activity.phoneEdit.getText().toString().length());
        } else if (count == 1) {
            PhoneTextUtil.formatPhoneAtCursor(start, s.toString(), activity.phoneEdit);
        } else if (before == 1) {
            PhoneTextUtil.formatPhoneText(s.toString(), activity.phoneEdit);
        }
    }
}
