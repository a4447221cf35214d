/*
 * Carries a finished load back to the handler's thread and calls the callback there. It passes the
 * view, the loader's bitmap read at run time, and the file path used for the tag check.
 */
package com.jalvitro.parent.choisepic;

import android.widget.ImageView;

class PostResultRunnable implements Runnable {

    final BitmapLoadThread loader;
    private final BitmapCache.BitmapLoadCallback callback;
    private final ImageView imageView;
    private final String path;

    PostResultRunnable(BitmapLoadThread loader, BitmapCache.BitmapLoadCallback callback,
                       ImageView imageView, String path) {
        this.loader = loader;
        this.callback = callback;
        this.imageView = imageView;
        this.path = path;
    }

    public void run() {
        callback.onImageLoaded(imageView, loader.bitmap, path);
    }
}
