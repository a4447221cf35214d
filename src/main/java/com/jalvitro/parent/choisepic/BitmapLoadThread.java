/*
 * Background worker started by BitmapCache.loadInto for one cache miss. It decodes the picture
 * into its bitmap field and stores it in the cache under the chosen key. When a callback exists,
 * it posts a PostResultRunnable to the cache's handler, which later reads that field on the
 * handler's thread.
 */
package com.jalvitro.parent.choisepic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

class BitmapLoadThread extends Thread {

    final BitmapCache cache;
    private final BitmapCache.BitmapLoadCallback callback;
    private final ImageView imageView;
    private final String path;
    private final String url;
    private final String key;
    private final boolean fromFile;

    BitmapLoadThread(BitmapCache cache, boolean fromFile, String path, String url,
                     String key, BitmapCache.BitmapLoadCallback callback, ImageView imageView) {
        this.cache = cache;
        this.fromFile = fromFile;
        this.path = path;
        this.url = url;
        this.key = key;
        this.callback = callback;
        this.imageView = imageView;
    }

    Bitmap bitmap;
    @Override
    public void run() {
        try {
            // When a thumbnail path was chosen, it is decoded at full size first; if that yields
            // null, the full file is decoded down-sampled instead. An exception leaves bitmap
            // null, so nothing is cached or posted.
            if (fromFile) {
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    bitmap = cache.decodeSampledBitmap(url);
                }
            } else {
                bitmap = cache.decodeSampledBitmap(url);
            }
        } catch (Exception e) {
        }

        if (bitmap != null) {
            // Stored under key, the path loadInto chose, so the next loadInto for that cell hits
            // the cache. Without a callback, this thread never sets the view.
            cache.putBitmap(key, bitmap);

            if (callback != null) {
                cache.handler.post(new PostResultRunnable(this, callback, imageView, url));
            }
        }
    }
}
