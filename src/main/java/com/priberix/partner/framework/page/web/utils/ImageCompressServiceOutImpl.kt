/*
 * Compresses an image file only when it is larger than the option's threshold, then picks
 * whichever of the original or the compressed file is smaller. The CompressConfig in the ImageItem
 * supplies the output directory and name. Its compress option supplies the bitmap config, sample
 * size, resize rectangle, target width, JPEG quality and threshold. Decoding, rotation by the
 * file's spin angle, resizing and saving run in that order.
 */
package com.priberix.partner.framework.page.web.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.util.Preconditions
import com.priberix.compress.image.model.ImageItem
import com.priberix.compress.image.service.ImageCompressService
import java.io.File

class ImageCompressServiceOutImpl : ImageCompressService {

    override fun compress(imageItem: ImageItem): File {

        val originalFilePath = Preconditions.checkNotNull(imageItem.sourcePath)
        val compressConfig = Preconditions.checkNotNull(imageItem.compressConfig)!!

        val targetDir = compressConfig.targetDir
        val targetFileName = compressConfig.targetPath
        val compressOption = compressConfig.compressOption

        val bitmapConfig = compressOption.inPreferredConfig()
        val maxFileSize = compressOption.largestSize()
        val quality = compressOption.qualityLevel()
        val maxThresholdSize = compressOption.largestThreshold()
        val spinAngle = getImageSpinAngle(originalFilePath)
        val originalFile = File(originalFilePath)

        // A threshold of -1 turns compression off. Otherwise a 300 KB file against a 500 KB
        // threshold is returned as it is.
        if (maxThresholdSize == -1L || originalFile.length() <= maxThresholdSize) {
            return originalFile
        }

        //参数设置
        val options = BitmapFactory.Options().apply {

            val imageOriginalWidth = getImageSize(originalFilePath)[0]
            val imageOriginalHeight = getImageSize(originalFilePath)[1]

            // The sample size is derived from the full image dimensions and makes the decoder read
            // a scaled-down bitmap.
            val inSampleSize =
                compressOption.inSampleSize(imageOriginalWidth, imageOriginalHeight)
            this.inSampleSize = inSampleSize
            this.inPreferredConfig = bitmapConfig

            //resize
            val newRect = compressOption.resizeImageBitmap(imageOriginalWidth, imageOriginalHeight)
            val desireWidth = newRect.first
            val desireHeight = newRect.second

            // The decoder does not read outWidth and outHeight: the target width is applied after
            // decoding, by resizeImage below.
            if ((desireWidth != -1 || desireHeight != -1)
                && (desireWidth > 0 && desireHeight > 0)
            ) {
                outWidth = desireWidth
                outHeight = desireHeight
            }

            // False makes decodeFile return pixels rather than only bounds.
            inJustDecodeBounds = false
        }

        //1：获取原图
        val bitmap = BitmapFactory.decodeFile(originalFilePath, options)
        // The image is rotated before resizing, so targetWidth applies to the upright image.
        val originalBitmap = resizeImage(compressOption.targetWidth(), rotateImage(spinAngle.toFloat(), bitmap))

        //2：再次编码压缩保存，获取压缩后的图片大小
        val compressFile = saveImage(
            Bitmap.CompressFormat.JPEG, File(targetDir, targetFileName).absolutePath,
            originalBitmap, quality
        )

        return when {
            compressFile == null -> {
                File("")
            }
            // Example: a 2 MB original whose re-encoded JPEG is 2.1 MB keeps the original, and a
            // tie also keeps it.
            compressFile.length() >= originalFile.length() -> {
                originalFile
            }
            else -> {
                compressFile
            }
        }
    }
}
