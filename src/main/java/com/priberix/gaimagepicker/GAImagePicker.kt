/*
 * Offers a fluent entry point for an image picker, where each setter writes one option into the
 * shared GAMediaConfigManager object and returns the same singleton so calls can be chained.
 * Nothing is kept on the picker object itself, so all options live in that global config until
 * they are overwritten. selectMedia and showMedia open pages through GANavigator by route string.
 * Only showMedia passes data along, as an argument map; selectMedia passes nothing.
 */
package com.priberix.gaimagepicker

import com.priberix.gaimagepicker.data.MediaFile
import com.priberix.gaimagepicker.loader.ImageLoader
import com.priberix.gaimagepicker.manager.GAMediaConfigManager
import com.priberix.gaimagepicker.task.ImagePickerResultCallback
import com.priberix.garouter.navigator.GANavigator

class GAImagePicker private constructor() {
    companion object {
        /**
         * The SYNCHRONIZED lazy delegate builds the single instance under a lock on first access
         * from any thread, and every later access returns that same object.
         */
        val instance: GAImagePicker by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            GAImagePicker()
        }
    }

    /**
     * 相机选项暂不生效，直接返回实例
     */
    private fun showCamera(isShowCamera: Boolean): GAImagePicker {
        return instance
    }

    /**
     * 结果回调
     *
     */
    fun mediaSelectResult(imagePickerResultCallback: ImagePickerResultCallback): GAImagePicker {
        // Stored globally, so a second call replaces the earlier callback for all later picks.
        GAMediaConfigManager.imagePickerResultCallback = imagePickerResultCallback
        return instance
    }

    /**
     * 选择媒体文件
     *
     */
    fun selectMedia() {
        // Navigates by route string with no arguments, so the options set through the chained
        // setters travel only through GAMediaConfigManager.
        GANavigator.getInstance().forward("app://com.priberix.gaimagepicker.page.GAImagePickerPage")
    }

    /**
     * 图片加载
     */
    fun setImageLoader(imageLoader: ImageLoader): GAImagePicker {
        GAMediaConfigManager.imageLoader = imageLoader
        return instance
    }

    /**
     * 已选择图片列表
     *
     */
    fun setImagePaths(mediaFiles: ArrayList<MediaFile>): GAImagePicker {
        GAMediaConfigManager.mediaFiles = mediaFiles
        return instance
    }

    /**
     * 图片是否需要base64输出
     */
    fun setIsNeedBase64(isNeedBase64: Boolean, width: Int, heigth: Int): GAImagePicker {
        // Width and height are stored even when isNeedBase64 is false.
        GAMediaConfigManager.isNeedBase64 = isNeedBase64
        GAMediaConfigManager.base64Width = width
        GAMediaConfigManager.base64Height = heigth
        return instance
    }

    /**
     * 最大可选择图片数量
     */
    fun setMax(maxCount: Int): GAImagePicker {
        GAMediaConfigManager.maxCount = maxCount
        return instance
    }

    /**
     * 是否单选
     */
    fun setSingleType(isSingleType: Boolean): GAImagePicker {
        GAMediaConfigManager.isSingleType = isSingleType
        return instance
    }

    /**
     * 选择标题
     */
    fun setTitle(title: String): GAImagePicker {
        GAMediaConfigManager.title = title
        return instance
    }

    /**
     * 是否显示Gif
     */
    fun showGif(isShowGif: Boolean): GAImagePicker {
        GAMediaConfigManager.isShowGif = isShowGif
        return instance
    }

    /**
     * 是否显示图片
     */
    fun showImage(isShowImage: Boolean): GAImagePicker {
        GAMediaConfigManager.isShowImage = isShowImage
        return instance
    }

    /**
     * 图片预览
     */
    fun showMedia(position: Int) {
        // The map values are typed Any so the media list and the Int position can share one map.
        val argumentsMap = HashMap<String, Any>()
        // The map holds the list currently stored by setImagePaths. If setImagePaths was never
        // called, whatever the config object holds by default is passed instead.
        argumentsMap["mediaFileList"] = GAMediaConfigManager.mediaFiles
        argumentsMap["position"] = position
        // The second argument is passed as null. Only the arguments map carries the list and the
        // start position.
        GANavigator.getInstance().forward("app://com.priberix.gaimagepicker.page.GAImagePrePage", null, argumentsMap);
    }

    /**
     * 实现显示视频文件
     */
    fun showVideo(isShowVideo: Boolean): GAImagePicker {
        GAMediaConfigManager.isShowVideo = isShowVideo
        return instance
    }
}
