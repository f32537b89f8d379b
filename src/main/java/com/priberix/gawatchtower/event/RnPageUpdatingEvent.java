/*
 * Progress event for a page update download, holding the page URL, a message, and the bytes
 * downloaded so far out of the total size.
 */
package com.priberix.gawatchtower.event;

/**
 * RN页面更新中事件
 *
 */
public class RnPageUpdatingEvent extends GAWatchTowerBaseEvent {

    public String url;
    public String message;
    public long downloadSize;
    public long totalSize;

    public RnPageUpdatingEvent(String url, String message, long downloadSize, long totalSize) {
        this.url = url;
        this.message = message;
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }
}
