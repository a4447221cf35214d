/*
 * Bitmap callback for one page of SysManagerActivity's big-picture pager. Once the image loads, it
 * hides the ProgressBar held as child 1 of that page's view group.
 */
package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.jalvitro.parent.util.ImageLoaderHelper;

class PhotoLoadCallback implements ImageLoaderHelper.BitmapCallback {

    final SysManagerActivity.BigPicPagerAdapter owner;
    private final int position;

    PhotoLoadCallback(SysManagerActivity.BigPicPagerAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    /**
     * pageViews must hold a page at position whose child 1 is a ProgressBar, or the lookup or cast
     * throws.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        ((ProgressBar) this.owner.pageViews.get(this.position).getChildAt(1)).setVisibility(View.GONE);
    }
}
