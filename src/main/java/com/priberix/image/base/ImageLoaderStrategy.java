/*
 * Backend contract for image loading: set up from a config, then asked to load by options, clear
 * disk or memory caches, and pause or resume.
 */
package com.priberix.image.base;

import android.content.Context;

/**
 * 图片加载的实现（如 Glide），由 {@link ImageLoaderManager} 调用
 */
public interface ImageLoaderStrategy {
    void init(Context context, ImageLoaderConfig imageLoaderConfig);

    void loadImage(ImageLoaderOptions options);

    void clearDiskCache(Context context);

    void clearMemory(Context context);

    void pause(Context context);

    void resume(Context context);
}
