/*
 * Base page for app screens that sets up the status bar, decides how to load a JavaScript bundle,
 * relays download progress to subclasses and reports page-view analytics. checkJsBundleLoad
 * compares the network charts file (read by findModel) with the locally saved charts file. It then
 * either loads a local bundle through rbcCallback, or starts a download with downloadSourceModel,
 * first fetching a single model description in the background through downloadSourceModelJson when
 * neither file lists the resource. Download progress and completion then arrive in
 * onEventMainThread, which filters them through isLoad and resDownloadInfoMap before calling the
 * empty hooks that subclasses override. The show and hide lifecycle callbacks time each visit for
 * the page-view reports.
 */
package com.priberix.partner.framework.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.ganetwork.GAHttpClient;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.priberix.gawatchtower.event.RnPageUpdatingEvent;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.SourceModel;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.model.UpdateInfoModel;
import com.priberix.gawatchtower.update.DownloadTask;
import com.priberix.gawatchtower.update.GAUpdateEvent;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.business.databury.BuryPointApi;
import com.priberix.partner.framework.model.Stores;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.page.debug.DebugUtil;
import com.priberix.partner.framework.util.AndroidUtil;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.StatusBarHelper;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.SysUtilKt;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.share.ShareData;
import com.priberix.partner.framework.util.unReadInfo.PullUnReadInfoMessage;
import com.priberix.partner.framework.view.navigation.MultiNvUtilKt;
import com.priberix.web.blanquilla.loader.utils.HNUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Most behaviour that varies per page type lives in the empty protected hooks near the end; the
 * base logic calls them and keeps no UI of its own.
 */
public class BasePage extends Page {

    // 辅助调试用
    public static boolean isCabinDemo = false;
    /**
     * These static debug fields are shared by every page instance, so a value set from one page is
     * seen by all others.
     */
    public static String bundleInUrl = "";
    public static String localDebugUrl = "";
    public static String debugName;

    private static final String TAG = "BasePage";
    /**
     * Prefix that marks a checkJsBundleLoad argument as naming a resource directly; the text after
     * it is used as the resource name.
     */
    public static final String SOURCE_MODEL_URL = "SourceModelUrl:";
    /**
     * Never assigned in this class; subclasses must set it before checkJsBundleLoad runs, because
     * each loading branch calls it without a null check.
     */
    protected BaseRNPage.RnBundleCheckCallback rbcCallback;
    protected StatusBarHelper mStatusBarHelper;//状态栏工具类
    /**
     * -1 is a sentinel meaning no colour was captured, and onPageDestroy then leaves the colour
     * unchanged.
     */
    protected int oldColor = -1;//记住启动前默认的颜色
    protected String oldStyle = "light-content";//记住启动前默认的样式
    protected String projectUrlFromPageUrl = "";
    /**
     * Set by checkJsBundleLoad before any background JSON fetch starts, so downloadSourceModelJson
     * writes to the same file that was just read.
     */
    protected String availableChartsSdPath;     //存放单个下载 json 路径
    /**
     * Maps resource names to whether their completion event was already handled; false means
     * registered and still pending, and a missing key means events for that name are ignored.
     */
    protected Map<String, Boolean> resDownloadInfoMap = new HashMap<>();
    /**
     * Starts at construction time, so the first speed sample covers the interval since the page
     * was created.
     */
    protected long lastTimeStamp = System.currentTimeMillis();
    protected long downloadSizeStamp = 0;
    protected long downloadSpeed = 0;
    /**
     * Copied from the model's getUseOld when a download starts; a nonzero value makes a failed
     * download fall back to the old bundle instead of the error screen.
     */
    protected int finishIsUseOld;
    //屏幕默认亮度
    public int screenBright = 0;
    /**
     * Becomes true once this page's own resource download has been handled; after that its events
     * only pass when they are registered in resDownloadInfoMap.
     */
    protected boolean isLoad = false;
    //进入页面记录埋点开始时间，点击离开记录结束时间
    public long dmStartTime;
    //滞留时间精确到分毫
    public long dwellTime;
    //跳转前页面 ID
    public String refTabId;
    //跳转前页面 标题
    public String refTabTitle;
    //跳转前页面 URL
    public String pageReferer;
    public String tpc;
    public String pageVenderId;
    public String pageStoreId;
    public String pageTabId;
    public String pageTabTitle;
    //是否从后续页面返回到本页面
    public boolean backToMe;
    public HashMap<String, String> extraParams = new HashMap<>();

