/*
 * Lets page JavaScript call native app functions under the name in NAME. Each @JavascriptInterface
 * method reads a JSON string sent by the page and calls a native service: analytics collectors,
 * file download and preview, location, face check, album saving, page config or loading views.
 * Where the page passes a callback name, the reply goes back as a "javascript:callback(...)" URL
 * loaded into the owning page's web view. The page and context given at construction are shared by
 * all methods, and each reply checks mPage when the result arrives. Most methods catch parse and
 * call failures locally and report them through CollectionTryCatchInfo, so the exception does not
 * reach the calling script.
 */
package com.priberix.partner.framework.page.web.js;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.idl.face.platform.FaceCheckSDK;
import com.baidu.idl.face.platform.network.CheckType;
import com.baidu.idl.face.platform.network.Evn;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.burycode.HCollectionTracker;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.business.databury.BuryPointData;
import com.priberix.partner.framework.business.databury.BuryPointDataV9;
import com.priberix.partner.framework.download.FileDownloadManager;
import com.priberix.partner.framework.model.BridgeModel.DownLoadImgParams;
import com.priberix.partner.framework.model.BridgeModel.FaceCheckParams;
import com.priberix.partner.framework.model.BridgeModel.H5ReturnData;
import com.priberix.partner.framework.model.OSPageConfig;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.network.OSNetWorkKt;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.page.web.CommonWebViewPage;
import com.priberix.partner.framework.page.web.DmComWebPage;
import com.priberix.partner.framework.page.web.WebViewUtils;
import com.priberix.partner.framework.permission.PagePermissionInterceptor;
import com.priberix.partner.framework.permission.PermissionGroup;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.DownLoadImgToAlbum;
import com.priberix.partner.framework.util.GsonUtil;
import com.priberix.partner.framework.util.LocUtil;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.share.ShareData;
import com.priberix.partner.framework.view.navigation.LeftMenu;
import com.priberix.util.HashUtil;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the page, context and web view given at construction, so the page may
 * call the methods in any order.
 */
public class DMWebBridge {
    /**
     * Public JavaScript-side name for this bridge object.
     */
    public static final String NAME = "webBridge";
    private static final String TAG = DMWebBridge.class.getSimpleName();
    GALog logger = new GALog(DMWebBridge.class);

    /**
     * Page that owns the bridge and may be null; most replies and UI changes need it to be a
     * CommonWebViewPage, and setPageConfig also accepts a DmComWebPage.
     */
    BasePage mPage;
    Context mContext;

    /**
     * Leaves the web view field null; the callbacks below use the page's own web view through
     * getmWebView instead.
     */
    public DMWebBridge(Context context, BasePage page) {
        this(context, page, null);
    }

    private WebView mWebView;

    public DMWebBridge(Context context, BasePage page, WebView webView) {
        this.mPage = page;
        this.mContext = context;
        mWebView = webView;
    }

