/*
 * Hosts the whole app in one activity whose content view is a Main instance, with GANavigator's
 * root navigator handling page routing. Entry intents are turned into navigation: push messages,
 * home-screen shortcuts and custom-scheme links either forward or replace pages at once, or save
 * the target URL in GAStorage when the user is not logged in or the launch page is on top. Back
 * keys, other keys, touches, PDA scan results and activity results go to the top BasePage.
 * Sensors, shake detection, PDA scanning and the Bluetooth receiver start in preInit only after
 * consent (BizInfoManager isAgree), and the lifecycle methods check the same condition. The static
 * updateEvent and executUpdate drive chart downloads through UpdateHelper, using the static
 * mContext set in onCreate.
 */
package com.priberix.partner.framework;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.priberix.audio.GAAudio;
import com.priberix.burycode.CollectionAppStartTracer;
import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.jsengine.JSEngineHelper;
import com.priberix.gabridge.page.XMLView;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.gadns.DSCache;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;
import com.priberix.garouter.protocol.GAPageLifeCircle;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.BlockDialogEvent;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.update.GAUpdateEvent;
import com.priberix.gawatchtower.update.UpdateHelper;
import com.priberix.partner.framework.business.databury.BuryFuc;
import com.priberix.partner.framework.business.databury.BuryPointApi;
import com.priberix.partner.framework.business.databury.BuryPointUtil;
import com.priberix.partner.framework.model.LinkParams;
import com.priberix.partner.framework.model.Stores;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.model.event.BluetoothGQConnectEvent;
import com.priberix.partner.framework.model.event.ShakeEvent;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.page.rn.ESPTouch.ClsUtils;
import com.priberix.partner.framework.page.rn.GlobalMessageUtils;
import com.priberix.partner.framework.page.rn.bundleshare.RnModuleManager;
import com.priberix.partner.framework.page.web.WebCookieUtil;
import com.priberix.partner.framework.permission.PermissionCompat;
import com.priberix.partner.framework.rn.bluetooth.BluetoothScanHelper;
import com.priberix.partner.framework.rn.PageLifeCircleListener;
import com.priberix.partner.framework.rn.bluetooth.BluetoothRNUtils;
import com.priberix.partner.framework.rn.bluetooth.BluetoothReconnectHelper;
import com.priberix.partner.framework.rn.bluetooth.RNBtCommonDevice;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.AppLog;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.LocUtil;
import com.priberix.partner.framework.util.NotificationCheckHelper;
import com.priberix.partner.framework.util.PDAScanHelper;
import com.priberix.partner.framework.util.PdaControlKtHelper;
import com.priberix.partner.framework.util.RNMapUtils;
import com.priberix.partner.framework.util.SharedPrefsHelper;
import com.priberix.partner.framework.util.StatusBarHelper;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.ThrdStatisticsAPI;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.biz.BizUtils;
import com.priberix.partner.framework.util.shake.ShakeManger;
import com.priberix.partner.framework.util.share.OSShare;
import com.priberix.partner.framework.util.speedmode.SpeedUtil;
import com.priberix.partner.framework.view.DMToast;
import com.priberix.partner.framework.view.guide.ToolGuides;
import com.priberix.partner.framework.view.navigation.MultiNvUtilKt;
import com.priberix.web.blanquilla.utils.ZipUtils;
import com.priberix.webview.WebViewManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.bradato.ui.as.tool.ScanManager;
import com.bradato.ui.as.tool.bitmaputils.BitmapUtil;
import com.yhao.floatwindow.FloatWindow;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * os  mainActiivty入口
 */

