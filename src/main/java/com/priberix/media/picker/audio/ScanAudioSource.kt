/*
 * Queries MediaStore for external audio with a CursorLoader and turns each usable row into a
 * GAVideoImpl. Creating an instance casts the context to AppCompatActivity and starts loader 202
 * with itself as callbacks, so the context must be an AppCompatActivity and the query begins at
 * once. onLoadFinished reads each projected column by name, skips rows whose size is below 1 or
 * whose path is empty, and passes a non-empty list to audioSourceListener. Exceptions raised while
 * reading go to CollectionTryCatchInfo.
 */
package com.priberix.media.picker.audio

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

class ScanAudioSource(private val context: Context, private var audioSourceListener: AudioSourceListener) :
    LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Columns are read by index into this array, so the order matters: 0 modified, 1 added, 2
     * name, 3 size, 4 width, 5 height, 6 MIME type, 7 title, 8 path, 9 duration.
     */
    private val AUDIO_ATTRIBUTE: Array<String> = arrayOf(
        MediaStore.Audio.AudioColumns.DATE_MODIFIED,
        MediaStore.Audio.AudioColumns.DATE_ADDED,
        MediaStore.Audio.AudioColumns.DISPLAY_NAME,
        MediaStore.Audio.AudioColumns.SIZE,
        MediaStore.Audio.AudioColumns.WIDTH,
        MediaStore.Audio.AudioColumns.HEIGHT,
        MediaStore.Audio.AudioColumns.MIME_TYPE,
        MediaStore.Audio.AudioColumns.TITLE,
        MediaStore.Audio.AudioColumns.DATA,
        MediaStore.Audio.AudioColumns.DURATION
    )

    /**
     * 通过路径找上级文件夹名称
     * @param path
     * @return String
     */
    private fun getParent(path: String): String {
        // For example, "/sdcard/Music/a.mp3" splits into "", "sdcard", "Music" and "a.mp3", so
        // "Music" is returned; a path with no slash gives one element, and index -1 throws.
        val split = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }
        val folds = split.toTypedArray()
        return folds[folds.size - 2]
    }
    interface AudioSourceListener : ScanMediaSource<GAVideoModel>


    init {
        val activity = context as AppCompatActivity
        /**
         * If loader 202 already exists, initLoader reuses it rather than starting a new query.
         */
        activity.supportLoaderManager.initLoader(202, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Rows are sorted by DATE_ADDED, newest first.
        return CursorLoader(
            context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AUDIO_ATTRIBUTE,
            null, null, AUDIO_ATTRIBUTE[1] +  " DESC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        val mediaModels: MutableList<GAVideoModel> = ArrayList()
        if (cursor != null){
            try {
                // Rewinds before the loop, because a delivered cursor may already have been moved.
                cursor.moveToPosition(-1)
                while (cursor.moveToNext()) {
                    //路径
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[8]))
                    //修改时间
                    val modifyDate = cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[0]))
                    //添加时间
                    val addDate = cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[1]))
                    //大小
                    val size = cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[3]))
                    //名称
                    val displayName = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[2])) ?: ""
                    //文件类型
                    val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[6])) ?: ""
                    // 宽
                    val width = cursor.getInt(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[4]))
                    // 高
                    val height = cursor.getInt(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[5]))
                    //标题
                    val title = cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[7])) ?: ""
                    //时长
                    val duration = cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_ATTRIBUTE[9]))
                    // These checks run after all columns are read, and the empty-path check has to
                    // come before getParent, which would fail on a missing path.
                    if (size < 1) continue
                    if (path.isNullOrEmpty()) continue

                    //文件夹
                    val parName = getParent(path)
                    mediaModels.add(
                        GAVideoImpl(
                            parName,
                            path,
                            modifyDate,
                            addDate,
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
                // When no row is kept, the method returns without calling the listener, so an
                // empty scan is never reported.
                if (mediaModels.size <= 0) return
                audioSourceListener.onMediaLoaded(mediaModels)
            }catch (e : Exception){
                CollectionTryCatchInfo.collectCatchException(e)
                // On failure the cursor is closed and the listener is not called.
                cursor?.close()
            }
        }
    }

    /**
     * Nothing built from the cursor is kept after loading, so there is nothing to release here.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

}
