/*
 * Judges whether a path is a video by its extension alone. It uses Android's MIME map, and falls
 * back to a fixed extension list when the map has no entry.
 */
package com.priberix.gaimagepicker.utils

import android.webkit.MimeTypeMap

object MediaFileUtil {
    /**
     * 按扩展名判断是否为视频文件
     */
    fun isVideoFileType(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        // Takes the lowercased text after the last dot, so "a/CLIP.MP4" gives "mp4".
        val extension = path.substringAfterLast('.', "").lowercase()
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: return extension in setOf("mp4", "3gp", "mkv", "avi", "mov", "webm", "ts")
        return mime.startsWith("video/")
    }
}
