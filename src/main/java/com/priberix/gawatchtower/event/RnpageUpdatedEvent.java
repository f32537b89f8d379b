/*
 * Completion event for a page update, holding its URL, a message of any type, and whether the
 * download and unzip both succeeded.
 */
package com.priberix.gawatchtower.event;

/**
 * RN页面更新事件
 */
public class RnpageUpdatedEvent extends GAWatchTowerBaseEvent {

    public Object message;
    public boolean isDownloadSuccessAndUnzip;
    public String url;

    public RnpageUpdatedEvent(String url,Object message, boolean isDownloadSuccessAndUnzip) {
        this.message = message;
        this.isDownloadSuccessAndUnzip = isDownloadSuccessAndUnzip;
        this.url = url;
    }
}
