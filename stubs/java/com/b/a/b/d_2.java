// Stand-in for Universal Image Loader's ImageLoader (obfuscated as com.b.a.b.d_2); hands on to universal-image-loader 1.9.5.
package com.b.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.f.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class d_2 extends ImageLoader {
    private static volatile d_2 instance;

    protected d_2() {
    }

    /** getInstance */
    public static d_2 a() {
        if (instance == null) {
            synchronized (d_2.class) {
                if (instance == null) {
                    instance = new d_2();
                }
            }
        }
        return instance;
    }

    /** init */
    public void a(e_2 configuration) {
        init(configuration.configuration);
    }

    /** displayImage */
    public void a(String uri, ImageView imageView, c_2 options, final a_2 listener) {
        ImageLoadingListener real = listener == null ? null : new ImageLoadingListener() {
            @Override public void onLoadingStarted(String u, View v) { listener.a(u, v); }
            @Override public void onLoadingFailed(String u, View v, FailReason r) { listener.a(u, v, new com.b.a.b.a.b_2(r)); }
            @Override public void onLoadingComplete(String u, View v, Bitmap b) { listener.a(u, v, b); }
            @Override public void onLoadingCancelled(String u, View v) { listener.b(u, v); }
        };
        displayImage(uri, imageView, options == null ? null : options.options, real);
    }
}
