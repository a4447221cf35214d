/*
 * Keeps the expression panel's tab row in step with its pager. Selecting page n checks the radio
 * button at child n of expressionTabs, so tab order must match page order.
 */
package com.jalvitro.parent.activity;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

class SysMessagePageChangeListener implements ViewPager.OnPageChangeListener {
    final CreateSysMessageActivity activity;

    SysMessagePageChangeListener(CreateSysMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) this.activity.expressionTabs.getChildAt(position)).setChecked(true);
    }

    /**
     * Scroll progress and scroll state are not needed for syncing tabs.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
