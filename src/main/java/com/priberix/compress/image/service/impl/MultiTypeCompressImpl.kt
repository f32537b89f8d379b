/*
 * Compresses an image given as a content Uri, a file path, a Bitmap or a base64 string into JPEG,
 * and returns a CompressResult holding the written file's path (null for base64-to-base64) and its
 * base64. Path inputs go through compressSource, which may return the original file unchanged; all
 * inputs then reach compressBitmap. compressBitmap applies EXIF rotation and resizing, then lowers
 * the JPEG quality in steps of 10 to fit largestSize. bitmap2File and saveImage write the result
 * under targetDir, and file2Base64 encodes that file. The class keeps no fields, so calls share no
 * state.
 */
package com.priberix.compress.image.service.impl

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.compress.image.config.CompressConfig
import com.priberix.compress.image.config.CompressOption
import com.priberix.compress.image.model.impl.CompressResult
import com.priberix.compress.image.service.MultiTypeCompress
import com.priberix.handle.task.util.Preconditions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class MultiTypeCompressImpl : MultiTypeCompress {

  /**
   * Reads the MediaStore DATA column from the first row of the query; when the query returns no
   * cursor, the result is an empty string, which then reaches compressSource as the path.
   */
  private fun getFilePathFromContentUri(selectedVideoUri: Uri,
                                        contentResolver: ContentResolver)
      : String {
    var filePath = ""
    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
    val cursor = contentResolver?.query(selectedVideoUri,
        filePathColumn, null, null, null)
    if (cursor != null) {
      cursor.moveToFirst()
      val columnIndex = cursor.getColumnIndex(filePathColumn[0])
      filePath = cursor.getString(columnIndex)
      cursor.close()
      return filePath
    }
    return filePath
  }


  override fun compressBase64ToImage(base64: String,
                                     compressConfig: CompressConfig)
      : CompressResult {
    val compressOption = compressConfig.compressOption
    var source = base64
    // A data-URL such as "data:image/jpeg;base64,AAAA" splits into two parts and only the text
    // after the first comma is decoded; a bare base64 string gives one part and is decoded as is.
    val sources = base64.split(",")
    if (sources.size == 1) {

    } else if (sources.size > 1) {
      source = sources[1]
    } else {
      throw Exception("please check your base64 source")
    }
    val decode = Base64.decode(source, Base64.DEFAULT)
    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
    val (compressBitmap, quality) = compressBitmap(bitmap, compressOption)
    // No source path is passed, so no EXIF rotation is applied and the written file is kept even
    // when it is larger than the input.
    val file = bitmap2File(compressBitmap, compressConfig = compressConfig, quality = quality)
    val base64Result = file2Base64(file)
    return CompressResult(file.absolutePath, base64Result)
  }


  override fun compressImage(path: Uri,
                             contentResolver: ContentResolver,
                             compressConfig: CompressConfig)
      : CompressResult {
    // The Uri is resolved to a filesystem path and then handled exactly like the String-path
    // overload.
    val newFilePath = getFilePathFromContentUri(path,
        contentResolver)

    val file = compressSource(newFilePath, compressConfig)
    val base64 = file2Base64(file)
    return CompressResult(file.absolutePath, base64)
  }


  override fun compressBitmap2Image(bitmap: Bitmap,
                                    compressConfig: CompressConfig)
      : CompressResult {
    val compressOption = compressConfig.compressOption
    val inPreferredConfig = compressOption.inPreferredConfig()
    // 第一步,按照采样率对图片数据进行抽样
    val options = BitmapFactory.Options()
    options.inSampleSize = compressOption.inSampleSize(bitmap.width, bitmap.height)
    options.inPreferredConfig = inPreferredConfig
    options.inJustDecodeBounds = false

    // Without a source path, compressBitmap takes the dimensions from the bitmap itself and skips
    // EXIF rotation.
    val (compressBitmap, quality) = compressBitmap(bitmap, compressOption)
    val file = bitmap2File(compressBitmap, compressConfig = compressConfig, quality = quality)
    val base64 = file2Base64(file)
    return CompressResult(file.absolutePath, base64)
  }


  override fun compressBase64ToBase64(base64: String,
                                      compressConfig: CompressConfig)
      : CompressResult {
    val compressOption = compressConfig.compressOption
    var source = base64
    val sources = base64.split(",")
    if (sources.size == 1) {

    } else if (sources.size > 1) {
      source = sources[1]
    } else {
      throw Exception("please check your base64 source")
    }
    val decode = Base64.decode(source, Base64.DEFAULT)
    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
    val (compressBitmap, quality) = compressBitmap(bitmap, compressOption)


    val baos = ByteArrayOutputStream()
    // Encoded at the quality compressBitmap found for largestSize (100 when the image fits or
    // there is no limit), so the output can still be larger than the input.
    compressBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
    val newBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
    // No file is written here, so the result carries only the base64 text, encoded without line
    // breaks.
    return CompressResult(null, newBase64)
  }


  override fun compressImage(path: String,
                             compressConfig: CompressConfig)
      : CompressResult {
    val file = compressSource(path, compressConfig)
    val base64 = file2Base64(file)
    return CompressResult(file.absolutePath, base64)
  }


  /***
   * 开始压缩图片
   */
  private fun compressSource(sourcePath: String, compressConfig: CompressConfig): File {
    val compressOption = compressConfig.compressOption
    val inPreferredConfig = compressOption.inPreferredConfig()
    // A value of -1 disables the size check; otherwise files at or under this many bytes are
    // returned untouched, with no copy in targetDir.
    val largestThreshold = compressOption.largestThreshold()

    val file = File(sourcePath)
    val length = file.length()
    // 未设置阈值或文件未超过阈值时直接返回原文件
    if (largestThreshold == -1L || length <= largestThreshold) {
      return file
    }
    val imageSize = IntArray(2)
    imageSize[0] = getImageSize(sourcePath)[0]
    imageSize[1] = getImageSize(sourcePath)[1]
    val options = BitmapFactory.Options()
    // The sample size is chosen from the stored dimensions, so the decode below already yields a
    // reduced bitmap before any resize or quality step.
    options.inSampleSize = compressOption.inSampleSize(imageSize[0], imageSize[1])
    options.inPreferredConfig = inPreferredConfig
    options.inJustDecodeBounds = false

    val bitmap = BitmapFactory.decodeFile(sourcePath, options)
    // Passing sourcePath enables EXIF rotation and lets bitmap2File fall back to the original file
    // when it is smaller.
    val (newBitmap, quality) = compressBitmap(bitmap, compressOption, sourcePath)
    return bitmap2File(newBitmap, sourcePath, compressConfig, quality)
  }

  /**
   * 返回处理后的 Bitmap 及其不超过 largestSize 的 JPEG 质量（无限制时为 100）
   */
  private fun compressBitmap(sourceBitmap: Bitmap,
                             compressOption: CompressOption,
                             sourcePath: String? = null)
      : Pair<Bitmap, Int> {
    val inPreferredConfig = compressOption.inPreferredConfig()
    val largestSize = compressOption.largestSize()



    // 第二步,对ExifInterface进行旋转
    val degree = if (sourcePath == null) {
      0f
    } else {
      getImageSpinAngle(sourcePath).toFloat()
    }

    var rotate = rotateImage(degree, sourceBitmap)
    // 源图片的宽度
    val sourceWidth = if (sourcePath == null) {
      rotate.width
    } else {
      getImageSize(sourcePath)[0]
    }
    // 源图片的高度
    val sourceHeight = if (sourcePath == null) {
      rotate.height
    } else {
      getImageSize(sourcePath)[1]
    }
    // 第一步,按照采样率对图片数据进行抽样
    val options = BitmapFactory.Options()
    options.inSampleSize = compressOption.inSampleSize(sourceWidth, sourceHeight)
    options.inPreferredConfig = inPreferredConfig
    options.inJustDecodeBounds = false
    // 第三步,对图片进行尺寸压缩
    val resizedSize = compressOption.resizeImageBitmap(rotate.width, rotate.height)
    var resizedWidth = resizedSize.first
    var resizedHeight = resizedSize.second
    if (resizedWidth != -1 || resizedHeight != -1) {
      if (resizedWidth > 0 && resizedHeight > 0) {
        options.outWidth = resizedWidth
        options.outHeight = resizedHeight
        rotate = Bitmap.createScaledBitmap(rotate, resizedWidth, resizedHeight, true)
      }
    }

    // 第五步,对Bitmap进行质量压缩
    val baos = ByteArrayOutputStream()
    // The first encode at quality 100 measures the size that the loop compares against
    // largestSize.
    rotate?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
    var quality = 90
    // while循环直到不超过largestSize或质量降到40为止（largestSize 为 -1 时不限制）
    while (largestSize >= 0 && baos.size() > largestSize && quality > 40) {
      Log.e("priberix_compress_image", baos.size().toString() + "")
      baos.reset()
      rotate?.compress(Bitmap.CompressFormat.JPEG, quality, baos)
      quality -= 10
      if (quality == 40) {
        Log.e("priberix_compress_image", "请自己实现压缩接口，自定义压缩")
      }
    }

    // quality 已在最后一次编码后减 10
    return Pair(rotate, quality + 10)
  }


  /***
   * bitmap 转 file
   */
  private fun bitmap2File(targetBitmap: Bitmap,
                          sourcePath: String? = null,
                          compressConfig: CompressConfig,
                          quality: Int
  ): File {
    val targetDir = compressConfig.targetDir
    val targetPath = compressConfig.targetPath
    val compressOption = compressConfig.compressOption
    // 不高于 compressBitmap 为 largestSize 找到的质量
    val qualityLevel = minOf(compressOption.qualityLevel(), quality)

    val concatFileName = File(targetDir, targetPath).absolutePath
    val file = saveImage(
        Bitmap.CompressFormat.JPEG,
        concatFileName,
        targetBitmap,
        qualityLevel
    )

    // saveImage returns null when the target file already exists, and the caller then receives
    // File(""), whose path is empty.
    if (file == null) {
      return File("")
    } else {
      if (sourcePath != null) {
        val sourceFile = File(sourcePath)
        // When the lengths are equal, the source file is returned, so a compressed copy is only
        // used when it is strictly smaller.
        if (file.length() < sourceFile.length()) {
          return file
        } else {
          return sourceFile
        }
      }
      return file
    }

  }

  /**
   * 保存处理过的Bitmap
   */
  private fun saveImage(compressFormat: Bitmap.CompressFormat, compressPath: String, bitmap: Bitmap, quality: Int)
      : File? {
    Preconditions.checkNotNull(bitmap, "bitmap is null")
    var compressPath = compressPath
    // The directory is everything before the last "/"; a path without "/" makes lastIndexOf return
    // -1, and substring then throws.
    val dirPath = compressPath.substring(0, compressPath.lastIndexOf("/"))
    val file = File(dirPath)
    // When the parent directory is missing and cannot be created, the path is assumed relative to
    // external storage and prefixed with it, without creating any directory.
    if (file.exists() || file.mkdirs()) {

    } else {
      compressPath = getSDCardPath() + compressPath
    }
    val recycleFile = File(compressPath)
    // An existing target is never overwritten; the null return makes bitmap2File give up for this
    // call.
    if (recycleFile.isFile && recycleFile.exists()) {
      return null
    }
    recycleFile.createNewFile()
    val bos = ByteArrayOutputStream()
    // The whole JPEG is built in memory first and then written to disk in one call.
    bitmap.compress(compressFormat, quality, bos)
    val fos = FileOutputStream(compressPath)
    fos.write(bos.toByteArray())
    fos.flush()
    fos.close()
    return recycleFile
  }

  private fun file2Base64(file: File): String {
    var inputStream: FileInputStream? = null
    try {
      try {
        inputStream = FileInputStream(file)
        // The buffer is sized from available() and filled by a single read call, so the encoded
        // text covers at most that many bytes.
        val buffer = ByteArray(inputStream!!.available())
        inputStream!!.read(buffer)
        // Unlike the NO_WRAP output in compressBase64ToBase64, this encoding keeps Base64's
        // default line breaks.
        val result = Base64.encodeToString(buffer, Base64.NO_CLOSE)
        inputStream.close()
        return result
      } catch (e: Exception) {
        e.printStackTrace()
        throw Exception(e)
      }
    } catch (e: Throwable) {
      CollectionTryCatchInfo.collectCatchException(e)
      inputStream?.close()
      throw e
    }

  }


  /**
   * 获取图片旋转角度
   */
  private fun getImageSpinAngle(path: String): Int {
    var degree = 0
    // Only paths with a jpg or jpeg extension are read; flipped or transposed orientations,
    // unreadable EXIF data and other formats all yield 0 degrees.
    if (!isJPG(path)) {
      return degree
    }
    try {
      val exifInterface = ExifInterface(path)
      // 获取图片的旋转信息
      val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL)
      when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
        ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
        ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
      }
    } catch (e: IOException) {
      CollectionTryCatchInfo.collectCatchException(e)
    }

    return degree
  }


  /***
   * 根据角度，旋转图片
   */
  private fun rotateImage(angle: Float, bitmap: Bitmap): Bitmap {
    // 旋转图片 动作
    val matrix = Matrix()
    // The bitmap is turned by the given angle; at 90 or 270 degrees its width and height swap.
    matrix.postRotate(angle)
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
        matrix, true)
  }

  /**
   * 是否是JPG图片
   */
  private fun isJPG(path: String): Boolean {
    var path = path
    if (TextUtils.isEmpty(path))
      return false
    // The extension test ignores case.
    path = path.substringAfterLast('.', "")
    return path.contains("jpg", ignoreCase = true) || path.contains("jpeg", ignoreCase = true)
  }

  /**
   * 得到sd卡的路径
   *
   */
  private fun getSDCardPath(): String {
    return Environment.getExternalStorageDirectory().toString()
  }

  /**
   * 创建文件夹路径
   *
   */
  private fun createDir(path: String): String {
    // The argument is appended to the external storage root; missing directories are created, and
    // the absolute path is returned either way.
    val file = File(getSDCardPath() + path)
    if (!file.exists()) {
      file.mkdirs()
    }
    return file.absolutePath
  }

  /***
   * 读取图片的宽度和高度，size[0]是宽,size[1]是高
   */
  private fun getImageSize(imagePath: String): IntArray {
    val size = IntArray(2)
    val options = BitmapFactory.Options()
    // 设置成了true,不占用内存，只获取bitmap宽高
    options.inJustDecodeBounds = true
    // With inJustDecodeBounds set, only the header is read; when the file cannot be decoded, both
    // dimensions come back as -1.
    options.inSampleSize = 1
    BitmapFactory.decodeFile(imagePath, options)
    size[0] = options.outWidth
    size[1] = options.outHeight
    return size
  }
}
