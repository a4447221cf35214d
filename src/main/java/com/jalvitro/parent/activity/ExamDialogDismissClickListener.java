/*
 * Click listener that closes the exam result activity's alert dialog. It dismisses the dialog only
 * while it is showing, so a repeated click has no effect.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;

class ExamDialogDismissClickListener implements View.OnClickListener {
    final ExamResultActivity activity;
    private final AlertDialog dialog;

    ExamDialogDismissClickListener(ExamResultActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.isShowing() && this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
