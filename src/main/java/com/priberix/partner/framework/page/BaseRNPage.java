/*
 * Hosts a React Native bundle inside a native page. onPageInit runs initUrlInfo, which splits
 * pageName into bundlePath, moduleName, bundleKeyName and bundleName and sets debugStatus;
 * checkOrLoadJsBundle and loadJsBundle then obtain a ReactInstanceManager from RnModuleManager,
 * configured by buildConfigRight. Native input (back, enter and other keys, PDA scans, reloads,
 * shakes, messages) is turned into device events that carry this page's hashCode as
 * "pageClassStack", sent through managerContextSendEvent. isMonitorBack and isMonitorEnter are
 * toggled by EventBus events and decide whether back and key presses go to JS; onPageDestroy
 * unregisters from EventBus and releases the manager.
 */
package com.priberix.partner.framework.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.model.SourceModel;
import com.priberix.partner.framework.BuildInfo;
import com.priberix.partner.framework.model.Stores;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.model.event.BackInterceptEvent;
import com.priberix.partner.framework.model.event.BaseEvent;
import com.priberix.partner.framework.model.event.EnterInterceptEvent;
import com.priberix.partner.framework.model.event.ShakeEvent;
import com.priberix.partner.framework.page.rn.bundleshare.RnModuleManager;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.view.dialog.ShowErrorDialog2;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;

public class BaseRNPage extends BasePage implements DefaultHardwareBackBtnHandler {

    private static final String TAG = "BaseRNPage";

    /**
     * Set by initUrlInfo; when true the bundle comes from the developer server with main module
     * "app", and the local file and asset checks are skipped.
     */
    protected boolean debugStatus = false;

    /**
     * Null until a manager is obtained and again after onPageDestroy, so every method that uses it
     * checks for null first.
     */
    protected ReactInstanceManager mReactInstanceManager;           //rn的入口

    protected String moduleName = "";       //为自动记载的rn模块

    /**
     * Used both as the path relative to the RN resource directory and as the key passed to
     * RnModuleManager.
     */
    protected String bundlePath = "";       //bundle的本地路径

    protected String bundleKeyName = "";    //单独判断是否调试用的key

    /**
     * Also the asset file name looked up by checkAssetsBundleExists and used by buildConfigRight
     * when no downloaded file exists.
     */
    protected String bundleName = "";      //bundle的唯一标识

    /**
     * Created on the first showDialog call and reused afterwards.
     */
    protected ShowErrorDialog2 dialog;

    /**
     * Changed only by a BackInterceptEvent received while this page is on top.
     */
    protected boolean isMonitorBack = false;                //是否监听返回

    protected boolean isMonitorEnter = false;               //是否监听键盘事件

    public BaseRNPage(Context context) {
        super(context);
    }

    protected void checkJsBundleLoad() {
        super.checkJsBundleLoad(pageName);
    }

