package com.priberix.media.picker.loadframe.impl

import android.content.Context
import android.widget.ImageView
import com.priberix.image.base.ImageLoaderManager
import com.priberix.image.base.ImageLoaderOptions
import com.priberix.media.picker.image.annotation.GAImageLoadFrame
import java.io.File

/**
 * 默认的图片显示：通过 image 模块（Glide）按给定尺寸加载本地文件
 */
@GAImageLoadFrame
class GlideImageLoadFrame : ImageLoadFrame {
    /**
     * The path is wrapped in a File, so only local paths load. The image is decoded at width by
     * height.
     */
    override fun displayImage(context: Context, path: String, imageView: ImageView, width: Int, height: Int) {
        val options = ImageLoaderOptions.Builder(imageView, File(path))
            .imageSize(width, height)
            .build()
        ImageLoaderManager.getInstance().loadImage(options)
    }

    override fun clearMemoryCache(context: Context) {
        ImageLoaderManager.getInstance().clearMemory(context)
    }
}
