package com.priberix.media.picker.loadframe.impl

import android.content.Context
import android.widget.ImageView

/**
 * 视频缩略图、预览和录制的方式；返回 false 时使用默认实现
 */
interface VideoLoadFrame {
    /**
     * True means the thumbnail was set here.
     */
    fun previewVideoImage(context: Context, videoPath: String, imageView: ImageView, width: Int, height: Int): Boolean

    fun clearMemoryCache(context: Context)

    /**
     * True means the preview was handled here.
     */
    fun previewVideo(context: Context, videoPath: String, title: String): Boolean

    fun recordVideo(context: Context, duration: Long, title: String)
}
