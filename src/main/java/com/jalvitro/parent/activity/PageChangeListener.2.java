package com.jalvitro.parent.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.jalvitro.parent.custom.ZoomImageView;

import java.util.List;

/**
 * Keeps the page indicator and the image state in step with the selected picture page.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final SysManagerActivity activity;
    /**
     * Each page is a FrameLayout with a ZoomImageView at child 0 and a ProgressBar at child 1.
     * Indicator children follow the same indexes.
     */
    private final List pages;
    PageChangeListener(SysManagerActivity activity, List pages) {
        this.activity = activity;
        this.pages = pages;
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    /**
     * Resets the zoom of the newly selected image, then shows or hides its progress bar.
     */
    @Override
    public void onPageSelected(int arg0) {
        ((RadioButton) activity.pageIndicator.getChildAt(arg0)).setChecked(true);
        ((ZoomImageView) ((FrameLayout) pages.get(arg0)).getChildAt(0))
                .reset();
        // The progress bar is hidden only when the image's tag equals "show". Any other tag keeps
        // it visible.
        if (((ZoomImageView) ((FrameLayout) pages.get(arg0))
                .getChildAt(0)).getTag().equals("show")) {
            ((ProgressBar) ((FrameLayout) pages.get(arg0))
                    .getChildAt(1)).setVisibility(View.GONE);
        } else {
            ((ProgressBar) ((FrameLayout) pages.get(arg0))
                    .getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }
}
