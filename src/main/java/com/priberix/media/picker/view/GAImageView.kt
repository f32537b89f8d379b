package com.priberix.media.picker.view

import android.content.Context
import android.util.AttributeSet

/**
 * 选择页面里的图片，即 image 模块的 GAImageView
 */
open class GAImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : com.priberix.image.main.GAImageView(context, attrs, defStyleAttr)