    /**
     * Forwards a page APM record to HCollectionTracker. The message holds type, apm_code,
     * apm_cusCode and an apm_message object. The object's entries are copied and tagged with
     * container type H; when a page is attached they also get its url and referer, and
     * exception_type is replaced by HashUtil.shaEncrypt of itself. Example:
     * {"type":"t","apm_code":"c","apm_message":{"k":"v"}} with no page is collected as (t, c,
     * null, {k: v, apm_container: H}).
     */
    @JavascriptInterface
    public void apmLog(String message) {
        try {
            // Gson parses into a generic map, so strings come back as String and nested objects as
            // maps; a non-string type or code makes the cast throw, and the catch below takes it.
            Map<String, Object> map = new Gson().fromJson(message, Map.class);
            if (map != null) {
                String type = (String) map.get("type");
                String apmCode = (String) map.get("apm_code");
                String cusCode = (String) map.get("apm_cusCode");
                // Gson gives nested objects as its own map type: copied into the HashMap collect takes.
                HashMap<String, Object> data = new HashMap<>((Map<String, Object>) map.get("apm_message"));
                //添加容器类型
                data.put("apm_container", "H");

                // Without a page only the container tag is added.
                if (mPage != null){
                    //添加网页的url
                    data.put("apm_page_url", mPage.urls);

                    //添加pageReferer
                    data.put("apm_ref",mPage.pageReferer);

                    //加密exception_type字段
                    String exceptionType = (String) data.get("exception_type");
                    if (exceptionType != null){
                        data.put("exception_type", HashUtil.Companion.shaEncrypt(exceptionType));
                    }

                }
                HCollectionTracker.Companion.collect(type, apmCode, cusCode, (HashMap) data);
            }
        } catch (Exception e) {
            // Any parse or cast failure drops the whole record; it is reported, not rethrown.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * 调用os打开
     * @param params
     */
    @JavascriptInterface
    public void openFile(String params) {
        // Expects {"path": ...}. A missing key makes getString throw into the catch, and the value
        // is appended to the document viewer route as its path query parameter.
        try {
            Log.d(TAG,"openFile: "+params);
            // Empty input shows a toast and stops before JSON parsing.
            if (StringUtil.isEmpty(params)){
                Toast.makeText(mContext,"参数异常", Toast.LENGTH_LONG).show();
                return;
            }
             String path = new JSONObject(params).getString("path");
            GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.docviewer.DmTbsReaderViewPage?path="+path);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * 调用os自有下载传递url
     * @param params
     */
    @JavascriptInterface
    public void downloadFile(String params) {
        try {
            Log.d(TAG,"downloadFile: "+params);
            if (StringUtil.isEmpty(params)){
                Toast.makeText(mContext,"参数异常",Toast.LENGTH_LONG).show();
                return;
            }
            // Only url is required; fileName is optional and is passed on as null when absent.
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.getString("url");
            String fileName = null;
            if(jsonObject.has("fileName")) {
                fileName = jsonObject.getString("fileName");
            }
            FileDownloadManager.INSTANCE.downloadFile(mContext, url, fileName);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * 预览文件调用os api
     * @param params
     */
    @JavascriptInterface
    public void documentPreview(String params) {
        try {
            Log.d(TAG,"previewFile: "+params);
            if (StringUtil.isEmpty(params)){
                Toast.makeText(mContext,"参数异常", Toast.LENGTH_LONG).show();
                return;
            }
            // Same payload shape as downloadFile, but sent to previewFile.
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.getString("url");
            String fileName = null;
            if(jsonObject.has("fileName")) {
                fileName = jsonObject.getString("fileName");
            }
            FileDownloadManager.INSTANCE.previewFile(mContext, url, fileName);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    /**
     * 埋点
     *
     * @param event
     * @param eventParams
     */
    @JavascriptInterface
    public void requestNativeStatistics(String event, String eventParams) {

        // Nothing is recorded unless BizInfoManager reports the user's agreement, and this check
        // runs before any parsing.
        if(!BizInfoManager.Companion.getInstance().isAgree()){
            return;
        }

        // Invalid JSON leaves paramsObj null, and the event is then dropped without a submit.
        JSONObject paramsObj = null;
        try {
            paramsObj = new JSONObject(eventParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (paramsObj != null) {
            BuryPointData apPageBuryPointData = new BuryPointData(event);
            // Page url and referer are added only for a CommonWebViewPage and before the page's
            // own keys, so those keys are put after them.
            if (mPage != null && mPage instanceof CommonWebViewPage) {
                String pageUrl = mPage.getPageUrl();
                apPageBuryPointData.put("page_url", pageUrl);
                apPageBuryPointData.put("ref", mPage.pageReferer);
            }

            Iterator<String> iterator = paramsObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns numbers and booleans into text; a key whose value is empty, or
                // unreadable and left as "", is skipped. Example: {"a":"x","b":"","c":3} puts a=x
                // and c=3.
                String value = "";
                try {
                    value = paramsObj.getString(key);
                } catch (JSONException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }

                if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
                    continue;
                }
                apPageBuryPointData.put(key, value);
            }
            // submit runs once per call, after every usable key has been added.
            apPageBuryPointData.submit();
        }
    }

    /**
     * Same flow as requestNativeStatistics, but it builds a BuryPointDataV9 with no event name,
     * and only page_url is added, not the referer.
     */
    @JavascriptInterface
    public void requestNativeTrackData(String eventParams) {

        if(!BizInfoManager.Companion.getInstance().isAgree()){
            return;
        }

        JSONObject paramsObj = null;
        try {
            paramsObj = new JSONObject(eventParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (paramsObj != null) {
            BuryPointDataV9 apPageBuryPointData = new BuryPointDataV9();
            if (mPage != null && mPage instanceof CommonWebViewPage) {
                String pageUrl = mPage.getPageUrl();
                apPageBuryPointData.put("page_url", pageUrl);
            }

            Iterator<String> iterator = paramsObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = "";
                try {
                    value = paramsObj.getString(key);
                } catch (JSONException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }

                if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
                    continue;
                }
                apPageBuryPointData.put(key, value);
            }
            apPageBuryPointData.submit();
        }
    }


    /**
     * 获取定位
     *
     * @param params
     */

    @JavascriptInterface
    public void getLocation(String params) {
        // Replies through callBackName with a status code first. 0 comes from the interceptor's
        // refusal branch, 1 from location error 12, 2 from any other error, and 3 comes with
        // {"lat":..,"lng":..} on success. Example: a fix at lat 31.2, lng 121.5 produces
        // callBackName(3,{"lat":"31.2","lng":"121.5"}).
        logger.debug("getLocation");
        String callBackName = null;
        try {
            JSONObject jsonObject = new JSONObject(params);
            callBackName = jsonObject.getString("callBackName");
        } catch (JSONException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            logger.error("param is error :" + params);
            e.printStackTrace();
        }
        // Copied to a final local so the lambdas and the listener below can capture it.
        final String finalCallbackName = callBackName;
        // The first lambda runs once permission is granted and the second handles refusal; both
        // return null as the lambdas' required return value.
        PagePermissionInterceptor.requestLocationPermissionAndCheckOpen(() -> {
            LocUtil.getInstance().invokeLocation(new LocUtil.OnLocListener() {
                @Override
                public void onError(int errorCode, String errorInfo) {
                    // Only code 12 maps to status 1; every other code maps to 2, and neither
                    // branch passes the error code or text on to the page.
                    if (errorCode == 12) {
                        //1无定位权限
                        if (mPage != null && mPage instanceof CommonWebViewPage) {
                            WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + finalCallbackName + "(1" + "," + "null" + ")");
                        }

                    } else {
                        //2其他定位错误
                        if (mPage != null && mPage instanceof CommonWebViewPage) {
                            WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + finalCallbackName + "(2" + "," + "null" + ")");
                        }
                    }
                }

                @Override
                public void onResult(double lng, double lat, String address, AMapLocation aMapLocation) {
                    logger.debug("onResult");
                    // Coordinates are turned into strings by concatenation, so the page receives
                    // text, not numbers; lat is put before lng.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("lat", "" + lat);
                        jsonObject.put("lng", "" + lng);
                    } catch (JSONException e) {
                        CollectionTryCatchInfo.collectCatchException(e);
                        e.printStackTrace();
                    }

                    //定位成功
                    if (mPage != null && mPage instanceof CommonWebViewPage) {
                        WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + finalCallbackName + "(3" + "," + jsonObject.toString() + ")");
                    }

                }
            });
            return null;
        }, () -> {
            //0未授权
            if (mPage != null && mPage instanceof CommonWebViewPage) {
                WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + finalCallbackName + "(0,null)");
            }
            return null;
        });
    }

    /**
     * Returns the page's config as JSON, or null when the page is not a CommonWebViewPage or
     * serialization throws; a null config serializes to the text "null".
     */
    @JavascriptInterface
    public String getPageConfig() {
        try {
            if (mPage instanceof CommonWebViewPage) {
                OSPageConfig config = ((CommonWebViewPage) mPage).getConfig();
                if (config != null) {
                    // The title bar gets a new LeftMenu built with null before serializing, so the
                    // JSON carries that menu instead of the one set before.
                    LeftMenu menu = new LeftMenu(null);
                    config.getTitleBar().setLeftMenu(menu);
                }
                Gson gson = new Gson();
                String json = gson.toJson(config);
                Log.d(TAG, "JS getPageConfig original string -->" + json);
                return json;
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 页面配置
     */
    @JavascriptInterface
    public void setPageConfig(String config) {
        // A parse failure is reported and returns early, so the page keeps its previous config.
        Log.d(TAG, "JS setPageConfig original string -->" + config);
        OSPageConfig osPageConfig;
        try {
            Gson gson = new Gson();
            osPageConfig = gson.fromJson(config, OSPageConfig.class);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return;
        }
        // The two type checks are independent, and a page of neither type ignores the config.
        if (mPage instanceof CommonWebViewPage) {
            ((CommonWebViewPage) mPage).setConfig(osPageConfig);
        }
        if (mPage instanceof DmComWebPage) {
            ((DmComWebPage) mPage).setConfig(osPageConfig);
        }
    }

    /**
     * 显示loading
     */
    @JavascriptInterface
    public void showLoading(boolean mask) {
        // Has no effect unless the page is a CommonWebViewPage with a loading view; mask is passed
        // straight to showLoading.
        logger.debug("showLoading");
        if (mPage instanceof CommonWebViewPage) {
            CommonWebViewPage webPage = ((CommonWebViewPage) mPage);
            if (webPage.getLoadingView() != null) {
                webPage.getLoadingView().showLoading(mask);
            }
        }
    }

    /**
     * 隐藏loading
     */
    @JavascriptInterface
    public void hideLoading() {
        // Mirrors showLoading with the same guards.
        logger.debug("hideLoading");
        if (mPage instanceof CommonWebViewPage) {
            CommonWebViewPage webPage = ((CommonWebViewPage) mPage);
            if (webPage.getLoadingView() != null) {
                webPage.getLoadingView().dismissLoading();
            }
        }
    }

    /**
     * 获取wifi信息
     *
     * @return
     */
    @JavascriptInterface
    public String getWifiInfo() {
        // Serializes AndroidUtil.getWifiInfo() to JSON and returns it directly to the calling
        // script.
        logger.debug("getWifiInfo");
        Gson gson = new Gson();
        return gson.toJson(AndroidUtil.getWifiInfo());
    }

    /**
     * Passes the raw string and the owning page to WebViewUtils.webActionShare without parsing it
     * here.
     */
    @JavascriptInterface
    public void share(String web) {
        WebViewUtils.webActionShare(web, mPage);
    }

    /**
     * 复制内容到粘贴板
     */
    @JavascriptInterface
    public void setTextToClipboard(String content, String soordernumber) {
        // Copies content to the clipboard under the clip label "WebViewLabel".
        StringUtil.setTextToClipboard(mContext, "WebViewLabel", content);
        StringUtil.isEmpty(soordernumber);
    }

    /**
     * 人脸识别
     */

    @JavascriptInterface
    public void faceCheck(String params) {
        // Parses FaceCheckParams and maps its checkType to an SDK CheckType. After camera and
        // microphone permission it starts the face-check SDK, and the outcome goes back to the
        // page's callback as serialized H5ReturnData.
        GALog.d("faceCheckParams: " + params);
        if (StringUtil.isEmpty(params)) {
            // Toasts here are posted to the UI thread through ThreadUtils.
            ThreadUtils.postOnUIThread(() -> {
                Toast.makeText(mContext, "人脸识别参数异常", Toast.LENGTH_LONG).show();
            });
            return;
        }
        FaceCheckParams faceCheckParams = null;
        try {
            faceCheckParams = new Gson().fromJson(params, FaceCheckParams.class);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            ThreadUtils.postOnUIThread(() -> {
                Toast.makeText(mContext, "人脸识别转化参数异常", Toast.LENGTH_LONG).show();
            });
            return;
        }

        // The default is CREATE, so any checkType outside "0" to "4" acts like "0". Example: "2"
        // gives CHECK, "7" gives CREATE.
        CheckType type = CheckType.CREATE;
        switch (faceCheckParams.getCheckType()) {
            case "0":
                type = CheckType.CREATE;
                break;
            case "1":
                type = CheckType.UPDATE;
                break;
            case "2":
                type = CheckType.CHECK;
                break;
            case "3":
                type = CheckType.SEARCH;
                break;
            case "4":
                type = CheckType.CHECK_ONLY;
                break;

            default:
                break;
        }

        String callbackName = faceCheckParams.getCallback();
        CheckType finalType = type;
        FaceCheckParams finalFaceCheckParams = faceCheckParams;
        // The SDK starts only inside the permission callback. Test builds (Config.isTstDev) use
        // the TEST environment and others RELEASE, and the last argument is the Open endpoint URL
        // from NetMethod.
        PagePermissionInterceptor.INSTANCE.checkCameraAndMicroPhonePermission(() -> {
            FaceCheckSDK.INSTANCE.startFaceCheck(
                    mContext,
                    Config.isTstDev() ? Evn.TEST : Evn.RELEASE,
                    finalType,
                    finalFaceCheckParams.getAppKey(),
                    finalFaceCheckParams.getSceneKey(),
                    finalFaceCheckParams.getVendorId(),
                    finalFaceCheckParams.getStoreId(),
                    finalFaceCheckParams.getBizUserId(),
                    finalFaceCheckParams.getPersonType(),
                    finalFaceCheckParams.getPersonId(),
                    OSNetWorkKt.generateCommonTypes(),
                    true,
                    new FaceCheckSDK.FaceCheckCallback() {
                        @Override
                        public void success(Object data) {
                            GALog.d("success:" + data);
                            if (mPage != null && mPage instanceof CommonWebViewPage) {
                                // The three outcomes differ only in the H5ReturnData arguments:
                                // success (false, true, data, null), fail (false, false, null,
                                // errorMsg), cancel (true, false, null, null). Each is
                                // Gson-serialized into callbackName(...).
                                H5ReturnData h5ReturnData = new H5ReturnData(false, true, data, null);
                                WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + callbackName + "(" + new Gson().toJson(h5ReturnData) + ")");
                            }
                        }

                        @Override
                        public void fail(String errorMsg) {
                            GALog.d("error:" + errorMsg);
                            if (mPage != null && mPage instanceof CommonWebViewPage) {
                                H5ReturnData h5ReturnData = new H5ReturnData(false, false, null, errorMsg);
                                WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + callbackName + "(" + new Gson().toJson(h5ReturnData) + ")");
                            }
                        }

                        @Override
                        public void cancel() {
                            GALog.d("face check cancel ");
                            if (mPage != null && mPage instanceof CommonWebViewPage) {
                                H5ReturnData h5ReturnData = new H5ReturnData(true, false, null, null);
                                WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + callbackName + "(" + new Gson().toJson(h5ReturnData) + ")");
                            }
                        }
                    }, NetMethod.Open.INSTANCE.getUrl());
            // Unit.INSTANCE is the return value the Kotlin function type expects.
            return Unit.INSTANCE;
        });


    }

    @JavascriptInterface
    public void updateShareContent(String content) {
        // Ignores empty content. Otherwise the parsed ShareData goes to whatever page is on top of
        // the navigator, which need not be this bridge's page.
        if (GANavigator.getInstance() == null || StringUtil.isEmpty(content)) {
            return;
        }
        try {
            View topPage = GANavigator.getInstance().getTopPage();
            if (topPage instanceof BasePage) {
                ShareData shareData = GsonUtil.gson().fromJson(content, ShareData.class);
                ((CommonWebViewPage) topPage).updateShareContent(shareData);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void saveImageByURL(String params) {
        // Saves the image at path to the album once storage permission is granted. With a callback
        // name the page gets callbackName(0) on refusal, (1) on download failure and (2) on
        // success; without one, success and failure show as toasts.
        Log.d(TAG, "DownLoadImgPath: " + params);
        if (StringUtil.isEmpty(params)) {
            Toast.makeText(mContext, "参数异常", Toast.LENGTH_LONG).show();
            return;
        }
        DownLoadImgParams downLoadImgParams = null;
        try {
            downLoadImgParams = new Gson().fromJson(params, DownLoadImgParams.class);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            ThreadUtils.postOnUIThread(() -> {
                Toast.makeText(mContext, "获取参数异常", Toast.LENGTH_LONG).show();
            });
        }
        String path = null;
        String callbackName = null;
        if (downLoadImgParams != null) {
            // An empty callBackName becomes null, which selects the toast branch in the callbacks
            // below.
            callbackName = StringUtil.isEmpty(downLoadImgParams.callBackName) ? null : downLoadImgParams.callBackName;
            path = downLoadImgParams.path;
        }

        // A parse failure also leaves path null, so that case ends here too, after its own toast.
        if (path == null) {
            ThreadUtils.postOnUIThread(() -> {
                Toast.makeText(mContext, "下载路径错误", Toast.LENGTH_LONG).show();
            });
            return;
        }

        Log.d(TAG, "callbackName: " + callbackName);
        String finalCallbackName = callbackName;
        DownLoadImgParams finalDownLoadImgParams = downLoadImgParams;
        PagePermissionInterceptor.requestPermission(PermissionGroup.INSTANCE.getSTORAGE(), false, () -> {
            // downLoadAlbumByGlide does the download and the album save, and hands the saved path
            // to success.
            DownLoadImgToAlbum.downLoadAlbumByGlide(mContext, finalDownLoadImgParams.path, new DownLoadImgToAlbum.DownLoadCallBack() {
                @Override
                public void success(String path) {
                    if (finalCallbackName == null && mContext != null) {
                        ThreadUtils.postOnUIThread(() -> {
                            Toast.makeText(mContext, "图片已保存到相册：" + path, Toast.LENGTH_LONG).show();
                        });
                        return;
                    }

                    //2成功
                    if (mPage != null && mPage instanceof CommonWebViewPage) {
                        WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + finalCallbackName + "(2)");
                    }
                }

                @Override
                public void toBitmap(Bitmap bitmap) {

                }

                @Override
                public void failed() {
                    if (finalCallbackName == null && mContext != null) {
                        ThreadUtils.postOnUIThread(() -> {
                            Toast.makeText(mContext, "图片下载失败", Toast.LENGTH_LONG).show();
                        });
                        return;
                    }
                    //1失败
                    if (mPage != null && mPage instanceof CommonWebViewPage) {
                        WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + finalCallbackName + "(1)");
                    }
                }
            });
            return null;
        }, () -> {
            //0未授权
            if (mPage != null && mPage instanceof CommonWebViewPage) {
                WebViewUtils.postCallJSByLoadUrl(((CommonWebViewPage) mPage).getmWebView(), "javascript:" + finalCallbackName + "(0)");
            }
            return null;
        });

    }

}
