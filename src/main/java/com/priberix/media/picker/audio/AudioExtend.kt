/*
 * Adds Context extension functions for picking and previewing audio. audioPick registers a
 * listener on the GAAudioPick singleton before it starts picking, and that listener passes the
 * selection to successLambda.
 */
package com.priberix.media.picker.audio

import android.content.Context
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.audio.listener.SelectAudioListListener
import com.priberix.media.picker.config.IVideoPickConfig
import com.priberix.media.picker.config.MediaThemeConfig
import com.priberix.media.picker.model.GAMediaModel
import com.priberix.media.picker.model.GAVideoModel
import com.priberix.media.picker.video.videoPreview

internal const val AUDIO_URL = "audio_url"
internal const val AUDIO_TITLE = "audio_title"

/**
 * 选择音频
 * config: 音频功能配置
 * themeConfig: 音频主题配置
 * successLambda: 选择成功回调
 ***/
fun Context.audioPick(config: IVideoPickConfig = GAMediaPick.getInstance().getAudioPickConfig(),
                      themeConfig: MediaThemeConfig = GAMediaPick.getInstance().getThemeConfig(),
                      successLambda : ((mediaList: List<GAMediaModel>) -> Unit)?){
    // The listener is registered before audioPick runs, so it is already in place when a selection
    // comes back.
    GAAudioPick.getInstance().setSelectAudioListener(object : SelectAudioListListener {
        override fun selectAudioList(videoList: List<GAVideoModel>) {
            // The GAVideoModel list is passed where List<GAMediaModel> is expected; if
            // successLambda is null, the result is dropped.
            successLambda?.invoke(videoList)
        }
    })
    GAAudioPick.getInstance().audioPick(this,628,config,themeConfig)
}


/**
 * 预览音频
 * audioUrl: 本地路径或远程地址
 * audioTitle: 预览界面显示的标题
 ***/
fun Context.audioPreview(audioUrl: String,audioTitle: String = ""){
    // Audio is shown in the video preview, and the default empty title is passed through as is.
    videoPreview(audioUrl,audioTitle)
}
