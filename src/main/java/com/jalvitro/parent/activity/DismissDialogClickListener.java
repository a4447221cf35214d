/*
 * Click handler that closes a given AlertDialog.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    private final AlertDialog dialog;
    final PrivateChatActivity activity;

    DismissDialogClickListener(PrivateChatActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses only a dialog that exists and is still on screen, so a second tap, or a null
        // dialog, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
