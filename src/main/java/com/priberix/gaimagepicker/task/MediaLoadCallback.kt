/*
 * Gets the scanned folders on whichever thread ran the scan.
 */
package com.priberix.gaimagepicker.task

import com.priberix.gaimagepicker.data.MediaFolder

/**
 * 扫描完成（在扫描线程回调）
 */
interface MediaLoadCallback {
    fun laodMediaSuccess(mediaFolderList: ArrayList<MediaFolder>)
}
