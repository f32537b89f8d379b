/*
 * Glide module that sizes Glide's caches and routes network loads through OkHttp. When Glide uses
 * this module, applyOptions runs while the singleton is built and registerComponents runs after,
 * so these settings cover every load.
 */
package com.priberix.image.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.priberix.image.okhttp.HttpsHelper;
import com.priberix.image.okhttp.RetryIntercepter;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class PriberixGlideModule extends AppGlideModule {
    /**
     * The memory LRU holds up to 31,457,280 bytes. The disk cache, under glide_image_cache in the
     * app's internal cache directory, holds up to 262,144,000 bytes.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置内存缓存大小30M
        builder.setMemoryCache(new LruResourceCache(30 * 1024 * 1024));
        //设置硬盘缓存大小250M
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_image_cache", 250 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

        // Connect, write and read each wait up to 30 seconds, and RetryIntercepter is built with
        // 3. registry.replace then sends each GlideUrl to InputStream fetch through this client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RetryIntercepter(3))
                .sslSocketFactory(HttpsHelper.getSSLSocketFactory(), HttpsHelper.getTrustManager())
                .hostnameVerifier(HttpsHelper.getHostnameVerifier())
                .build();
        //替换默认http访问，改用okhttp3
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
    }
}
