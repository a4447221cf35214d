// Stand-in for Universal Image Loader's BaseImageDownloader (obfuscated as com.b.a.b.d.a_2); the real one from universal-image-loader 1.9.5.
package com.b.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class a_2 extends BaseImageDownloader {
    /** connectTimeout */
    protected final int l;
    /** readTimeout */
    protected final int m;

    public a_2(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
        l = connectTimeout;
        m = readTimeout;
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return a_(imageUri, extra);
    }

    /** getStreamFromNetwork, as subclasses override it */
    protected InputStream a_(String imageUri, Object extra) throws IOException {
        return super.getStreamFromNetwork(imageUri, extra);
    }
}
