@file:JvmName("PlainExtend")

package com.priberix.media.picker.image.extend

import android.content.Context
import com.priberix.media.picker.config.CropImageConfig
import java.io.File

/**
 * 不用扩展函数写法的调用方式
 */
fun takePhoto(context: Context, successLambda: ((File?) -> Unit)?) = context.takePhoto(successLambda)

/**
 * Java callers use PlainExtend.imageCrop. It delegates to the Context extension.
 */
fun imageCrop(context: Context, cropImageConfig: CropImageConfig, successLambda: ((File?) -> Unit)?) =
    context.imageCrop(cropImageConfig, successLambda)

/**
 * Crops an image already on disk instead of picking one first.
 */
fun imageCrop(context: Context, localImagePath: String, cropImageConfig: CropImageConfig, successLambda: ((File?) -> Unit)?) =
    context.imageCrop(localImagePath, cropImageConfig, successLambda)
