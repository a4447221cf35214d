// Stand-in for Universal Image Loader's FadeInBitmapDisplayer (obfuscated as com.b.a.b.c.b_2); the real one from universal-image-loader 1.9.5.
package com.b.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b_2 extends FadeInBitmapDisplayer {
    public b_2(int durationMillis) {
        super(durationMillis);
    }
}
