/*
 * Holds a finished download's task and output file as a Runnable. run passes both unchanged to the
 * listener's onDownloadSucc.
 */
package com.priberix.common.net.download;

import com.priberix.common.net.download.listener.OnDownloadingListener;

import java.io.File;

class DownloadSuccessRunnable implements Runnable {
    final DownloadCallback outer;
    final OnDownloadingListener downloadingListener;
    final FileDownloadTask downloadInfo;
    /**
     * The output file handed to onDownloadSucc alongside the task.
     */
    final File outFile;

    DownloadSuccessRunnable(final DownloadCallback outer, final OnDownloadingListener downloadingListener, final FileDownloadTask downloadInfo, final File outFile) {
        this.outer = outer;
        this.downloadingListener = downloadingListener;
        this.downloadInfo = downloadInfo;
        this.outFile = outFile;
    }

    @Override
    public void run() {
        downloadingListener.onDownloadSucc(downloadInfo, outFile);
    }
}
