/*
 * Abstract base for pages that show a WebView. CommonWebClient extends the shared client and
 * forwards page start, finish and error events to abstract hooks that the subclass implements; it
 * also handles titles for protocol links of type 902. ShareJavaScriptInterface lets page script
 * fill the mH5Meta and mini-program fields. actionShareForHtml later reads those fields to build a
 * ShareInfoBean, falling back to a default description, image and URL. Setting a share title also
 * toggles the share button on the UI thread.
 */
package com.priberix.partner.framework.page.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.model.PushBean;
import com.priberix.partner.framework.model.ShareInfoBean;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage;
import com.priberix.partner.framework.util.AndroidUtil;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础WebView页面
 */
public abstract class BaseCommonWebViewPage extends BaseStatusBarPage {
    public static final String TAG = "BaseCommonWebViewPage";

    public String mUrl;

    //分享-用作分享时的页面链接
    public String mSharePageUrl;
    /**
     * Share metadata written by ShareJavaScriptInterface and read by actionShareForHtml. A title
     * must be set before sharing is allowed.
     */
    public String mH5MetaTitle;
    public String mH5MetaDesc;
    public String mH5MetaImageUri;
    public String mH5MetaUrl;
    public String mH5MetaId;
    public String mH5MetaType;
    /**
     * Mini-program share fields, also set from script and copied as-is into the share bean.
     */
    public boolean mOnlyMp;
    public String mMpId;
    public String mMpPath;
    public String mMpImgUrl;
    /**
     * Fallback description and image used when the page script sends none.
     */
    public String mDefaultShareDesc = "超市免排队，周边超市优质商品一小时极速送达，比超市更享优惠～";
    public String mDefaultShareImageUri = "https://img.store.example/common/share-default";

    public BaseCommonWebViewPage(Context context) {
        super(context);
    }


    /**
     * 页面使用的WebViewClient
     */
    protected class CommonWebClient extends BaseCommonWebViewClient {
        public CommonWebClient(BasePage basePage, Context context, GANavigator Nav, WebView webView) {
            super(basePage, context, Nav, webView);
        }

        /**
         * Reports an error to the page only for real URLs. Requests with no URL, and about:blank,
         * are ignored.
         */
        private void processError(WebResourceRequest request) {
            if (request == null || request.getUrl() == null || request.getUrl().toString() == null) {
                return;
            }
            if (request.getUrl().toString().equals("about:blank")) {
                return;
            }
            webViewOnReceivedError();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            // The page hook runs before the superclass records tdc and tpc.
            webViewOnPageStarted(webView, url);
            Log.e(TAG, "======>>  onPageStarted is " + url);
            super.onPageStarted(webView, url, bitmap);
        }


        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            Log.e(TAG, "======>>  onPageFinished is " + url);

            // On every finish the document title is pushed to the action bar, before the page hook
            // runs.
            String title = webView.getTitle();
            setActionBarTitle(title);
            webViewOnPageFinished(webView, url);

            // Image loading is switched on when a page finishes if settings had it off; later
            // finishes skip the setter.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
        }


