package com.priberix.media.picker.image.extend

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import com.priberix.compress.image.extend.compressImageList
import com.priberix.handle.task.config.ProcessModel
import com.priberix.handle.task.extend.handleTaskList
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.config.IImagePickConfig
import com.priberix.media.picker.config.MediaThemeConfig
import com.priberix.media.picker.config.impl.ImagePickConfig
import com.priberix.media.picker.image.GAImagePick
import com.priberix.media.picker.image.deal.imageItemToBase64ModelList
import com.priberix.media.picker.image.deal.toBase64ModelList
import com.priberix.media.picker.image.deal.toImageItemList
import com.priberix.media.picker.image.listener.SelectImageListListener
import com.priberix.media.picker.model.GAMediaModel

/**
 * des: 图片选择
 */

// region [Activity.imagePick] 选择图片

/**
 * 使用当前（[Activity]）跳转选择图片
 * @receiver Activity
 * @param count Int
 * @param successLambda Function1<List<GAMediaModel>, Unit>
 */
fun Activity.imagePick(
    count: Int = 9,
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) = this.imagePick(ImagePickConfig.Builder().setCount(count).build(), themeConfig, successLambda)


/**
 * 使用当前（[Activity]）跳转选择图片
 * @param successLambda Function1<List<GAMediaModel>, Unit>
 * @receiver Activity
 */
@JvmOverloads
fun Activity.imagePick(
    config: IImagePickConfig = GAMediaPick.getInstance().getImagePickConfig(),
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) = (this as Context).imagePick(config, themeConfig, successLambda)

// endregion [Activity.imagePick] 选择图片


// region [Context.imagePick] 选择图片

/**
 * 使用全局的 [Context] 跳转选择图片
 * @receiver Context
 * @param count Int
 * @param successLambda Function1<List<GAMediaModel>, Unit>
 */
fun Context.imagePick(
    count: Int = 9,
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) = imagePick(ImagePickConfig.Builder().setCount(count).build(), themeConfig, successLambda)

/**
 * 使用全局的 [Context] 跳转选择图片
 * @receiver Context
 * @param successLambda Function1<List<GAMediaModel>, Unit>
 */
@JvmOverloads
fun Context.imagePick(
    config: IImagePickConfig = GAMediaPick.getInstance().getImagePickConfig(),
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) {
    // The listener is set before the picker opens so a result cannot come back before a receiver
    // exists. It is a single slot on the shared instance, so overlapping calls keep only the last
    // lambda.
    GAImagePick.getInstance().setSelectImageListListener(object : SelectImageListListener {
        override fun selectImageList(imageList: List<GAMediaModel>) {
            successLambda?.invoke(imageList)
        }
    })
    // The context is passed as given, and any non-Activity context is accepted here.
    GAImagePick.getInstance().imagePickForMulti(this, config = config, themeConfig = themeConfig)
}


// endregion [Context.imagePick] 选择图片

// region [Fragment.imagePick] 选择图片

/**
 * 基于 Fragment 进行图片选择（绑定的是 Activity）
 * @receiver Fragment
 * @param count Int
 * @param successLambda Function1<List<GAMediaModel>, Unit>?
 */
fun Fragment.imagePick(
    count: Int = 9,
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) {
    // If the fragment is detached, activity is null, so nothing opens and successLambda is never
    // invoked.
    this.activity?.imagePick(count, themeConfig, successLambda)
}

@JvmOverloads
fun Fragment.imagePick(
    config: IImagePickConfig = GAMediaPick.getInstance().getImagePickConfig(),
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) {
    // When activity is null this silently does nothing and never calls successLambda.
    this.activity?.imagePick(config, themeConfig, successLambda)
}

// endregion [Fragment.imagePick] 选择图片


/************************************ 上面为选择图片逻辑 ************************************/


/************************************ 下面为选择图片并且将图片转为Base64对象 ************************************/

// region [Context.imagePick2Base64] 上下文选择图片转化为对象

/**
 * 使用全局上下文选择图片并同时把图片转化为 Base64 模型的 List<ProcessModel>
 * @receiver Context
 * @param count Int 可选择的图片上限
 * @param isCompress Boolean 是否开启压缩，默认为true
 * @param successLambda Function1<List<ProcessModel>, Unit>
 */
@JvmOverloads
fun Context.imagePick2Base64(
    count: Int,
    isCompress: Boolean = true,
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<ProcessModel>) -> Unit)?
) {
    /** 选择图片转化为list */
    imagePick(count, themeConfig) { models ->
        if (isCompress) {
            // In this branch, images are compressed before conversion to Base64 models, so the
            // Base64 comes from the compressed files.
            models
                /** 默认采用Base64模型 */
                .toImageItemList()
                .compressImageList {
                    /** 压缩后的集合 */
                    onSuccess { compressList ->
                        Log.d("测试压缩后的", compressList.toString())

                        /** 执行handleTask */
                        compressList
                            ?.imageItemToBase64ModelList()
                            ?.handleTaskList {
                                // This runs only on success. Failure of compression or of
                                // handleTaskList never reaches successLambda, and a null
                                // compressList skips it as well.
                                onSuccess {
                                    successLambda?.invoke(it)
                                }
                            }
                    }
                }
        } else {
            /** 执行Task */
            models
                /** 默认采用Base64模型 */
                .toBase64ModelList()
                .handleTaskList {
                    // In this branch, the picked images are converted without compression. As
                    // above, only success invokes successLambda.
                    onSuccess {
                        successLambda?.invoke(it)
                    }
                }
        }
    }
}

// endregion [Context.imagePick2Base64] 上下文选择图片转化为对象


// region [Activity.imagePick2Base64] 选择图片转化为对象

/**
 * 选择图片并同时把图片转化为 Base64 模型的 List<ProcessModel>
 * @receiver Activity
 * @param count Int 可选择的图片上限
 * @param isCompress Boolean 是否开启压缩，默认为true
 * @param successLambda Function1<List<ProcessModel>, Unit>
 */
@JvmOverloads
fun Activity.imagePick2Base64(
    count: Int,
    isCompress: Boolean = true,
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<ProcessModel>) -> Unit)?
) = (this as Context).imagePick2Base64(count, isCompress, themeConfig, successLambda)

// endregion [Activity.imagePick2Base64] 选择图片转化为对象

/************************************ 上面为选择图片并且将图片转为Base64对象 ************************************/
