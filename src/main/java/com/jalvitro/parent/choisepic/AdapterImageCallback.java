/*
 * Hands a finished bitmap load to a grid cell, showing it only if the cell still belongs to the
 * loaded path.
 */
package com.jalvitro.parent.choisepic;

import android.graphics.Bitmap;
import android.widget.ImageView;

class AdapterImageCallback implements BitmapCache.BitmapLoadCallback {

    final ImageGridAdapter adapter;


    AdapterImageCallback(ImageGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(ImageView imageView, Bitmap bitmap,
                              Object... params) {
        if (null != imageView && null != bitmap) {
            String path = (String) params[0];
            // Grid cells are recycled, and ImageGridAdapter tags each thumbnail view with its
            // item's file path. A tag that differs from params[0] means the cell now shows another
            // item, so the bitmap is dropped.
            if (null != path && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }

    }
}
