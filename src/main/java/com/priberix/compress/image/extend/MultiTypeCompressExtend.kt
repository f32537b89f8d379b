/*
 * Each function here starts a coroutine in GlobalScope on the IO dispatcher, builds a new
 * MultiTypeCompressImpl and runs one compression call on the given input with the CompressConfig.
 * It then switches to the Main dispatcher and passes the CompressResult to the optional callback.
 * The functions return at once, so the result is only available through the callback. If the
 * callback is null, compression still runs and its result is dropped.
 */
package com.priberix.compress.image.extend

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import com.priberix.compress.image.config.CompressConfig
import com.priberix.compress.image.model.impl.CompressResult
import com.priberix.compress.image.service.impl.MultiTypeCompressImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun compressImage(
    path: String, compressConfig: CompressConfig, successLambda: ((CompressResult) -> Unit)?
) {
    // GlobalScope binds the coroutine to no caller scope, so cancelling a caller's scope does not
    // stop the compression.
    GlobalScope.launch(Dispatchers.IO) {
        val result = MultiTypeCompressImpl().compressImage(path, compressConfig)
        // Switching to Main makes the callback run on the Android main thread, only after
        // compression has returned.
        withContext(Dispatchers.Main) {
            successLambda?.invoke(result)
        }
    }
}

fun compressImage(
    path: Uri,
    contentResolver: ContentResolver,
    compressConfig: CompressConfig,
    successLambda: ((CompressResult) -> Unit)?
) {
    GlobalScope.launch(Dispatchers.IO) {
        // The ContentResolver is passed to the compressor together with the Uri.
        val result = MultiTypeCompressImpl().compressImage(path, contentResolver, compressConfig)
        withContext(Dispatchers.Main) {
            successLambda?.invoke(result)
        }
    }
}

fun compressBase64ToImage(
    base64: String,
    compressConfig: CompressConfig,
    successLambda: ((CompressResult) -> Unit)?
) {
    GlobalScope.launch(Dispatchers.IO) {
        val result =
            MultiTypeCompressImpl().compressBase64ToImage(base64, compressConfig)
        withContext(Dispatchers.Main) {
            successLambda?.invoke(result)
        }
    }
}

fun compressBase64ToBase64(
    base64: String,
    compressConfig: CompressConfig,
    successLambda: ((CompressResult) -> Unit)?
) {
    GlobalScope.launch(Dispatchers.IO) {
        val result =
            MultiTypeCompressImpl().compressBase64ToBase64(
                base64,
                compressConfig
            )
        withContext(Dispatchers.Main) {
            successLambda?.invoke(result)
        }
    }
}

fun compressBitmap2Image(
    bitmap: Bitmap,
    compressConfig: CompressConfig,
    successLambda: ((CompressResult) -> Unit)?
) {
    GlobalScope.launch(Dispatchers.IO) {
        val result =
            MultiTypeCompressImpl().compressBitmap2Image(bitmap, compressConfig)
        withContext(Dispatchers.Main) {
            successLambda?.invoke(result)
        }
    }
}
