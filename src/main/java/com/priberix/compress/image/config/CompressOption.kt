package com.priberix.compress.image.config

import android.graphics.Bitmap

/**
 * 压缩选项
 */
interface CompressOption {

    /**
     * 解码时使用的像素格式（同时影响图片质量）
     */
    fun inPreferredConfig(): Bitmap.Config

    /**
     * 压缩后图片的最大大小（字节），-1 为不限制
     */
    fun largestSize(): Long

    /**
     * 保存图片时的压缩质量 0..100
     */
    fun qualityLevel(): Int

    /**
     * 原图大于该值（字节）才压缩，-1 为不压缩
     */
    fun largestThreshold(): Long

    /**
     * 输出图片的最大宽度，-1 为不限制
     */
    fun targetWidth(): Int

    /**
     * 按原图宽高计算解码采样率
     */
    fun inSampleSize(width: Int, height: Int): Int

    /**
     * 按宽高计算输出尺寸，(-1, -1) 为不修改尺寸
     */
    fun resizeImageBitmap(width: Int, height: Int): Pair<Int, Int>
}