    /**
     * Status-bar setup happens only when hosted in MainActivity; with any other context
     * mStatusBarHelper stays null.
     */
    public BasePage(Context context) {
        super(context);

        // Previous colour and style are captured before the defaults are applied, so onPageDestroy
        // can put them back.
        if (context instanceof MainActivity) {
            mStatusBarHelper = ((MainActivity) context).getStatusBarHelper();

            oldColor = mStatusBarHelper.getStatusBarColor((Activity) context);
            oldStyle = mStatusBarHelper
                    .getStatusBarStyle((Activity) context);

            mStatusBarHelper.setDefaultColor();
            mStatusBarHelper.setTranslucent(true);
            mStatusBarHelper.setBarDarkStyle();
        }
    }

    /**
     * Starts a download for one source model; the actual transfer is done by DownloadTask, and
     * this method only builds its request parameters.
     */
    final void downloadSourceModel(SourceModel sourceModel, BaseRNPage.RnBundleCheckCallback rbcCallback, GAUpdateEvent updateEvent) {
        // A model with no name, link or url cannot be resolved, so the callback's error screen is
        // shown instead of downloading.
        if (sourceModel == null || (sourceModel.getName() == null && sourceModel.getLink() == null && sourceModel.getUrl() == null))
            rbcCallback.callShowError(0, "需要下载sourceModel信息为null");
        else {

            // The stored lighthouse value is passed as the raw string here, while
            // downloadSourceModelJson parses it into a map first.
            String lighthouse = GAStorage.getInstance().get("lighthouse");
            HashMap paramMap = new HashMap<>();
            if (!TextUtils.isEmpty(lighthouse)) {
                paramMap.put("lighthouse", lighthouse);
            }
            // Missing or empty user and store entries parse to null, and the ternaries below then
            // send null ids rather than failing.
            UserInfo userInfo = new Gson().fromJson(GAStorage.getInstance().get("user.userInfo"), UserInfo.class);
            Stores storeInfo = new Gson().fromJson(GAStorage.getInstance().get("com.priberix.sss.storeInfo"), Stores.class);
            // The last argument is 1 for release builds and 0 otherwise.
            TowerChartsRequestParams params = new TowerChartsRequestParams(AndroidUtil.getUUID(getContext()), "1", paramMap, userInfo == null || userInfo.userInfo == null ? null : String.valueOf(userInfo.userInfo.userId), userInfo == null || userInfo.userInfo == null ? null : String.valueOf(userInfo.userInfo.venderId), storeInfo == null ? null : String.valueOf(storeInfo.id), AndroidUtil.getAppVersionName(), null, Config.isRelease() ? 1 : 0);
            TowerPostRequestParams postRequestParams = new TowerPostRequestParams(AndroidUtil.getUUID(getContext()), "1", paramMap, AndroidUtil.getAppVersionName(), null);
            // Saved before the download starts so the failure branch of onEventMainThread knows
            // which fallback to use.
            finishIsUseOld = sourceModel.getUseOld();
            DownloadTask.getInstance(getContext(), MainActivity.buildHeader(), params, postRequestParams, NetMethod.getLightHouseApi(), false, updateEvent)
                    .downloadSingleModel(sourceModel, true);
        }

    }

