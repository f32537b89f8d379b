/*
 * Holds a source path and an optional result; parse reads the file at the path it is given and
 * stores that file's Base64 text as the result, which getTargetPath then returns.
 */
package com.priberix.media.picker.image.deal

import android.util.Base64
import com.priberix.handle.task.config.ProcessModel
import java.io.FileInputStream
import java.io.InputStream

data class ProcessBase64Model(var source: String, private var target: String?) : ProcessModel {
    override fun getSourcePath(): String {
        return source
    }

    override fun getTargetPath(): String? {
        return target
    }

    override fun setTargetPath(target: String) {
        this.target = target
    }

    /**
     * The targetPath argument is ignored, and a successful read overwrites any earlier target.
     */
    override fun parse(sourcePath: String, targetPath: String?): String {
        var input: InputStream? = null
        try {
            input = FileInputStream(sourcePath)
            // The buffer is sized from available(), which for a freshly opened file stream is the
            // number of bytes left in the file, and it is filled by a single read call.
            val buffer = ByteArray(input.available())
            input.read(buffer)
            target = Base64.encodeToString(buffer, Base64.NO_CLOSE)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            input?.close()
        }

        // If opening or reading fails, the earlier target is returned, or an empty string when it
        // was null.
        return target ?: ""

    }
}
