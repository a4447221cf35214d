// Stand-in for Universal Image Loader's DisplayImageOptions and its Builder (obfuscated as com.b.a.b.c_2); wraps universal-image-loader 1.9.5.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** createSimple */
    public static c_2 t() {
        return new c_2(DisplayImageOptions.createSimple());
    }

    /** DisplayImageOptions.Builder */
    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a_2 b(int imageRes) { builder.showImageOnLoading(imageRes); return this; }
        public a_2 c(int imageRes) { builder.showImageForEmptyUri(imageRes); return this; }
        public a_2 d(int imageRes) { builder.showImageOnFail(imageRes); return this; }
        public a_2 b(boolean cacheInMemory) { builder.cacheInMemory(cacheInMemory); return this; }
        public a_2 c(boolean cacheOnDisk) { builder.cacheOnDisk(cacheOnDisk); return this; }
        public a_2 e(boolean considerExif) { builder.considerExifParams(considerExif); return this; }
        public a_2 a(BitmapDisplayer displayer) { builder.displayer(displayer); return this; }

        /** build */
        public c_2 d() {
            return new c_2(builder.build());
        }
    }
}
