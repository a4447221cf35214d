/*
 * Cancel button of the logout confirmation dialog built in MineFragment.showLogoutDialog(); a
 * click only dismisses the dialog, so nothing is logged out or cleared.
 */
package com.jalvitro.parent.fragment;

import android.app.AlertDialog;
import android.view.View;

class CancelLogoutDialogListener implements View.OnClickListener {

    final MineFragment fragment;
    private final AlertDialog dialog;

    CancelLogoutDialogListener(MineFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        if (dialog.isShowing() && dialog != null) {
            dialog.dismiss();
        }
    }
}
