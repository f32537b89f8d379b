/*
 * Implements CompressOption in two modes: by width when formatType is 0 and maxHeight is positive,
 * with maxHeight used as the width; otherwise by size, with maxSize in KB.
 */
package com.priberix.compress.image.config.impl

import android.graphics.Bitmap
import com.priberix.compress.image.config.CompressOption

/**
 * 常用的压缩选项
 * @param quality 保存质量（超出 0..100 时取边界值）
 * @param config 解码像素格式
 * @param formatType 压缩方式：0 按宽度压缩（宽度不超过 [maxHeight]，总是压缩）；其他值按大小压缩（原图大于 [maxSize] 才压缩）
 * @param maxSize 按大小压缩时的目标大小（KB），-1 为不压缩
 * @param maxHeight 按宽度压缩时的目标宽度（像素）
 */
class SimpleCompressOption @JvmOverloads constructor(
    private val quality: Int = 80,
    private val config: Bitmap.Config = Bitmap.Config.ARGB_8888,
    private val formatType: Long = -1L,
    private val maxSize: Long = 200L,
    private val maxHeight: Long = -1L
) : CompressOption {

    private val byWidth: Boolean get() = formatType == 0L && maxHeight > 0

    override fun inPreferredConfig(): Bitmap.Config = config

    override fun largestSize(): Long = if (maxSize > 0) maxSize * 1024 else maxSize

    override fun qualityLevel(): Int = quality.coerceIn(0, 100)

    /**
     * formatType 0 gives a threshold of 0, so every image passes. Otherwise the threshold is
     * largestSize: maxSize 200 gives 204800 bytes, and -1 stays -1.
     */
    override fun largestThreshold(): Long = if (formatType == 0L) 0L else largestSize()

    override fun targetWidth(): Int = if (byWidth) maxHeight.toInt() else -1

    override fun inSampleSize(width: Int, height: Int): Int {
        var sampleSize = 1
        if (byWidth) {
            // Doubles while the sampled width still reaches the target. For width 4000 and target
            // 1000: 2000 gives 2, 1000 gives 4, 500 stops, so the result is 4.
            while (width / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2
            }
        } else if (maxSize > 0) {
            // 按每像素约一个字节估算 JPEG 大小（质量 100 的照片约 0.5~1.2 字节），缩到估算不超过目标大小为止
            while (width.toLong() / sampleSize * (height.toLong() / sampleSize) > largestSize()) {
                sampleSize *= 2
            }
        }
        return sampleSize
    }

    override fun resizeImageBitmap(width: Int, height: Int): Pair<Int, Int> {
        if (byWidth && width > maxHeight) {
            // Keeps the aspect ratio with truncation: 3000x2000 with width 1000 gives 1000x666.
            // Multiplying by the Long maxHeight keeps the product from overflowing Int.
            return Pair(maxHeight.toInt(), (height * maxHeight / width).toInt())
        }
        return Pair(-1, -1)
    }
}
