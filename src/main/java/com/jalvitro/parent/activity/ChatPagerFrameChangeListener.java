/*
 * Keeps the large-picture pager in step with its indicator. When a page is selected it checks the
 * matching radio button, resets that page's zoom, and shows or hides its loading spinner.
 */
package com.jalvitro.parent.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.jalvitro.parent.custom.ZoomImageView;

import java.util.List;

class ChatPagerFrameChangeListener implements ViewPager.OnPageChangeListener {
    final CreatePrivateChatActivity activity;
    /**
     * Each entry is a FrameLayout whose child 0 is a ZoomImageView and child 1 is a ProgressBar.
     * The casts below rely on that layout, and the list's indexes must match the indicator's radio
     * buttons.
     */
    private final List pageViews;

    ChatPagerFrameChangeListener(CreatePrivateChatActivity createprivatechatactivity, List list) {
        this.activity = createprivatechatactivity;
        this.pageViews = list;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ((RadioButton) this.activity.bigPicIndicator.getChildAt(position)).setChecked(true);
        ((ZoomImageView) ((FrameLayout) this.pageViews.get(position)).getChildAt(0)).resetZoom();
        // An image tagged "show" has its spinner hidden; any other tag makes the spinner visible.
        if (((ZoomImageView) ((FrameLayout) this.pageViews.get(position)).getChildAt(0)).getTag().equals("show")) {
            ((ProgressBar) ((FrameLayout) this.pageViews.get(position)).getChildAt(1)).setVisibility(View.GONE);
        } else {
            ((ProgressBar) ((FrameLayout) this.pageViews.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }
}
