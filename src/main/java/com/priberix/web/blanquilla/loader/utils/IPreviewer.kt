package com.priberix.web.blanquilla.loader.utils

import com.priberix.web.blanquilla.loader.PreviewLoader

/**
 * Told how a preview's resources download: started, progress, finished.
 */
interface IPreviewer {
    /**
     * Each call names its loader, so one previewer can follow several downloads.
     */
    fun onDownloadStart(previewLoader: PreviewLoader)

    fun onDownloading(previewLoader: PreviewLoader, progress: Int)

    fun onDownloadFinish(previewLoader: PreviewLoader)
}
