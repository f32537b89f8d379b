package com.priberix.media.picker.loadframe.impl

import android.content.Context

/**
 * 音频预览的方式；返回 false 时使用默认的预览页面
 */
interface AudioLoadFrame {
    /**
     * True means the preview was handled here.
     */
    fun previewAudio(context: Context, audioPath: String, title: String): Boolean
}
