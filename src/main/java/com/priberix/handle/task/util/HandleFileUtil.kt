/*
 * Deletes a single file, or each file of a list, and does nothing when given null.
 */
package com.priberix.handle.task.util

import java.io.File

object HandleFileUtil {

    /**
     * 删除文件
     * @param file File
     */
    fun delFile(file: File?) {
        file?.let {
            // The Boolean that delete returns is discarded.
            it.delete()
        }
    }

    /**
     * 删除文件
     * @param fileList List<File>?
     */
    fun delFileList(fileList: List<File>?) {
        fileList?.let {
            for (file in it) {
                delFile(file)
            }
        }
    }
}
