/*
 * Supplies video handling for the media picker. Both preview methods return false and do nothing,
 * and cache clearing only logs. recordVideo ignores its duration and title. It starts the system
 * video capture, writing to a fixed file under the app's external files directory, and launches it
 * for a result with request code 111 from Main's context cast to an Activity.
 */
package com.priberix.partner.framework.view.slide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.widget.ImageView
import com.priberix.btcom.Log
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.media.picker.loadframe.impl.VideoLoadFrame
import com.priberix.partner.framework.Main
import com.priberix.wms.fileprovider.getUriFromFile
import java.io.File

class VideoFrame : VideoLoadFrame {

    override fun previewVideoImage(context: Context, videoPath: String, imageView: ImageView, width: Int, height: Int): Boolean {
        return false
    }

    override fun clearMemoryCache(context: Context) {
        Log.d("clearMemoryCache not support yet")
    }

    override fun previewVideo(context: Context, videoPath: String, title: String): Boolean {
        return false
    }

    override fun recordVideo(context: Context, duration: Long, title: String) {
        Log.d("recordVideo not support yet")
        val recordIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        try {
            // The same output path is used on every call.
            val uri = getUriFromFile(context, File("${context.getExternalFilesDir(null)}" + File.separator + "xxxxx" + File.separator + "glndex.mp4"))
            recordIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // In MediaStore, 1 asks for high quality and 0 for low.
            recordIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            (Main.getInstance().context as Activity).startActivityForResult(recordIntent, 111)
        } catch (ex: Exception) {
            // Any failure, including a Main context that is not an Activity, is reported and
            // printed. No recording starts, and the caller is not told.
            CollectionTryCatchInfo.collectCatchException(ex)
            ex.printStackTrace()
        }
    }
}
