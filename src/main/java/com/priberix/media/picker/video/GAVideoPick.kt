package com.priberix.media.picker.video

import android.content.Context
import android.content.Intent
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.config.IVideoPickConfig
import com.priberix.media.picker.config.MediaThemeConfig
import com.priberix.media.picker.util.startPickActivity
import com.priberix.media.picker.video.activity.GAVideoPickerActivity
import com.priberix.media.picker.video.activity.GAVideoPreviewActivity
import com.priberix.media.picker.video.listener.SelectVideoListListener

/**
 * 视频选择和预览的入口（单例）
 */
class GAVideoPick private constructor() {

    @set:JvmName("assignSelectVideoListListener")
    var selectVideoListListener: SelectVideoListListener? = null

    fun setSelectVideoListListener(listener: SelectVideoListListener?) {
        selectVideoListListener = listener
    }

    /**
     * 选择视频，清空上一次的选择
     */
    @JvmOverloads
    fun videoPick(
        context: Context,
        requestCode: Int = REQUEST_VIDEO_PICK,
        config: IVideoPickConfig = GAMediaPick.getInstance().videoPickConfig,
        themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig
    ) {
        GAMediaPick.getInstance().themeConfig = themeConfig
        GAMediaPick.getInstance().videoList.clear()
        val intent = Intent(context, GAVideoPickerActivity::class.java)
            .putExtra("item_video_pick_config", config)
        context.startPickActivity(intent, requestCode)
    }

    fun videoPreview(context: Context, videoUrl: String, videoTitle: String, thumbImageUrl: String) {
        val intent = Intent(context, GAVideoPreviewActivity::class.java)
            .putExtra(VIDEO_URL, videoUrl)
            .putExtra(VIDEO_TITLE, videoTitle)
            .putExtra(THUMB_IMAGE_URL, thumbImageUrl)
        context.startPickActivity(intent)
    }

    companion object {
        const val REQUEST_VIDEO_PICK = 1002

        @get:JvmName("instance")
        val instance = GAVideoPick()

        @JvmStatic
        fun getInstance(): GAVideoPick = instance
    }
}
