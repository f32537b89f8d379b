/*
 * Receives a list of media files as the picker's result.
 */
package com.priberix.gaimagepicker.task

import com.priberix.gaimagepicker.data.MediaFile

interface ImagePickerResultCallback {
    fun imagePickerResult(mediaFiles: ArrayList<MediaFile>)
}
