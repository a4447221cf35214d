/*
 * Keeps GuideActivity's indicator in step with its three-page pager. On each page selection it
 * checks the matching radio button, and it shows the enter button only on the last page.
 */
package com.jalvitro.parent.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

    final GuideActivity activity;

    GuidePageChangeListener(GuideActivity guideActivity) {
        this.activity = guideActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pages 0 and 1 hide enterButton and page 2 shows it; any other position changes nothing,
        // so a fourth page would leave the indicator and button as they were.
        switch (position) {
            case 0:
                this.activity.radioButton1.setChecked(true);
                this.activity.enterButton.setVisibility(View.GONE);
                return;
            case 1:
                this.activity.radioButton2.setChecked(true);
                this.activity.enterButton.setVisibility(View.GONE);
                return;
            case 2:
                this.activity.radioButton3.setChecked(true);
                this.activity.enterButton.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }
}
