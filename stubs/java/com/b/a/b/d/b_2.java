// Stand-in for Universal Image Loader's ImageDownloader (obfuscated as com.b.a.b.d.b_2) and its Scheme enum; mapped onto universal-image-loader 1.9.5.
package com.b.a.b.d;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

public interface b_2 extends ImageDownloader {
    /** ImageDownloader.Scheme */
    enum a_2 {
        HTTP, HTTPS, FILE, CONTENT, ASSETS, DRAWABLE, UNKNOWN;

        /** ofUri */
        public static a_2 a(String uri) {
            return valueOf(Scheme.ofUri(uri).name());
        }
    }
}