    protected void loadJsBundle() {
        // Guards against building a second manager for a page whose bundle is already loaded.
        if (isLoad) {
            Log.e(TAG, "bundle hase been loaded!");
            return;
        }

        // With no callback set, an empty pageName does not stop loading here.
        if (TextUtils.isEmpty(pageName) && rbcCallback != null) {
            rbcCallback.callShowError(0, "页面路径未知错误");
            return;
        }

        File targetFile = null;
        // A downloaded file under the RN directory takes priority over the packaged asset; loading
        // is refused only when both are missing and a callback can report it.
        if (!debugStatus) {
            boolean localBundleExist = checkAssetsBundleExists();
            targetFile = findBundleFromFile();
            if (targetFile == null && !localBundleExist && rbcCallback != null) {
                rbcCallback.callShowError(0, "没有检测到本地bundle资源");
                return;
            }
        }

        Log.d(TAG, "bundleShareMode");
        // The lambda needs an effectively final copy of targetFile.
        File finalTargetFile = targetFile;
        // The builder lambda returns null when configuration fails, so the manager may be null and
        // is checked before use.
        mReactInstanceManager = RnModuleManager.INSTANCE.createNewManager(getContext(), bundlePath,
                builder -> {
                    if (!buildConfigRight(builder, finalTargetFile)) {
                        return null;
                    }
                    return builder.build();
                });
        if (mReactInstanceManager != null) {
            // The listener fires off the UI thread, so the init hook is posted back to it.
            mReactInstanceManager.addReactInstanceEventListener(context -> {
                Log.d(TAG, "rnBundleInitComplete");
                ThreadUtils.postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        rnBundleInitComplete();
                    }
                });
            });
        }
        // Runs even when no manager was created, so subclasses must handle a null
        // mReactInstanceManager.
        startModulePage();
    }

    public File findBundleFromFile() {
        File localBundle = null;
        // The file path is the RN directory joined directly with bundlePath, for example the
        // directory followed by "shop/order.jsbundle".
        String path1 = ResourcePath.getRnDirPath(getContext()) + bundlePath;
        Log.d(TAG, "RNpATH1: " + path1);
        try {
            File localPathFile = new File(path1);
            Log.d(TAG, "RNpATH2: " + localPathFile.exists());
            // Returns null both when the file is absent and when building or checking the path
            // throws.
            if (localPathFile.exists()) {
                localBundle = localPathFile;
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return null;
        }
        return localBundle;
    }

    private boolean buildConfigRight(ReactInstanceManagerBuilder builder, File targetFile) {
        boolean configRight = true;
        // Debug mode turns on developer support, so the bundle is served by the packager instead
        // of a file.
        if (debugStatus) {
            logger.debug("localDebug");
            builder.setJSMainModuleName("app");
            builder.setUseDeveloperSupport(true);
        } else {
            // Without a downloaded file the builder falls back to the asset named bundleName.
            if (targetFile != null) {
                logger.debug("fileBundleLoaded");
                builder.setJSBundleFile(targetFile.getAbsolutePath());
            } else {
                logger.debug("assetsBundleLoaded");
                builder.setBundleAssetName(bundleName);
            }
            builder.setUseDeveloperSupport(false);
        }
        // A page can supply an extra ReactPackage through its context params under the key
        // "rnpackage"; the value must be a ReactPackage or the cast throws.
        if (pageContextsParams != null && pageContextsParams.get("rnpackage") != null) {
            builder.addPackage((ReactPackage) pageContextsParams.get("rnpackage"));
        }
        return configRight;
    }

    protected void rnRootViewRelease() {
    }

    protected void rnBundleInitComplete() {
    }

    protected void startModulePage() {
    }

    protected void checkOrLoadJsBundle() {
        // A manager already loaded for this bundlePath is reused and the module page starts at
        // once without reloading the bundle.
        mReactInstanceManager = RnModuleManager.INSTANCE.checkManagerLoaded(bundlePath, isLoad);
        if (mReactInstanceManager != null) {
            startModulePage();
        } else {
            //页面栈中尚无同名页面时为首次展示
            boolean isFirstShow = true;
            // The check is a substring match, so any stacked page whose URL contains pageName
            // makes this a repeat show.
            List<PageHolder> stack = GANavigator.getInstance().getPageStack();
            for (PageHolder page : stack) {
                if (page.pageUrl.contains(pageName)) {
                    isFirstShow = false;
                    break;
                }
            }
            // Only a release build shown for the first time goes through the bundle check; debug
            // builds and repeat shows load directly.
            if (!debugStatus && isFirstShow) {
                checkJsBundleLoad();
            } else {
                loadJsBundle();
            }
        }
    }

    /**
     * 获取RNbundle里面是否有程序对应的assets的检测方法
     */
    protected boolean checkAssetsBundleExists() {
        boolean exist = false;
        try {
            // Only the top level of the assets folder is searched, and the name match ignores
            // case.
            String[] fileNames = getContext().getResources().getAssets().list("");
            if (fileNames != null) {
                for (String name : fileNames) {
                    if(bundleName.equalsIgnoreCase(name)){
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        return exist;
    }

    protected void initUrlInfo() {
        String debugLogInfo = "";
        if (!TextUtils.isEmpty(pageName)) {
            // Example: pageName "shop/order.jsbundle/OrderList" gives bundlePath
            // "shop/order.jsbundle", moduleName "OrderList", bundleKeyName "shop" and bundleName
            // "order.jsbundle".
            int jsbundle = pageName.indexOf(".jsbundle");
            if (jsbundle != -1) {
                String[] splits = pageName.split("/");
                moduleName = splits[splits.length - 1];
                // 9 is the length of ".jsbundle", so bundlePath ends right after the extension.
                bundlePath = pageName.substring(0, jsbundle + 9);
                // Overwrites the value set from splits, skipping the slash after the extension, so
                // module names that contain slashes are kept whole.
                moduleName = pageName.substring(jsbundle + 9 + 1);
                bundleKeyName = splits[0];
                bundleName = splits[1];
            }
            Log.d(TAG, "pageName: " + pageName);
            Log.d(TAG, "moduleName: " + moduleName);
            Log.d(TAG, "bundlePath: " + bundlePath);
            Log.d(TAG, "bundleName: " + bundleName);
            Log.d(TAG, "bundleKeyName: " + bundleKeyName);
            debugLogInfo = "pageUrl: " + pageUrl;
        } else {
            debugLogInfo = "pageNameError";
        }
        Log.d(TAG, debugLogInfo);
        // Depends on bundleKeyName, so it must run after the split above; without ".jsbundle" in
        // pageName the key stays empty.
        debugStatus = isDebugModule(bundleKeyName) || isLocalUrlDebug(bundleKeyName);
        DMLog.d("moduleName： " + moduleName + " debugStatus: " + debugStatus);
    }

    @Override
    public boolean onEnableBackPressed() {
        CollectionGalleonAction.collectionPageLifecycle(BaseRNPage.class.getName(), "onEnableBackPressed");
        DMLog.d(TAG, "onEnableBackPressed=" + isMonitorBack);
        // Returning false stops the default back handling and lets back() hand the press to JS
        // instead.
        if (isMonitorBack) {
            this.back();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 音量下键打开RN开发者菜单
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume down opens the RN developer menu only once a manager exists; otherwise the key
        // falls through to the parent.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {

        // Volume up also opens the developer menu; without a manager it falls through to the enter
        // monitoring below.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mReactInstanceManager != null) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
        }

        // While monitoring is on, every other key is forwarded to JS and consumed, so the parent
        // never sees it.
        if (isMonitorEnter) {
            enterKeyMonitor(keyCode, event);
            return true;
        }

        return super.onPageKeyDown(keyCode, event);
    }

    protected void enterKeyMonitor(int keyCode, KeyEvent event) {
        WritableMap params = Arguments.createMap();
        params.putString("name", "galleon.anchor.enter");
        params.putInt("keyCode", keyCode);
        params.putInt("keyAction", event.getAction());
        // The hashCode lets JS tell which page instance sent the event when several pages share
        // one bundle.
        params.putString("pageClassStack", String.valueOf(this.hashCode()));
        managerContextSendEvent("galleon", params);
    }

    /**
     * 重写父类方法，应传递扫码事件  给rn 业务方自行决定
     */
    @Override
    public void PDAscan(String barcode) {
        super.PDAscan(barcode);
        Log.d(TAG, "sendEvent Pda data: " + barcode);
        WritableMap params = Arguments.createMap();
        params.putString("name", "galleon.anchor.pda_scan");
        params.putString("data", barcode);
        params.putString("curUrl", pageUrl);
        params.putString("pageClassStack", String.valueOf(this.hashCode()));
        params.putString("pageUrl", pageUrl);
        params.putString("preUrl", prePageUrl);
        // Reports the navigator's current top page, which need not be this page.
        params.putString("topPageUrl", navigator.getTopPageHolder().pageUrl);

        managerContextSendEvent("galleon", params);
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle(BaseRNPage.class.getName(), "onPageInit");
        super.onPageInit();
        initUrlInfo();
        // The guard prevents a second registration when the page is initialised again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle(BaseRNPage.class.getName(), "onPageDestroy");
        super.onPageDestroy();
        logger.debug("pageDestroyStart: " + moduleName);
        EventBus.getDefault().unregister(this);
        // rnRootViewRelease is handed to RnModuleManager as a callback, so subclasses release
        // their root view through it.
        RnModuleManager.INSTANCE.removeManager(getContext(), bundlePath, () -> {
            rnRootViewRelease();
            return null;
        });
        logger.debug("pageDestroyEnd: " + moduleName);
        // Cleared so that later event sends and key handlers treat the page as unloaded.
        mReactInstanceManager = null;
    }

    /**
     * 已加载时返回事件交给RN处理
     */
    public void back() {
        // A loaded page lets JS decide how to go back; an unloaded one goes back natively at once.
        if (isLoad) {
            WritableMap params = Arguments.createMap();
            params.putString("name", "galleon.anchor.back");
            params.putString("pageClassStack", String.valueOf(this.hashCode()));
            managerContextSendEvent("galleon", params);
        } else {
            backward();
        }
    }

    @Override
    public void backward() {
        super.backward();
        if (mReactInstanceManager != null) {
            // RN sends the press to JS, and if JS does not handle it, it calls
            // invokeDefaultOnBackPressed.
            mReactInstanceManager.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the parent's backward, not this class's, so the default back path does not call
        // onBackPressed again and loop.
        super.backward();
    }

    protected Bundle buildRnPropertyParams() {
        Bundle bundle = new Bundle();
        if (pageParams != null && pageParams.size() > 0) {
            Set<String> keys = pageParams.keySet();
            for (String key : keys) {
                bundle.putString(key, pageParams.get(key));
            }
        }
        // Written after the page params, so these three keys override any params that use the same
        // names.
        bundle.putString("prePageUrl", prePageUrl);
        bundle.putString("pageUrl", pageUrl);
        bundle.putString("pageClassStack", String.valueOf(hashCode()));
        return bundle;
    }

    public void showDialog(Object o) {
        logger.debug("show dialog");
        if (dialog == null) {
            dialog = new ShowErrorDialog2(getContext());
        }
        dialog.setContent(getExceptionMsg(o));
        dialog.show();
    }

    protected String getExceptionMsg(Object error) {
        StringBuffer sb = new StringBuffer();
        sb.append("----------异常信息输出------------------\n");

        // Only Exceptions and Strings add text; any other object yields just the header and the
        // environment details.
        if (error instanceof Exception) {
            if (error != null) {
                Exception e = (Exception) error;
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                // Each nested cause's trace is also printed, one after another, into the same
                // writer.
                Throwable cause = e.getCause();
                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause = cause.getCause();
                }
                pw.close();
                sb.append(sw.toString()).append("\n");
            }
        } else if (error instanceof String) {
            sb.append(error).append("\n");
        }

        // Reads the stored user and store JSON; a missing value is reported as "failed or null".
        UserInfo userInfo = new Gson().fromJson(GAStorage.getInstance().get("user"), UserInfo.class);
        Stores stores = new Gson().fromJson(GAStorage.getInstance().get("com.priberix.sss.storeInfo"), Stores.class);
        sb.append(userInfo != null ? "user:" + userInfo.toString() : "user:获取用户信息失败或者为null")
                .append("\n");
        sb.append(stores != null ? "com.priberix.sss.storeInfo:" + stores.toString() : "com.priberix.sss.storeInfo:获取商家信息失败或者为null")
                .append("\n");
        sb.append("api version:" + BuildInfo.VERSION_NAME).append("\n");
        sb.append("platform:ANDROID").append("\n");
        //当前应用的版本名称
        sb.append("app version:" + AndroidUtil.getAppVersionName()).append("\n");
        //Android系统版本号
        sb.append("system version:" + AndroidUtil.getVersion()).append("\n");
        //系统型号
        sb.append("system info:" + AndroidUtil.getDeviceInfo()).append("\n");
        return sb.toString();
    }

    @Override
    public void pageReload() {
        super.pageReload();
        logger.debug("调用了reload()： isLoadBundle = " + isLoad + ",moduleName:" + moduleName);
        //只有被加载的页面才会响应此事件
        if (isLoad) {
            // The payload carries the previous and current URLs so JS can tell which navigation
            // led to the reload.
            WritableMap params = Arguments.createMap();
            params.putString("name", "galleon.anchor.reload");
            params.putString("preUrl", prePageUrl);
            params.putString("pageClassStack", String.valueOf(this.hashCode()));
            params.putString("pageUrl", pageUrl);
            managerContextSendEvent("galleon", params);
        }
    }

    @Override
    public void sendMessages(WritableArray urls, WritableMap content, String callDomainPage, String callPageUrl) {
        super.sendMessages(urls, content, callDomainPage, callPageUrl);
        WritableMap params = Arguments.createMap();
        params.putString("topPageUrl", callDomainPage);
        params.putMap("content", content);
        params.putArray("urls", urls);
        // The event's "name" field carries the caller's page URL, and it is sent under a separate
        // event name from the other page events.
        params.putString("name", callPageUrl);
        params.putString("pageClassStack", String.valueOf(this.hashCode()));
        managerContextSendEvent("galleonSendMessages", params);
    }

    public void managerContextSendEvent(String name, WritableMap params) {
        // Events are dropped with a log until the React context exists, so sends made before the
        // bundle finishes loading are lost.
        if (mReactInstanceManager != null && mReactInstanceManager.getCurrentReactContext() != null) {
            logger.debug("原生给RN发送事件： eventName = " + name + ", params = " + params + ", mReactContext = " + mReactInstanceManager.getCurrentReactContext() + ", moduleName:" + moduleName);
            try {
                mReactInstanceManager.getCurrentReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(name, params);
            } catch (Exception e) {
                // A failing emit is recorded and swallowed so native callers never see the error.
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        } else {
            logger.debug("reactContext==null");
        }
    }

    public void onEventMainThread(BaseEvent event) {
        DMLog.d("onEventMainThread");
        // EventBus runs onEventMainThread on the main thread; each branch acts only when this page
        // is on top of the navigator.
        if (event instanceof ShakeEvent && this.equals(navigator.getTopPage())) {
            WritableMap params = Arguments.createMap();
            params.putString("name", "galleon.shake.end");
            managerContextSendEvent("galleon", params);
        } else if (event instanceof BackInterceptEvent && this.equals(navigator.getTopPage())) {
            logger.debug("接收到消息isBackIntercept=" + isMonitorBack + "  pageName: " + pageName);
            // The log shows the value before it is replaced.
            isMonitorBack = ((BackInterceptEvent) event).isInterceptBack;
        } else if (event instanceof EnterInterceptEvent && this.equals(navigator.getTopPage())) {
            logger.debug("接收到消息isEnterIntercept=" + isMonitorEnter + "  pageName: " + pageName);
            isMonitorEnter = ((EnterInterceptEvent) event).isInterceptEnter;
        }
    }

    public void setRnBundleCheckCallback(RnBundleCheckCallback rbcCallback) {
        this.rbcCallback = rbcCallback;
    }

    public interface RnBundleCheckCallback {
        void callShowError(int type, String msg);

        void callShowLoading(SourceModel sourceModel, String msg);

        void callLoadJsBundle(String bundleName);

        /**
         * The default drops the SourceModel and calls the single-argument form, so implementers
         * need only the latter.
         */
        default void callLoadJsBundle(String bundleName, SourceModel sourceModel) {
            callLoadJsBundle(bundleName);
        }

    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle(BaseRNPage.class.getName(), "onPageDidShown");
        super.onPageDidShown();
        if (mReactInstanceManager != null) {
            Log.d(TAG, "onPageDidShown: " + (Activity) getContext() + " moduleName: " + moduleName);
            // Passes this page as the back-button handler; getContext() must be an Activity or the
            // cast throws.
            mReactInstanceManager.onHostResume((Activity) getContext(), this);
        }
    }

    protected static String formatPercentSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String wrongSize = "0B";
        // Zero is reported as "0B" directly instead of "0.00B", which the "#.00" pattern would
        // produce.
        if (size == 0) {
            return wrongSize;
        }
        // Thresholds are powers of 1024; for example 1536 is below 1048576, so it prints 1536 /
        // 1024 as "1.50KB".
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

}
