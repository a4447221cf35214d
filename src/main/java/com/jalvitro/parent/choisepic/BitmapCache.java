/*
 * Keeps decoded bitmaps in memory, keyed by path, and fills ImageViews either from that memory or
 * from a background decode. loadInto prefers the thumbnail path and falls back to the full file
 * path. On a hit it answers at once; on a miss it blanks the view and starts a BitmapLoadThread.
 * That thread decodes the file, stores the result with putBitmap, and posts the callback through
 * handler to the thread that built this object. Entries are soft references, so a key can still be
 * present while its bitmap is gone.
 */
package com.jalvitro.parent.choisepic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache extends Activity {

    /**
     * params[0] is always the item's full file path, which is what callers match against a view
     * tag.
     */
    public interface BitmapLoadCallback {
        void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
    }

    private Map<String, SoftReference<Bitmap>> cache;
    public Handler handler;

    public BitmapCache(Context context) {
        // A no-argument Handler binds to the looper of the constructing thread, so posted results
        // run there; ImageGridActivity builds this in initViews.
        handler = new Handler();
        // Loader threads write it while the UI thread reads and clears it.
        cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }

    public void clearCache() {
        if (cache.size() > 0)
            cache.clear();
    }

    public void putBitmap(String path, Bitmap bitmap) {
        if (!TextUtils.isEmpty(path) && null != bitmap) {
            cache.put(path, new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * Tries the thumbnail key first and uses the file key only when the thumbnail key is absent.
     * Returns null on a miss or when the soft reference has been cleared.
     */
    public Bitmap getBitmap(String thumbnailPath, String filePath) {
        Bitmap bitmap = null;
        if (cache.containsKey(thumbnailPath)) {
            bitmap = cache.get(thumbnailPath).get();
        } else if (cache.containsKey(filePath)) {
            bitmap = cache.get(filePath).get();
        }

        return bitmap;
    }

    public void loadInto(final ImageView imageView, final String thumbnailPath,
                         final String filePath, final BitmapLoadCallback callback) {
        // With both paths empty nothing is loaded, and the view keeps whatever it showed.
        if (TextUtils.isEmpty(thumbnailPath) && TextUtils.isEmpty(filePath))
            return;

        final boolean isThumbnail;
        final String path;
        if (!TextUtils.isEmpty(thumbnailPath)) {
            path = thumbnailPath;
            isThumbnail = true;
        } else if (!TextUtils.isEmpty(filePath)) {
            path = filePath;
            isThumbnail = false;
        } else {
            return;
        }

        // A hit is delivered synchronously on the calling thread, and the callback gets filePath
        // rather than the cache key, so it can match the view tag.
        if (cache.containsKey(path)) {
            Bitmap bitmap = cache.get(path).get();
            if (bitmap != null) {
                if (callback != null) {
                    callback.onImageLoaded(imageView, bitmap, filePath);
                }
                imageView.setImageBitmap(bitmap);
                return;
            }
        }

        // Blanks a recycled view so it does not show the previous item's picture while the new one
        // decodes.
        imageView.setImageBitmap(null);

        // Each miss starts its own thread, and the result is stored under path, the key chosen
        // above.
        new BitmapLoadThread(this, isThumbnail, thumbnailPath,
                filePath, path, callback, imageView)
                .start();
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels with a power-of-two sample
     * size that brings both sides to 256 or less. Example: a 3000x2000 image needs scale 4
     * (3000>>4 = 187, 2000>>4 = 125), so inSampleSize is 16.
     */
    public Bitmap decodeSampledBitmap(String path) throws IOException {
        Bitmap bitmap = null;
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
                new File(path)));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bis, null, options);
        bis.close();

        int scale = 0;
        while ((options.outWidth >> scale > 256)
                || (options.outHeight >> scale > 256)) {
            scale++;
        }

        // The bounds pass has consumed the first stream, so a fresh one is opened for the real
        // decode.
        bis = new BufferedInputStream(new FileInputStream(
                new File(path)));
        options.inSampleSize = (int) Math.pow(2.0D, scale);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeStream(bis, null, options);
        bis.close();

        return bitmap;
    }
}
