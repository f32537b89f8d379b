package com.priberix.image.base;

/**
 * 图片加载器的初始化配置：内存缓存和磁盘缓存大小（字节），不大于0时使用加载器自己的配置
 */
public class ImageLoaderConfig {
    private final long memoryCacheSize;
    private final long diskCacheSize;

    public ImageLoaderConfig(long memoryCacheSize, long diskCacheSize) {
        this.memoryCacheSize = memoryCacheSize;
        this.diskCacheSize = diskCacheSize;
    }

    public long getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public long getDiskCacheSize() {
        return diskCacheSize;
    }
}
