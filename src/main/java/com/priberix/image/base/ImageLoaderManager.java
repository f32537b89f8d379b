/*
 * One eagerly created instance forwards every load and memory clear to a GlideImageLoader held as
 * an ImageLoaderStrategy.
 */
package com.priberix.image.base;

import android.content.Context;

import com.priberix.image.glide.GlideImageLoader;

/**
 * 图片加载入口（单例），使用 Glide 实现
 */
public final class ImageLoaderManager {

    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    /**
     * This is fixed when the instance is created; nothing replaces it afterwards.
     */
    private final ImageLoaderStrategy strategy = new GlideImageLoader();

    private ImageLoaderManager() {
    }

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public void loadImage(ImageLoaderOptions options) {
        strategy.loadImage(options);
    }

    public void clearMemory(Context context) {
        strategy.clearMemory(context);
    }
}
