/*
 * Page listener for the big-picture viewer. On each selected page, it checks the matching
 * indicator button, resets that page's zoom, and shows the progress bar unless the image is tagged
 * "show". Each entry in pages must be a FrameLayout with the ZoomImageView at child 0 and the
 * ProgressBar at child 1.
 */
package com.jalvitro.parent.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.jalvitro.parent.custom.ZoomImageView;

import java.util.List;

class SysMessagePagerChangeListener implements ViewPager.OnPageChangeListener {
    final CreateSysMessageActivity activity;
    private final List pages;

    SysMessagePagerChangeListener(CreateSysMessageActivity activity, List pages) {
        this.activity = activity;
        this.pages = pages;
    }

    /**
     * Resetting zoom on selection means a page zoomed earlier reappears at its default scale.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) this.activity.bigPicIndicator.getChildAt(position)).setChecked(true);
        ((ZoomImageView) ((FrameLayout) this.pages.get(position)).getChildAt(0)).resetZoom();
        // The image tag must be set before a page is selected, because equals is called on it. Any
        // tag other than "show" keeps the bar visible.
        if (((ZoomImageView) ((FrameLayout) this.pages.get(position)).getChildAt(0)).getTag().equals("show")) {
            ((ProgressBar) ((FrameLayout) this.pages.get(position)).getChildAt(1)).setVisibility(View.GONE);
        } else {
            ((ProgressBar) ((FrameLayout) this.pages.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
