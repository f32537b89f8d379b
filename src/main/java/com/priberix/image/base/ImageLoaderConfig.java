package com.priberix.image.base;

/**
 * 图片加载器的初始化配置（Glide 的配置在 PriberixGlideModule 中）
 */
public class ImageLoaderConfig {
}
