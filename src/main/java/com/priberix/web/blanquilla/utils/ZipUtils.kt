/*
 * Extracts a zip bundled in the app's assets into a folder on disk, entry by entry, streaming each
 * file's bytes straight from the archive.
 */
package com.priberix.web.blanquilla.utils

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtils {

    /**
     * Unpacks the zip asset assetName into outputDir, keeping its folders.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun UnZipAssetsFolder(context: Context, assetName: String, outputDir: String) {
        val root = File(outputDir)
        ZipInputStream(context.assets.open(assetName)).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                // Each entry's path is taken relative to outputDir.
                val target = File(root, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parent folders are created first, since a file entry can come before its
                    // folder entry or have none. An existing file is overwritten.
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }
}
