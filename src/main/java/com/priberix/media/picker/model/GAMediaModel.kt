package com.priberix.media.picker.model

import java.io.Serializable

/**
 * 一个媒体文件（图片、视频或音频）：路径、所在文件夹、时间、大小、尺寸、时长和是否选中
 */
interface GAMediaModel : Comparable<GAMediaModel>, Serializable {
    /**
     * Serializable so models can travel in Intent extras. isCheck follows membership in the shared
     * selection.
     */
    var isCheck: Boolean
    var parentPath: String
    var path: String
    var dateModified: Long
    var dateAdded: Long
    var size: Long
    var title: String
    var displayName: String
    var height: Int
    var width: Int
    var type: String
    var duration: Long
    var tag: Any?
}