public class MainActivity extends AppCompatActivity implements
        SensorEventListener, PDAScanHelper.OnScanListener {
    private static final String TAG = "MainActivity";

    /**
     * True while the app is treated as in the foreground. onResume sets it, and onStop clears it
     * only when no foreground process of this package remains. onRestart reads it to tell a return
     * from the background apart from moving between screens.
     */
    public static boolean isAppForeground = false;

    /**
     * Held weakly so static callers such as setSoftInputMode can reach the activity without
     * keeping it alive; getMainActivity returns null once the activity has been collected.
     */
    private static WeakReference<MainActivity> sReference;

    /**
     * Set to this activity in onCreate and read by the static download, JS refresh and
     * progress-dialog code, each of which checks for null or runs only after onCreate.
     */
    public static Context mContext;

    /**
     * Rebuilt by initDownloadParam before every UpdateHelper call in executUpdate, so its values
     * match the stored user, store and lighthouse data at that moment.
     */
    static TowerChartsRequestParams towerChartsRequestParams;

    static TowerPostRequestParams towerPostRequestParams;

    /**
     * Listeners that updateEvent.goHomepage notifies, in insertion order.
     */
    public static List<GAUpdateEvent> events = new LinkedList<>();

    /**
     * Request code compared in onActivityResult to pick out the overlay-permission result from
     * results meant for pages.
     */
    int OVERLAY_PERMISSION_REQ_CODE = 1;

    /**
     * Single callback handed to UpdateHelper by executUpdate and initDownloadParam; it passes
     * update results on to the JS engine, web host config, redirect registry and the events list.
     */
    public static GAUpdateEvent updateEvent = new GAUpdateEvent() {

        @Override
        public void goHomepage(boolean isFirstLaunch) {
            for (GAUpdateEvent event : events) {
                event.goHomepage(isFirstLaunch);
            }
        }

        @Override
        public void refreshJs() {
            DMLog.d("refreshJS");
            // Posted to the UI thread because the update callback may arrive on another thread;
            // the refresh is skipped when mContext is still null.
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext != null) {
                        JSEngineHelper.refreshPixieJs(mContext);
                    }
                }
            });
        }

        @Override
        public void updateHost(Map config) {
            WebViewClientImp.setHostconfigMap(config);
        }

        @Override
        public void updateRedirect(HashMap config) {
            // The registry is cleared first so redirects from an earlier config do not outlive it;
            // a null config leaves the registry empty.
            GANavigator.getRedirectRegistry().clear();
            if (config != null) {
                GANavigator.registRedirect(config);
            }
        }
    };

    private Sensor mSensor;
    /**
     * Stays null until initSensor runs from preInit, which is why onPause and onResume check it
     * before registering or unregistering.
     */
    private SensorManager mSensorManager;
    /**
     * Last rotation in degrees (0, 90, 180 or 270) computed from the accelerometer and passed to
     * the bitmap and scan utilities.
     */
    static int mSensorRotation = 0;
    private Main main;
    /**
     * Created only by initPdaHelper, so it exists only after consent has been given.
     */
    private PDAScanHelper pdaScanHelper;
    /**
     * Created on first use in onEventMainThread and reused for later show and hide events.
     */
    private ProgressDialog progressDialog;

    /**
     * Printers found during discovery. processBluetoothFound checks duplicates with contains, so
     * RNBtCommonDevice equality decides what counts as the same device. processBluetoothPair
     * updates the bond state of entries in place.
     */
    public static List<RNBtCommonDevice> mPrintDeviceInfoList = new ArrayList<RNBtCommonDevice>();
    /**
     * 蓝牙接受器
     */
    private final BroadcastReceiver mBluetoothReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Of the six actions in makeBluetoothIntentFilter, only device found and pairing
            // request lead to any work. Connect and disconnect are only logged, and adapter state
            // or bond changes fall through to default.
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    GALog.d("蓝牙发现");
                    processBluetoothFound(bluetoothDevice);
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    GALog.d("蓝牙已连接");
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    GALog.d("蓝牙已断开");
                    break;
                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    GALog.d("蓝牙配对");
                    processBluetoothPair(bluetoothDevice);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 权限兼容类
     */
    private PermissionCompat mPermissionCompat;
    /**
     * 状态栏控制工具
     */
    private StatusBarHelper mStatusBarHelper;
    /**
     * Built in initShakeManager from preInit, registered in onResume and unregistered in onPause.
     */
    private ShakeManger mShakeManger;

    /**
     * Handles custom-scheme links. Only data strings that start with the fixed prefix are used;
     * the text after the prefix is percent-decoded (for example %7B becomes {) and parsed as JSON
     * into LinkParams.
     */
    private void actionLink(Intent activity) {
        try {
            // An intent without data or scheme, as from a normal launcher start, returns here
            // without any work.
            if (null == activity || null == activity.getData() || null == activity.getDataString() || TextUtils.isEmpty(activity.getScheme())) {
                return;
            }
            DMLog.d("scheme=" + activity.getScheme() + ", dataStr=" + activity.getDataString());
            if ("dmallos".equals(activity.getScheme())) {
                String preparamUrl = "dmallos://applink.priberix.osapp/client/op/open?oslinkparam=";
                if (!activity.getDataString().startsWith(preparamUrl)) {
                    return;
                }
                String params = activity.getDataString().substring(preparamUrl.length());
                String decodeParams = URLDecoder.decode(params, "UTF-8");
                LinkParams linkParams = new Gson().fromJson(decodeParams, LinkParams.class);
                if (linkParams == null) {
                    return;
                }
                PageHolder topPageHolder = GANavigator.getInstance().getTopPageHolder();
                // Navigates at once only when a page is on top, the user is logged in and the top
                // page is not the launch page. It skips the forward when the top page already has
                // the link URL. In every other case the URL is only saved under the applink
                // storage key.
                if (null != topPageHolder && null != topPageHolder.pageUrl && isLogin() && !Config.LAUNCH_URL.equals(topPageHolder.pageUrl)) {
                    if (null != GANavigator.rootNavigator && !topPageHolder.pageUrl.equals(linkParams.getUrl())) {
                        GANavigator.rootNavigator.forward(linkParams.getUrl());
                    }
                } else {
                    GAStorage.getInstance().set("com.priberix.sss.applink_url", linkParams.getUrl());
                }
                HashMap<String, String> hashParams = new HashMap<>();
                hashParams.put("page_title", "飞书");
                // Records the link jump as an element click for analytics, whether the page was
                // opened or only stored.
                BuryFuc.INSTANCE.onElementClick(linkParams.getUrl(), "os_app_applink_lark", "飞书跳转OSAPP", hashParams);
                // The floating button is built only when none exists. Tapping it fires a VIEW
                // intent for the external app's scheme and destroys the window, so a later link
                // can create a new one.
                if (null == FloatWindow.get()) {
                    View view = View.inflate(getApplicationContext(), R.layout.float_win, null);
                    view.setOnClickListener(v -> {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("lark://applink.feishu.cn/client/op/open"));
                        startActivity(intent);
                        FloatWindow.destroy();
                    });
                    FloatWindow.with(getApplicationContext())
                            .setView(view)
                            .setMoveType(3)
                            .setY(1, 0.7f)
                            .build();
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException | JsonParseException e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            DMLog.e("applink params UnsupportedEncodingException");
        }
    }

    /**
     * Turns a push payload into navigation. The PushMsg extra holds JSON whose extras.actionUrl
     * names the target page. The method then picks between login, home and the message page
     * according to the page stack and login state.
     */
    private void actionPushIntent(final Intent intent) {
        if (intent != null) {
            final String message = intent.getStringExtra("PushMsg");
            if (TextUtils.isEmpty(message)) {
                return;
            }

            String actionUrl = "";
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONObject extras = jsonObject.optJSONObject("extras");
                if (extras == null) {
                    return;
                }
                actionUrl = extras.optString("actionUrl");
            } catch (JSONException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(actionUrl)) {
                return;
            }
            // canJump is false when a stacked page URL already starts with actionUrl, so a push
            // for a page that is already open is dropped.
            if (!canJump(actionUrl)) {
                return;
            }
            final String homeUrl = Config.PC_NATIVE_HOME;
            final String messageUrl = Config.replaceMessageUrl(actionUrl);
            final String loginUrl = Config.PC_LOGIN_WITH_SUCCESS;
            // With no root navigator the empty list stands in for the stack, which sends the push
            // down the cold-start branch.
            ArrayList<PageHolder> pageStack = new ArrayList<>();
            if (GANavigator.rootNavigator != null) {
                pageStack = GANavigator.rootNavigator.getPageStack();
            }
            // No pages yet, as on a cold start. The posted runnable replaces the stack with home
            // and then forwards to the message page in a second post, so the forward runs after
            // the replace. Without a stored user it shows login and never forwards.
            if (pageStack.isEmpty()) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        String userInfo = GAStorage.getInstance().get("user");
                        if (!TextUtils.isEmpty(userInfo)) {
                            if (GANavigator.rootNavigator != null) {
                                GANavigator.rootNavigator.replace(homeUrl, null, null);
                            }
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (GANavigator.rootNavigator != null) {
                                        GANavigator.rootNavigator.forward(messageUrl);
                                    }
                                }
                            });
                        } else {
                            if (GANavigator.rootNavigator != null) {
                                GANavigator.rootNavigator.replace(loginUrl, null, null);
                            }
                        }
                    }
                });
                // Sent right after queueing the navigation in this branch, whether or not the user
                // is logged in.
                sendMessageFeedBack(message, "GeTuiVPNsMessage");
            } else {
                // Pages exist but no user is stored. Login replaces the stack unless a login page
                // is already open, and no feedback is sent.
                if (!isLogin()) {
                    boolean exist = hasPage(loginUrl);
                    if (!exist) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (GANavigator.rootNavigator != null) {
                                    GANavigator.rootNavigator.replace(loginUrl, null, null);
                                }
                            }
                        });
                    }
                } else {
                    // Logged in but home is not on the stack. The listener is attached before home
                    // replaces the stack, so onHomeLoadDid fires for that load. It then sends
                    // feedback and forwards to the message page unless that page is already open.
                    boolean exist = hasPage(homeUrl);
                    if (!exist) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                final PageLifeCircleListener listener = new PageLifeCircleListener();
                                main.addNavigatorListener(listener);
                                listener.setLoadDidListener(new PageLifeCircleListener.OnPageLoadDidListener() {
                                    @Override
                                    public void onHomeLoadDid() {
                                        main.removeNavigatorListener(listener);
                                        sendMessageFeedBack(message, "GeTuiVPNsMessage");
                                        boolean exist1 = hasPage(messageUrl);
                                        if (exist1 == false) {
                                            postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (GANavigator.rootNavigator != null) {
                                                        GANavigator.rootNavigator.forward(messageUrl);
                                                    }
                                                }
                                            });

                                        }
                                    }

                                    // Login and debug loads only detach the listener without
                                    // navigating; splash loads leave it attached to wait for a
                                    // later load.
                                    @Override
                                    public void onLoginLoadDid() {
                                        main.removeNavigatorListener(listener);
                                    }

                                    @Override
                                    public void onDebugLoadDid() {
                                        main.removeNavigatorListener(listener);
                                    }

                                    @Override
                                    public void onSplashLoadDid() {

                                    }
                                });
                                if (GANavigator.rootNavigator != null) {
                                    GANavigator.rootNavigator.replace(homeUrl, null, null);
                                }
                            }
                        });

                    } else {
                        // Home is already on the stack, so the message page is simply forwarded
                        // onto it.
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (GANavigator.rootNavigator != null) {
                                    GANavigator.rootNavigator.forward(messageUrl);
                                }
                            }
                        });
                    }
                    sendMessageFeedBack(message, "GeTuiVPNsMessage");
                }
            }
            // Removing the extra makes a later call with the same Intent object return at the
            // empty-message check instead of navigating again.
            intent.removeExtra("PushMsg");
        }
    }

    /**
     * Opens the page mapped to the shortcut's page_code. Pages are compared by bundle key name, so
     * a shortcut to the bundle already on top does nothing.
     */
    private void actionShortCut(Intent intent) {
        String url = getShortCutUrl(intent);
        if (url == null) {
            return;
        }
        String sss = StringUtil.getBundleKeyName(url);
        String current = "";
        PageHolder currentPage = GANavigator.getInstance().getTopPageHolder();
        if (null != currentPage && !TextUtils.isEmpty(currentPage.pageUrl)) {
            current = StringUtil.getBundleKeyName(currentPage.pageUrl);
        }
        if (!current.equals(sss)) {
            // Forwards when logged in and the top page is absent or is not the launch page;
            // otherwise only saves the URL under the desktop-shortcut key.
            if (isLogin() && (currentPage == null || !Config.LAUNCH_URL.equals(currentPage.pageUrl))) {
                if (GANavigator.rootNavigator != null) {
                    GANavigator.rootNavigator.forward(url);
                }
            } else {
                GAStorage.getInstance().set("com.priberix.sss.addToDeskTop", url);
            }
        }
    }


    /**
     * Builds a new map on every call, so callers may change it freely; the values come from
     * BizUtils at call time.
     */
    public static HashMap<String, String> buildHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("storeId", BizUtils.INSTANCE.getStoreId());
        header.put("venderId", BizUtils.INSTANCE.getVenderId());
        return header;
    }

    /**
     * Returns false when any stacked page URL starts with actionUrl; null holders and empty URLs
     * are skipped. A prefix match means a stacked "a/b?x=1" also blocks "a/b".
     */
    public static boolean canJump(String actionUrl) {
        ArrayList<PageHolder> pageHolders = GANavigator.getInstance().getPageStack();
        boolean exist = false;
        for (int i = 0; i < pageHolders.size(); i++) {
            PageHolder p = pageHolders.get(i);
            if (p != null) {
                String url = p.pageUrl;
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith(actionUrl)) {
                        exist = true;
                        break;
                    }
                }
            }
        }
        return !exist;
    }

    /**
     * Removes the root navigator's views and then clears its page stacks; does nothing when no
     * root navigator exists.
     */
    protected static void clearNavigatorAndStack() {
        if (GANavigator.rootNavigator != null) {
            GANavigator.rootNavigator.removeAllViews();
            GANavigator.rootNavigator.clearPageStacks(null, null);
        }
    }

    /**
     * 这个是选择判断是否处理页面返回键的逻辑
     * 该为真则中断返回，具体怎么处理这时间具体代码的路径
     */
    private boolean enableBackPage() {
        // Returns true when the back press is consumed. It is consumed while a page animates, when
        // the top BasePage refuses back, when home is sent to the background, and after a normal
        // backward step. It returns false only when the last page on the root navigator is not a
        // BasePage, so the system default runs. A missing main also counts as consumed.
        if (main != null && GANavigator.getInstance() != null) {
            if (GANavigator.getInstance().isPageAnimating()) {
                return true;
            }
            View topPage = GANavigator.getInstance().getTopPage();
            if (topPage instanceof BasePage) {
                if (!((BasePage) topPage).onEnableBackPressed()) {
                    return true;
                }
            }
            if (GANavigator.getInstance().getTopPage(1) == null && MultiNvUtilKt.isRootNavigator(GANavigator.getInstance())) {
                // 最前端一个栈的toppage 并且最后一个栈 再次走返回的时候不处理
                if (topPage instanceof BasePage) {
                    BasePage currentPage = (BasePage) topPage;
                    Log.d("MainActivityOnePage", "page: " + currentPage.getPageUrl());

                    if (main.currentIsHomePage(currentPage)) {
                        moveTaskToBack(true);
                        return true;
                    } else {
                        clearNavigatorAndStack();
                        // The process ends here after the stack is cleared, so the return false
                        // below is never reached from this branch.
                        System.exit(0);
                    }
                }
                return false;
            } else {
                GANavigator.getInstance().backward();
                return true;
            }
        }
        return true;

    }

    /**
     * status_触发海图下载来源 -1 boot 0 cold 1 hot
     */
    public static synchronized void executUpdate(int status) {
        // Synchronized so concurrent triggers cannot reset the flag and rebuild the static params
        // at the same time; returns until onCreate has set mContext.
        if (mContext == null) {
            return;
        }
        int status_hot = 1;
        int status_cold = 0;
        int status_boot = -1;
        String api = NetMethod.getLightHouseApi();
        GALog.d("触发航海图下载来源：" + status + ",下载航海图状态：" + UpdateHelper.controlDownloadChartsFlag.get());

        // A cold start always resets the flag and sends both the tower post and the chart update,
        // whatever the previous flag value.
        if (status == status_cold) {
            // 冷启动 检查重试
            GALog.d("重启，启动下载");
            UpdateHelper.controlDownloadChartsFlag.set(0);
            initDownloadParam();
            UpdateHelper.towerPost(towerPostRequestParams, api, mContext, buildHeader());
            UpdateHelper.updateCharts(mContext, buildHeader(), towerChartsRequestParams,
                    towerPostRequestParams, api, false, updateEvent);
            return;
        }

        // A hot start retries only after the flag shows failure (-1) or success (1). For example
        // executUpdate(1) while the flag is 0 does nothing, and any status other than -1, 0 or 1
        // also does nothing.
        if (status == status_hot & (UpdateHelper.controlDownloadChartsFlag.get() == -1
                || UpdateHelper.controlDownloadChartsFlag.get() == 1)) {
            // 后台切换到前台，海图下载失败或成功时重试
            GALog.d("后台切换到前台，航海图下载失败或者成功 启动下载");
            UpdateHelper.controlDownloadChartsFlag.set(0);
            initDownloadParam();
            UpdateHelper.updateCharts(mContext, buildHeader(), towerChartsRequestParams,
                    towerPostRequestParams, api, false, updateEvent);
            return;
        }

        // The boot trigger retries only after a failed download (-1); a success leaves it alone.
        if (status == status_boot & UpdateHelper.controlDownloadChartsFlag.get() == -1) {
            // priberix api 失败 重试
            GALog.d("Priberix API触发，航海图下载失败启动下载");
            UpdateHelper.controlDownloadChartsFlag.set(0);
            initDownloadParam();
            UpdateHelper.updateCharts(mContext, buildHeader(), towerChartsRequestParams,
                    towerPostRequestParams, api, false, updateEvent);
        }
    }


    public static MainActivity getMainActivity() {
        WeakReference<MainActivity> reference = sReference;
        return reference != null ? reference.get() : null;

    }

    /**
     * A missing page_code extra gives the default -1 and so null; any other code is looked up in
     * Config.SHORT_CUT_PAGE_URL.
     */
    private String getShortCutUrl(Intent intent) {
        if (intent != null) {
            int code = intent.getIntExtra("page_code", -1);
            if (code != -1) {
                return Config.SHORT_CUT_PAGE_URL.get(code);
            }
        }
        return null;
    }

    /**
     * True when a stacked page URL starts with actionUrl, the same prefix rule as canJump; an
     * empty actionUrl is always reported as absent.
     */
    private boolean hasPage(String actionUrl) {
        if (TextUtils.isEmpty(actionUrl)) {
            return false;
        }
        boolean exist = false;
        ArrayList<PageHolder> pageHolders = GANavigator.getInstance().getPageStack();
        for (PageHolder p : pageHolders) {
            String url = p.pageUrl;
            if (url.startsWith(actionUrl)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Must run before each UpdateHelper download call, because those calls read the static params
     * it rebuilds. A missing user or store entry parses to null and leaves the matching ids null,
     * while a stored lighthouse JSON is nested under the "lighthouse" key.
     */
    public static void initDownloadParam() {
        UpdateHelper.mergeMap(mContext, updateEvent);
        UpdateHelper.setHostMap(mContext, updateEvent);
        String encode = GAStorage.getInstance().get("lighthouse");
        HashMap lighthouse = new HashMap();
        if (!TextUtils.isEmpty(encode)) {
            lighthouse.put("lighthouse", new Gson().fromJson(encode,
                    HashMap.class));
        }
        UserInfo userInfo = new Gson().fromJson(GAStorage.getInstance().get("user"),
                UserInfo.class);
        Stores store = new Gson().fromJson(GAStorage.getInstance().get("com.priberix.sss.storeInfo"),
                Stores.class);
        // The last argument is 1 for release builds and 0 otherwise; the user and vender ids come
        // from the nested userInfo only when both levels are present.
        towerChartsRequestParams = new TowerChartsRequestParams(AndroidUtil.getUUID(mContext),
                "1", lighthouse, userInfo != null && userInfo.userInfo != null ?
                String.valueOf(userInfo.userInfo.userId) : null, userInfo != null && userInfo.userInfo != null ?
                String.valueOf(userInfo.userInfo.venderId) : null, store == null ? null : String.valueOf(store
                .id), AndroidUtil.getAppVersionName(), null, Config.isRelease() ? 1 : 0);
        towerPostRequestParams = new TowerPostRequestParams(AndroidUtil.getUUID(mContext),
                "1", lighthouse, AndroidUtil.getAppVersionName(), null);
    }

    /**
     * Creates the helper once and registers this activity, so scans arrive in onScanResult.
     */
    private void initPdaHelper() {
        if (pdaScanHelper == null) {
            pdaScanHelper = new PDAScanHelper();
            pdaScanHelper.setOnScanListener(this);
        }
    }

    /**
     * Looks up the accelerometer once; registration happens separately in preInit and onResume.
     */
    private void initSensor() {
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            //加速度传感器
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }


    private void initShakeManager() {
        // Each shake is posted as a ShakeEvent on the default EventBus, so any subscriber can
        // react without a reference to this activity.
        mShakeManger = new ShakeManger(getApplicationContext(), new ShakeManger.OnShakedListener() {
            @Override
            public void onShaked() {
                GALog.d("onShaked");
                ShakeEvent event = new ShakeEvent();
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * The stored user counts as logged out when empty or when it holds the literal text "null".
     */
    private boolean isLogin() {
        String userStr = GAStorage.getInstance().get("user");
        return !(TextUtils.isEmpty(userStr) || "null".equals(userStr));
    }

    private IntentFilter makeBluetoothIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        return intentFilter;
    }

    /**
     * Gives the top BasePage the key; returns false for other views, so onKeyDown falls back to
     * the default handling.
     */
    private boolean onPageKeyDown(int keyCode, KeyEvent event) {

        View topPage = GANavigator.getInstance().getTopPage();
        Log.d("xxxx", "topPage: " + topPage);
        if (topPage instanceof BasePage) {
            return ((BasePage) topPage).onPageKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * run on main thread
     */
    private void postRunnable(Runnable hander) {
        // Uses the content view's queue, so the runnable runs on the UI thread after the current
        // work. It needs main, which exists only after onCreate.
        main.post(hander);
    }

    /**
     * Adds a discovered device to the printer list only when it is new, named and has the printer
     * class. The whole list is emitted to React Native after every discovery, even when nothing
     * was added.
     */
    private void processBluetoothFound(BluetoothDevice bluetoothDevice) {
        String address = bluetoothDevice.getAddress();
        String name = bluetoothDevice.getName();
        boolean canConnect = false;
        BluetoothClass btClass = bluetoothDevice.getBluetoothClass();
        // 1664: 打印机设备类型
        canConnect = btClass.getDeviceClass() == 1664;
        //去重，并筛选打印机
        RNBtCommonDevice rnBtDevice = new RNBtCommonDevice(name, address, 0, BluetoothDevice.BOND_NONE);
        boolean isExist = mPrintDeviceInfoList.contains(rnBtDevice);
        if (!isExist && !(name == null) && canConnect) {
            RNBtCommonDevice rnDevice = null;
            if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                rnDevice = new RNBtCommonDevice(bluetoothDevice.getName(),
                        address, 0, BluetoothDevice.BOND_BONDED);
            } else if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                rnDevice = new RNBtCommonDevice(bluetoothDevice.getName(),
                        address, 0, BluetoothDevice.BOND_NONE);
            }
            mPrintDeviceInfoList.add(rnDevice);
        }
        BluetoothRNUtils.INSTANCE.emitDevicesCommon(mPrintDeviceInfoList, "DMBluetoothModuleListNotification");
    }

    private void processBluetoothPair(BluetoothDevice bluetoothDevice) {
        String address = bluetoothDevice.getAddress();
        // Only the printer this app asked to bond is answered; another device's request is left to
        // the system's pairing dialog, where the user decides.
        if (!address.equals(ClsUtils.bondingAddress)) {
            return;
        }
        // Sets the PIN for the device first and then confirms pairing through ClsUtils. Afterwards
        // it marks list entries whose uuid equals the address as bonded and posts
        // BluetoothGQConnectEvent. Any failure is collected and nothing is posted.
        try {
            //1.设置配对PIN码
            ClsUtils.setPin(bluetoothDevice.getClass(), bluetoothDevice, "0000");
            //2.确认配对
            ClsUtils.setPairingConfirmation(bluetoothDevice.getClass(), bluetoothDevice, true);
            for (RNBtCommonDevice rnBtCommonDevice : mPrintDeviceInfoList) {
                if (address.equals(rnBtCommonDevice.uuid)) {
                    rnBtCommonDevice.state = BluetoothDevice.BOND_BONDED;
                }
            }
            DMLog.d("processBluetoothPair EventBus");
            EventBus.getDefault().post(new BluetoothGQConnectEvent());
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
    }


    /**
     * RN交互，发送消息
     */
    private void sendMessageFeedBack(String push_content, String messagetype) {
        // Parses the push JSON into a map, wraps it under "content" and sends it to JS as the
        // given message type; an empty payload or a null parse sends nothing, and any Throwable is
        // collected.
        if (TextUtils.isEmpty(push_content)) {
            return;
        }
        try {
            WritableMap params = Arguments.createMap();
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map map = gson.fromJson(push_content, type);
            if (null == map) {
                return;
            }
            params.putMap("content", RNMapUtils.switchMapToWriteable(map));
            GlobalMessageUtils.globalSendMessage(null, params, messagetype);
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
    }


    /**
     * Called before super.onCreate because a theme must be set before the window and views are
     * created.
     */
    private void setCusTheme() {
        SpeedUtil speedUtil = SpeedUtil.INSTANCE;
        boolean isSpeedMode = speedUtil.isSpeedMode(getApplicationContext());
        if (isSpeedMode) {
            //切换普通模式只能修改主题
            setTheme(R.style.normal);
        }
    }

    /**
     * Can be called from any thread: the window change is posted with runOnUiThread, so the log
     * line may come before the change takes effect.
     */
    public static void setSoftInputMode(final int softInputMode) {
        MainActivity activity = getMainActivity();

        if (activity == null) {
            AppLog.d("MainActivity", () -> "setSoftInputMode,activity is null,return");
            return;
        }

        final Window softInputModeWindow = activity.getWindow();
        if (softInputModeWindow == null) {
            AppLog.d("MainActivity", () -> "setSoftInputMode,window is null,return");
            return;
        }

        activity.runOnUiThread(() -> {
            softInputModeWindow.setSoftInputMode(softInputMode);
        });
        AppLog.d("MainActivity", () -> "setSoftInputMode:" + softInputMode);

    }

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Maps gravity on x and y to a screen rotation. One axis must be above 6 while the other stays
     * below 4. For example x=9,y=1 gives 270, x=-9,y=1 gives 90, x=0,y=9 gives 0 and x=0,y=-9
     * gives 180. A tilted reading such as x=5,y=5 gives 0.
     */
    public int calculateSensorRotation(float x, float y) {
        int sensorRotation = 0;
        if (Math.abs(x) > 6.0f && Math.abs(y) < 4.0f) {
            if (x > 6.0f) {
                sensorRotation = 270;
            } else {
                sensorRotation = 90;
            }
        } else if (Math.abs(y) > 6.0f && Math.abs(x) < 4.0f) {
            if (y > 6.0f) {
                sensorRotation = 0;
            } else {
                sensorRotation = 180;
            }
        }
        return sensorRotation;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press handled here is not dispatched again: the activity's own dispatch would call
        // onKeyDown a second time and take a second step back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && onKeyDown(event.getKeyCode(), event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 获取权限兼容对象
     */
    public PermissionCompat ensurePermission() {
        // Created on first request and then reused for the life of the activity.
        if (mPermissionCompat == null) {
            mPermissionCompat = new PermissionCompat(this);
        }
        return mPermissionCompat;
    }

    /**
     * Null until onCreate has run.
     */
    public StatusBarHelper getStatusBarHelper() {
        return mStatusBarHelper;
    }

    /**
     * Looks for a process named exactly like the package with foreground importance; a null
     * process list counts as background, and processes with a suffixed name are not matched.
     */
    protected boolean isAppOnForeground() {

        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.MainActivity", "onActivityResult");
        // For the overlay request the canDrawOverlays result is not used, and super is not called
        // in this branch.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        } else {
            // A top page that is not a BasePage, or a missing page, throws here; the exception is
            // collected and super still runs.
            try {
                BasePage page = (BasePage) GANavigator.getInstance().getTopPage();
                page.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so the theme applies to the window being created.
        setCusTheme();
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        NotificationCheckHelper.INSTANCE.checkNotification(this);
        mStatusBarHelper = StatusBarHelper.create(this);
        mStatusBarHelper.setTranslucent(true);
        int version = Build.VERSION.SDK_INT;
        XMLView.setPackageName("com.priberix.wm.os");
        MultiNvUtilKt.initConfigCacheApps(this);
        // Both static handles are set before anything that may call executUpdate, getMainActivity
        // or postRunnable.
        MainActivity.mContext = this;
        sReference = new WeakReference<MainActivity>(this);
        main = new Main(this);
        setContentView(main);
        main.setIntent(getIntent());
        // The isRegistered check avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Restores web cookies from the stored user and store so web pages have the session before
        // they load.
        UserInfo userInfo = GAStorage.getInstance().get("user", UserInfo.class);
        if (userInfo != null) {
            WebCookieUtil.setCookieTicketTokenCookie(userInfo.token);
            if (userInfo.userInfo != null) {
                WebCookieUtil.setCookie("venderId", userInfo.userInfo.venderId + "");
                WebCookieUtil.setCookie("userId", userInfo.userInfo.userId + "");
            }
            WebCookieUtil.setPartnerCookies(userInfo.cookieInfos);
        }
        Stores store = GAStorage.getInstance().get("com.priberix.sss.storeInfo", Stores.class);
        if (store != null) {
            WebCookieUtil.setCookie("storeId", store.id + "");
        }
        // Runs after main exists, because preInit posts work through postRunnable.
        preInit();
        Intent intent = getIntent();
        // A push at launch waits for a page load. A home or debug load runs actionPushIntent, a
        // login load drops it, and a splash load keeps waiting.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("PushMsg"))) {
            final PageLifeCircleListener listener = new PageLifeCircleListener();
            main.addNavigatorListener(listener);
            listener.setLoadDidListener(new PageLifeCircleListener.OnPageLoadDidListener() {
                @Override
                public void onHomeLoadDid() {
                    main.removeNavigatorListener(listener);
                    actionPushIntent(intent);
                }

                @Override
                public void onLoginLoadDid() {
                    main.removeNavigatorListener(listener);
                }

                @Override
                public void onDebugLoadDid() {
                    main.removeNavigatorListener(listener);
                    actionPushIntent(intent);
                }

                @Override
                public void onSplashLoadDid() {
                }
            });
        }

        // The shortcut is posted so it runs after the first navigation setup, while the link is
        // handled at once.
        main.post(() -> actionShortCut(intent));
        actionLink(intent);

        // 删除启动页
        main.setBackground(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (main != null) {
            main.clearAll();
        }
        EventBus.getDefault().unregister(this);
        // Unregisters only under the same consent condition that preInit registered under,
        // matching the registration.
        if (BizInfoManager.Companion.getInstance().isAgree()) {
            unregisterReceiver(mBluetoothReciever); // registered by preInit, only after consent
        }
        RnModuleManager.INSTANCE.completelyClearManager();
        DMToast.ShortToast.cancelToast();
        GAAudio.Ins(this).unRegisterReceiver();
    }

    /**
     * EventBus calls this method on the main thread because of its name. Only BlockDialogEvent is
     * handled: it shows or hides a spinner that cannot be cancelled.
     */
    public void onEventMainThread(GAWatchTowerBaseEvent event) {
        DMLog.d("onEventMainThread");
        if (event instanceof BlockDialogEvent) {
            BlockDialogEvent ev = (BlockDialogEvent) event;
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            progressDialog.setMessage(String.valueOf(ev.message));
            progressDialog.setCancelable(false);
            if (ev.isShowDialog) {
                progressDialog.show();
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d("onKeyDown", "onKeyDown>>>>>: " + keyCode);
        // For back presses the tool-guide tips get the first chance, then enableBackPage. Only an
        // unconsumed back, or any other key, reaches the top page and then super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (ToolGuides.INSTANCE.tipsBack()) {
                return true;
            } else {
                if (enableBackPage()) {
                    return true;
                }
            }

        }
        if (this.onPageKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Each handler returns early when its extra or data is absent, so one intent can trigger
        // any of the three.
        super.onNewIntent(intent);
        GALog.d("onNewIntent =" + intent.toString());
        actionPushIntent(intent);
        actionShortCut(intent);
        actionLink(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null checks are needed because these helpers exist only after preInit has run with
        // consent.
        if (mShakeManger != null) {
            mShakeManger.unregister();
        }

        if (pdaScanHelper != null) {
            pdaScanHelper.onPause(this);
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(MainActivity.this);
        }
        main.onPause();
        if (BizInfoManager.Companion.getInstance().isAgree()) {
            ThrdStatisticsAPI.onPause(this);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is false here only after onStop found the app in the background, so this
        // reports a hot start; onResume sets the flag again right after.
        if (!isAppForeground) {
            DSCache.INSTANCE.setAppFrontOrBack(true);
            if (BizInfoManager.Companion.getInstance().isAgree()) {
                BuryPointApi.onApplicationStart("hot");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once per return to the foreground, not on every resume.
        if (!isAppForeground) {
            isAppForeground = true;
            DSCache.INSTANCE.setAppFrontOrBack(isAppForeground);
            // 上次resume时间距今超过半小时 才累加2个值
            long currentTime = System.currentTimeMillis();
            // A new session starts when more than 30 minutes (1,800,000 ms) have passed since the
            // stored time. That time is updated only when a session starts, so with resumes at 0,
            // 20 and 40 minutes a new session begins at 0 and at 40.
            if (currentTime - SharedPrefsHelper.getLastResumeTime() > 30 *60 * 1000) {
                BuryPointUtil.setLatestSessionId();
                BuryPointUtil.setSessionCountPlusOne();
                SharedPrefsHelper.setLastResumeTime(System.currentTimeMillis());
            }
        }
        if (mShakeManger != null) {
            mShakeManger.register();
        }
        main.onResume();
        if (BizInfoManager.Companion.getInstance().isAgree()) {

            // These calls need the components created in preInit, so they run under the same
            // consent check.
            BluetoothReconnectHelper.checkAutoReconnect();
            ThrdStatisticsAPI.onResume(this);
            if (mSensorManager != null) {
                mSensorManager.registerListener(MainActivity.this, mSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            pdaScanHelper.onResume(this);
        }
        CollectionAppStartTracer.recordApplicationCreateEnd();

    }

    @Override
    public void onScanResult(String result) {
        // Scan results reach only a top BasePage; they are dropped for any other top view.
        Log.d("onScanResult", "result>>>>>>>>>>>>>>>>>: " + result);
        View topPage = GANavigator.getInstance().getTopPage();
        if (topPage instanceof BasePage) {
            ((BasePage) topPage).PDAscan(result);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // values[0] and values[1] are the accelerometer's x and y readings, and the computed
        // rotation is shared with the bitmap and scanner utilities.
        mSensorRotation = calculateSensorRotation(sensorEvent.values[0], sensorEvent.values[1]);
        BitmapUtil.setOritation(mSensorRotation);
        ScanManager.setOritation(mSensorRotation);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Moving to another activity of this app keeps its process in the foreground, so the flag
        // stays true and onRestart does not report a hot start.
        if (!isAppOnForeground()) {
            isAppForeground = false;
            DSCache.INSTANCE.setAppFrontOrBack(isAppForeground);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only touches not consumed by views reach the activity; these are passed only to a top
        // page that is both a GAPageLifeCircle and a BasePage, and super's result is always
        // returned.
        View topPage = GANavigator.getInstance().getTopPage();
        if (topPage != null && topPage instanceof GAPageLifeCircle && topPage instanceof BasePage) {
            ((BasePage) topPage).touch(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void preInit() {
        // Nothing starts without consent, which is why the lifecycle methods guard these
        // components with null or consent checks.
        if (!BizInfoManager.Companion.getInstance().isAgree()) {
            return;
        }
        // The order matters: the PDA helper and sensor must exist before pdaScanHelper.onResume
        // and registerListener use them.
        initShakeManager();
        initSensor();
        initPdaHelper();
        pdaScanHelper.onResume(this);
        OSShare.INSTANCE.init(this);

        GAAudio.Ins(this).registerReceiver();
        mSensorManager.registerListener(this, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        // Registered here and unregistered in onDestroy under the same consent condition.
        registerReceiver(mBluetoothReciever, makeBluetoothIntentFilter());
        BluetoothScanHelper.init(this);
        // Deferred to the UI queue so location setup, the broadcast turning off the scan service's
        // foreground output, and PDA control setup run after onCreate finishes.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                LocUtil.getInstance().init(MainActivity.this);
                // 关闭扫描服务的前台输出
                Log.d(TAG, "forbiddent foreground pda>>");
                Intent intent = new Intent("com.android.scanservice.output.foreground");
                intent.putExtra("Scan_output_foreground", false);
                sendBroadcast(intent);
                PdaControlKtHelper.init(getApplication(), MainActivity.class);
            }
        });


    }

    /**
     * 更新压缩包的处理
     */
    public void updateHNSDK() {
        // Runs on a background thread. When the stored version differs from the app version, for
        // example stored A and app B, it stores B first, points the web config root at the
        // resource directory and unzips the bundled SDK archive into hnDir/SDK. With the same
        // version it does nothing.
        ThreadUtils.postOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String newVersion = String.valueOf(AndroidUtil.getAppVersionName());
                    String oldVersion = GAStorage.getInstance().get("update_version_key");
                    Log.d(TAG, "newVersion: " + newVersion + "  oldVersion: " + oldVersion);
                    if (!newVersion.equals(oldVersion)) {
                        Log.d(TAG, "diffVersion update HNSDK");
                        GAStorage.getInstance().set("update_version_key", newVersion);
                        WebViewManager.Inst().getWebViewConfig().setRootDir(ResourcePath.getSourceDirPath(getApplicationContext()));
                        String loadPath = WebViewManager.Inst().getWebViewConfig().hnDir + "/SDK";
                        ZipUtils.UnZipAssetsFolder(getApplicationContext(), "HN_SDK.zip", loadPath);
                    }
                } catch (Exception e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                }
            }
        });
    }
}
