/*
 * Singleton launcher for the audio picker: it holds the caller's result listener, resets the
 * shared audio selection and theme in GAMediaPick, then opens GAAudioActivity with the pick config
 * as an extra.
 */
package com.priberix.media.picker.audio

import android.content.Context
import android.content.Intent
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.audio.activity.GAAudioActivity
import com.priberix.media.picker.audio.listener.SelectAudioListListener
import com.priberix.media.picker.config.IVideoPickConfig
import com.priberix.media.picker.config.MediaThemeConfig
import com.priberix.media.picker.util.startPickActivity

/**
 * 音频选择的入口（单例）
 */
class GAAudioPick private constructor() {

    /**
     * Renames the generated JVM setter so it does not clash with the explicit
     * setSelectAudioListener function, which would have the same JVM signature.
     */
    @set:JvmName("assignSelectAudioListener")
    var selectAudioListener: SelectAudioListListener? = null

    fun setSelectAudioListener(listener: SelectAudioListListener?) {
        selectAudioListener = listener
    }

    /**
     * 选择音频，清空上一次的选择
     */
    fun audioPick(context: Context, requestCode: Int, config: IVideoPickConfig, themeConfig: MediaThemeConfig) {
        GAMediaPick.getInstance().themeConfig = themeConfig
        // Cleared first so the new screen starts with nothing picked.
        GAMediaPick.getInstance().audioList.clear()
        val intent = Intent(context, GAAudioActivity::class.java)
            .putExtra("item_audio_pick_config", config)
        context.startPickActivity(intent, requestCode)
    }

    companion object {
        private val INSTANCE = GAAudioPick()

        @JvmStatic
        fun getInstance(): GAAudioPick = INSTANCE
    }
}
