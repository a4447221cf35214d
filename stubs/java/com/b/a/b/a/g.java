// Stand-in for Universal Image Loader's QueueProcessingType (obfuscated as com.b.a.b.a.g); mapped by name onto universal-image-loader 1.9.5.
package com.b.a.b.a;

public enum g {
    FIFO, LIFO
}
