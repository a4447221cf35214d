// Stand-in for Universal Image Loader's UsingFreqLimitedMemoryCache (obfuscated as com.b.a.a.b.a.g); the real one from universal-image-loader 1.9.5.
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;

public class g extends UsingFreqLimitedMemoryCache {
    public g(int sizeLimit) {
        super(sizeLimit);
    }
}
