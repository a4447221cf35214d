/*
 * Bitmap-loaded callback for a page in the private chat image list. It hides the loading bar held
 * as child 1 of the FrameLayout at this position in pageViews.
 */
package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvitro.parent.util.ImageLoaderHelper;

class PrivateImageLoadCallback implements ImageLoaderHelper.BitmapCallback {
    final CreatePrivateChatActivity.PrivateChatImageList owner;
    private final int position;

    PrivateImageLoadCallback(CreatePrivateChatActivity.PrivateChatImageList owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    /**
     * The bitmap argument is ignored. Each page is expected to keep its ProgressBar at child index
     * 1.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ProgressBar) this.owner.pageViews.get(this.position).getChildAt(1)).setVisibility(View.GONE);
    }
}
