package com.priberix.image.base;

import android.content.Context;

import com.priberix.image.glide.GlideImageLoader;

/**
 * 图片加载入口（单例），默认使用 Glide 实现，可用 setImageLoaderStrategy 替换
 */
public final class ImageLoaderManager {

    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    private ImageLoaderStrategy strategy = new GlideImageLoader();

    private ImageLoaderManager() {
    }

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    public void setImageLoaderStrategy(ImageLoaderStrategy strategy) {
        this.strategy = strategy;
    }

    public void init(Context context, ImageLoaderConfig config) {
        strategy.init(context, config);
    }

    public void loadImage(ImageLoaderOptions options) {
        strategy.loadImage(options);
    }

    public void clearDiskCache(Context context) {
        strategy.clearDiskCache(context);
    }

    public void clearMemory(Context context) {
        strategy.clearMemory(context);
    }

    public void pause(Context context) {
        strategy.pause(context);
    }

    public void resume(Context context) {
        strategy.resume(context);
    }
}
