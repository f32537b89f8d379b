/*
 * Hosts a React Native screen on top of a camera and barcode-scan layout, and decides whether the
 * JS bundle, a hot-update loading screen or an error screen is shown. onPageInit sets up the title
 * bar and registers with EventBus. It then inflates the scan layout from a ViewStub inside a
 * permission callback, closes the device scanner and starts the bundle check. The base-class
 * callbacks (callShowLoading, callShowError, callLoadJsBundle and the download events) move the
 * page between the loading, error and RN view states through showLoading, showError and showRn.
 * Public camera methods are guarded by a null check on mScanLayout, which stays null until the
 * permission callback runs, and scan results are sent to JS through handleResult. The camera field
 * picks between the extra-camera path (value 1) and the scan-manager path.
 */
package com.priberix.partner.framework.page.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.SourceModel;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.business.databury.BuryPointApi;
import com.priberix.partner.framework.model.OSPageConfig;
import com.priberix.partner.framework.model.event.BaseEvent;
import com.priberix.partner.framework.model.event.ScanRnEvent;
import com.priberix.partner.framework.page.BaseRNPage;
import com.bradato.ui.widget.cameraview.DMCommonScanLayout;
import com.priberix.partner.framework.permission.PagePermissionInterceptor;
import com.priberix.partner.framework.permission.PermissionGroup;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.PdaControlKtHelper;
import com.priberix.partner.framework.util.share.ShareData;
import com.priberix.partner.framework.util.unReadInfo.PullUnReadInfoMessage;
import com.priberix.partner.framework.view.common.IndicatorProgressbar;
import com.priberix.partner.framework.view.common.NetImageView;
import com.priberix.partner.framework.view.dialog.CommonDialog;
import com.priberix.partner.framework.view.dialog.ShowErrorDialog2;
import com.priberix.partner.framework.view.navigation.OSTitle;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.bradato.ui.as.tool.HandleCameraResult;
import com.bradato.ui.camera.ScanHandler;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;

import kotlin.Unit;

/**
 * A React Native page that also receives scan and camera results through HandleCameraResult, and
 * is notified of bundle-check outcomes through RnBundleCheckCallback.
 */
public class CommonRNScanPage extends BaseRNPage implements DefaultHardwareBackBtnHandler,HandleCameraResult,BaseRNPage.RnBundleCheckCallback {
    private static final String TAG = CommonRNScanPage.class.getSimpleName();
    static GALog logger = new GALog(CommonRNScanPage.class);
    private static boolean IS_DEBUG = true;

    /**
     * The callback from the most recent takeVideo or stopVideo call on the scan-manager path.
     * takeVideoSuccess and takeVideoError forward to it, and it stays null until one of those
     * calls has run.
     */
    private HandleCameraResult handleCameraResultFromRN = null;

    //RN页面
    private ReactRootView mReactRootView;//RN根view
    /**
     * Parent container of the scan layout and RN view; its visibility is switched together with
     * the RN root view, and onPageInit gives it the sysBgColor background.
     */
    private FrameLayout mScaAndRNLayout;
    //热更新
    private RelativeLayout loading_layout;
    private RelativeLayout load_failed_layout; //加载失败
    private NetImageView gif_view; //动态图
    private TextView update_tv; //文字提示
    private TextView load_failed_error_info; //提示信息
    private TextView load_failed_jumpover_btn; //跳过此次更新
    private TextView load_failed_reload_btn; //繼續更新
    private IndicatorProgressbar mIndicatorProgressBar;
    private CommonDialog gifviewDialog = null;
    private DMCommonScanLayout mScanLayout;
    /**
     * True when the camera should be switched in the next time the page is shown; starts true so
     * the first onPageDidShown after the layout exists switches it in once.
     */
    private boolean mIsNeedSwithIn = true;
    //扫描
    private int scanCameraType = 0;
    private boolean isBackIntercept = false; //是否拦截返回键
    private ShowErrorDialog2 dialog;
    private String dmShowTitleBar;
    private String sysBgColor;
    /**
     * Value 1 sends camera work through the extra-camera calls of the scan layout (see
     * isExtraCamera); every other value uses the scan manager.
     */
    private int camera = 0;
    private OSTitle osTitle;
    private String dmOSPageConfig = null;
    private OSPageConfig osPageConfig = null;

