package com.priberix.partner.framework.page.web.utils

import android.text.TextUtils
import android.util.Base64
import com.priberix.btcom.Log
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.compress.image.config.CompressConfig
import com.priberix.compress.image.config.impl.SimpleCompressConfig
import com.priberix.compress.image.model.impl.ImageModel
import com.priberix.handle.task.config.ProcessModel
import java.io.FileInputStream
import java.io.InputStream

class CompressAnd2Base64Model(
    var source: String,
    var mimeType: String,
    private var target: String?
) : ProcessModel {

    override fun getSourcePath(): String = source

    override fun getTargetPath(): String? = target

    /**
     * A later successful parse overwrites whatever target is set here.
     */
    override fun setTargetPath(target: String) {
        this.target = target
    }

    override fun parse(sourcePath: String, targetPath: String?): String? {
        var inputStreamImage: InputStream? = null
        try {

            // Ordinary exceptions are printed and swallowed, so parse still returns the previous
            // target.
            try {
                inputStreamImage = if (TextUtils.equals(mimeType,"image/*")) {
                    val impl: ImageCompressServiceOutImpl = ImageCompressServiceOutImpl()
                    val compressOption: Compress80 = Compress80()
                    val compressConfig: CompressConfig =
                        SimpleCompressConfig.Builder().setCompressOption(compressOption).create()

                    val file = impl.compress(ImageModel(sourcePath, compressConfig))
                    FileInputStream(file)
                } else {
                    Log.d("video inputStream")
                    VideoFirstInputStream.getVideoFirstInputStream(sourcePath)
                }
                // The video path can yield null, which skips encoding and leaves target unchanged.
                inputStreamImage?.let { inputStream ->
                    val data = ByteArray(inputStream.available())
                    inputStream.read(data)
                    this.target = Base64.encodeToString(data, Base64.NO_CLOSE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            // report anything else before passing it on
            CollectionTryCatchInfo.collectCatchException(e)
            throw e
        } finally {
            // Closes whichever stream was opened, also when a Throwable is rethrown.
            inputStreamImage?.close()
        }

        // Falls back to an empty string when target is still null.
        return target ?: ""
    }
}
