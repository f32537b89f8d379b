/*
 * Integer codes distinguishing why a download failed.
 */
package com.priberix.common.net.download;

public class DownloadErrorType {
    //网络错误
    public static int ERROR_NETWORK = 0;
    // 地址无效
    public static int ERROR_URL_INVALID = 1;

    public static int ERROR_OTHER = 2;
}
