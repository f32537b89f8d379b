/*
 * Bundles a failed download's task, error type and message so they can be handed over as a
 * Runnable. run forwards them unchanged to the listener's onDownloadFailed.
 */
package com.priberix.common.net.download;

import com.priberix.common.net.download.listener.OnDownloadingListener;

class DownloadFailedRunnable implements Runnable {
    final DownloadCallback outer;
    final OnDownloadingListener downloadingListener;
    final FileDownloadTask downloadInfo;
    final int errorType;
    final String msg;

    DownloadFailedRunnable(final DownloadCallback outer, final OnDownloadingListener downloadingListener, final FileDownloadTask downloadInfo, final int errorType, final String msg) {
        this.outer = outer;
        this.downloadingListener = downloadingListener;
        this.downloadInfo = downloadInfo;
        this.errorType = errorType;
        this.msg = msg;
    }

    @Override
    public void run() {
        // downloadingListener must be non-null by the time run executes.
        downloadingListener.onDownloadFailed(downloadInfo, errorType, msg);
    }
}
