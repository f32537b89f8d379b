/*
 * Deprecated twin of ProcessBase64Model with the same fields and the same parse behaviour: it
 * reads the file at the given path into memory and keeps its Base64 text as the target.
 */
package com.priberix.media.picker.image.deal

import android.util.Base64
import com.priberix.handle.task.config.ProcessModel
import java.io.FileInputStream
import java.io.InputStream

@Deprecated("命名不合理，将会被废弃", ReplaceWith("ProcessBase64Model(source,target)"))
data class ProcessSimpleModel(var source: String, private var target: String?) : ProcessModel {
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
     * The targetPath argument is unused, and the source field is not read here either; only the
     * sourcePath argument is opened.
     */
    override fun parse(sourcePath: String, targetPath: String?): String {
        var input: InputStream? = null
        try {
            input = FileInputStream(sourcePath)
            val buffer = ByteArray(input.available())
            input.read(buffer)
            // Because NO_WRAP is not among the flags, the encoded text contains line breaks.
            target = Base64.encodeToString(buffer, Base64.NO_CLOSE)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            input?.close()
        }
        // After a failed read, the previous target is returned unchanged, or an empty string if
        // none was set.
        return target ?: ""
    }
}
