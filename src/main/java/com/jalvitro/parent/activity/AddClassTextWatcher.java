/*
 * Enables the add-class confirm button only while both the text field this watcher is attached to
 * and the activity's class code input hold at least one character, and disables it otherwise. Only
 * the after-change callback acts; the other two callbacks are empty.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher;

class AddClassTextWatcher implements DelegatingTextWatcher.TextChangeListener {
    final AddClassActivity activity;

    AddClassTextWatcher(AddClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBeforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

    @Override
    public void onAfterTextChanged(Editable editable) {
        // The check runs after every edit, so clearing either field disables the button. The text
        // color follows the state: white when enabled, half-transparent white when disabled.
        if (editable.length() > 0 && activity.classCodeInput.getText().toString().length() > 0) {
            activity.confirmButton.setEnabled(true);
            activity.confirmButton.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            activity.confirmButton.setEnabled(false);
            activity.confirmButton.setTextColor(activity.getResources().getColor(R.color.white_alpha_half));
        }
    }
} // end class AddClassTextWatcher
