/*
 * Declares compress and gives implementations default helpers: read the EXIF rotation, read bounds
 * without decoding pixels, rotate, scale down to a width, and write a bitmap to a file. Rotation
 * and scaling return their input bitmap unchanged when there is nothing to do. The EXIF read and
 * file write log IOExceptions through CollectionTryCatchInfo and return 0 or null instead.
 */
package com.priberix.compress.image.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.compress.image.model.ImageItem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 图片压缩服务：compress 返回压缩后的文件（不需要压缩或压缩后更大时返回原文件），
 * 其余为压缩时共用的图片处理方法
 */
interface ImageCompressService {

    fun compress(imageItem: ImageItem): File

    /**
     * 获取图片旋转角度（EXIF）
     */
    fun getImageSpinAngle(path: String?): Int {
        // A null or empty path counts as unrotated. Any orientation other than the three
        // rotations, flips included, also gives 0.
        if (path.isNullOrEmpty()) return 0
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            CollectionTryCatchInfo.collectCatchException(e)
            0
        }
    }

    /**
     * 读取图片的宽和高，[0]是宽，[1]是高；不能解码时为 -1
     */
    fun getImageSize(path: String?): IntArray {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // With only bounds requested, decodeFile fills outWidth and outHeight and allocates no
        // pixels.
        BitmapFactory.decodeFile(path, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }

    /**
     * 根据角度旋转图片
     */
    fun rotateImage(angle: Float, bitmap: Bitmap): Bitmap {
        if (angle == 0f) return bitmap
        val matrix = Matrix()
        matrix.postRotate(angle)
        // A 90 or 270 degree rotation swaps width and height; filter=true smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 宽度大于 targetWidth 时按比例缩小到 targetWidth，targetWidth 不大于0时不处理
     */
    fun resizeImage(targetWidth: Int, bitmap: Bitmap): Bitmap {
        if (targetWidth <= 0 || bitmap.width <= targetWidth) return bitmap
        // Long arithmetic avoids Int overflow: 4000x3000 to width 1000 gives height 750. The
        // minimum of 1 keeps a very flat image valid.
        val targetHeight = (bitmap.height.toLong() * targetWidth / bitmap.width).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    /**
     * 把 bitmap 保存到 path，失败时返回 null
     */
    fun saveImage(compressFormat: Bitmap.CompressFormat, path: String, bitmap: Bitmap, quality: Int): File? {
        val file = File(path)
        return try {
            file.parentFile?.mkdirs()
            // use closes the stream even if compress throws; the file is returned whenever no
            // IOException occurs.
            FileOutputStream(file).use { bitmap.compress(compressFormat, quality, it) }
            file
        } catch (e: IOException) {
            CollectionTryCatchInfo.collectCatchException(e)
            null
        }
    }
}
