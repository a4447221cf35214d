/*
 * Image-load callback that hides the progress bar of one big-picture page once its bitmap has
 * loaded.
 */
package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvitro.parent.util.ImageLoaderHelper;

/**
 * Same behaviour as SysMessageImageLoadCallback: hides child 1 of page position in bigPicViews
 * once its bitmap arrives.
 */
class SysMessageBigImageLoadCallback implements ImageLoaderHelper.BitmapCallback {
    final CreateSysMessageActivity.SysMessageAudioPanel owner;
    private final int position;

    SysMessageBigImageLoadCallback(CreateSysMessageActivity.SysMessageAudioPanel owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    /**
     * get throws for a position outside bigPicViews, and the cast throws if child 1 of that page
     * is not a ProgressBar.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ProgressBar) this.owner.bigPicViews.get(this.position).getChildAt(1)).setVisibility(View.GONE);
    }
}
