/*
 * Loader listener for ImageLoaderHelper.loadLocalImage, with the same behaviour as
 * TagBitmapLoadingListener: on completion the view is tagged "show" and given the bitmap, and the
 * optional BitmapCallback receives it.
 */
package com.jalvitro.parent.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class TagImageLoadingListener implements ImageLoadingListener {
    final  ImageLoaderHelper outer;
    private final ImageView imageView;
    private final ImageLoaderHelper.BitmapCallback callback;

    TagImageLoadingListener(ImageLoaderHelper paramImageLoaderHelper, ImageView paramImageView, ImageLoaderHelper.BitmapCallback callback) {
        this.outer = paramImageLoaderHelper;
        this.imageView = paramImageView;
        this.callback = callback;
    }

    @Override
    public void onLoadingStarted(String paramString, View paramView) {
    }

    @Override
    public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap) {
        this.imageView.setTag("show");
        this.imageView.setImageBitmap(paramBitmap);
        
        // A null callback is allowed; the view is still updated.
        if (this.callback != null) {
            this.callback.onBitmapLoaded(paramBitmap);
        }
    }

    /**
     * Failures and cancellations are silent: no tag, no callback, and the view keeps the fail
     * placeholder from the display options.
     */
    @Override
    public void onLoadingFailed(String paramString, View paramView, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String paramString, View paramView) {
    }
}
