/*
 * Exposes native device, permission, location, sharing, cookie, messaging and app-update functions
 * to React Native JavaScript as one bridge module. Each exported method answers through a
 * Callback, most often in an (error, result) shape, or through a Promise, and several first pass
 * through a permission interceptor or post their work to the UI thread before touching views,
 * dialogs or location. getConstants gives JavaScript a one-time snapshot of environment, version,
 * domain and locale. Java maps produced by helpers are turned into bridge maps by the private
 * converters at the end, which recurse through nested maps and lists. The context and audio player
 * are set once in the constructor and shared by all methods.
 */
package com.priberix.partner.framework.page.rn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.priberix.audio.GAAudio;
import com.priberix.audio.util.UrlUtil;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gaappupdate.ApkVersionManager;
import com.priberix.gaappupdate.model.UpdateType;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.Main;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.bridge.Common;
import com.priberix.partner.framework.model.event.BackInterceptEvent;
import com.priberix.partner.framework.model.event.EnterInterceptEvent;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.page.rn.bundleshare.RnModuleManager;
import com.priberix.partner.framework.page.web.CommonWebViewPage;
import com.priberix.partner.framework.page.web.WebCookieUtil;
import com.priberix.partner.framework.permission.PagePermissionInterceptor;
import com.priberix.partner.framework.permission.PermissionGroup;
import com.priberix.partner.framework.push.DMPushManager;
import com.priberix.partner.framework.push.NotificationUtil;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.DownLoadImgToAlbum;
import com.priberix.partner.framework.util.GsonUtil;
import com.priberix.partner.framework.util.LocUtil;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.SysUtilKt;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.biz.BizUtils;
import com.priberix.partner.framework.util.share.OSShare;
import com.priberix.partner.framework.util.share.ShareData;
import com.priberix.partner.framework.view.dialog.CommonDialog;
import com.priberix.shortcut.ShortCutUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

/**
 * RN公用module暴露
 */

public class CommonRNModule extends ReactContextBaseJavaModule {
    /**
     * Used as the Android context for image downloads, toasts, path normalization and the custom
     * directory lookups, alongside getReactApplicationContext() elsewhere.
     */
    private ReactApplicationContext mReactApplicationContext;//react上下文

    /********  通用常量Start *******/
    private static final String env = "env";//当前环境

    /**
     * These strings are the property names JavaScript reads from the module constants, so changing
     * any of them changes the key the JS side must use.
     */
    private static final String appVersionCode = "appVersionCode";//app 版本号

    private static final String appVersionName = "appVersionName";//app 版本名

    private static final String baseBizDomain = "baseBizDomain";//业务线域名

    private static final String appLocal = "appLocal";//语种

    /**
     * A single player obtained from GAAudio.Ins in the constructor and reused by every playAudio
     * call.
     */
    private GAAudio gaAudio;
    /********  通用常量End *******/


    public CommonRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactApplicationContext = reactContext;
        gaAudio = GAAudio.Ins(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this returned name. MOUDULE_NAME is a static constant
        // declared further down, which Java allows to be referenced here.
        return CommonRNModule.MOUDULE_NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        // Built when the bridge asks for constants, so later changes to environment, domain or
        // locale are not reflected; getAppLocaleSync and getBaseBizDomainSync read the same values
        // at call time instead. env and the version code are converted with String.valueOf, so JS
        // receives them as strings rather than numbers.
        Map<String, Object> map = new HashMap<>();

        map.put(env, String.valueOf(SuperApplication.ENV));
        map.put(appVersionCode, String.valueOf(AndroidUtil.getAppVersionCode()));
        map.put(appVersionName, AndroidUtil.getAppVersionName());
        // rn端获取业务线环境
        map.put(baseBizDomain, NetMethod.getGlobalDomain());
        // rn端获取多语言环境
        map.put(appLocal, BizUtils.getAppLocal());

        return map;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Releases the shared LocUtil location work, which getLocationInfo starts, when the React
        // instance is destroyed.
        LocUtil.getInstance().stopLocation();// 销毁定位资源
    }

    private static final String MOUDULE_NAME = "CommonRNModule";


    /**
     * 保存图片到本地
     *
     * @param imageUrlOrBase64 图片的URL或者Base64的字符串
     * @param callback         回调
     */
    @ReactMethod
    public void saveImageByURL(String imageUrlOrBase64, Callback callback) {
        // Results go in the second callback slot as strings, with the first slot always null: "0"
        // when storage permission is refused, "1" for an empty argument or a failed download, "2"
        // after a successful save. The download only starts inside the granted lambda, so nothing
        // is fetched without the permission.
        PagePermissionInterceptor.requestPermission(PermissionGroup.INSTANCE.getSTORAGE(), false, () -> {
            if (!TextUtils.isEmpty(imageUrlOrBase64)) {
                DownLoadImgToAlbum.downLoadAlbumByGlide(mReactApplicationContext, imageUrlOrBase64, new DownLoadImgToAlbum.DownLoadCallBack() {
                    @Override
                    public void failed() {
                        callback.invoke(null, "1");
                    }

                    @Override
                    public void success(String path) {
                        callback.invoke(null, "2");
                    }

                    @Override
                    public void toBitmap(Bitmap bitmap) {
                    }
                });
            } else {
                callback.invoke(null, "1");
            }
            // The lambdas return null because the interceptor's callback type expects a return
            // value.
            return null;
        }, () -> {
            callback.invoke(null, "0");
            return null;
        });
    }

