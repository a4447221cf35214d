/*
 * Bitmap-loaded callback for one page of the system message picture viewer. It hides the progress
 * bar kept as child 1 of that page in bigPicViews.
 */
package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvitro.parent.util.ImageLoaderHelper;

class SysMessageImageLoadCallback implements ImageLoaderHelper.BitmapCallback {
    final CreateSysMessageActivity.SysMessageAudioPanel owner;
    private final int position;

    SysMessageImageLoadCallback(CreateSysMessageActivity.SysMessageAudioPanel owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    /**
     * The loaded bitmap is not used. Only the loading indicator of the page at this position
     * changes.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ProgressBar) this.owner.bigPicViews.get(this.position).getChildAt(1)).setVisibility(View.GONE);
    }
}
