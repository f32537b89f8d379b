/*
 * Handles navigation events for a Tencent smtt WebView hosted by a BasePage.
 * shouldOverrideUrlLoading routes each URL. Links carrying linkType or linkValue go through
 * parseProtocol, which percent-decodes the URL and turns a linkType 1000 JSON payload into a
 * PushBean; newRulesIn then decides whether that type is consumed. tel, file and other non-http
 * URLs are handled locally. onPageStarted records the tdc and tpc query parameters only after the
 * user has agreed. The page and navigator come from the constructor or a later updatePage call,
 * and subclasses share them.
 */
package com.priberix.partner.framework.page.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.UrlDecoder;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.business.databury.BuryPointUtil;
import com.priberix.partner.framework.model.PushBean;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础的WebViewClient处理
 */
public class BaseCommonWebViewClient extends WebViewClientImp {
    private static final String TAG = "BaseCommonWebViewClient";

    /**
     * Owning page; parseTpc writes its tpc field. It remains null until a non-null page is passed
     * in.
     */
    protected BasePage page;

    public BaseCommonWebViewClient(BasePage page, Context context, GANavigator Nav, WebView webView) {
        super(context, Nav);
        // With a page, the page's context replaces mContext and the page's navigator becomes
        // mNavigator. A null page leaves both as the superclass set them.
        if (page != null) {
            mContext = page.getContext();
            updatePage(page, page.pageStoreId, page.pageVenderId);
        } else {
            updatePage(page, "", "");
        }
    }

    /**
     * Returns true when the PushBean's type is consumed here, or false to let the caller handle
     * it. Most listed types are accepted without action. Type 802 navigates back, and 901 opens
     * params url in an external browser when that URL is non-empty. Example: type 902 is not
     * listed, so this returns false.
     */
    private boolean newRulesIn(PushBean pushBean) {
        switch (pushBean.type) {
            case 1:
            case 2:
            case 21:
            case 41:
            case 42:
            case 111:
            case 112:
            case 11:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 800: {
                return true;
            }
            case 802:
                mNavigator.backward();
                return true;
            case 803:
            case 804:
                return true;
            case 901: // 打开外部浏览器
                String url = pushBean.params.get("url");
                if (!TextUtils.isEmpty(url))
                    downloadByBrowser(url);
                return true;
        }
        return false;
    }

    /**
     * Copies the tpc query value onto the page. A map without tpc sets page.tpc to null. A null or
     * empty map, or a null page, leaves it unchanged.
     */
    private void parseTpc(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            if (page != null) {
                page.tpc = params.get("tpc");

            }
        }
    }

    /**
     * A URL that does not parse into a PushBean is still reported as handled, so the WebView never
     * loads it.
     */
    private boolean processProtocol(String url) {
        Log.d(TAG, "parese protocol-->" + url);

        PushBean pushBean = parseProtocol(url);
        if (pushBean == null) {
            return true;
        }
        return newRulesIn(pushBean);
    }


    /**
     * 以浏览器的方式打开下载
     */
    protected void downloadByBrowser(String url) {
        // Only http and https URLs are handed to another app; other schemes are logged and
        // dropped.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Log.e(TAG, "unsupported browser url scheme: " + scheme);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing component and selector keeps the intent implicit, so the system resolves it to
        // a browsable activity.
        intent.setComponent(null);
        intent.setSelector(null);
        mContext.startActivity(intent);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }


    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);

        // Query parameters are read only when the URL decodes. A null UrlInfo skips both tdc and
        // tpc handling.
        UrlInfo urlInfo = UrlDecoder.decodeUrl(url);
        if (urlInfo != null) {
            boolean isAgree = BizInfoManager.Companion.getInstance().isAgree();
            if (!isAgree) {
                //未同意时不统计
                return;
            }
            // tdc goes to the tracking utility before tpc is stored on the page.
            BuryPointUtil.parseTdc(urlInfo.params);

            //用来统计tpc参数
            parseTpc(urlInfo.params);
        }
    }


    @Override
    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        super.onReceivedClientCertRequest(webView, clientCertRequest);
    }


    /**
     * Delegates unchanged. CommonWebClient overrides this and the other error callbacks to notify
     * the page.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }


    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }


    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest,
                                    WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        Log.d(TAG, "!!!!!!!onReceivedSslError=" + sslError.toString());
        // Any SSL error cancels the load rather than proceeding.
        sslErrorHandler.cancel();
    }

    /**
     * 解析协议
     */
    public PushBean parseProtocol(String url) {


        // The whole URL is percent-decoded once before its query is split, so linkValue below is
        // raw JSON. The method returns null on a decode failure, a missing or non-numeric
        // linkType, linkType -1 (after navigating back), and any other linkType except 1000 with
        // valid JSON.
        String charset = "UTF-8";
        try {
            url = URLDecoder.decode(url, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        if (StringUtil.isEmpty(url)) {
            Log.e(TAG, "url 解码出错");
            return null;
        }

        HashMap<String, String> params = StringUtil.getURLparams(url);

        if (params != null) {
            Integer linkType;
            try {
                // A missing linkType reaches Integer.valueOf as null, which also throws
                // NumberFormatException, so the method returns null.
                linkType = Integer.valueOf(params.get("linkType"));
            } catch (NumberFormatException e) {
                Log.e(TAG, "linkType error!!!");
                return null;
            }
            if (linkType == -1) {
                mNavigator.backward();
            } else if (linkType == 1000) {
                if (url.contains("linkValue=")) {
                    // Skips the 10 characters of the first linkValue= and keeps everything after
                    // it. For ...?linkType=1000&linkValue={"type":902}, the JSON {"type":902} is
                    // parsed, and any later parameters would become part of the string.
                    String linkValue = url.substring(url.indexOf("linkValue=") + 10);
                    Log.e(TAG, "linkValue=" + linkValue);
                    if (!TextUtils.isEmpty(linkValue)) {
                        Gson gson = new Gson();
                        try {
                            PushBean pushBean = gson.fromJson(linkValue, PushBean.class);
                            return pushBean;
                        } catch (Exception e) {
                            // Malformed JSON is reported to the exception collector and falls
                            // through to the null return.
                            CollectionTryCatchInfo.collectCatchException(e);
                            e.printStackTrace();
                        }
                    }
                }
                Log.e(TAG, "linkValue error!!!");
                return null;
            }
        }
        return null;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Log.e(TAG, "============>>> load url is " + url);

        // Order matters. Protocol links are checked first, so a URL containing both linkType and
        // tel: is treated as a protocol link. tel: anywhere opens the dialer, file URLs load in
        // this WebView, and other non-http schemes are swallowed. Only URLs starting with http
        // return false, so the WebView loads them itself.
        if (url.contains("linkType") || url.contains("linkValue")) {
            return processProtocol(url);
        } else if (url.contains("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            mContext.startActivity(intent);
            return true;
        } else if (url.startsWith("file")) {
            webView.loadUrl(url);
            return true;
        } else {
            if (!url.startsWith("http")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void updatePage(BasePage page, String pageStoreId, String pageVenderId) {
        // A null page is ignored; otherwise both page and navigator are rebound.
        if (page != null) {
            this.page = page;
            this.mNavigator = page.getNavigator();
        }
    }
}
