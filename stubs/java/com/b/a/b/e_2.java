// Stand-in for Universal Image Loader's ImageLoaderConfiguration and its Builder (obfuscated as com.b.a.b.e_2); wraps universal-image-loader 1.9.5.
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public final class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** ImageLoaderConfiguration.Builder */
    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 a(int threadPoolSize) { builder.threadPoolSize(threadPoolSize); return this; }
        public a_2 b(int threadPriority) { builder.threadPriority(threadPriority); return this; }
        public a_2 a() { builder.denyCacheImageMultipleSizesInMemory(); return this; }
        public a_2 a(MemoryCache memoryCache) { builder.memoryCache(memoryCache); return this; }
        public a_2 c(int memoryCacheSize) { builder.memoryCacheSize(memoryCacheSize); return this; }
        public a_2 e(int diskCacheSize) { builder.diskCacheSize(diskCacheSize); return this; }
        public a_2 a(FileNameGenerator generator) { builder.diskCacheFileNameGenerator(generator); return this; }
        public a_2 a(com.b.a.b.a.g order) { builder.tasksProcessingOrder(QueueProcessingType.valueOf(order.name())); return this; }
        public a_2 a(c_2 options) { builder.defaultDisplayImageOptions(options.options); return this; }
        public a_2 a(ImageDownloader downloader) { builder.imageDownloader(downloader); return this; }
        public a_2 b() { builder.writeDebugLogs(); return this; }

        /** build */
        public e_2 c() {
            return new e_2(builder.build());
        }
    }
}
