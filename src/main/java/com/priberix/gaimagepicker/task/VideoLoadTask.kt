/*
 * Scans videos only when run, then hands the folders to the callback on the thread that ran it.
 */
package com.priberix.gaimagepicker.task

import android.content.Context

/**
 * 在后台扫描相册（images=false, videos=true），完成后回调 [MediaLoadCallback]
 */
class VideoLoadTask(private val context: Context, private val callback: MediaLoadCallback) : Runnable {
    override fun run() {
        callback.laodMediaSuccess(MediaScanner.scan(context, images = false, videos = true))
    }
}
