/*
 * Minimal loader listener that puts the finished bitmap into its ImageView;
 * ImageLoaderHelper.display and loadImage use it. Start, failure and cancellation are ignored, so
 * a failed load leaves the display options' fail placeholder in place.
 */
package com.jalvitro.parent.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PlainImageLoadingListener implements ImageLoadingListener {
    final  ImageLoaderHelper outer;
    private final ImageView imageView;

    PlainImageLoadingListener(ImageLoaderHelper paramImageLoaderHelper, ImageView paramImageView) {
        this.outer = paramImageLoaderHelper;
        this.imageView = paramImageView;
    }

    @Override
    public void onLoadingStarted(String paramString, View paramView) {
    }

    @Override
    public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
        // Sets the view it was built with, not paramView, though the helper passes the same view
        // to both.
        this.imageView.setImageBitmap(paramBitmap);
    }

    @Override
    public void onLoadingFailed(String paramString, View paramView, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String paramString, View paramView) {
    }
}
