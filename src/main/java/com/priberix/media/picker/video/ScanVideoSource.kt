/*
 * Queries the device's external video store through a CursorLoader and turns each usable row into
 * a GAVideoImpl for a VideoSourceListener. Constructing the object registers it with the hosting
 * activity's loader manager. The loader then calls onCreateLoader to build the query and
 * onLoadFinished with the resulting cursor. That method reads columns by their position in the
 * projection, drops rows without a positive size or a path, and derives each video's parent folder
 * name from its path.
 */
package com.priberix.media.picker.video

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.media.picker.callback.ScanMediaSource
import com.priberix.media.picker.model.GAVideoModel
import com.priberix.media.picker.model.impl.GAVideoImpl
import java.text.DecimalFormat
import java.util.Date
import kotlin.math.log10
import kotlin.math.pow

class ScanVideoSource(
    private val context: Context,
    private val videoSourceListener: VideoSourceListener
) : LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Query projection, read later by position: index 1 must stay DATE_ADDED (the sort key) and
     * index 8 DATA (the path), with every other index matching onLoadFinished.
     */
    private val VIDEO_ATTRIBUTE = arrayOf(
        MediaStore.Video.VideoColumns.DATE_MODIFIED,
        MediaStore.Video.VideoColumns.DATE_ADDED,
        MediaStore.Video.VideoColumns.DISPLAY_NAME,
        MediaStore.Video.VideoColumns.SIZE,
        MediaStore.Video.Media.WIDTH,
        MediaStore.Video.Media.HEIGHT,
        MediaStore.Video.VideoColumns.MIME_TYPE,
        MediaStore.Video.VideoColumns.TITLE,
        MediaStore.Video.VideoColumns.DATA,
        MediaStore.Video.VideoColumns.DURATION
    )

    /**
     * Starts or reuses the loader with id 102 as soon as the object exists; a context that is not
     * an AppCompatActivity throws ClassCastException here.
     */
    init {
        (this.context as AppCompatActivity).supportLoaderManager
            .initLoader(
                102,
                null, this@ScanVideoSource
            )
    }

    private fun format(time: Long?): String {
        if (time == null) {
            return ""
        }

        val date = Date(time)
        val h = date.time / (1000 * 60 * 60)
        val m = (date.time - h * 60 * 60 * 1000) / (1000 * 60)
        val s = (date.time - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000

        return "${if (h == 0L) "00" else if (h >= 10) h else "0${h}"}:${
            if (m == 0L) "00" else if (m >= 10) m else "0${m}"
        }:${if (s == 0L) "00" else if (s >= 10) s else "0${s}"}"
    }

    /**
     * 返回文件所在目录的名称
     */
    private fun getParent(path: String): String {
        // Splits on "/", cuts off trailing empty segments, then takes the segment before the last
        // one: "/sdcard/Movies/a.mp4" gives last non-empty index 3 and returns "Movies", and
        // "/sdcard/Movies/" returns "sdcard". A path with no separator leaves one segment, so
        // index it.size - 2 is -1 and throws.
        return path.split(("/").toRegex()).let { list ->
            list.indexOfLast { it.isNotEmpty() }.let {
                list.take(it + 1).toTypedArray()
            }.let {
                it[it.size - 2]
            }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Selects every external video row, with no filter, newest first by DATE_ADDED.
        return CursorLoader(
            context,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            VIDEO_ATTRIBUTE,
            null,
            null,
            "${VIDEO_ATTRIBUTE[1]} DESC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        val list = arrayListOf<GAVideoModel>()
        var cursorData: Cursor? = cursor

        if (cursor != null) {
            try {
                // A redelivered cursor can already sit past its last row, so rewinding before the
                // loop makes every delivery read all rows.
                cursor.moveToPosition(-1)
                while (cursor.moveToNext()) {
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[8]))
                    val dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[0]))
                    val dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[1]))
                    val size = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[3]))
                    val displayName = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[2])) ?: ""
                    val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[6])) ?: ""
                    val width = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[4]))
                    val height = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[5]))
                    val title = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[7])) ?: ""
                    val duration = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_ATTRIBUTE[9]))

                    // Zero-size entries and entries without a path are skipped, so getParent only
                    // sees non-empty paths.
                    if (size < 1) {
                        continue
                    }
                    if (path.isNullOrEmpty()) {
                        continue
                    }

                    val parent = getParent(path)

                    list.add(
                        GAVideoImpl(
                            parent,
                            path,
                            dateModified,
                            dateAdded,
                            size,
                            title,
                            displayName,
                            height,
                            width,
                            mimeType,
                            duration
                        )
                    )
                }

                // The listener is called only when at least one video passes the filters; an empty
                // scan produces no call.
                if (list.size > 0) {
                    videoSourceListener.onMediaLoaded(list)
                }
            } catch (e: Exception) {
                //Collect try-catch crash
                CollectionTryCatchInfo.collectCatchException(e)
                // Any failure while reading, including a path getParent cannot split, ends the
                // whole scan: the exception is reported, the cursor closed and the listener not
                // called.
                cursorData?.close()
            }
        }
    }

    /**
     * 0或小于0值,返回"0";
     *
     * @param size 文件大小
     * @return 格式化之后的多媒体文件大小.
     * 单位B,KB,MB,GB,TB四种;单位中文描述：字节，千字节，兆字节，吉字节，太字节
     */
    fun readableFileSize(size: Long): String {
        // Non-positive sizes return "0" before log10, which would be undefined or negative for
        // them.
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // digitGroups is the power of 1024 below size: 1536 gives a ratio near 1.06, truncated to
        // 1, so 1536 / 1024 prints as "1.5 KB"; 1023 gives 0 and "1,023 B".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(
            size / 1024.0.pow(digitGroups.toDouble())
        ) + " " + units[digitGroups]
    }

    /**
     * The rows are already copied into models, so nothing from the cursor is held here.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    interface VideoSourceListener : ScanMediaSource<GAVideoModel>
}
