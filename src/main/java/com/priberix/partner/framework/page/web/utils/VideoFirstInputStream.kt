/*
 * Grabs the frame nearest the start of a video and returns it as an in-memory PNG stream. Failures
 * are reported to CollectionTryCatchInfo rather than thrown.
 */
package com.priberix.partner.framework.page.web.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.priberix.burycode.CollectionTryCatchInfo
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

object VideoFirstInputStream {
    fun getVideoFirstInputStream(url: String): InputStream? {
        var inputStream: InputStream? = null
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(url)
            val bitmap =
                mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            val baos: ByteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality of 100 has no effect. A null frame leaves baos
            // empty, and the caller gets a zero-length stream rather than null.
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, baos)

            val bitmapPic = baos.toByteArray()
            inputStream = ByteArrayInputStream(bitmapPic)

        } catch (e: Exception) {
            // After an exception the method returns null.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        } finally {
            try {
                // The retriever is released on every path; an error while releasing is only
                // reported.
                mediaMetadataRetriever.release()
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
            }
        }
        return inputStream


    }

}
