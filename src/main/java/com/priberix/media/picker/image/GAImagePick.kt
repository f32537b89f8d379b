/*
 * Singleton entry for image picking, cropping, preview and photo capture. Each launcher fills
 * Intent extras and starts an activity, and the pick flows reset the shared GAMediaPick imageList
 * first. Results come back through listeners held here. The internal deliver methods read each
 * listener and null it before invoking it, so a registration fires at most once;
 * GATakePhotoAgencyActivity reaches the photo listener through deliverPhoto.
 */
package com.priberix.media.picker.image

import android.content.Context
import android.content.Intent
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.camera.GATakePhotoAgencyActivity
import com.priberix.media.picker.config.CropImageConfig
import com.priberix.media.picker.config.IImagePickConfig
import com.priberix.media.picker.config.IPreviewImageConfig
import com.priberix.media.picker.config.MediaThemeConfig
import com.priberix.media.picker.image.activity.GACropImageActivity
import com.priberix.media.picker.image.activity.GAImagePickerActivity
import com.priberix.media.picker.image.activity.GAPreviewImageActivity
import com.priberix.media.picker.image.listener.ImageCropListener
import com.priberix.media.picker.image.listener.SelectImageListListener
import com.priberix.media.picker.util.startPickActivity
import java.io.File

/**
 * 图片选择、预览、裁剪和拍照的入口（单例）；结果通过各自的监听回调一次
 */
class GAImagePick private constructor() {

    internal var selectImageListListener: SelectImageListListener? = null
    internal var imageCropListener: ImageCropListener? = null
    /**
     * Set by takePhoto, which replaces any earlier pending lambda.
     */
    internal var takePhotoListener: ((File?) -> Unit)? = null

    fun setSelectImageListListener(listener: SelectImageListListener?) {
        selectImageListListener = listener
    }

    fun setImageCropListener(listener: ImageCropListener?) {
        imageCropListener = listener
    }

    /**
     * 多选图片，清空上一次的选择
     */
    @JvmOverloads
    fun imagePickForMulti(
        context: Context,
        requestCode: Int = REQUEST_IMAGE_PICK,
        config: IImagePickConfig = GAMediaPick.getInstance().imagePickConfig,
        themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig
    ) {
        GAMediaPick.getInstance().themeConfig = themeConfig
        // Cleared before launching so the new screen starts with no selection.
        GAMediaPick.getInstance().imageList.clear()
        val intent = Intent(context, GAImagePickerActivity::class.java)
            .putExtra(GAImagePickerActivity.EXTRA_PICK_CONFIG, config)
        context.startPickActivity(intent, requestCode)
    }

    /**
     * 先选一张图片，再裁剪
     */
    fun imageCrop(context: Context, cropImageConfig: CropImageConfig) {
        // This flow reuses the default pick config and request code 1001, and adds the crop config
        // as a second extra.
        GAMediaPick.getInstance().imageList.clear()
        val intent = Intent(context, GAImagePickerActivity::class.java)
            .putExtra(GAImagePickerActivity.EXTRA_PICK_CONFIG, GAMediaPick.getInstance().imagePickConfig)
            .putExtra(GAImagePickerActivity.EXTRA_CROP_CONFIG, cropImageConfig)
        context.startPickActivity(intent, REQUEST_IMAGE_PICK)
    }

    /**
     * 裁剪本地图片
     */
    @JvmOverloads
    fun imageCrop(
        context: Context,
        localImagePath: String,
        requestCode: Int = REQUEST_IMAGE_CROP,
        cropImageConfig: CropImageConfig?
    ) {
        // cropImageConfig has no default, so @JvmOverloads gives Java a (context, path, config)
        // overload that uses 516; Kotlin callers must name cropImageConfig to skip requestCode.
        val intent = Intent(context, GACropImageActivity::class.java)
            .putExtra(GACropImageActivity.EXTRA_IMAGE_PATH, localImagePath)
            .putExtra(GACropImageActivity.EXTRA_CROP_CONFIG, cropImageConfig)
        context.startPickActivity(intent, requestCode)
    }

    fun imagePreview(context: Context, config: IPreviewImageConfig, requestCode: Int) {
        val intent = Intent(context, GAPreviewImageActivity::class.java)
            .putExtra(GAPreviewImageActivity.EXTRA_PREVIEW_CONFIG, config)
        context.startPickActivity(intent, requestCode)
    }

    /**
     * 拍照，照片文件通过 lambda 回调，取消或失败时为 null
     */
    fun takePhoto(context: Context, requestCode: Int, lambda: ((File?) -> Unit)?) {
        // Stored before launching so the listener is already in place when the capture screen
        // finishes.
        takePhotoListener = lambda
        context.startPickActivity(Intent(context, GATakePhotoAgencyActivity::class.java), requestCode)
    }

    internal fun deliverImageList() {
        // A copy, so later clearing or editing of the shared list does not change the list the
        // listener received.
        val list = ArrayList(GAMediaPick.getInstance().imageList)
        val listener = selectImageListListener
        // Nulled before the call, so a listener that registers a new one from inside the callback
        // keeps it.
        selectImageListListener = null
        listener?.selectImageList(list)
    }

    internal fun deliverCrop(file: File?) {
        val listener = imageCropListener
        imageCropListener = null
        listener?.onImageCropSaveResult(file)
    }

    internal fun deliverPhoto(file: File?) {
        val listener = takePhotoListener
        takePhotoListener = null
        listener?.invoke(file)
    }

    companion object {
        /**
         * Default codes: 1001 for multi-pick and the pick-then-crop flow, 516 for cropping a local
         * file.
         */
        const val REQUEST_IMAGE_PICK = 1001
        const val REQUEST_IMAGE_CROP = 516
        const val REQUEST_TAKE_PHOTO = 518

        private val INSTANCE = GAImagePick()

        @JvmStatic
        fun getInstance(): GAImagePick = INSTANCE
    }
}
