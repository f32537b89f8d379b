/*
 * Camera entry inside the picker screen. It runs GAImagePick.takePhoto and, when a file comes
 * back, appends a checked SimpleImageImpl built from that file to the shared GAMediaPick
 * imageList.
 */
package com.priberix.media.picker.camera

import android.content.Context
import android.graphics.BitmapFactory
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.config.IImagePickConfig
import com.priberix.media.picker.image.GAImagePick
import com.priberix.media.picker.model.impl.SimpleImageImpl

/**
 * 选择页面里的拍照：拍到的照片加入已选图片（已选满时不加入）
 */
class TakePicture(private val config: IImagePickConfig) {

    fun openCamera(context: Context, requestCode: Int) {
        GAImagePick.getInstance().takePhoto(context, requestCode) { file ->
            if (file == null) return@takePhoto
            val imageList = GAMediaPick.getInstance().imageList
            // A count of -1 means no limit; with count 9 and 9 already picked, the photo is
            // dropped and its file stays on disk.
            if (config.count != -1 && imageList.size >= config.count) return@takePhoto
            // A bounds-only decode reads the width and height without allocating the bitmap.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, options)
            imageList.add(SimpleImageImpl().apply {
                path = file.absolutePath
                parentPath = file.parentFile?.name ?: ""
                displayName = file.name
                title = file.nameWithoutExtension
                size = file.length()
                // Milliseconds become seconds to match MediaStore dates; for example, 5500 ms
                // gives 5.
                dateModified = file.lastModified() / 1000
                dateAdded = dateModified
                width = options.outWidth
                height = options.outHeight
                type = "image/jpeg"
                isCheck = true
            })
        }
    }
}
