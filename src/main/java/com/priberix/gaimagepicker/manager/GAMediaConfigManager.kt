/*
 * Holds picker settings as shared mutable state in one singleton: base64 output size, which media
 * kinds to list, selection mode, count limit, image loader and result callback. Each field keeps
 * its value until it is reassigned, so the settings from one picker session carry into the next
 * unless they are reset. The two lateinit fields throw UninitializedPropertyAccessException if
 * they are read before being assigned.
 */
package com.priberix.gaimagepicker.manager

import com.priberix.gaimagepicker.data.MediaFile
import com.priberix.gaimagepicker.loader.ImageLoader
import com.priberix.gaimagepicker.task.ImagePickerResultCallback

object GAMediaConfigManager {
    /**
     * 是否需要返回base64的图片数据，默认不需要，如果需要返回则base64Width和base64Height均需要设置宽高
     */
    var isNeedBase64: Boolean = false

    /**
     * 返回base64图片数据的宽，当且仅当isNeedBase64=true时生效
     */
    var base64Width: Int = 0

    /**
     * 返回base64图片数据的高，当且仅当isNeedBase64=true时生效
     */
    var base64Height: Int = 0

    /**
     * 是否是单文件类型，默认false，包含多个文件类型
     */
    var isSingleType: Boolean = false

    /**
     * 图片加载器，需要在进入相册页面前设置好
     */
    lateinit var imageLoader: ImageLoader

    /**
     * 相册选取结果接口，需要在进入相册页面前设置好
     */
    lateinit var imagePickerResultCallback: ImagePickerResultCallback

    /**
     * 预览界面标题
     */
    var title: String = "图片选择"

    /**
     * 相册中显示相机
     */
    val isShowCamera: Boolean = false

    /**
     * 相册中显示图片
     */
    var isShowImage: Boolean = true

    /**
     * 相册中显示视频
     */
    var isShowVideo: Boolean = true

    /**
     * 相册中显示动图
     */
    var isShowGif: Boolean = true

    /**
     * 选择模式
     */
    var selecteMode: SelecteMode = SelecteMode.SINGLE

    /**
     * 最大选择文件数
     */
    var maxCount: Int = 1

    /**
     * The same list instance is returned on every access until the property itself is reassigned.
     */
    var mediaFiles = ArrayList<MediaFile>()
}