    /**
     * 添加到桌面
     */
    @ReactMethod
    public void addToDesktop(ReadableMap paramsMap) {
        if (paramsMap != null) {
            // title and type are read from the converted map and cast directly to String, so JS is
            // expected to send both as strings.
            final Map<String, Object> map = paramsMap.toHashMap();
            GALog.d("addToDesktop " + map.toString());
            //菜品或者门店标题 默认应用名
            String dishTitle = map.get("title") == null ? "示例应用" : ((String) map.get("title"));
            int type = R.drawable.icon;
            final CommonDialog dialog;
            // type "1" builds the shortcut for page code 1 with its own icon; any other non-null
            // type builds the page code 2 shortcut; a missing type only shows a toast. Example:
            // {type:"2"} and {type:"x"} both take the second branch.
            if (map.get("type") != null && ((String) map.get("type")).equals("1")) {
                type = R.drawable.ic_app_dms;
                //门店管家
                Intent cutDMSIntent = ShortCutUtil.getCutIntentByPageCode(MainActivity.mContext, MainActivity.class, 1);
                try {
                    // The dialog is prepared before addShortcut is attempted so its wording can be
                    // switched to the failure text if addShortcut throws; it is shown in both
                    // outcomes. The outer catch covers building or showing the dialog itself and
                    // only reports the exception.
                    dialog = new CommonDialog(MainActivity.mContext);
                    dialog.setLeftButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButton("了解详情", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a help page bundled in the app assets through the navigator,
                            // then closes the dialog.
                            GANavigator.getInstance().forward("file:///android_asset/short_cut_help.html");
                            dialog.dismiss();
                        }
                    });
                    dialog.setTitle("已尝试添加到桌面");
                    dialog.setContent("若添加失败，请前往系统设置，为示例应用打开\"创建桌面快捷方式\"的权限");
                    try {
                        ShortCutUtil.addShortcut(MainActivity.mContext, cutDMSIntent, dishTitle, false, type);
                    } catch (Exception e) {
                        dialog.setTitle("添加至桌面失败");
                        dialog.setContent("请前往系统设置，为示例应用打开\"创建桌面快捷方式\"的权限");
                    }
                    dialog.show();
                } catch (Exception e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }
            } else if (map.get("type") != null) {
                // Same flow as the type "1" branch, differing only in the icon and page code 2.
                type = R.drawable.ic_app_picker;
                //门店捡货
                Intent cutPickerIntent = ShortCutUtil.getCutIntentByPageCode(MainActivity.mContext, MainActivity.class, 2);
                try {
                    dialog = new CommonDialog(MainActivity.mContext);
                    dialog.setLeftButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButton("了解详情", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GANavigator.getInstance().forward("file:///android_asset/short_cut_help.html");
                            dialog.dismiss();
                        }
                    });
                    dialog.setTitle("已尝试添加到桌面");
                    dialog.setContent("若添加失败，请前往系统设置，为示例应用打开\"创建桌面快捷方式\"的权限");
                    try {
                        ShortCutUtil.addShortcut(MainActivity.mContext, cutPickerIntent, dishTitle, false, type);
                    } catch (Exception e) {
                        dialog.setTitle("添加至桌面失败");
                        dialog.setContent("请前往系统设置，为示例应用打开\"创建桌面快捷方式\"的权限");
                    }
                    dialog.show();
                } catch (Exception e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }
            } else {
                // Reached only when the map has no type value, including an explicit null.
                Toast.makeText(mReactApplicationContext, "add false , type is null", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 切换屏幕高亮
     */
    @ReactMethod
    public void changeScreenBright(String isHight) {
        try {
            // Any value other than "1", including null, restores normal brightness; only "1" is
            // parsed, giving 1.0f as the brightness. When no activity is currently attached,
            // MainActivity.mContext is cast to Activity and used instead.
            if (!"1".equals(isHight)) {
                AndroidUtil.stopHighlight(getCurrentActivity() == null ? (Activity) MainActivity.mContext : getCurrentActivity());
            } else {
                AndroidUtil.setScreenBrightness(getCurrentActivity() == null ? (Activity) MainActivity.mContext : getCurrentActivity(), Float.valueOf(isHight));
            }
        } catch (NumberFormatException e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
    }

    /**
     * 检测版本升级
     *
     * @param type     版本升级策略
     * @param callback 回调
     */
    @ReactMethod
    public void checkAPPVersion(int type, final Callback callback) {
        GALog.d("调用更新检测");
        // The JS integer is matched against UpdateType ordinals; an unmatched value keeps the
        // default Update_Install. Example: the ordinal of Update_Only selects Update_Only, while
        // 99 stays Update_Install. Reordering the enum constants would change which integer means
        // which strategy.
        UpdateType updateType = UpdateType.Update_Install;
        if (type == UpdateType.Update_Install.ordinal()) {
            updateType = UpdateType.Update_Install;
        } else if (type == UpdateType.Update_Only.ordinal()) {
            updateType = UpdateType.Update_Only;
        } else if (type == UpdateType.Update_No_Tip.ordinal()) {
            updateType = UpdateType.Update_No_Tip;
        }
        ApkVersionManager.Companion.getInstance().getAppVersionV2(updateType, new ApkVersionManager.CallbackVersionInfoV1() {
            @Override
            public void versionInfo(HashMap<String, Object> versionInfo) {
                GALog.d(new Gson().toJson(versionInfo));
                // Only value types the converter handles survive; the callback then gets (null,
                // map), while errors answer (reason, null).
                WritableMap jsonObject = switchMapToWriteable(versionInfo);
                callback.invoke(null, jsonObject);
            }

            @Override
            public void error(String errorReason) {
                callback.invoke(errorReason, null);
            }
        });
    }

    /**
     * 获取ClientId
     *
     * @param callback 回调
     */
    @ReactMethod
    public void getClientId(Callback callback) {
        callback.invoke(null, AndroidUtil.getUUID(MainActivity.mContext));
    }

    /**
     * 获取屏幕高亮
     */
    @ReactMethod
    public void getScreenBright(Callback callback) {
        // The raw brightness is divided by 255f and sent as a string; a reading of 255 gives "1.0"
        // and 128 gives "0.5019608".
        callback.invoke(null, String.valueOf(AndroidUtil.getScreenBright(getCurrentActivity() == null ? (Activity) MainActivity.mContext : getCurrentActivity()) / 255f));
    }

    @ReactMethod
    public void getWatchtowerJSON(Callback callback) {
        try {
            // On success the callback receives three arguments: null, then what
            // SdUtil.getFileFromSd returns for the net charts path, then for the charts path. Any
            // exception answers (message, null, null).
            callback.invoke(null, SdUtil.getFileFromSd(ResourcePath.getNetChartsPath(getReactApplicationContext())),
                    SdUtil.getFileFromSd(ResourcePath.getChartsPath(getReactApplicationContext())));
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            GALog.d("获取航海图信息出错：" + e.getMessage());
            callback.invoke(e.getMessage(), null, null);
        }
    }

    /**
     * 判断是否允许推送
     *
     * @param callback 回调
     */
    @ReactMethod
    public void getNotificationStatus(Callback callback) {
        // Unlike most methods here, the callback gets a single argument rather than an (error,
        // result) pair, and that argument is the constant true.
        boolean areNotificationsEnabled = true;
        callback.invoke(areNotificationsEnabled);
    }


    /**
     * 判断是否允许相机访问
     *
     * @param callback 回调
     */
    @ReactMethod
    public void getUseCameraDetermined(final int type, Callback callback) {
        // type 1 requests camera and microphone permission, which may prompt the user; any other
        // type only checks the current grant without prompting. Both paths answer "1" or "0" in
        // the second callback slot.
        if (type == 1) {
            PagePermissionInterceptor.requestPermission(PermissionGroup.INSTANCE.getCAMERA_AND_MICROPHONE(), false, () -> {
                callback.invoke(null, "1");
                return null;
            }, () -> {
                callback.invoke(null, "0");
                return null;
            });
        } else {
            boolean has = PagePermissionInterceptor.hasAllPermission(PermissionGroup.INSTANCE.getCAMERA_AND_MICROPHONE());
            callback.invoke(null, has ? "1" : "0");
        }
    }

    /**
     * 判断是否允许相机访问
     *
     * @param callback 回调
     */
    @ReactMethod
    public void getCanUseCamera(final int type, Callback callback) {
        // Same contract as getUseCameraDetermined, but for the camera permission group alone.
        if (type == 1) {
            PagePermissionInterceptor.requestPermission(PermissionGroup.INSTANCE.getCAMERA(), false, () -> {
                callback.invoke(null, "1");
                return null;
            }, () -> {
                callback.invoke(null, "0");
                return null;
            });
        } else {
            boolean has = PagePermissionInterceptor.hasAllPermission(PermissionGroup.INSTANCE.getCAMERA());
            callback.invoke(null, has ? "1" : "0");
        }
    }

    /**
     * 获取相册访问权限
     *
     * @param callback 回调
     */
    @ReactMethod
    public void getPhotoAlbumDetermined(Callback callback) {
        // Only checks the storage grant and never prompts, unlike saveImageByURL which requests
        // it.
        boolean has = PagePermissionInterceptor.hasAllPermission(PermissionGroup.INSTANCE.getSTORAGE());
        callback.invoke(null, has ? "1" : "0");
    }

    @ReactMethod
    public void getScanedWifiList(Callback callback) {

    }


    @ReactMethod
    public void getAppLocaleSync(Promise promise) {
        // Resolves the locale at call time, unlike the appLocal constant captured in getConstants.
        String appLocal = BizUtils.getAppLocal();
        promise.resolve(appLocal);
    }

    @ReactMethod
    public void getBaseBizDomainSync(Promise promise) {
        // Resolves the domain at call time, unlike the baseBizDomain constant captured in
        // getConstants.
        String rootDomain = NetMethod.getGlobalDomain();
        promise.resolve(rootDomain);
    }

    /**
     * 获取header
     */
    @ReactMethod
    public void getHeader(Callback callback) {
        GALog.d("--调用原生 --- getHeader()" + " : " + callback);
        try {
            // OSRequestFrom=rn is put into the map obtained from BizUtils before it is converted
            // to strings; on an exception only a report and log are made and the callback is not
            // invoked.
            HashMap<String, String> headerMap = BizUtils.INSTANCE.getHeader();
            headerMap.put("OSRequestFrom", "rn");
            callback.invoke(null, switchMapToWriteableByString(headerMap));
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            GALog.e("header get fail by CommonRNModule");
            e.printStackTrace();
        }

    }

    /**
     * 获取当前页面URL
     */
    @ReactMethod
    public void getTopPageUrl(Promise promise) {
        // Without a navigator the method returns without settling the promise; failures reading
        // the top page resolve null instead.
        if (GANavigator.getInstance() == null) {
            return;
        }
        try {
            String pageUrl = GANavigator.getInstance().getTopPageHolder().pageUrl;
            promise.resolve(pageUrl);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            promise.resolve(null);
        }
    }

    /**
     * 返回ip地址
     */
    @ReactMethod
    public void getHostIPaddress(Callback callback) {
        // addr6 is always an empty string, and the map is passed as the callback's only argument.
        String ip = AndroidUtil.getHostIPaddress();
        WritableMap map = new WritableNativeMap();
        map.putString("addr4", ip);
        map.putString("addr6", "");
        callback.invoke(map);
    }

    /**
     * 获取定位
     */
    @ReactMethod
    public void getLocation(final Callback callback) {
        // Location permission and an enabled location service must both pass before a fix is
        // requested; otherwise the callback answers (null, null).
        PagePermissionInterceptor.requestLocationPermissionAndCheckOpen(() -> {
            getLocationInfo(callback);
            return null;
        }, () -> {
            callback.invoke(null, null);
            return null;
        });
    }

    private void getLocationInfo(final Callback callback){
        // A React Native Callback may be invoked only once, so each request must end in exactly
        // one of onResult or onError; the request itself is started from the UI thread.
        ThreadUtils.postOnUIThread(() -> {
            final WritableMap result = Arguments.createMap();
            LocUtil.getInstance().invokeLocation(new LocUtil.OnLocListener() {
                @Override
                public void onResult(double longitude, double latitude, String address, AMapLocation aMapLocation) {
                    GALog.d("getLocation : " + longitude + " " + latitude);
                    // Keys are lat, lng and accuracy, all doubles, returned as (null, map).
                    result.putDouble("lat", latitude);
                    result.putDouble("lng", longitude);
                    result.putDouble("accuracy", aMapLocation.getAccuracy());
                    callback.invoke(null, result);
                }

                @Override
                public void onError(int code, String result) {
                    GALog.d("code : " + code);
                    // Only this error code adds a toast; every error still answers (null, null).
                    if (code == 12) { // 不给定位权限
                        Toast.makeText(MainActivity.mContext, "定位失败，请检查并开启定位权限", Toast.LENGTH_SHORT).show();
                    }
                    callback.invoke(null, null);
                }
            });
        });
    }
    
    /**
     * 调用APP自带浏览器
     *
     * @param url 链接地址
     */
    @ReactMethod
    public void openURL(String url, int exitApp) {
        // Opens the URL outside the app, then exits the whole application when exitApp is
        // positive; zero or negative keeps it running.
        AndroidUtil.openBrowser(MainActivity.mContext, url);
        if (exitApp > 0) {
            ((SuperApplication) MainActivity.mContext.getApplicationContext()).exit();
        }
    }


    /**
     * 启动服务
     */
    @ReactMethod
    public void goSystemLocation() {
        SysUtilKt.goSystemLocation();
    }

    /**
     * 启动服务
     */
    @ReactMethod
    public void goAppSystemInfo() {
        SysUtilKt.goAppSystemInfo();
    }

    /**
     * 开启对应的服务
     */
    @ReactMethod
    public void openSystemService(int key, ReadableMap param, Promise promise) {
        // param must not be null, since toHashMap is called on it directly; the promise resolves
        // with whatever openSystemService returns for that key.
        promise.resolve(SysUtilKt.openSystemService(key, param.toHashMap()));
    }

    /**
     * 判断定位服务是否开启
     */
    @ReactMethod
    public void getLocServiceEnable(Promise promise) {
        try {
            // The status map is converted with switchMapToWriteable; an exception resolves null
            // rather than rejecting.
            promise.resolve(switchMapToWriteable(SysUtilKt.getLocServiceEnable()));
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            promise.resolve(null);
        }
    }

    /**
     * 判断定位权限是否开启
     */
    @ReactMethod
    public void isLocPermissionsEnable(Promise promise) {
        try {
            // An exception resolves false, so JS never sees a rejection here.
            promise.resolve(SysUtilKt.isLocPermissionsEnable());
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            promise.resolve(false);
        }
    }

    /**
     * 判断定位服务是否开启
     */
    @ReactMethod
    public void isLocServiceEnable(Promise promise) {
        try {
            // An exception resolves false, so JS never sees a rejection here.
            promise.resolve(SysUtilKt.isLocServiceEnable());
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            promise.resolve(false);
        }
    }

    /**
     * 判断定位服务是否开启及类型
     */
    @ReactMethod
    public void isLocServiceAndPermissionsEnable(Promise promise) {
        // Three result shapes: location service off gives {status:1}; service on but permission
        // missing gives {status:2}; both present give {status:0, type:{gps, network}} with boolean
        // values. key starts as "status" and becomes "type" only in the full case, so the final
        // put writes the nested map beside status instead of overwriting it.
        Map<String, Object> filter = new HashMap<>();
        String key = "status";
        Object type;
        if (SysUtilKt.isLocServiceEnable()) { // 判断是否开启了定位(总开关)
            if(SysUtilKt.isLocPermissionsEnable()){ // 是否有定位权限
                filter.put("status",0);
                HashMap<String, Object> map = new HashMap<>();
                type = map;
                map.put("gps",SysUtilKt.isLocGPSServiceEnable()); // 判断是否开启了GPS
                map.put("network",SysUtilKt.isLocNetworkServiceEnable()); // 判断是否开启了网络定位
                key = "type";
            }else{
                type = 2; // 权限未开通
            }
        } else {
            type = 1; // 系统定位未开启
        }
        filter.put(key,type);
        promise.resolve(switchMapToWriteable(filter));
    }

    /**
     * 设置清除 Https 请求Cookie
     */
    @ReactMethod
    public void clearCookies() {
        // Removes cookies through WebCookieUtil with the application context, the same call logout
        // makes first.
        WebCookieUtil.removeCookie(getReactApplicationContext());
    }

    /**
     * 设置 http or https 一起的Cookie
     */
    @ReactMethod
    public void setHttpCookie(String httpCookie, String httpsCookie) {
        WebCookieUtil.setCookie(httpCookie, httpsCookie);
    }

    /**
     * 退出
     */
    @ReactMethod
    public void logout() {
        // Cookies and cached business-line data are cleared on the calling thread, while the
        // offline bundle cleanup is posted to the UI thread and may finish after this method
        // returns.
        DMLog.e("UserLogOut");
        //清空 Cookie
        WebCookieUtil.removeCookie(getReactApplicationContext());
        //清除业务线缓存
        BizInfoManager.Companion.getInstance().clearBizCache();
        // 清除rn离线包缓存
        ThreadUtils.postOnUIThread(RnModuleManager.INSTANCE::completelyClearManager);
    }


    @ReactMethod
    public void loading() {
        GALog.d("------------------调用原生 --- loading()");
    }

    @ReactMethod
    public void keyboardDistanceFromTextField(float distanceFromBottom) {
    }

    /**
     * 以APP分享形式分享出去
     *
     * @param bizContentJson 分享内容
     * @param callback       回调
     */
    @ReactMethod
    public void share(final String bizContentJson, final Callback callback) {
        // A missing context or empty JSON returns without invoking the callback. Otherwise parsing
        // and the share dialog run on the UI thread, and each result is reported as {type,
        // message, shareInfoType}.
        if (Main.getInstance().getContext() == null || StringUtil.isEmpty(bizContentJson)) {
            return;
        }
        ThreadUtils.postOnUIThread(() -> {
            ShareData shareData = null;
            try {
                shareData = GsonUtil.gson().fromJson(bizContentJson, ShareData.class);
                // 从RN中分享
                shareData.setShareFrom(1);
                OSShare.INSTANCE.shareDialog(Main.getInstance().getContext(), shareData, shareResult -> {
                    WritableMap map = Arguments.createMap();
                    map.putInt("type", shareResult.getResultType());
                    map.putString("message", shareResult.getMsg());
                    map.putInt("shareInfoType", shareResult.getPlatform());
                    // The invocation is guarded so an exception from the callback, such as a
                    // second invocation of a React Native Callback, is only reported.
                    try {
                        callback.invoke(null, map);
                    } catch (Exception e) {
                        CollectionTryCatchInfo.collectCatchException(e);
                        e.printStackTrace();
                    }
                    return Unit.INSTANCE;
                });
            } catch (Exception e) {
                // Parse or dialog failures answer type -1; shareInfoType comes from the parsed
                // data when parsing succeeded. Example: malformed JSON leaves shareData null,
                // giving {type:-1, message, shareInfoType:-1}.
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
                WritableMap map = Arguments.createMap();
                map.putInt("type", -1);
                map.putString("message", "分享异常");
                map.putInt("shareInfoType", shareData != null ? shareData.getShareInfoType() : -1);
                callback.invoke(null, map);
            }
        });
    }

    /**
     * h5分享，更新分享内容
     *
     * @param bizContentJson 分享内容
     */
    @ReactMethod
    public void updateShareContent(final String bizContentJson) {
        // Nothing is returned to JS; parsing and page lookup run on the UI thread, and any failure
        // is only collected.
        if (GANavigator.getInstance() == null || StringUtil.isEmpty(bizContentJson)) {
            return;
        }
        ThreadUtils.postOnUIThread(() -> {
            try {
                final View top = GANavigator.getInstance().getTopPage();
                if (top instanceof BasePage) {
                    // 更新分享内容
                    ((CommonWebViewPage) top).updateShareContent(GsonUtil.gson().fromJson(bizContentJson, ShareData.class));
                }
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        });
    }

    /**
     * 设置输入法模式
     *
     * @param isNotHideInput 是否隐藏
     */
    @ReactMethod
    public void setIQKeyboardManager(boolean isNotHideInput, boolean fullScreen) {
        //SOFT_INPUT_ADJUST_PAN:当输入法出现的时候会把文本往上推 SOFT_INPUT_ADJUST_RESIZE:调整布局大小
        MainActivity.setSoftInputMode(isNotHideInput ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @ReactMethod
    public void dial(String phone) {
    }

    /**
     * 下载最新的Apk并安装
     *
     * @param downLoadUrl 下载地址
     */
    @ReactMethod
    public void downloadApkAndInstall(String downLoadUrl) {
        // Downloads the APK under this app's own package name; the third argument is passed as
        // false.
        String packageName = SuperApplication.getContext().getApplicationInfo().packageName;
        ApkVersionManager.Companion.getInstance().downloadApk(downLoadUrl, packageName, false);
    }

    /**
     * 发送通知到RN
     */
    @ReactMethod
    public void sendTopPageMessage(ReadableMap map, String appDomain) {
        GlobalMessageUtils.sendTopPageMessage(map, appDomain);
    }

    /**
     * 本地通知
     *
     * @param title    标题
     * @param vibrate  震动
     * @param sound    声音
     * @param promise  结果
     */
    @ReactMethod
    public void showNotification(String title, boolean vibrate, boolean sound, Promise promise) {
        // Vibration and sound are triggered separately, according to the flags, before the
        // notification is posted with both of its own flags false. Success resolves true; any
        // exception rejects with it.
        try {
            if (vibrate) {
                DMPushManager.vibration();
            }
            if (sound) {
                DMPushManager.sound();
            }
            NotificationUtil.showNotification(title, false, false);
            promise.resolve(true);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            promise.reject(e);
        }
    }

    /**
     * 注册消息
     */
    @ReactMethod
    public void sendMessages(ReadableArray removeType, ReadableMap message, String appDomain) {
        GlobalMessageUtils.globalSendMessage(removeType, message, appDomain);
    }

    /**
     * 只有在前台的时候才发消息
     */
    @ReactMethod
    public void sendMessagesWithForground(ReadableArray removeType, ReadableMap message, String appDomain) {
        // Messages are sent only while MainActivity reports the app in the foreground; otherwise
        // they are dropped with a warning log.
        if (MainActivity.isAppForeground) {
            GlobalMessageUtils.globalSendMessage(removeType, message, appDomain);
        } else {
            DMLog.w("App In Background");
        }
    }

    @ReactMethod
    public void registerBackInterceptEvent() {
        GALog.d("registerBackInterceptEvent");
        // The boolean carried by the posted event is the only difference between register and
        // unregister; EventBus subscribers decide what interception means.
        BackInterceptEvent backInterceptEvent = new BackInterceptEvent(true);
        EventBus.getDefault().post(backInterceptEvent);
    }

    @ReactMethod
    public void registerEnterInterceptEvent() {
        // Posts true; unregisterEnterInterceptEvent posts the same event type with false.
        EnterInterceptEvent enterInterceptEvent = new EnterInterceptEvent(true);
        EventBus.getDefault().post(enterInterceptEvent);
    }

    @ReactMethod
    public void unregisterBackInterceptEvent() {
        GALog.d("unregisterBackInterceptEvent");
        BackInterceptEvent backInterceptEvent = new BackInterceptEvent(false);
        EventBus.getDefault().post(backInterceptEvent);
    }

    @ReactMethod
    public void unregisterEnterInterceptEvent() {
        EnterInterceptEvent enterInterceptEvent = new EnterInterceptEvent(false);
        EventBus.getDefault().post(enterInterceptEvent);
    }


    /**
     * 文件是否存在
     */
    @ReactMethod
    public void checkFileExists(String filePath, Promise promise) {
        // An empty path resolves false without touching the file system. Otherwise the path is
        // normalized by UrlUtil before the existence check, and any exception also resolves false.
        try {
            Boolean isExists = false;
            if (StringUtil.isEmpty(filePath)) {
                promise.resolve(isExists);
                return;
            }
            String realFilePath = UrlUtil.normalizePath(mReactApplicationContext, filePath);
            DMLog.d("checkFileRealPath: " + realFilePath);
            //  获取文件路径
            File targetFile = new File(realFilePath);
            //  路径是否存在
            isExists = targetFile.exists();
            //  通过是否存在
            promise.resolve(isExists);
        } catch (Exception t) {
            CollectionTryCatchInfo.collectCatchException(t);
            promise.resolve(false);
        }
    }

    /**
     * 获取Document中自定义路径的URL
     */
    @ReactMethod
    public void getDocumentCustomLocalPath(String customLocalPath, Promise promise) {
        String localPath = ResourcePath.getCustomDirPath(mReactApplicationContext) + File.separator + customLocalPath;
        File targetFile = new File(localPath);
        WritableNativeArray array;
        if (targetFile.exists() && targetFile.isFile()){
            array = new WritableNativeArray();
            array.pushString(null);
            array.pushString("file://" + targetFile.getAbsolutePath());
        }else{
            array = new WritableNativeArray();
            array.pushString("没有找到对应文件");
            array.pushString(null);
        }
        promise.resolve(array);
    }

    /**
     * 获取Document中自定义路径的URL 多个
     */
    @ReactMethod
    public void getDocumentCustomLocalPaths(ReadableArray customLocalPaths, Promise promise) {
        try {
            // One [error, url] pair is pushed per String entry, in input order; non-string entries
            // are skipped, so output positions shift. Example: ["x.png", 5, "y.png"] yields two
            // pairs.
            ArrayList<Object> objectArrayList = customLocalPaths.toArrayList();
            WritableNativeArray arrayFinal = new WritableNativeArray();
            for (Object obj : objectArrayList){
                if (obj instanceof String){
                    String localPath = ResourcePath.getCustomDirPath(mReactApplicationContext) + File.separator + obj;
                    File targetFile = new File(localPath);
                    WritableNativeArray array;
                    if (targetFile.exists() && targetFile.isFile()){
                        array = new WritableNativeArray();
                        array.pushString(null);
                        array.pushString("file://" + targetFile.getAbsolutePath());
                    }else{
                        array = new WritableNativeArray();
                        array.pushString("没有找到对应文件");
                        array.pushString(null);
                    }
                    arrayFinal.pushArray(array);
                }
            }
            promise.resolve(arrayFinal);
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void updateCharts() {
        // 更新航海图
        GALog.d("updateCharts 选择门店后请求航海图");
        // Runs the update first, then resets the request header; updateLightHouse performs the
        // same two steps.
        MainActivity.executUpdate(0);
        // 重新设置请求头
        SuperApplication.setBuryHeader();

    }

    @ReactMethod
    public void updateLightHouse() {
        // 更新灯塔数据
        GALog.d("updateLightHouse 选择门店后请求航海图");
        MainActivity.executUpdate(0);
        // 重新设置请求头
        SuperApplication.setBuryHeader();
    }

    @ReactMethod
    public void updateUserTokenCookie(String cookieId) {
        // Passes the id straight to WebCookieUtil to set the ticket token cookie.
        WebCookieUtil.setCookieTicketTokenCookie(cookieId);
    }

    @ReactMethod
    public void openUserNotificationSettingInfo() {

    }
    /**
     * 播放音频
     */
    @ReactMethod
    public void playAudio(ReadableMap audioPara){
        try {
            // Parameters are converted to a plain map for the player; any Throwable is collected
            // and not reported to JS.
            HashMap<String, Object> map = audioPara.toHashMap();
            gaAudio.playVoice(map);
        } catch (Throwable throwable) {
            CollectionTryCatchInfo.collectCatchException(throwable);
            throwable.printStackTrace();
        }
    }

    @ReactMethod
    public void replaceDomain2Ip(String url, Promise promise) {
        try {
            // The host is extracted from the URL, resolved to an IP and substituted back; any
            // exception resolves the original URL unchanged, so the promise always resolves.
            String domain = Common.INSTANCE.getDomainNameByUrl(url);
            String ip = Common.INSTANCE.getIpByDomainName(domain);
            String newUrl = Common.INSTANCE.replaceURLDomain(url, ip);
            promise.resolve(newUrl);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            promise.resolve(url);
        }
    }

    @ReactMethod
    public void getWifiInfo(Callback callback) {
        WritableMap map = Arguments.createMap();
        // Every entry is copied as a string into the map, answered as (null, map).
        Map<String, String> wifiInfos = AndroidUtil.getWifiInfo();
        Set<String> keys = wifiInfos.keySet();
        for(String key : keys){
            map.putString(key, wifiInfos.get(key));
        }
        callback.invoke(null, map);
    }

    @ReactMethod
    public void setTextToClipboard(String content) {

    }

    @ReactMethod
    public void GeTuiSdkInitPush(Callback callback) {
        // With no stored client id, initPush is started but not awaited, and this call still
        // answers with an error message and null.
        String clientId = GAStorage.getInstance().get("ge_tui_client_id");
        if (TextUtils.isEmpty(clientId)) {
            DMPushManager.initPush();
            callback.invoke("获取个推ClientId失败", null);
        } else {
            callback.invoke(null, clientId);
        }
    }

    /**
     * 清理container缓存
     * @param para 包含页面类型 identifier
     */
    @ReactMethod
    public void clearContainerCache(ReadableMap para){
        // A null map or an empty identifier does nothing; otherwise the navigator clears the
        // container cache for that identifier.
        if (para == null){
            return;
        }
        String typeCode = para.getString("identifier");
        if (StringUtil.isEmpty(typeCode)){
            return;
        }
        GANavigator.clearContainerCache(typeCode);
    }

    /**************方法分割线***************************/
    /**
     * 构造一个 WritableArray
     */
    private WritableArray switchListToWritableArray(ArrayList valuse) {
        // Dispatches on the exact runtime class name, so other types such as Long, Float or
        // LinkedHashMap match no case and are dropped. Example: Integer 5 is pushed, Long 5 is
        // skipped. Elements must be non-null, since getClass is called on each; nested HashMaps
        // and ArrayLists are converted recursively.
        WritableArray writableArray = new WritableNativeArray();
        Iterator<Object> it = valuse.iterator();
        Object obj = null;
        while (it.hasNext()) {
            obj = it.next();
            switch (obj.getClass().getName()) {
                case "java.lang.String":
                    writableArray.pushString((String) obj);
                    break;
                case "java.util.HashMap": {
                    WritableMap tWriteableMap = switchMapToWriteable((HashMap<String, Object>) obj);
                    writableArray.pushMap(tWriteableMap);
                    break;
                }
                case "java.util.Map": {
                    WritableMap tWriteableMap = switchMapToWriteable((Map<String, Object>) obj);
                    writableArray.pushMap(tWriteableMap);
                    break;
                }
                case "java.util.ArrayList": {
                    WritableArray tableArray = switchListToWritableArray((ArrayList) obj);
                    writableArray.pushArray(tableArray);
                    break;
                }
                case "java.lang.Integer":
                    writableArray.pushInt((Integer) obj);
                    break;
                case "java.lang.Double":
                    writableArray.pushDouble((Double) obj);
                    break;
                case "java.lang.Boolean":
                    writableArray.pushBoolean((Boolean) obj);
                    break;
                case "com.facebook.react.bridge.WritableNativeMap":
                    writableArray.pushMap((WritableMap) obj);
                    break;

            }
        }
        return writableArray;
    }

    /**
     * 构造一个 WritableMap
     */
    private WritableMap switchMapToWriteable(Map<String, Object> values) {
        // A null map yields an empty map, and null values are skipped, so their keys are absent in
        // the result. Example: {a:1, b:null, c:2L} becomes {a:1}, because 2L is a Long and matches
        // no case.
        WritableMap jsonObject = Arguments.createMap();
        if (values == null) {
            return jsonObject;
        }
        Set<String> keySet = values.keySet();
        Iterator<String> iterator = keySet.iterator();
        String key = null;
        Object obj = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            obj = values.get(key);
            if (obj == null) {
                continue;
            }
            switch (obj.getClass().getName()) {
                case "java.lang.String":
                    jsonObject.putString(key, (String) obj);
                    break;
                case "java.util.HashMap": {
                    WritableMap tWriteableMap = switchMapToWriteable((HashMap<String, Object>) obj);
                    jsonObject.putMap(key, tWriteableMap);
                    break;
                }
                case "java.util.Map": {
                    WritableMap tWriteableMap = switchMapToWriteable((Map<String, Object>) obj);
                    jsonObject.putMap(key, tWriteableMap);
                    break;
                }
                case "java.util.ArrayList": {
                    WritableArray tableArray = switchListToWritableArray((ArrayList) obj);
                    jsonObject.putArray(key, tableArray);
                    break;
                }
                case "java.lang.Integer":
                    jsonObject.putInt(key, (Integer) obj);
                    break;
                case "java.lang.Double":
                    jsonObject.putDouble(key, (Double) obj);
                    break;
                case "java.lang.Boolean":
                    jsonObject.putBoolean(key, (Boolean) obj);
                    break;
                case "com.facebook.react.bridge.WritableNativeMap":
                    jsonObject.putMap(key, (WritableMap) obj);
                    break;

            }
        }
        return jsonObject;
    }

    /**
     * 构造一个 WritableMap
     */
    private WritableMap switchMapToWriteableByString(Map<String, String> values) {
        // Every entry is written with putString, so all values reach JS as strings; a null map
        // yields an empty one.
        WritableMap jsonObject = Arguments.createMap();
        if (values == null) {
            return jsonObject;
        }
        Set<String> keySet = values.keySet();
        Iterator<String> iterator = keySet.iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            jsonObject.putString(key, values.get(key));
        }
        return jsonObject;
    }
}
