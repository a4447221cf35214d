/*
 * Keeps the image browser's state in step when the pager settles on a page. It checks the matching
 * indicator radio button, resets the image being left to its saved initial matrix, and records the
 * new page's big-image URL and index on the activity. It then shows or hides that page's progress
 * bar. Each frames entry must be a FrameLayout with the ImageView at child 0 and the ProgressBar
 * at child 1, aligned by position with images.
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

class ImageBrowserPageListener implements ViewPager.OnPageChangeListener {
	private final Matrix matrix;
	private final List frames;
	private final ArrayList images;
	final MessageDetailActivity activity;

	ImageBrowserPageListener(MessageDetailActivity activity, Matrix matrix, List frames,
			ArrayList images) {
		this.activity = activity;
		this.matrix = matrix;
		this.frames = frames;
		this.images = images;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		if (activity.indicatorGroup != null
				&& activity.indicatorGroup.getChildAt(position) != null)
			((RadioButton) activity.indicatorGroup.getChildAt(position))
					.setChecked(true);
		// 离开的图片恢复到保存的缩放矩阵
		if (activity.currentIndex != position && activity.initialMatrixValues != null
				&& activity.initialMatrixValues.get(activity.currentIndex) != null) {
			// currentIndex still names the page being left at this point, so its saved matrix is
			// applied before currentIndex is overwritten below.
			matrix.setValues(activity.initialMatrixValues.get(activity.currentIndex));
			(((ImageView) ((FrameLayout) frames.get(activity.currentIndex))
					.getChildAt(0))).setImageMatrix(matrix);
		}
		activity.currentUrl = ((ImageFile) images.get(position)).bigUrl;
		activity.currentIndex = position;
		// A "show" tag on the ImageView hides the spinner and any other tag shows it. The tag must
		// be non-null, or equals throws.
		if (((ImageView) ((FrameLayout) frames.get(position)).getChildAt(0)).getTag()
				.equals("show")) {
			((ProgressBar) ((FrameLayout) frames.get(position)).getChildAt(1))
					.setVisibility(View.GONE);
		} else {
			((ProgressBar) ((FrameLayout) frames.get(position)).getChildAt(1))
					.setVisibility(View.VISIBLE);
		}

	}
}
