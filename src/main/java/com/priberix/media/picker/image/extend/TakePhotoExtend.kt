package com.priberix.media.picker.image.extend

import android.content.Context
import com.priberix.media.picker.config.impl.PreviewImageConfig
import com.priberix.media.picker.image.GAImagePick
import com.priberix.media.picker.model.GAMediaModel
import java.io.File

/**
 * 拍照，照片文件通过 successLambda 回调，取消或失败时为 null
 */
fun Context.takePhoto(successLambda: ((File?) -> Unit)?) {
    // Null is passed on when the photo is cancelled or fails.
    GAImagePick.getInstance().takePhoto(this, GAImagePick.REQUEST_TAKE_PHOTO, successLambda)
}

/**
 * 从第 position 张开始预览图片
 */
fun Context.imagePreview(position: Int, imageList: ArrayList<GAMediaModel>) {
    // Select model stays NORMAL. The preview page clamps the position.
    val config = PreviewImageConfig.Builder()
        .setCurrentPosition(position)
        .setImageList(imageList)
        .build()
    GAImagePick.getInstance().imagePreview(this, config, 1003)
}
