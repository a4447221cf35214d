/*
 * Click listener for the confirm button of the exam result dialog. It dismisses the dialog only
 * while it is showing and takes no other action.
 */
package com.jalvitro.parent.activity;

import android.app.AlertDialog;
import android.view.View;

class ExamDialogOkClickListener implements View.OnClickListener {
    final ExamResultActivity activity;
    private final AlertDialog dialog;

    ExamDialogOkClickListener(ExamResultActivity activity, AlertDialog alertDialog) {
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
