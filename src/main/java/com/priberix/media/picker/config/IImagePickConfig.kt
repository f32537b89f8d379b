/*
 * Serializable so it can travel as an Intent extra to the picker screen.
 */
package com.priberix.media.picker.config

import java.io.Serializable

/**
 * 图片选择配置：最多选几张（-1 为不限制）、单张大小上限（-1 为不限制）、是否显示拍照入口
 */
interface IImagePickConfig : Serializable {
    val count: Int
    val size: Long
    fun showCamera(): Boolean
}
