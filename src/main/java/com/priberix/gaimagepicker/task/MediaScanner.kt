/*
 * Reads images, videos or both from MediaStore into MediaFile objects, sorts them newest first and
 * groups them. The first folder holds every file, and after it comes one folder per parent
 * directory name, in the order each name first appears. A query that fails is reported and
 * contributes no files, so scanning yields fewer files or an empty list instead of throwing.
 */
package com.priberix.gaimagepicker.task

import android.content.Context
import android.provider.MediaStore
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gaimagepicker.data.MediaFile
import com.priberix.gaimagepicker.data.MediaFolder
import com.priberix.gaimagepicker.manager.GAMediaConfigManager
import java.io.File

/**
 * 从系统媒体库读取图片和/或视频（最新的在前），第一个文件夹为全部文件，其后按所在文件夹分组
 */
internal object MediaScanner {

    fun scan(context: Context, images: Boolean, videos: Boolean): ArrayList<MediaFolder> {
        val files = ArrayList<MediaFile>()
        if (images) files.addAll(queryImages(context))
        if (videos) files.addAll(queryVideos(context))
        // Each query is already newest first, but concatenating the two needs a resort: an image
        // added at 5 s and a video at 9 s end up with the video first.
        files.sortByDescending { it.dateToken }

        val folders = ArrayList<MediaFolder>()
        // No files means no folders at all, not an empty combined folder.
        if (files.isEmpty()) return folders
        // The combined folder's label depends on which kinds were scanned.
        val allName = if (images && videos) "全部" else if (videos) "全部视频" else "全部图片"
        // A copy, so the combined folder's list is separate from the per-folder lists built below.
        folders.add(MediaFolder(allName, ArrayList(files)))
        // A LinkedHashMap keeps folders in order of their newest file. Grouping is by directory
        // name alone, so two directories with the same name share one folder.
        val byFolder = LinkedHashMap<String, ArrayList<MediaFile>>()
        for (file in files) {
            byFolder.getOrPut(file.folderName) { ArrayList() }.add(file)
        }
        for ((name, list) in byFolder) {
            folders.add(MediaFolder(name, list))
        }
        return folders
    }

    private fun queryImages(context: Context): List<MediaFile> {
        val mimes = mutableListOf("image/jpeg", "image/png", "image/webp")
        // GIFs are queried only when the config allows them.
        if (GAMediaConfigManager.isShowGif) mimes.add("image/gif")
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.MIME_TYPE, mimes, null)
    }

    private fun queryVideos(context: Context): List<MediaFile> {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.MIME_TYPE, null, MediaStore.Video.Media.DURATION)
    }

    private fun query(
        context: Context, uri: android.net.Uri, mimeColumn: String, mimes: List<String>?, durationColumn: String?
    ): List<MediaFile> {
        val result = ArrayList<MediaFile>()
        // listOfNotNull drops the duration column when it is null, as it is for images.
        val projection = listOfNotNull(MediaStore.MediaColumns.DATA, mimeColumn, MediaStore.MediaColumns.DATE_ADDED, durationColumn).toTypedArray()
        // Puts one placeholder per MIME type, so three types give "mime_type IN (?, ?, ?)"; null
        // mimes, as for videos, means no filter.
        val selection = mimes?.let { "$mimeColumn IN (${it.joinToString { "?" }})" }
        try {
            context.contentResolver.query(uri, projection, selection, mimes?.toTypedArray(), "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                    // Rows without a file path are skipped.
                    if (path.isNullOrEmpty()) continue
                    val mime = cursor.getString(cursor.getColumnIndexOrThrow(mimeColumn)) ?: ""
                    // DATE_ADDED is in seconds, and multiplying by 1000 gives milliseconds, so 12
                    // becomes 12000.
                    val added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED)) * 1000
                    // Images have no duration column and get 0, which is how the adapter tells
                    // them apart.
                    val duration = durationColumn?.let { cursor.getLong(cursor.getColumnIndexOrThrow(it)) } ?: 0L
                    // The folder name is the parent directory's name, or empty when the path has
                    // no parent.
                    result.add(MediaFile(path, mime, File(path).parentFile?.name ?: "", duration, added))
                }
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
        }
        return result
    }
}
