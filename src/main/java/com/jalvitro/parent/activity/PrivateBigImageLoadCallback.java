/*
 * Bitmap-loaded callback for one page of the private chat picture viewer. It hides the progress
 * bar, which must be child 1 of the page at the given position in pageViews.
 */
package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvitro.parent.util.ImageLoaderHelper;

class PrivateBigImageLoadCallback implements ImageLoaderHelper.BitmapCallback {
    final CreatePrivateChatActivity.PrivateChatImageList owner;
    private final int position;

    PrivateBigImageLoadCallback(CreatePrivateChatActivity.PrivateChatImageList owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    /**
     * The bitmap itself is not used here. Only the loading indicator changes.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ProgressBar) this.owner.pageViews.get(this.position).getChildAt(1)).setVisibility(View.GONE);
    }
}