    private int minPixel = 0;// 意图调起上层相机最小像素
    private int maxPixel = 0; // 意图调起上层相机最大像素
    /**
     * Set in onPageDidLoad; handleResult logs the time from here to each scan result.
     */
    long startTime = 0;


    public CommonRNScanPage(Context context) {
        super(context);
    }


    @Override
    public void onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonRNScanPage","onPageDestroy");
        // Runs after super so base teardown happens first, then reopens the PDA scanner that
        // onPageInit closed.
        super.onPageDestroy();
        PdaControlKtHelper.INSTANCE.openPdaScanner();
        gif_view = null;
        load_failed_jumpover_btn = null;
        load_failed_reload_btn = null;
        mIndicatorProgressBar = null;
        EventBus.getDefault().unregister(this);
        // The layout is null when camera permission was never granted, so release only what was
        // inflated.
        if (mScanLayout != null) {
            mScanLayout.release();
        }
    }

    @Override
    public void onPageDidHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonRNScanPage","onPageDidHidden");
        super.onPageDidHidden();
        // The extra camera is not switched out on hide; for the normal camera the flag is raised
        // so onPageDidShown switches it back in.
        if (!isExtraCamera()) {
            if (mScanLayout != null && mScanLayout.isSwithIn()) {
                mIsNeedSwithIn = true;
                mScanLayout.switchOut();
            }
        }
    }

    @Override
    public void onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonRNScanPage","onPageDidLoad");
        super.onPageDidLoad();
        Log.d(TAG, "onPageDidLoad");
        startTime = System.currentTimeMillis();
        Log.d(TAG, "scan>start");
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonRNScanPage","onPageDidShown");
        super.onPageDidShown();
        if (mReactInstanceManager != null) {
            // The host context is cast to Activity, so this page must be created with an Activity
            // context for RN resume to work.
            mReactInstanceManager.onHostResume((Activity) getContext(), this);
        }
        // If the layout is still null (permission pending), the flag stays true and a later show
        // tries again.
        if (!isExtraCamera() && mIsNeedSwithIn) {
            if (mScanLayout != null) {
                mScanLayout.switchIn();
                mIsNeedSwithIn = false;
            }
        }
    }

    @Override
    protected void onShow(RnpageUpdatedEvent event) {
        showRn();
    }

    @Override
    public void containerMoreAction() {
        super.containerMoreAction();
        DMLog.d(TAG, "containerMoreAction");
        // Opens the title bar's bottom menu, refreshes the unread count and reports the click with
        // the page title "通用导航栏".
        osTitle.showBottomMenu();
        PullUnReadInfoMessage.INSTANCE.loadUnReadNum();
        HashMap<String, String> map = new HashMap<>();
        map.put("page_title", "通用导航栏");
        BuryPointApi.onElementClick("", "os_app_navbar_more", "更多", map, null);
    }

    private boolean isExtraCamera() {
        return camera == 1;
    }

    @Override
    public void onEventMainThread(BaseEvent message) {
        super.onEventMainThread(message);
        // Only the navigator's top page reacts, so a scan-toggle event never hides the layout of a
        // page underneath; the extra camera ignores the event.
        if (message instanceof ScanRnEvent && this.equals(navigator.getTopPage())) {
            ScanRnEvent scanRnEvent = (ScanRnEvent) message;
            if (!isExtraCamera()){
                if (mScanLayout == null) return;
                mScanLayout.setVisibility(scanRnEvent.isOpenScan ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected SourceModel findModel(String params) {
        // Like CommonRNPage: the model is looked up by the bundle name, not by the scan url.
        return super.findModel(null);
    }

    @Override
    public void loadView() {
        super.loadView();
    }

    @Override
    public void callLoadJsBundle(String logBody) {
        // Part of RnBundleCheckCallback: each of these three methods logs, appending moduleName to
        // logger output, then delegates to loadJsBundle, showLoading or showError.
        Log.d(TAG, "callJsBundle: " + logBody);
        if (logBody != null) logger.debug(logBody + moduleName);
        loadJsBundle();
    }

    @Override
    public void callShowLoading(SourceModel sourceModel, String logBody) {
        Log.d(TAG, "callShowLoading: " + logBody);
        if (logBody != null) logger.debug(logBody + moduleName);
        showLoading(sourceModel);
    }

    @Override
    public void callShowError(int errorCode, String errorMessage) {
        Log.d(moduleName, "callShowError: " + errorMessage + " code: " + errorCode);
        // Code 0 shows the error screen only while nothing is loaded; any other code makes
        // showError load the bundle instead.
        showError(errorCode, errorMessage);
    }

    @Override
    public void sendMessages(WritableArray urls, WritableMap content, String topPageUrl, String name) {
        super.sendMessages(urls, content, topPageUrl, name);
        DMLog.d(TAG, "sendMessages: name: " + name);
        // A "taskMsgRefresh" message also refreshes the message badge in the title bar.
        if ("taskMsgRefresh".equals(name)) {
            osTitle.updateMsg();
        }
    }

    /**
     * 展示RN页面
     */
    @Override
    protected void startModulePage() {
        super.startModulePage();
        // The log reads mReactRootView.getId(), so the root view must already exist when this
        // runs.
        Log.d(TAG, "startModulePage>>>>: " + moduleName + ">>>>>>>>>>>>>>>>>" + mReactRootView + "  id:" + mReactRootView.getId());
        if (mReactInstanceManager != null) {
            // The RN view is made visible before the app starts so loading and error layouts are
            // hidden first.
            showRn();
            try {
                mReactRootView.startReactApplication(mReactInstanceManager, moduleName, buildRnPropertyParams());
                // Marks the bundle as started; showError uses this to choose between the error
                // screen and reloading.
                isLoad = true;
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                logger.debug(e.getMessage());
                // Passed with code 0, so the error screen appears unless an earlier successful
                // start already set isLoad.
                showError(0, e);
            }
        }
    }


    @Override
    public void onPageWillBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonRNScanPage","onPageWillBackwardToMe");
        super.onPageWillBackwardToMe();
        // Calls switchIn again when the layout reports it is switched in, and clears the flag so
        // onPageDidShown does not switch in a second time.
        if (!isExtraCamera()) {
            if (mScanLayout != null && mScanLayout.isSwithIn()) {
                mScanLayout.switchIn();
                mIsNeedSwithIn = false;
            }
        }
    }

    @Override
    public void onPageWillBeHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonRNScanPage","onPageWillBeHidden");
        super.onPageWillBeHidden();
    }

    @Override
    public void onPageWillForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonRNScanPage","onPageWillForwardToMe");
        super.onPageWillForwardToMe();
        Log.d(TAG, "onPageWillForwardToMe");
    }

    @Override
    protected void rnRootViewRelease() {
        super.rnRootViewRelease();
        if (mReactRootView != null) {
            // Unmount before dropping the reference so the RN app is detached from the view.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }

    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.scan.CommonRNScanPage","onPageInit");
        super.onPageInit();
        // Run first so osTitle is configured and osPageConfig is filled before anything else uses
        // them.
        titleConfig();
        Log.d(TAG, "onPageInit: " + moduleName);
        if (!TextUtils.isEmpty(sysBgColor)) {
            // sysBgColor holds hex digits without the leading '#', e.g. "F5F5F5" becomes
            // "#F5F5F5"; Color.parseColor throws IllegalArgumentException for an unparsable value.
            mScaAndRNLayout.setBackgroundColor(Color.parseColor("#" + sysBgColor));
        }
        // Guarded so a repeated init does not register this page with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        PagePermissionInterceptor.checkPermissions(getPermissions(scanCameraType), () -> {
            // A ViewStub is replaced by its layout when inflated and can be inflated only once, so
            // this block must run at most once per page.
            mScanLayout = (DMCommonScanLayout)((ViewStub) findViewById(R.id.stub_common_scan)).inflate();
            mScanLayout.setHandleScanResult(CommonRNScanPage.this);
            //根据扫描类型确定开启哪个摄像头
            if (scanCameraType == 1 || scanCameraType == 3) {
                if (isExtraCamera()) {
                    Log.d(TAG, "onPageInit InitExtraCamera: " + minPixel + "  " + maxPixel);

                    // The configured pixel range is used only when both ends are set and ordered;
                    // e.g. min 8000000 with max 4000000 falls back to 12000000 to 24000000.
                    if (minPixel != 0 && maxPixel != 0 && maxPixel >= minPixel) {
                        mScanLayout.initExtraCamera(minPixel, maxPixel);
                    } else {
                        mScanLayout.initExtraCamera(12000000, 24000000);
                    }
                } else {
                    // Photo or recording mode on the normal camera path.
                    mScanLayout.initOldCamera();
                }

            } else {
                Log.d(TAG, "initScan");
                // Any type other than 1 or 3 (such as 0) starts barcode scanning.
                mScanLayout.initScan();
            }
            return Unit.INSTANCE;
        });

        // Resets the loading animation and progress before the bundle check may show the loading
        // screen.
        gif_view.setImageUrl(true, R.raw.update_loading2);
        mIndicatorProgressBar.updateProgress(0);
        // The PDA scanner is closed while this page owns the camera; onPageDestroy opens it again.
        PdaControlKtHelper.INSTANCE.closePdaScanner();
        // The callback must be set before checkOrLoadJsBundle so its outcome reaches
        // callLoadJsBundle, callShowLoading and callShowError.
        setRnBundleCheckCallback(this);
        checkOrLoadJsBundle();
    }

    /**
     * 标题栏配置
     */
    private void titleConfig() {
        // The first callback handles the title bar's back action through onEnableBackPressed; the
        // second does nothing. osPageConfig is read only after this call has configured the title.
        osTitle.osTitleConfig(this, dmShowTitleBar, dmOSPageConfig, () -> {
            onEnableBackPressed();
            return Unit.INSTANCE;
        },()->{
            return Unit.INSTANCE;
        });
        osPageConfig = osTitle.getOSPageConfig();
    }


    /**
     * 重试按钮
     */
    public void onclickLoadFailedReloadBtn() {
        // Runs the full update check again, unlike the skip button which loads the current bundle
        // directly.
        checkOrLoadJsBundle();
    }

    /**
     * 跳过按钮,展示RN页面
     */
    public void onclickLoadFailedJumpoverBtn() {
        loadJsBundle();
    }

    /**
     * 动图点击事件
     */
    public void onclickGifview() {
        logger.debug("点击了弹框");
        // The dialog is created once and reused; its text and both listeners are set again on
        // every click.
        if (gifviewDialog == null) {
            gifviewDialog = new CommonDialog(getContext());
        }
        gifviewDialog.setContent("是否跳过此次更新");
        gifviewDialog.setLeftButton("等待更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifviewDialog.dismiss();
            }
        });
        gifviewDialog.setRightButton("跳过更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifviewDialog.dismiss();
                // Skipping the update loads whatever bundle is currently available.
                loadJsBundle();
            }
        });
        gifviewDialog.show();
    }

    /**
     * 热更新成功,展示RN页面
     */
    @Override
    protected void onDownloadSuccessAndUnzipSuccess(RnpageUpdatedEvent event) {
        loadJsBundle();
    }

    /**
     * 热更新失败,展示错误页面
     */
    @Override
    protected void onDownloadSuccessAndUnzipFailed(RnpageUpdatedEvent event, int errorCode, Object info) {
        showError(errorCode, info);
    }

    /**
     * 显示加载动图信息
     */
    @Override
    protected void resInfoUpdate(String loadingInfo) {
        super.resInfoUpdate(loadingInfo);
        update_tv.setText(loadingInfo);
    }

    /**
     * 热更新失败,展示错误页面
     */
    private void showError(int error, Object info) {
        // Only code 0 before a successful start shows the error screen; e.g. code 5, or code 0
        // after isLoad is true, falls through to loadJsBundle.
        if (error == 0 && !isLoad) {
            isLoad = false;
            mScaAndRNLayout.setVisibility(View.GONE);
            if (mScanLayout != null) {
                mScanLayout.setVisibility(View.GONE);
            }
            mReactRootView.setVisibility(View.INVISIBLE);
            loading_layout.setVisibility(View.INVISIBLE);
            load_failed_layout.setVisibility(View.VISIBLE);
            // The error label is underlined and opens a dialog with the error details when tapped.
            load_failed_error_info.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            load_failed_error_info.getPaint().setAntiAlias(true);
            load_failed_error_info.setText("错误信息");
            load_failed_error_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(info);
                }
            });
        } else {
            loadJsBundle();
        }
    }


    /**
     * 热更新更新时展示动图
     */
    private void showLoading(SourceModel sourceModel) {
        // && binds tighter than ||, so this means a null model, or innerBlock 1 with an unzip time
        // in milliseconds earlier than now; e.g. innerBlock 1 and time "1000" shows the loading
        // screen. A non-numeric time throws NumberFormatException. Otherwise the views are left as
        // they are.
        if (sourceModel == null || sourceModel.getInnerBlock() == 1 && Long.parseLong(sourceModel.getSetting().getUnzip().getTime()) < System.currentTimeMillis()) {
            isLoad = false;
            if (mScanLayout != null) {
                mScanLayout.setVisibility(View.GONE);
            }
            mScaAndRNLayout.setVisibility(View.GONE);
            mReactRootView.setVisibility(View.INVISIBLE);
            loading_layout.setVisibility(View.VISIBLE);
            load_failed_layout.setVisibility(View.INVISIBLE);
            load_failed_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示RN页面
     */
    private void showRn() {
        // Shows the RN view and the scan layout and hides both loading and error layouts; the
        // opposite of showLoading and showError.
        mReactRootView.setVisibility(View.VISIBLE);
        if (mScanLayout != null) {
            mScanLayout.setVisibility(View.VISIBLE);
        }

        mScaAndRNLayout.setVisibility(View.VISIBLE);
        loading_layout.setVisibility(View.INVISIBLE);
        load_failed_layout.setVisibility(View.INVISIBLE);
    }

    //扫描模块
    //扫描
    public void scan() {
        // Restarts scanning only in mode 0 (see getCameraType), posted to the UI thread because
        // the scan manager is driven from there.
        if (getCameraType() == 0) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mScanLayout != null && mScanLayout.mScanManager != null) {
                        mScanLayout.mScanManager.restartScan();
                    }
                }
            });
        }
    }


    // 打开或停止扫描设备扫描照亮
    public void lightOn(boolean on) {
        if (mScanLayout != null && mScanLayout.mScanManager != null) {
            mScanLayout.mScanManager.setTorchOn(on);
        }
    }

    // 打开或停止扫描设备闪光灯
    public void flashMode(boolean on) {
        if (mScanLayout != null && mScanLayout.mScanManager != null) {
            // The flag is passed to the scan manager as 1 for on and 0 for off.
            mScanLayout.mScanManager.setflashMode(on ? 1 : 0);
        }
    }

    public void stopScan() {
        if (mScanLayout != null && mScanLayout.mScanManager != null) {

            Field field1 = null;
            try {
                // getDeclaredFields only lists fields declared by the runtime class of
                // mScanLayout, not its superclasses; a field named "scanHandler" is searched for
                // there and the last match wins.
                Field[] fileds = mScanLayout.getClass().getDeclaredFields();
                for (int i = 0; i < fileds.length; i++) {
                    Field field = fileds[i];
                    field.setAccessible(true);
                    if (field.getName().equals("scanHandler")) {
                        field1 = field;
                    }
                }
                // Scanning is disabled only if the field holds a ScanHandler; otherwise nothing
                // happens.
                if (field1 != null && field1.get(mScanLayout) instanceof ScanHandler) {
                    ((ScanHandler) field1.get(mScanLayout)).disableScan();
                }
            } catch (IllegalAccessException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }

        }
    }

    public void startScan() {
        if (mScanLayout != null && mScanLayout.mScanManager != null) {
            mScanLayout.mScanManager.restartScan();
        }
    }

    /**
     * 切换手机前后置摄像头
     */
    public void useBackDevice(boolean backOrFront) {
        // Only true does anything, and it toggles between front and back camera rather than
        // selecting one; false is ignored.
        if (backOrFront) {
            if (mScanLayout != null && mScanLayout.mScanManager != null) {
                mScanLayout.mScanManager.switchFrontOrBackCamera();
            }
        }
    }

    public int getCameraType() {
        int cameraType = 0;
        // Returns 0 when the layout or its top view is missing, when the layout is hidden, or when
        // the top view is visible; 1 only when the layout is visible and the top view is not.
        if (mScanLayout != null && mScanLayout.mToolScanTopView != null) {
            if (mScanLayout.getVisibility() == View.VISIBLE) {
                if (mScanLayout.mToolScanTopView.getVisibility() == View.VISIBLE) {
                    //拍照
                    cameraType = 0;
                } else {
                    //录像
                    cameraType = 1;
                }
            }
        }
        return cameraType;
    }

    public void takePicture(int maxWidth, int maxHeigth, String path, String name, HandleCameraResult handleCameraResult) {
        // Without all permissions for the current mode the call returns silently and the callback
        // is never invoked.
        if (!PagePermissionInterceptor.hasAllPermission(getPermissions(scanCameraType))) return;
        if (mScanLayout != null) {
            logger.debug("【新】收到rn拍照事件");
            try {
                // This overload goes through the layout itself and does not need the scan manager.
                mScanLayout.takePicture(maxWidth, maxHeigth, path, name, handleCameraResult);
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        }

    }

    public void takePicture(int maxSize, int minPixels, int maxPixels, int returnType, String path, String name, HandleCameraResult handleCameraResult) {
        if (!PagePermissionInterceptor.hasAllPermission(getPermissions(scanCameraType))) return;
        if (mScanLayout != null && mScanLayout.mScanManager != null) {
            logger.debug("收到rn拍照事件");
            try {
                // This overload passes size and pixel limits to the scan manager; exceptions are
                // reported and the callback is not told.
                mScanLayout.mScanManager.takePicture(maxSize, minPixels, maxPixels, returnType, path, name, handleCameraResult);
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        }
    }

    public void takeVideo(String timeLimit, String filePath, HandleCameraResult handleCameraResult) {
        if (!PagePermissionInterceptor.hasAllPermission(getPermissions(scanCameraType))) return;
        int timeout = 0;
        try {
            if (!TextUtils.isEmpty(timeLimit)) {
                // An empty or null limit keeps timeout 0; e.g. "30" gives 30, while "30s" throws,
                // triggers the error callback with timeout left at 0, and recording still starts
                // below.
                timeout = Integer.valueOf(timeLimit);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            handleCameraResult.takeVideoError("传递的录像时间必须为纯数字");
        }

        if (isExtraCamera() && mScanLayout != null) {
            Log.d(TAG, "vdisplayTakeVideo");
            // The extra camera gets the callback directly, so handleCameraResultFromRN is not
            // updated on this path.
            mScanLayout.startRecord(timeout, filePath, handleCameraResult);
        } else {
            if (mScanLayout != null && mScanLayout.mScanManager != null) {
                logger.debug("收到rn开始录像事件");
                this.handleCameraResultFromRN = handleCameraResult;
                // On the scan-manager path the result arrives through takeVideoSuccess or
                // takeVideoError on this page, which forward to the stored callback.
                mScanLayout.mScanManager.takeRecordVideo(filePath, timeout);
            }
        }

    }

    public void stopVideo(HandleCameraResult handleCameraResult) {
        if (!PagePermissionInterceptor.hasAllPermission(getPermissions(scanCameraType))) return;
        // Mirrors takeVideo: the extra camera gets the callback directly, and the scan-manager
        // path stores it for takeVideoSuccess and takeVideoError.
        if (isExtraCamera() && mScanLayout != null) {
            Log.d(TAG, "vdisplayStoptakeVideo");
            mScanLayout.stopVideo(handleCameraResult);
        } else {
            this.handleCameraResultFromRN = handleCameraResult;
            if (mScanLayout != null && mScanLayout.mScanManager != null) {
                logger.debug("收到rn停止录像事件");
                this.handleCameraResultFromRN = handleCameraResult;
                mScanLayout.mScanManager.stopRecordVideo();
            }
        }
    }

    @Override
    public void handleCameraError() {
        logger.error("scan hanlde camera error");
    }

    @Override
    public void handleResult(String message) {
        // The duration is measured from onPageDidLoad, so it covers the whole time the page has
        // been open rather than a single scan.
        Log.d(TAG, "scan>end:" + message + "  duration: " + (System.currentTimeMillis() - startTime));
        WritableMap event = Arguments.createMap();
        event.putString("name", "priberix.scan.message");
        event.putString("content", message);
        // Scan results reach JS as a "galleon" event whose name is "priberix.scan.message" and whose
        // content is the raw scanned text.
        managerContextSendEvent("galleon", event);
    }

    @Override
    public void handleResultBase64(String base64) {

    }

    @Override
    public void handleResultPictureUrlAndCode(String code, String photolUrl) {
    }

    @Override
    public void handleResultPictureUrl(String picUrl) {
    }

    @Override
    public void handleResultPictureError(String error) {
    }

    @Override
    public void handleResultError() {
        logger.debug("scan result error");
    }

    @Override
    public void takeVideoSuccess(String result) {
        // Nothing is forwarded when no callback has been stored, as on the extra-camera path.
        if (handleCameraResultFromRN != null) {
            handleCameraResultFromRN.takeVideoSuccess(result);
        }
    }

    @Override
    public void takeVideoError(String error) {
        if (handleCameraResultFromRN != null) {
            handleCameraResultFromRN.takeVideoError(error);
        }
    }


    @Override
    public void touch(MotionEvent event) {
        // Passes touch events to the scan manager; any exception is reported and swallowed so a
        // touch never breaks the page.
        try {
            if (mScanLayout != null && mScanLayout.mScanManager != null) {
                mScanLayout.mScanManager.setTouch(event);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }

    }

    private String[] getPermissions(int scanType) {
        // Mode 3 records with sound, so it needs camera and microphone; every other mode needs the
        // camera only.
        if (scanType == 3) {
            return PermissionGroup.INSTANCE.getCAMERA_AND_MICROPHONE();
        }
        return PermissionGroup.INSTANCE.getCAMERA();
    }

    @Override
    public void updateShareContent(ShareData data) {
        super.updateShareContent(data);
        // osTitle is null-checked here before passing on the share data.
        if (osTitle!=null) osTitle.updateShareContent(data);
    }

    public void changeCameraToType(int scanType) {
        // Posted to the UI thread because it changes views; returns when the layout has not been
        // inflated yet. The change itself runs in the permission callback for the target type.
        ThreadUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mScanLayout == null) return;
                PagePermissionInterceptor.checkPermissions(
                        getPermissions(scanType),
                        () -> {
                            // Extra camera: 3 starts recording setup and 1 the base extra camera;
                            // for any type, scanning is then closed if a scan manager exists.
                            if (isExtraCamera()) {
                                if (scanType == 3) {
                                    Log.d(TAG, "initExtraRecord");
                                    scanCameraType = 3;
                                    mScanLayout.initExtraRecord();
                                }
                                if (scanType == 1) {
                                    scanCameraType = 1;
                                    mScanLayout.initBaseExtra();
                                }
                                if (mScanLayout.mScanManager != null) mScanLayout.mScanManager.colosedScan();
                            } else if (scanType == 1 || scanType == 3) {
                                // Hiding the top view makes getCameraType return 1, so scan()
                                // stops restarting; both 1 and 3 are stored as scanCameraType 1
                                // here.
                                mScanLayout.mToolScanTopView.setVisibility(View.GONE);
                                mScanLayout.mScanManager.colosedScan();
                                scanCameraType = 1;

                            } else if (scanType == 0) {
                                // Showing the top view again makes getCameraType return 0, so
                                // scanning restarts and scan() works again.
                                mScanLayout.mToolScanTopView.setVisibility(View.VISIBLE);
                                mScanLayout.mScanManager.restartScan();
                                scanCameraType = 0;
                            }
                            return Unit.INSTANCE;
                        });
            }
        });
    }
}
