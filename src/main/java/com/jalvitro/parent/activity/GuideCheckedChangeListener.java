/*
 * Radio-group listener for GuideActivity whose check-change callback is empty; it keeps a
 * reference to the activity but reacts to nothing.
 */
package com.jalvitro.parent.activity;

import android.widget.RadioGroup;

class GuideCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    final GuideActivity activity;

    GuideCheckedChangeListener(GuideActivity guideActivity) {
        this.activity = guideActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    }
}
