/*
 * Starts image cropping through the shared GAImagePick singleton and hands the saved file to a
 * caller lambda. Each Context function launches the crop, then registers a crop listener on the
 * singleton; the Activity overloads only delegate.
 */
package com.priberix.media.picker.image.extend

import android.app.Activity
import android.content.Context
import com.priberix.media.picker.config.CropImageConfig
import com.priberix.media.picker.image.GAImagePick
import com.priberix.media.picker.image.listener.ImageCropListener
import java.io.File

/**
 * 裁剪图片，裁剪结果通过 successLambda 回调
 * @receiver Context
 * @param cropImageConfig CropImageConfig
 * @param successLambda Function1<File?, Unit>?
 */
fun Context.imageCrop(
    cropImageConfig: CropImageConfig,
    successLambda: ((File?) -> Unit)?
) {
    // The crop starts before the listener is set, so this lambda sees the result only if the
    // callback fires afterwards.
    GAImagePick.getInstance().imageCrop(this, cropImageConfig)
    GAImagePick.getInstance().setImageCropListener(object : ImageCropListener {
        override fun onImageCropSaveResult(file: File?) {
            // A null file is passed on unchanged; a null lambda drops the result.
            successLambda?.invoke(file)
        }
    })
}

/**
 * The Context cast selects the Context overload; without it this call resolves to itself and
 * recurses.
 */
fun Activity.imageCrop(cropImageConfig: CropImageConfig, successLambda: ((File?) -> Unit)?)
    = (this as Context).imageCrop(cropImageConfig, successLambda)


/**
 * 裁剪指定路径的本地图片
 * @receiver Context
 * @param localImagePath String
 * @param cropImageConfig CropImageConfig
 * @param successLambda Function1<File?, Unit>?
 */
fun Context.imageCrop(
    localImagePath: String,
    cropImageConfig: CropImageConfig,
    successLambda: ((File?) -> Unit)?
) {
    GAImagePick.getInstance().imageCrop(
        this,
        localImagePath = localImagePath,
        cropImageConfig = cropImageConfig
    )
    GAImagePick.getInstance().setImageCropListener(object : ImageCropListener {
        override fun onImageCropSaveResult(file: File?) {
            successLambda?.invoke(file)
        }
    })
}

/**
 * The same cast avoids self-recursion.
 */
fun Activity.imageCrop(
    localImagePath: String,
    cropImageConfig: CropImageConfig,
    successLambda: ((File?) -> Unit)?
) = (this as Context).imageCrop(localImagePath, cropImageConfig, successLambda)
