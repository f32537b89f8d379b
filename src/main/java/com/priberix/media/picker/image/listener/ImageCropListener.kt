package com.priberix.media.picker.image.listener

import java.io.File

/**
 * Called at most once per registration. The listener is cleared before it is called.
 */
interface ImageCropListener {
    /** 裁剪后的文件，取消时为 null */
    fun onImageCropSaveResult(file: File?)
}
