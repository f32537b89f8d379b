package com.priberix.media.picker.model

/**
 * 视频或音频文件
 */
interface GAVideoModel : GAMediaModel
