package com.priberix.common.net.download.listener;

import com.priberix.common.net.download.FileDownloadTask;

import java.io.File;

/**
 * Hears how a download ends, on the main thread.
 */
public interface OnDownloadingListener {

    /**
     * outFile is the file written at the task's savePath, and it is complete when this runs.
     */
    void onDownloadSucc(FileDownloadTask task, File outFile);

    /**
     * errorType is one of DownloadErrorType.
     */
    void onDownloadFailed(FileDownloadTask task, int errorType, String msg);
}