        @Override
        public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
            super.onReceivedClientCertRequest(webView, clientCertRequest);
        }


        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // This legacy callback notifies the page on every error, without the about:blank
            // filter used by the request-based overloads.
            webViewOnReceivedError();
            super.onReceivedError(webView, errorCode, description, failingUrl);
            Log.e(TAG, "onReceivedError>> errorCode is " + errorCode + " ;  failingUrl is " + failingUrl + " ; description is " + description);
        }


        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                    WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            Log.e(TAG, "onReceivedError>> code " + webResourceError.getErrorCode() + ", msg :"
                    + webResourceError.getDescription() + " ; webUrl is " + webResourceRequest.getUrl());
            // Goes through processError, so about:blank errors are not reported.
            processError(webResourceRequest);

        }


        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            // HTTP error statuses are treated like load errors for the page.
            processError(webResourceRequest);
            Log.e(TAG, "onReceivedHttpError >> http code webUrl is " + webView.getUrl());
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancels the load like the base client, adding the current URL to the log.
            sslErrorHandler.cancel();
            Log.e(TAG, "onReceivedSslError >>  webUrl is " + webView.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.e(TAG, "============>>> load url is " + url);
            // The base client handles protocol, tel, file and non-http links first; this method
            // continues only when it returns false. For a protocol link, that means newRulesIn did
            // not accept the type, as with 902.
            if (super.shouldOverrideUrlLoading(webView, url)) {
                return true;
            }

            if (url.contains("linkType") || url.contains("linkValue")) {
                // Parsed again to read the type. A link such as
                // linkValue={"type":902,"params":{"content":"Help"}} sets the title to Help. Every
                // protocol link is consumed.
                PushBean pushBean = parseProtocol(url);
                if (pushBean == null) {
                    return true;
                }
                //处理标题
                if (pushBean.type == 902) {
                    setActionBarTitle(pushBean.params.get("content"));
                }
                return true;
            } else if (url != null && !url.contains("store.example")) {
                return super.shouldOverrideUrlLoading(webView, url);
            } else {
                webView.loadUrl(url);
                return true;
            }
        }
    }


    /**
     * Bridge methods called from page script. Each stores its argument in the outer page's share
     * fields, so the last value received wins.
     */
    class ShareJavaScriptInterface {

        @JavascriptInterface
        public void processDesc(String desc) {
            Log.i(TAG, "share desc:" + desc);
            mH5MetaDesc = desc;
        }

        @JavascriptInterface
        public void processId(String id) {
            Log.i(TAG, "share targetId:" + id);
            mH5MetaId = id;
        }

        @JavascriptInterface
        public void processImageUri(String imageUri) {
            Log.i(TAG, "share imageUri:" + imageUri);
            mH5MetaImageUri = imageUri;
        }

        @JavascriptInterface
        public void processMpId(String mpId) {
            Log.i(TAG, "share mpId:" + mpId);
            mMpId = mpId;
        }

        @JavascriptInterface
        public void processMpImgUrl(String mpImgUrl) {
            Log.i(TAG, "share mpImgUrl:" + mpImgUrl);
            mMpImgUrl = mpImgUrl;
        }

        @JavascriptInterface
        public void processMpPath(String mpPath) {
            Log.i(TAG, "share mpPath:" + mpPath);
            mMpPath = mpPath;
        }

        @JavascriptInterface
        public void processOnlyMp(String onlyMp) {
            Log.i(TAG, "share onlyMp:" + onlyMp);
            // Only the exact string true enables mini-program-only sharing; null or any other text
            // clears it.
            mOnlyMp = "true".equals(onlyMp);
        }

        @JavascriptInterface
        public void processTitle(String title) {
            Log.i(TAG, "share title:" + title);
            mH5MetaTitle = title;
            // The share button is toggled on the UI thread and shown only when the title is
            // non-empty.
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    showShareView(!TextUtils.isEmpty(mH5MetaTitle));
                }
            });
        }

        @JavascriptInterface
        public void processType(String type) {
            Log.i(TAG, "share targetType:" + type);
            mH5MetaType = type;
        }

        @JavascriptInterface
        public void processUrL(String url) {
            Log.i(TAG, "share targetUrl:" + url);
            mH5MetaUrl = url;
        }
    }

    /**
     * Hooks the subclass supplies. CommonWebClient calls setActionBarTitle, the page started and
     * finished hooks, and webViewOnReceivedError; processTitle calls showShareView.
     */
    public abstract void setActionBarTitle(String title);

    public abstract void webViewOnPageStarted(WebView webView, String url);

    public abstract void webViewOnPageFinished(WebView webView, String url);

    public abstract void webViewOnReceivedError();

    public abstract void webViewShouldOverrideUrlLoading();

    public abstract void showShareView(boolean flag);

    public abstract void showBackView(boolean flag);

    public void actionShareForHtml() {
        // Sharing needs a non-empty title. An empty description, image or URL falls back to the
        // defaults or mSharePageUrl. Example: title Sale with no desc gives info
        // mDefaultShareDesc, and no mH5MetaUrl gives url mSharePageUrl, which may itself be null.
        if (TextUtils.isEmpty(mH5MetaTitle)) {
            Log.e(TAG, "mH5MetaTitle error, can not share!!!");
            return;
        }

        ShareInfoBean shareInfoBean = new ShareInfoBean();
        shareInfoBean.title = mH5MetaTitle;
        shareInfoBean.info = TextUtils.isEmpty(mH5MetaDesc)
                ? mDefaultShareDesc : mH5MetaDesc;
        shareInfoBean.imgUrl = TextUtils.isEmpty(mH5MetaImageUri)
                ? mDefaultShareImageUri : mH5MetaImageUri;
        shareInfoBean.url = TextUtils.isEmpty(mH5MetaUrl)
                ? mSharePageUrl : mH5MetaUrl;

        // Id, type and mini-program fields are copied with no fallback and may be null.
        shareInfoBean.shareId = mH5MetaId;
        shareInfoBean.shareType = mH5MetaType;

        shareInfoBean.mpHDImage = mMpImgUrl;
        shareInfoBean.mpId = mMpId;
        shareInfoBean.mpPath = mMpPath;
        shareInfoBean.onlyMP = mOnlyMp;

        actionShare(shareInfoBean);
    }

    private void actionShareForProtocol(ShareInfoBean shareInfoBean) {
        // Stricter than the HTML path: a null bean, or an empty title, info or url, is rejected.
        if (shareInfoBean == null
                || TextUtils.isEmpty(shareInfoBean.title)
                || TextUtils.isEmpty(shareInfoBean.info)
                || TextUtils.isEmpty(shareInfoBean.url)) {
            Log.e(TAG, "Arguments error, can not share!!!");
            return;
        }

        actionShare(shareInfoBean);
    }

    private void actionShare(ShareInfoBean shareInfoBean) {
        Log.i(TAG, "share info-->" + shareInfoBean.toString());
    }

    public void initWebSettings(WebView webView) {
        // A null WebView is ignored; otherwise WebViewUtils applies the settings using this page.
        if (webView == null) {
            return;
        }
        WebViewUtils.initWebSettings(webView, this);
    }

    public Map<String, String> getWebVewHeaders() {
        // Builds a new map on each call, holding one header with the app version name.
        Map<String, String> wvHeadersMap = new HashMap<>();
        wvHeadersMap.put("Priberix", AndroidUtil.getAppVersionName());
        return wvHeadersMap;
    }

    @Override
    public void backward() {
        // Back navigation goes straight to the page's navigator.
        navigator.backward();
    }
}
