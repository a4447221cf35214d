/*
 * Calls GuideActivity.enterApp when the attached view is clicked, ignoring which view was passed
 * in.
 */
package com.jalvitro.parent.activity;

import android.view.View;

class GuideClickListener implements View.OnClickListener {

    final GuideActivity activity;

    GuideClickListener(GuideActivity guideActivity) {
        this.activity = guideActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.enterApp();
    }
}
