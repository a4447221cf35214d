/*
 * Click handler for the done control that returns the current selection through
 * ImageGridActivity.submitSelection.
 */
package com.jalvitro.parent.choisepic;

import android.view.View;

class DoneClickListener implements View.OnClickListener {

    final ImageGridActivity activity;

    DoneClickListener(ImageGridActivity activity) {
        this.activity=activity;
    }

    public void onClick(View v) {
        activity.submitSelection();
    }
}
