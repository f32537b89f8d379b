/*
 * Scans MediaStore images through a CursorLoader bound to the activity and turns each usable row
 * into a SimpleImageImpl. The constructor starts the loader, and onLoadFinished builds the list on
 * the main thread. OnLoadFinishedTask then groups the list by directory on a shared worker thread
 * and hands the folders to ScanImageLoadedRunnable on the UI thread. A failed or empty scan
 * produces no callback.
 */
package com.priberix.media.picker.image

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.media.picker.callback.ScanMediaSource
import com.priberix.media.picker.model.GAMediaFolder
import com.priberix.media.picker.model.GAMediaModel
import com.priberix.media.picker.model.impl.SimpleImageImpl
import java.io.File
import java.util.concurrent.Executors

/**
 * 扫描系统图库的图片（最新的在前），在后台按文件夹分组后回调；第一个文件夹为全部图片
 */
class ScanImageSource(
    private val activity: AppCompatActivity,
    val imageSourceListener: ImageSourceListener
) : LoaderManager.LoaderCallbacks<Cursor> {

    interface ImageSourceListener : ScanMediaSource<GAMediaFolder>

    /**
     * Order matters: onLoadFinished reads columns by index, with 0 as the path, 5 as the size, and
     * 6 and 7 as the width and height.
     */
    private val IMAGE_ATTRIBUTE = arrayOf(
        MediaStore.Images.ImageColumns.DATA,
        MediaStore.Images.ImageColumns.DISPLAY_NAME,
        MediaStore.Images.ImageColumns.TITLE,
        MediaStore.Images.ImageColumns.DATE_MODIFIED,
        MediaStore.Images.ImageColumns.DATE_ADDED,
        MediaStore.Images.ImageColumns.SIZE,
        MediaStore.Images.ImageColumns.WIDTH,
        MediaStore.Images.ImageColumns.HEIGHT,
        MediaStore.Images.ImageColumns.MIME_TYPE
    )

    init {
        /**
         * Creating the object starts the scan; initLoader reuses an existing loader with this id.
         */
        activity.supportLoaderManager.initLoader(LOADER_ID, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Only JPEG, PNG, WebP and GIF rows are kept, newest added first, and every folder
        // inherits that order.
        return CursorLoader(
            activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_ATTRIBUTE,
            "${MediaStore.Images.ImageColumns.MIME_TYPE} IN (?, ?, ?, ?)",
            arrayOf("image/jpeg", "image/png", "image/webp", "image/gif"),
            "${MediaStore.Images.ImageColumns.DATE_ADDED} DESC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        if (cursor == null) return
        val images = ArrayList<GAMediaModel>()
        try {
            // A loader can hand back the same cursor already read to its end, so it is rewound
            // first.
            cursor.moveToPosition(-1)
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_ATTRIBUTE[0]))
                val size = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_ATTRIBUTE[5]))
                // Rows with no path or a size under 1 byte are skipped.
                if (path.isNullOrEmpty() || size < 1) continue
                images.add(SimpleImageImpl().apply {
                    this.path = path
                    parentPath = File(path).parentFile?.name ?: ""
                    displayName = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_ATTRIBUTE[1])) ?: ""
                    title = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_ATTRIBUTE[2])) ?: ""
                    dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_ATTRIBUTE[3]))
                    dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_ATTRIBUTE[4]))
                    this.size = size
                    width = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_ATTRIBUTE[6]))
                    height = cursor.getInt(cursor.getColumnIndexOrThrow(IMAGE_ATTRIBUTE[7]))
                    type = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_ATTRIBUTE[8])) ?: ""
                })
            }
        } catch (e: Exception) {
            // One bad row drops the whole scan with no callback.
            CollectionTryCatchInfo.collectCatchException(e)
            return
        }
        if (images.isEmpty()) return
        // A single shared worker thread handles scans one at a time, in order.
        EXECUTOR.execute(OnLoadFinishedTask(activity, this, images))
    }

    /**
     * Nothing to release, because the rows were copied and no cursor is kept.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    fun destroyAllLoader() {
        // Stops the loader; a grouping task already queued on EXECUTOR still runs.
        activity.supportLoaderManager.destroyLoader(LOADER_ID)
    }

    private companion object {
        const val LOADER_ID = 302
        val EXECUTOR = Executors.newSingleThreadExecutor { r -> Thread(r, "scan-image").apply { isDaemon = true } }
    }
}

/**
 * 后台把图片按所在文件夹分组，完成后在主线程执行 [ScanImageLoadedRunnable]
 */
internal class OnLoadFinishedTask(
    private val activity: AppCompatActivity,
    val source: ScanImageSource,
    private val images: List<GAMediaModel>
) : Runnable {

    /**
     * Filled on the worker thread, then read through this task by ScanImageLoadedRunnable on the
     * UI thread.
     */
    val imageFolderList = ArrayList<GAMediaFolder>()

    override fun run() {
        // The all-images folder comes first, with an empty directory and its own copy of the list.
        val all = GAMediaFolder("所有图片", "", ArrayList(images))
        imageFolderList.add(all)
        // Folders are keyed by the full parent path, so two folders named x in different places
        // stay apart, and insertion order keeps them in newest-first order. For example, a/x/1,
        // b/y/2, a/x/3 gives all(3), x(1,3), y(2).
        val folders = LinkedHashMap<String, GAMediaFolder>()
        for (image in images) {
            val dir = File(image.path).parent ?: ""
            folders.getOrPut(dir) { GAMediaFolder(image.parentPath, dir) }.mediaList.add(image)
        }
        imageFolderList.addAll(folders.values)
        activity.runOnUiThread(ScanImageLoadedRunnable(activity, this))
    }
}
