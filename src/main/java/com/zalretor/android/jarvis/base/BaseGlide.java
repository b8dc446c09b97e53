/*
 * Sets up Glide for the app: an internal disk cache, a memory cache and bitmap pool set 20% above
 * Glide's computed defaults, and HTTP loading through an OkHttp client supplied by Speedy.
 */
package com.zalretor.android.jarvis.base;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.zalretor.android.foundation.speedy.Speedy;

import java.io.InputStream;

public class BaseGlide extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 50 * 1024 * 1024 = 52,428,800 bytes, kept in the app's internal cache directory.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 50 * 1024 * 1024)); // 设置内部缓存

        final MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        //增加图片内存作用
        builder.setMemoryCache(new LruResourceCache((int) (defaultMemoryCacheSize * 1.2)));
        // Example: a computed default of 10,000,000 bytes becomes 12,000,000; the int cast drops
        // any fraction.
        builder.setBitmapPool(new LruBitmapPool((int) (defaultBitmapPoolSize * 1.2)));
    }

    /**
     * Replacing the GlideUrl-to-InputStream loader sends every URL fetch through this OkHttp
     * client instead of Glide's default one.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        /**替换http请求，使用okhttp*/
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(Speedy.get().getGlideOkHttpClient()));
    }
}
