package com.jalvitro.parent.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

class TagBitmapLoadingListener implements com.b.a.b.f.a_2 {
    final  ImageLoaderHelper outer;
    private final ImageView imageView;
    private final ImageLoaderHelper.BitmapCallback callback;

    TagBitmapLoadingListener(ImageLoaderHelper paramImageLoaderHelper, ImageView paramImageView, ImageLoaderHelper.BitmapCallback callback) {
        this.outer = paramImageLoaderHelper;
        this.imageView = paramImageView;
        this.callback = callback;
    }

    @Override
    public void a(String paramString, View paramView) {
    }

    @Override
    public void a(String paramString, View paramView, Bitmap paramBitmap) {
        this.imageView.setTag("show");
        this.imageView.setImageBitmap(paramBitmap);
        
        if (this.callback != null) {
            this.callback.onBitmapLoaded(paramBitmap);
        }
    }

    @Override
    public void a(String paramString, View paramView, com.b.a.b.a.b_2 paramb_2) {
    }

    @Override
    public void b(String paramString, View paramView) {
    }
}