    //网络和本地都没有时，下载单个json文件
    private SourceModel downloadSourceModelJson(UpdateInfoModel wholeUpdateInfoModel, String projectName) {
        // Stays null unless the response holds exactly one source model, and the caller treats
        // null as an error.
        SourceModel subSourceModel = null;

        String lighthouse = GAStorage.getInstance().get("lighthouse");
        HashMap map = new HashMap<>();
        if (!TextUtils.isEmpty(lighthouse)) {
            map.put("lighthouse", new Gson().fromJson(lighthouse, HashMap.class));
        }
        String pageNameParams = null;
        // The name sent to the server comes from projectName when given, then from the HN resource
        // name, then from pageName.
        if (!TextUtils.isEmpty(projectName)) {
            pageNameParams = projectName;
        } else {
            if (HNUtil.isHnRes(pageUrl)) {
                Log.d(TAG, "donwLoadLogic1: " + pageUrl);
                String url = HNUtil.convert2HNurl(pageUrl);
                if (!StringUtil.isEmpty(url)) {
                    pageNameParams = HNUtil.getResName(url);
                }
                Log.d(TAG, "donwLoadLogic2: " + pageNameParams);
            } else {
                // If pageName lacks ".jsbundle", pageNameParams stays null.
                int index = pageName.indexOf(".jsbundle");
                if (index != -1) {
                    // 9 is the length of ".jsbundle", so the suffix is kept: for pageName
                    // "home.jsbundle/Main" this yields "home.jsbundle".
                    pageNameParams = pageName.substring(0, index + 9);
                }
            }
        }
        Log.d(TAG, "pageNameParams: " + pageNameParams);
        UserInfo userInfo = new Gson().fromJson(GAStorage.getInstance().get("user.userInfo"), UserInfo.class);
        Stores storeInfo = new Gson().fromJson(GAStorage.getInstance().get("com.priberix.sss.storeInfo"), Stores.class);
        TowerChartsRequestParams towerParams = new TowerChartsRequestParams(AndroidUtil.getUUID(getContext()), "1", map, userInfo == null || userInfo.userInfo == null ? null : String.valueOf(userInfo.userInfo.userId), userInfo == null || userInfo.userInfo == null ? null : String.valueOf(userInfo.userInfo.venderId), storeInfo == null ? null : String.valueOf(storeInfo.id), AndroidUtil.getAppVersionName(), pageNameParams, Config.isRelease() ? 1 : 0);
        try {
            FormBody formBody = new FormBody.Builder()
                    .add("param", new Gson().toJson(towerParams))
                    .build();
            Request request = new Request.Builder()
                    .url(NetMethod.getLightHouseApi() + "/lighthouse/charts")
                    .post(formBody)
                    .build();
            OkHttpClient mOkhttpClient = GAHttpClient.getHttpClient().getOkhttp3Client();
            Call call = mOkhttpClient.newCall(request);
            // execute() blocks until the response arrives, which is why checkJsBundleLoad runs
            // this method on the io scheduler.
            Response response = call.execute();
            UpdateInfoModel updateInfoModel = null;

            // A failed HTTP status or a body that does not parse leaves updateInfoModel null, and
            // the method returns null without writing anything.
            if (response != null && response.isSuccessful()) {
                try {
                    updateInfoModel = new Gson().fromJson(response.body().charStream(), UpdateInfoModel.class);
                } catch (Exception e) {
                    logger.debug(""  + "解析单个下载JSON出错，不写入SD卡");
                }
                if (updateInfoModel != null) {
                    // Only a single-entry list is accepted; an empty list or several entries are
                    // treated as no result.
                    if (updateInfoModel.getSources() != null && updateInfoModel.getSources().getList() != null && updateInfoModel.getSources().getList().size() == 1) {
                        subSourceModel = updateInfoModel.getSources().getList().get(0);
                        //将下载的单个数据，写入SD 卡中，下回直接会进入已经下载的情况
                        if (wholeUpdateInfoModel != null && wholeUpdateInfoModel.getSources() != null) {
                            // Appending to the whole local model and saving it means the next
                            // checkJsBundleLoad finds this resource in the local file.
                            wholeUpdateInfoModel.getSources().getList().add(subSourceModel);
                            SdUtil.writeJsonToSD2(availableChartsSdPath, new Gson().toJson(wholeUpdateInfoModel));
                        } else {
                            // With no usable local model, the one-entry response becomes the
                            // entire local charts file.
                            SdUtil.writeJsonToSD2(availableChartsSdPath, new Gson().toJson(updateInfoModel));
                        }
                    }
                }
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            logger.debug("RN容器下载单个Json出错:" + e.getMessage());
        }
        // Any exception, including network failure, is collected and logged, and null is returned.
        return subSourceModel;
    }

    /**
     * Derives the resource name used to match this page against charts entries and download
     * events; pageUrl must not be null.
     */
    private String getDownLoadResName() {
        String projectName = null;
        // For rn and scan URLs the name is pageName cut right after ".jsbundle"; if pageName is
        // empty or lacks that suffix, the URL-based rules below apply.
        if (pageUrl.startsWith("rn") || pageUrl.startsWith("scanzbar") || pageUrl.startsWith("scan")) {
            //pageName 可能为空，避免越界
            if (!TextUtils.isEmpty(pageName)) {
                int index = pageName.indexOf(".jsbundle");
                if (index != -1) {
                    projectName = pageName.substring(0, index + 9);
                }
            }

        }
        if (projectName != null) {
            return projectName;
        }
        // App URLs are matched by the whole URL; every other URL goes through HNUtil's
        // resource-name lookup.
        if (pageUrl.startsWith("app")) {
            projectName = pageUrl;
        } else {
            String resName = HNUtil.getResNameByUrl(pageUrl);
            projectName = resName;
        }
        return projectName;
    }

    /**
     * Base version only logs; pages that handle messages override it.
     */
    public void sendMessages(WritableArray urls, WritableMap content, String topPageUrl, String name) {
        Log.d(TAG, "sendMessage");
    }

    /**
     * Receives a scanned barcode; the base version only logs it.
     */
    public void PDAscan(String barcode) {
        Log.d(TAG, "PDAscan_BasePage");
    }

    /**
     * Uses the shared update event held by MainActivity.
     */
    protected void checkJsBundleLoad(String s) {
        checkJsBundleLoad(s, MainActivity.updateEvent);
    }

    /**
     * Chooses between loading a local bundle, reusing downloaded files, downloading from the
     * network description, or fetching a description first, and reports each choice through
     * rbcCallback with a scene label.
     */
    protected void checkJsBundleLoad(String s, GAUpdateEvent updateEvent) {
        SourceModel curNetSourceModel = null;
        String resName = null;
        // For "SourceModelUrl:abc" resName becomes "abc"; any other argument leaves resName null.
        if (!TextUtils.isEmpty(s) && s.startsWith(SOURCE_MODEL_URL)) {
            resName = s.substring(SOURCE_MODEL_URL.length());
        }
        // Without a resName the network lookup uses pageUrl; otherwise it gets the full prefixed
        // string s.
        curNetSourceModel = findModel(TextUtils.isEmpty(resName) ? pageUrl : s);
        boolean find = curNetSourceModel != null;
        // The local charts file is read fresh on every call; a missing or unparsable file gives a
        // null model and skips the loop.
        availableChartsSdPath = ResourcePath.getChartsPath(getContext());
        String availableJson = SdUtil.getFileFromSd(availableChartsSdPath);
        UpdateInfoModel updateInfoModel = new Gson().fromJson(availableJson, UpdateInfoModel.class);
        SourceModel availableSourceModel = null;
        boolean findByMatchResName = false;
        // An empty pageName skips the local search entirely, so availableSourceModel stays null.
        if (updateInfoModel != null && updateInfoModel.getSources() != null && updateInfoModel.getSources().getList() != null && !TextUtils.isEmpty(pageName)) {
            for (SourceModel sourceModel : updateInfoModel.getSources().getList()) {
                if (sourceModel == null)
                    continue;
                String url = sourceModel.getUrl();//获取当前RN 的Name
                String matchResName = "";
                // The page's resource name is computed once and cached in the field for later
                // calls.
                if (StringUtil.isEmpty(projectUrlFromPageUrl)) {
                    projectUrlFromPageUrl = getDownLoadResName();
                }
                //如果拥有SourceModel的名字，使用其名字，否则使用页面的名字
                if (!TextUtils.isEmpty(resName)) {
                    matchResName = resName;
                } else {
                    //RN 容器使用的取名
                    matchResName = projectUrlFromPageUrl;
                }
                //这里进行RN 和 H5 判断名字
                Log.d(TAG, "matchResName2: " + matchResName + "  " + url);
                // The first entry whose url equals the name wins; entries with an empty url never
                // match.
                if (!TextUtils.isEmpty(url) && matchResName.equals(url)) {
                    availableSourceModel = sourceModel;
                    findByMatchResName = true;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(resName)) {
            // Registering the name with false lets its completion event pass the filter in
            // onEventMainThread once; an existing entry is left as it is.
            if (!resDownloadInfoMap.containsKey(resName)) {
                resDownloadInfoMap.put(resName, false);
            }
        }
        //RN 使用的是resName
        if (availableSourceModel != null && availableSourceModel.getInnerBlock() == 0) {
            // innerBlock 0 means the local copy loads at once, regardless of what the network file
            // says.
            String scene = "非阻塞加载，直接加载:";
            rbcCallback.callLoadJsBundle(scene, availableSourceModel);
        } else if (availableSourceModel != null && availableSourceModel.getInnerBlock() == 1 && Long.parseLong(availableSourceModel.getSetting().getUnzip().getTime()) >= System.currentTimeMillis()) {
            // innerBlock 1 still loads the local copy directly while the unzip time, read as epoch
            // milliseconds, has not passed yet.
            rbcCallback.callLoadJsBundle(null, availableSourceModel);
        } else if (find && findByMatchResName) {
            // Reached only when both files list the resource; loading directly needs an equal
            // version plus a finished download and unzip.
            if (curNetSourceModel.getVersion().equals(availableSourceModel.getVersion()) && availableSourceModel.getIsDownload() && availableSourceModel.getSetting().getUnzip().isUnzip()) {
                String scene = "网络和本地都有,版本号相同 且下载解压,直接加载,版本号：" + availableSourceModel.getVersion();
                rbcCallback.callLoadJsBundle(scene, availableSourceModel);
            } else {
                logger.debug("网络和本地都有,版本号不相同 或者 没下载 或者 没解压 下载zip");
                String scene;
                // Same version already downloaded but not unzipped reuses the local model, so only
                // the unzip step is left to do.
                if (curNetSourceModel.getVersion().equals(availableSourceModel.getVersion()) && availableSourceModel.getIsDownload()) {
                    scene = "网络和本地都有,版本号相同且下载，解压:";
                    rbcCallback.callShowLoading(availableSourceModel, scene);
                    downloadSourceModel(availableSourceModel, rbcCallback, updateEvent);
                } else {
                    scene = "网络和本地都有,版本号不相同 或者 没下载:";
                    rbcCallback.callShowLoading(curNetSourceModel, scene);
                    // A different version, or no finished download, fetches the network model
                    // instead.
                    downloadSourceModel(curNetSourceModel, rbcCallback, updateEvent);
                }
            }
        } else {
            // This branch is reached only when either file lacks the resource, or the local entry
            // is innerBlock 1 with its unzip time already passed.
            if (!find) {
                if (findByMatchResName) {
                    String scene = "网络没有，本地有，直接加载:";
                    // Here availableSourceModel is non-null because findByMatchResName is only set
                    // together with it.
                    rbcCallback.callLoadJsBundle(scene, availableSourceModel);
                } else {
                    String scene = "网络没，本地没，下载json:";
                    rbcCallback.callShowLoading(null, scene);
                    // Copied into an effectively final local so the lambda below can use it.
                    String finalResName = resName;
                    //单个下载 json 的逻辑
                    ThreadUtils.postOnBackgroundThread(() -> Observable.defer(() -> Observable.just(downloadSourceModelJson(updateInfoModel, finalResName))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SourceModel>() {
                        @Override
                        public void onCompleted() {
                            logger.debug("请求单个model onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Exceptions inside downloadSourceModelJson are caught there, so this
                            // handles errors raised by the Rx chain itself.
                            rbcCallback.callShowError(0, "请求单个model 失败， error = " + e.getMessage());
                        }

                        @Override
                        public void onNext(SourceModel sourceModel) {
                            if (sourceModel == null) {
                                rbcCallback.callShowError(0, "下载单个json返回model为空");
                            } else {
                                if (updateInfoModel != null && updateInfoModel.getSources() != null && updateInfoModel.getSources().getList() != null) {
                                    // The background call already appended this same object;
                                    // remove-then-add keeps the in-memory list at one added copy
                                    // instead of two.
                                    updateInfoModel.getSources().getList().remove(sourceModel);
                                    updateInfoModel.getSources().getList().add(sourceModel);
                                }
                                // Passes the outer updateEvent on, so progress is reported the
                                // same way as in the other download branches.
                                downloadSourceModel(sourceModel, rbcCallback, updateEvent);
                            }
                        }
                    }));

                }
            } else {

                // The network file lists the resource but the local file does not, so the network
                // model is downloaded.
                String scene = "网络有且本地没有:";
                rbcCallback.callShowLoading(curNetSourceModel, scene);
                downloadSourceModel(curNetSourceModel, rbcCallback, updateEvent);
            }

        }
    }

    @Override
    public void containerCloseAction() {
        // The superclass handles its closing first, then navigation and analytics follow.
        super.containerCloseAction();
        DMLog.d(TAG, "containerCloseAction");
        //非根导航器时由根导航器后退，否则当前导航器后退
        if (!MultiNvUtilKt.isRootNavigator(navigator)) {
            // Pages shown in a secondary navigator close the whole stack through the root
            // navigator with the pop-bottom animation.
            GANavigator.rootNavigator.backward("@animate=popbottom");
        } else {
            navigator.backward();
        }
        //【关闭】关闭页面埋点
        HashMap<String, String> dataMap = new HashMap<>();
        // Analytics event for the close button of the shared navigation bar.
        dataMap.put("page_title", "通用导航栏");
        BuryPointApi.onElementClick("", "os_app_navbar_close", "关闭", dataMap, null);
    }

    /**
     * Looks up the network charts file for an entry whose url equals s, or the page's own resource
     * name when s is empty; returns null when the file is missing, pageName is empty or nothing
     * matches.
     */
    protected SourceModel findModel(String s) {
        String netSdPath = ResourcePath.getNetChartsPath(getContext());
        String netSdJson = SdUtil.getFileFromSd(netSdPath);
        UpdateInfoModel netupdateInfoModel = new Gson().fromJson(netSdJson, UpdateInfoModel.class);
        if (netupdateInfoModel != null && netupdateInfoModel.getSources() != null && netupdateInfoModel.getSources().getList() != null && !TextUtils.isEmpty(pageName)) {
            for (SourceModel sourceModel : netupdateInfoModel.getSources().getList()) {
                String url = sourceModel.getUrl();//存在的RN 的Name
                //当前跳转的RN 标记
                projectUrlFromPageUrl = getDownLoadResName();
                String matchResName = "";
                //如果拥有SourceModel的名字，使用其名字，否则使用页面的名字
                if (!TextUtils.isEmpty(s)) {
                    matchResName = s;
                } else {
                    matchResName = projectUrlFromPageUrl;
                }
                Log.d(TAG, "matchResName1: " + matchResName + " " + url);
                // Returns the first match, so a later duplicate url in the list is never reached.
                if (!TextUtils.isEmpty(url) && matchResName.equals(url)) {
                    return sourceModel;
                }

            }

        }
        return null;
    }

    /**
     * The && short-circuits, so DebugUtil is only consulted in debug builds; release builds always
     * get false.
     */
    protected boolean isDebugModule(String moduleName) {
        return Config.isDebug() && DebugUtil.updateModuleDebugHostByName(getContext(), moduleName);
    }

    /**
     * Same debug-only rule as isDebugModule, applied to a whole URL.
     */
    protected boolean isLocalUrlDebug(String url) {
        return Config.isDebug() && DebugUtil.updateUrlDebugHostByName(getContext(), url);
    }


    /**
     * Push messages are ignored unless a subclass overrides this.
     */
    public void onReceivePushMsg(WritableMap onReceiveParams) {
    }

    /**
     * Base version only logs; pages that support sharing override it.
     */
    public void updateShareContent(ShareData shareData) {
        DMLog.d(TAG, "updateShareContent");
    }

    /**
     * Deliberately empty so results are not passed on to the superclass; pages that start
     * activities override it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private boolean isHomePage() {
        return !TextUtils.isEmpty(pageName) && pageName.endsWith("/PCHome");
    }

    /**
     * RN 每个页面加载过程汇总信息，包括下载，解压，加载
     */
    public void onEventMainThread(GAWatchTowerBaseEvent event) {
        // Progress events carry byte counts for the resource named by url.
        if (event instanceof RnPageUpdatingEvent) {
            RnPageUpdatingEvent event1 = (RnPageUpdatingEvent) event;
            String sourceModelUrl = event1.url;
            String downLoadResName = getDownLoadResName();
            Log.d(TAG, "pageResName1: " + downLoadResName + "<--->" + sourceModelUrl + "----" + isLoad);
            // Events for the page's own resource pass while isLoad is false; any other event
            // passes only if its url is registered in resDownloadInfoMap and still marked false.
            if (!downLoadResName.equals(sourceModelUrl) || isLoad) {
                // 多个页面可能同时收到事件，只处理与本页面相关且未处理过的
                if (resDownloadInfoMap.get(sourceModelUrl) == null || resDownloadInfoMap.get(sourceModelUrl)) {
                    return;
                }
            }
            // Example: 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
            long downloadSize = event1.downloadSize;
            long totalSize = event1.totalSize;
            //直接显示百分比，不做缓冲处理了，避免百分比进度和实际进度出现差值
            long preConvert = downloadSize * 100;
            // Integer division rounds the percentage down, so the text switches only once the
            // download is complete.
            long precent = preConvert / totalSize;

            long current = System.currentTimeMillis();
            long elapsed = current - lastTimeStamp;
            if (elapsed != 0) {
                // Bytes are turned into whole kilobytes before scaling to seconds: 204800 new
                // bytes over 500 ms gives 200 * 1000 / 500 = 400 kb/s; no update is made when no
                // time has passed, which avoids dividing by zero.
                downloadSpeed = ((downloadSize - downloadSizeStamp) / 1024 * 1000) / elapsed;
            }
            // The timestamp and byte count are stored for the next sample, so each speed value
            // covers only the interval since the previous event.
            lastTimeStamp = current;
            downloadSizeStamp = downloadSize;

            Log.d(TAG, "pagePrecent: " + precent);
            try {
                // Below 100 percent both the speed text and the progress value are updated; at 100
                // only the unzip message is shown.
                if (precent < 100) {
                    String netSpeed = "更新中" + downloadSpeed + " kb/s ("
                            + BaseRNPage.formatPercentSize(totalSize) + ")";
                    resInfoUpdate(netSpeed);
                    resProgressUpdate(precent);
                } else {
                    resInfoUpdate("下载完成，解压中......");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (event instanceof RnpageUpdatedEvent) {
            RnpageUpdatedEvent event1 = (RnpageUpdatedEvent) event;
            // Completion events report download and unzip success as a single flag.
            boolean isDownLoadSuccessAndUnzip = event1.isDownloadSuccessAndUnzip;
            Log.d(TAG, "isDownloadSuccessAndUnzip: " + isDownLoadSuccessAndUnzip);
            Object message = event1.message;
            Log.d(TAG, "message: " + event1.url);
            String sourceModelUrl = event1.url;
            Log.d(TAG, "url: " + sourceModelUrl);
            Log.d(TAG, "isLoadBundle: " + isLoad);
            String downLoadResName = getDownLoadResName();
            Log.d(TAG, "pageResName2: " + downLoadResName + "<--->" + sourceModelUrl);
            // Same filter as for progress events, so a page handles only its own resource and
            // names it registered.
            if (!downLoadResName.equals(sourceModelUrl) || isLoad) {
                // 多个页面可能同时收到事件，只处理与本页面相关且未处理过的
                if (resDownloadInfoMap.get(sourceModelUrl) == null || resDownloadInfoMap.get(sourceModelUrl)) {
                    return;
                }
            }

            try {
                // Success and failure are both handed to subclass hooks; failure also receives
                // finishIsUseOld and the event's message.
                if (isDownLoadSuccessAndUnzip) {
                    logger.debug("下载且解压成功直接加载新的bundle");
                    onDownloadSuccessAndUnzipSuccess(event1);
                } else {
                    logger.debug("下载或者解压失败加载" + (finishIsUseOld != 0 ? "旧的bundle" : "错误界面"));
                    onDownloadSuccessAndUnzipFailed(event1, finishIsUseOld, message);
                }
                //记录已处理，避免重复响应
                if (downLoadResName.equals(sourceModelUrl)) {
                    // The page's own resource is marked with isLoad; other names are marked true
                    // in the map, so later events for them are ignored.
                    isLoad = true;
                } else {
                    resDownloadInfoMap.put(sourceModelUrl, true);
                }
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                logger.debug("下载处理错处，加载" + (finishIsUseOld != 0 ? "旧的bundle" : "错误界面") + ",出错原因：" + e.getMessage());
                // An exception from the success hook still reaches the failure hook, with the
                // exception passed in as the message.
                onDownloadSuccessAndUnzipFailed(event1, finishIsUseOld, e);
            }
        }
    }

    @Override
    public void onPageDestroy() {
        // Restores the state captured in the constructor; this relies on mStatusBarHelper having
        // been set there.
        mStatusBarHelper.setTranslucent(true);
        //恢复之前的背景颜色
        if (oldColor != -1)
            mStatusBarHelper.setColor(oldColor, true);
        // Only the "dark-content" style restores the dark bar; any other stored value gives the
        // light bar.
        if (TextUtils.equals(oldStyle, "dark-content"))
            mStatusBarHelper.setBarDarkStyle();
        else
            mStatusBarHelper.setBarLightStyle();
        super.onPageDestroy();
    }

    @Override
    public void onPageDidBackwardToMe() {
        super.onPageDidBackwardToMe();
        // Read by the analytics calls to tell a return from a fresh visit.
        backToMe = true;
    }

    @Override
    public void onPageInit() {
        // Brightness is read on the UI thread and later restored by onPageWillBackwardToMe.
        super.onPageInit();
        //记录屏幕默认亮度
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The cast requires the page to be hosted in MainActivity.
                screenBright = AndroidUtil.getScreenBright((MainActivity) getContext());
                DMLog.d("onPageInit bright: " + screenBright);
            }
        });
    }

    /**
     * Returning false leaves the key event unhandled; subclasses return true to consume it.
     */
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Back presses are allowed by default.
     */
    @Override
    public boolean onEnableBackPressed() {
        return true;
    }

    /**
     * Called after a download and unzip succeed, so the page can load the new bundle.
     */
    protected void onDownloadSuccessAndUnzipSuccess(RnpageUpdatedEvent event) {
    }

    /**
     * Called when a download or unzip fails, or when the success hook throws.
     */
    protected void onDownloadSuccessAndUnzipFailed(RnpageUpdatedEvent event, int finishIsUseOld, Object message) {
    }

    /**
     * Receives the download percentage, from 0 to 99.
     */
    protected void resProgressUpdate(long value) {
    }

    /**
     * Receives the status text shown while downloading or unzipping.
     */
    protected void resInfoUpdate(String value) {
    }

    protected void onShow(RnpageUpdatedEvent event) {
    }

    @Override
    public void onPageWillBackwardToMe() {
        // Returning to this page restores the brightness recorded in onPageInit, in case a later
        // page changed it.
        super.onPageWillBackwardToMe();
        DMLog.d("onPageWillBackwardToMe bright: " + screenBright);
        //设置屏幕亮度为screenBright
        AndroidUtil.setScreenBrightness((MainActivity) getContext(), screenBright);
    }

    @Override
    public void onPageWillBeHidden() {
        super.onPageWillBeHidden();
        // The page-view report is sent only after the user has agreed; the keyboard is hidden
        // either way.
        if (BizInfoManager.Companion.getInstance().isAgree())
            onReportPagePV(false);
        SysUtilKt.hideKeyBoard(getContext(), this);
    }

    @Override
    public void onPageWillBeShown() {
        super.onPageWillBeShown();
        // Start of the visit; onReportPagePV measures the dwell time from this value.
        dmStartTime = System.currentTimeMillis();
        logger.debug("Page properties----> pageName=" + getPageName() + ",pageUrl=" + getPageUrl() + ",pageStoreId=" + pageStoreId
                + ",pageVenderId=" + pageVenderId + ",pageReferer=" + pageReferer);

        // The enter report needs the same user agreement as the page-view report.
        if (BizInfoManager.Companion.getInstance().isAgree())
            onReportPageEnterPV();
    }

    /**
     * Sends the visit start time and whether this is a return visit.
     */
    public void onReportPageEnterPV() {
        BuryPointApi.onPageEnter(String.valueOf(dmStartTime), backToMe, BasePage.this);
    }

    public void onReportPagePV(boolean backRef) {
        // Example: shown at 10000 ms and hidden at 25500 ms gives a dwell time of 15500 ms.
        dwellTime = System.currentTimeMillis() - dmStartTime;
        BuryPointApi.onPagePV(String.valueOf(dmStartTime), String.valueOf(dwellTime), backToMe, BasePage.this);
        //重新开始计算页面停留时间
        dwellTime = System.currentTimeMillis();

        // With backRef true the page's current tab id, title and URL are copied into its referrer
        // fields.
        if (backRef) {
            refTabId = pageTabId;
            refTabTitle = pageTabTitle;
            pageReferer = getPageUrl();
        }
    }

    /**
     * 页面获得焦点时,更新消息中心未读tip数字
     */
    protected void reloadUpdateMsgInfo() {
        // Reads prePageUrl, which is held by the superclass.
        DMLog.d(TAG, "UnreadMsgUpdate: " + prePageUrl);
        // Without a previous URL nothing is refreshed.
        if (StringUtil.isEmpty(prePageUrl)) {
            DMLog.e("pagePreUrlIsNull!");
            return;
        } else {
            //个人中心或者消息入口页面获得焦点时,更新消息中心未读tip数字
            if (prePageUrl.contains("rn://personalcenter/personalcenter.jsbundle/PCBusiness")
                    || prePageUrl.contains("rn://messageCenter/messageCenter.jsbundle/HomePage")) {
                // Only those two entry pages trigger a reload of the unread count.
                PullUnReadInfoMessage.INSTANCE.loadUnReadNum();
            }
        }
    }

    /**
     * Empty lifecycle hooks that subclasses override.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void touch(MotionEvent event) {
    }

}
