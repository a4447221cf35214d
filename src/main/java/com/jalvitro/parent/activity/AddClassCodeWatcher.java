/*
 * Watches the class-code field of AddClassActivity and keeps the confirm button's state and colour
 * in step with both inputs, reading the name field straight from the activity. Only
 * onAfterTextChanged acts. The other two callbacks belong to the listener interface and do
 * nothing. Edits to the name field go through the separate watcher that AddClassActivity sets on
 * it.
 */
package com.jalvitro.parent.activity;

import android.text.Editable;

import com.jalvitro.parent.R;
import com.jalvitro.parent.custom.DelegatingTextWatcher;

class AddClassCodeWatcher implements DelegatingTextWatcher.TextChangeListener {
    final com.jalvitro.parent.activity.AddClassActivity activity;

    AddClassCodeWatcher(com.jalvitro.parent.activity.AddClassActivity addClassActivity) {
        this.activity = addClassActivity;
    }

    @Override
    public void onAfterTextChanged(Editable editable) {
        // Submit is enabled only when both the changed field and nameEdit are non-empty. The text
        // is white when enabled and half-transparent white when not.
        if (editable.length() > 0 && activity.nameEdit.getText().toString().length() > 0) {
            activity.confirmButton.setEnabled(true);
            activity.confirmButton.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            activity.confirmButton.setEnabled(false);
            activity.confirmButton.setTextColor(activity.getResources().getColor(R.color.white_alpha_half));
        }
    }

    @Override
    public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
