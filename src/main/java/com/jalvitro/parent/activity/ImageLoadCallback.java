/*
 * Hides the loading spinner of one image page once its bitmap has arrived; the bitmap itself is
 * not used here.
 */
package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvitro.parent.util.ImageLoaderHelper;

class ImageLoadCallback implements ImageLoaderHelper.BitmapCallback {
    final MessageDetailActivity.ImageAdapter adapter;
    private final int position;

    ImageLoadCallback(MessageDetailActivity.ImageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * The item view at position must hold a ProgressBar as its second child (index 1), otherwise
     * the cast fails.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // hide the loading indicator of this page
        ((ProgressBar) adapter.itemViews.get(position).getChildAt(1)).setVisibility(View.GONE);
    }
} // end class ImageLoadCallback
