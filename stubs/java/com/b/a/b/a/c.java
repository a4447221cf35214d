// Stand-in for Universal Image Loader's FlushedInputStream (obfuscated as com.b.a.b.a.c); the real one from universal-image-loader 1.9.5.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;

import java.io.InputStream;

public class c extends FlushedInputStream {
    public c(InputStream inputStream) {
        super(inputStream);
    }
}
