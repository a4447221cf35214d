package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalvitro.parent.util.ImageLoaderHelper;

class ImageLoadCallback implements ImageLoaderHelper.BitmapCallback {

    private final int position;

    final com.jalvitro.parent.activity.PrivateChatActivity.ImagePagerAdapter adapter;

    ImageLoadCallback(com.jalvitro.parent.activity.PrivateChatActivity.ImagePagerAdapter imagePagerAdapter, int position) {
        this.adapter = imagePagerAdapter;
        this.position = position;
    }

    /**
     * Hides only the spinner of the page this load was started for, since the position is fixed at
     * creation.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ProgressBar) ((FrameLayout) this.adapter.pageViews.get(this.position)).getChildAt(1)).setVisibility(View.GONE);
    }
}
