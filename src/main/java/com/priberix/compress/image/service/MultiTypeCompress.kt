/*
 * Declares five compression entry points for four kinds of input: file path, content Uri, base64
 * string (written to a file or returned as base64) and Bitmap. Each takes a CompressConfig and
 * returns a CompressResult. The Uri form also takes the ContentResolver that reads it.
 */
package com.priberix.compress.image.service

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import com.priberix.compress.image.config.CompressConfig
import com.priberix.compress.image.model.impl.CompressResult

/**
 * 多种来源（文件路径、content uri、base64、bitmap）的图片压缩
 */
interface MultiTypeCompress {
    fun compressImage(path: String, compressConfig: CompressConfig): CompressResult
    fun compressImage(path: Uri, contentResolver: ContentResolver, compressConfig: CompressConfig): CompressResult
    fun compressBase64ToImage(base64: String, compressConfig: CompressConfig): CompressResult
    fun compressBase64ToBase64(base64: String, compressConfig: CompressConfig): CompressResult
    fun compressBitmap2Image(bitmap: Bitmap, compressConfig: CompressConfig): CompressResult
}
