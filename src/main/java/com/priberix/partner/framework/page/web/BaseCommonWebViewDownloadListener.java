package com.priberix.partner.framework.page.web;

import android.content.Context;

import com.priberix.partner.framework.util.AndroidUtil;
import com.tencent.smtt.sdk.DownloadListener;

/**
 * Hands a download the web page starts to the system browser, which downloads it.
 */
public class BaseCommonWebViewDownloadListener implements DownloadListener {

    private final Context context;

    public BaseCommonWebViewDownloadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the url is passed on; the user agent, content type and size are dropped, and the
        // page downloads nothing itself.
        AndroidUtil.openBrowser(context, url);
    }
}
