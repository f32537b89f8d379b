/*
 * Describes one scanned media file. Equality and hashing use only the path, so two instances with
 * the same path count as one in sets, in maps and in contains checks.
 */
package com.priberix.gaimagepicker.data

import java.io.Serializable

/**
 * 相册里的一个文件；同一路径即同一文件。base64 在需要时由选择页面填入
 * @param duration 视频时长（毫秒），图片为 0
 * @param dateToken 添加时间（毫秒）
 */
class MediaFile(
    val path: String,
    val mime: String,
    val folderName: String,
    val duration: Long,
    val dateToken: Long
) : Serializable {
    /**
     * Mutable and left out of equals and hashCode.
     */
    var base64: String? = null

    override fun equals(other: Any?): Boolean = other is MediaFile && other.path == path

    override fun hashCode(): Int = path.hashCode()
}
