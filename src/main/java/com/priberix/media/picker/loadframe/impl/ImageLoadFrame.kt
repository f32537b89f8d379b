package com.priberix.media.picker.loadframe.impl

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import com.priberix.media.picker.model.GAMediaModel

/**
 * 选择页面显示图片的方式，可替换
 */
interface ImageLoadFrame {
    /**
     * width and height are the target size in pixels.
     */
    fun displayImage(context: Context, path: String, imageView: ImageView, width: Int, height: Int)

    /**
     * 大图预览的整页 View，返回 null 时使用默认的 PhotoView
     */
    fun getPreviewRootView(activity: Activity, media: GAMediaModel): View? = null

    /**
     * Lets the picker free loaded images.
     */
    fun clearMemoryCache(context: Context)
}
