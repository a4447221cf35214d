package com.jalvitro.parent.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

class PlainImageLoadingListener implements com.b.a.b.f.a_2 {
    final  ImageLoaderHelper outer;
    private final ImageView imageView;

    PlainImageLoadingListener(ImageLoaderHelper paramImageLoaderHelper, ImageView paramImageView) {
        this.outer = paramImageLoaderHelper;
        this.imageView = paramImageView;
    }

    @Override
    public void a(String paramString, View paramView) {
    }

    @Override
    public void a(String paramString, View paramView, Bitmap paramBitmap) {
        this.imageView.setImageBitmap(paramBitmap);
    }

    @Override
    public void a(String paramString, View paramView, com.b.a.b.a.b_2 paramb_2) {
    }

    @Override
    public void b(String paramString, View paramView) {
    }
}
