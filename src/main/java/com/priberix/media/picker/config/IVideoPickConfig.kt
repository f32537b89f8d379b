/*
 * Serializable settings shared by the video and audio pickers and sent as an Intent extra.
 */
package com.priberix.media.picker.config

import java.io.Serializable

/**
 * 视频（或音频）选择配置：最多选几个、大小和时长上限（-1 为不限制）、是否显示录制入口
 */
interface IVideoPickConfig : Serializable {
    val count: Int
    val size: Long
    val duration: Long
    val recordMessage: String
    val isRecordVideo: Boolean
    val chooseType: MediaPickConfig.ChooseType
}
