// Stand-in for Universal Image Loader's Md5FileNameGenerator (obfuscated as com.b.a.a.a.b.c); the real one from universal-image-loader 1.9.5.
package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c extends Md5FileNameGenerator {
}
