/*
 * Loads image paths into views, as thumbnails or as previews, and lets the picker clear the
 * loader's memory cache.
 */
package com.priberix.gaimagepicker.loader

import android.widget.ImageView

/**
 * 相册页面加载图片的方式，进入相册前通过 GAImagePicker.setImageLoader 设置
 */
interface ImageLoader {
    /** 列表里的缩略图 */
    fun loadImage(imageView: ImageView, imagePath: String?)

    /** 预览的大图 */
    fun loadPreImage(imageView: ImageView, imagePath: String?)

    fun clearMemoryCache()
}
