/*
 * When run, passes the owner's collected image folder list to the source's listener, then destroys
 * all of that source's loaders.
 */
package com.priberix.media.picker.image

import androidx.appcompat.app.AppCompatActivity

/**
 * Description：扫描任务完成后的Runnable
 *
 */

internal class ScanImageLoadedRunnable constructor(private val activity: AppCompatActivity?, private val owner: OnLoadFinishedTask) : Runnable {
    override fun run() {
        owner.source.imageSourceListener.onMediaLoaded(owner.imageFolderList)
        owner.source.destroyAllLoader()
    }

}
