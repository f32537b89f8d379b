package com.priberix.media.picker.config

import java.io.Serializable

/**
 * 裁剪配置：裁剪框宽高比 aspectX:aspectY，输出图片 outputX x outputY 像素
 */
interface CropImageConfig : Serializable {
    /**
     * Example: aspectX 1, aspectY 1, outputX 300, outputY 300 gives a square 300 by 300 crop.
     */
    val aspectX: Int
    val aspectY: Int
    val outputX: Int
    val outputY: Int
}
