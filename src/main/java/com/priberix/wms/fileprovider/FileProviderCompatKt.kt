/*
 * Builds a Uri for a file and attaches it to an intent: on Android N and later through
 * FileProvider under the authority "<package>.fileprovider", below N as a plain file Uri.
 */
@file:JvmName("FileProviderCompatKt")

package com.priberix.wms.fileprovider

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

fun getUriFromFile(context: Context, file: File): Uri {
    val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            file
        )
    } else {
        Uri.fromFile(file)
    }
    return uri
}

fun setDataAndType(context: Context, intent: Intent, type: String, file: File) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.setDataAndType(getUriFromFile(context, file), type)
        // Read and write grants let the app that receives the intent open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    } else {
        intent.setDataAndType(Uri.fromFile(file), type)
    }
}
