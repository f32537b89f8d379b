/*
 * Compresses an image to JPEG and returns either the new file or the source. Small files are
 * returned as they are. Larger ones are decoded with a sample size, rotated upright and optionally
 * scaled. JPEG quality is then lowered in steps of 10 until the encoded size fits the limit, and
 * the result is saved.
 */
package com.priberix.compress.image.service.impl

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.priberix.compress.image.config.CompressConfig
import com.priberix.compress.image.model.ImageItem
import com.priberix.compress.image.service.ImageCompressService
import com.priberix.handle.task.util.Preconditions

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * description: 压缩图片
 *
 */
class ImageCompressServiceImpl : ImageCompressService {
    /**
     * Returns the source file when no threshold is set (-1) or the file is at most the threshold.
     * Returns File("") when saving yields null.
     */
    override fun compress(imageItem: ImageItem): File {
        val sourcePath = Preconditions.checkNotNull<String>(imageItem.sourcePath)
        val config = Preconditions.checkNotNull<CompressConfig>(imageItem.compressConfig)

        val targetDir = config.getTargetDir()
        val targetPath = config.getTargetPath()
        val compressOption = config.getCompressOption()

        // 预处理压缩配置
        // 元数据压缩格式（同时影响图片质量）
        val inPreferredConfig = compressOption.inPreferredConfig()

        // 图片最大大小
        val largestSize = compressOption.largestSize()

        // 保存图片时的压缩质量
        val qualityLevel = compressOption.qualityLevel()

        // 大于该值才准压缩
        val largestThreshold = compressOption.largestThreshold()

        // 输出图片最大宽度
        val targetWidth = compressOption.targetWidth()

        val angle = getImageSpinAngle(sourcePath)

        val sourceImageFile = File(sourcePath)
        val sourceImageSize = sourceImageFile.length()

        // 未配置不压缩 或 大小不足
        if (largestThreshold == -1L || sourceImageSize <= largestThreshold) {
            return sourceImageFile
        }

        val size = getImageSize(sourcePath)
        val width = size[0]
        val height = size[1]

        val options = BitmapFactory.Options()
        options.inSampleSize = compressOption.inSampleSize(width, height)
        options.inPreferredConfig = inPreferredConfig
        options.inJustDecodeBounds = false
        var sourceBitmap = BitmapFactory.decodeFile(sourcePath, options)

        // 修正照片的方向
        sourceBitmap = rotateImage(angle.toFloat(), sourceBitmap)

        // 修正图片大小
        val compressSize = compressOption.resizeImageBitmap(sourceBitmap.width, sourceBitmap.height)
        val compressWidth = compressSize.first
        val compressHeight = compressSize.second

        // Scaling happens only when both returned dimensions are positive; any other pair keeps
        // the decoded size.
        if (compressWidth != -1 || compressHeight != -1) {
            if (compressWidth > 0 && compressHeight > 0) {
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, compressWidth, compressHeight, true)
            }
        }

        val os = ByteArrayOutputStream()
        var quality = 100
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)
        // 逐步降低质量直到不超过最大大小
        while (os.size() > largestSize && quality > 0) {
            os.reset()
            quality -= 10
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)
        }

        // The quality search ran on the bitmap before this resize, so the saved file's size may
        // differ from the measured one.
        var bitmap = resizeImage(targetWidth, sourceBitmap)

        // The saved quality is the lower of the searched and configured values: a search ending at
        // 70 with qualityLevel 80 saves at 70.
        val absolutePath = File(targetDir, targetPath).absolutePath
        // 保证所有的图片都压缩成 jpg 格式
        val targetImageFile = saveImage(Bitmap.CompressFormat.JPEG, absolutePath, bitmap, minOf(quality, qualityLevel))
            ?: return File("")

        // 压缩之后反而比原图大
        if (targetImageFile.length() >= sourceImageFile.length()) {
            return sourceImageFile
        }
        return targetImageFile
    }
}
