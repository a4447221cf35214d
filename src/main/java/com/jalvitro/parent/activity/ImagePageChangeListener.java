/*
 * Keeps the full-screen picture pager in step with the page the user lands on. It checks the
 * matching indicator button and restores the saved zoom of the page being left. It then records
 * the new page and its big-image URL on the activity, and sets the page's progress bar from the
 * image's tag. Each page view is a FrameLayout whose child 0 is the ImageView and child 1 the
 * ProgressBar.
 */
package com.jalvitro.parent.activity;

import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.jalvitro.parent.bean.ImageFile;

import java.util.ArrayList;
import java.util.List;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
    final PrivateChatActivity activity;
    /**
     * Shared scratch matrix whose values are overwritten with a page's saved values just before
     * they are applied.
     */
    private final Matrix matrix;
    private final List pageViews;
    private final ArrayList imageFiles;

    ImagePageChangeListener(PrivateChatActivity activity, Matrix matrix, List pageViews, ArrayList imageFiles) {
        this.activity = activity;
        this.matrix = matrix;
        this.pageViews = pageViews;
        this.imageFiles = imageFiles;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.bigPicIndicator != null && activity.bigPicIndicator.getChildAt(position) != null) {
            RadioButton rb = (RadioButton) activity.bigPicIndicator.getChildAt(position);
            rb.setChecked(true);
        }

        // currentPage still holds the previous page at this point, so this restores the page being
        // left. It must run before currentPage is reassigned below.
        if (activity.currentPage != position && activity.savedMatrices != null) {
            if (activity.savedMatrices.get(activity.currentPage) != null) {
                matrix.setValues(activity.savedMatrices.get(activity.currentPage));
                ImageView preImageView = (ImageView) ((FrameLayout) this.pageViews.get(activity.currentPage)).getChildAt(0);
                preImageView.setImageMatrix(matrix);
            }
        }
        activity.currentBigUrl = ((ImageFile) this.imageFiles.get(position)).bigUrl;
        activity.currentPage = position;
        ImageView currentImageView = (ImageView) ((FrameLayout) this.pageViews.get(position)).getChildAt(0);
        // The progress bar is hidden only when the image view is tagged "show"; any other tag
        // leaves it visible.
        if (currentImageView.getTag().equals("show")) {
            ((ProgressBar) ((FrameLayout) this.pageViews.get(position)).getChildAt(1)).setVisibility(View.GONE);
        } else {
            ((ProgressBar) ((FrameLayout) this.pageViews.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }
}
