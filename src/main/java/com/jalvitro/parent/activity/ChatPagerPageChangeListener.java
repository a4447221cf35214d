/*
 * Checks the radio button in the activity's expression indicator whose index equals the newly
 * selected pager page; scroll callbacks are ignored.
 */
package com.jalvitro.parent.activity;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

class ChatPagerPageChangeListener implements ViewPager.OnPageChangeListener {
    final CreatePrivateChatActivity activity;

    ChatPagerPageChangeListener(CreatePrivateChatActivity createprivatechatactivity) {
        this.activity = createprivatechatactivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The indicator needs a RadioButton child for every page index the pager can select.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) this.activity.expressionIndicator.getChildAt(position)).setChecked(true);
    }
}
