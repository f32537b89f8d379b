/*
 * Hosts a React Native page that switches between a loading screen, a failure screen and the RN
 * root view while the base page checks, downloads and unzips the module's JS bundle. onPageInit
 * sets up the title bar, progress bar and watermark, registers this page as the bundle check
 * callback and then starts checkOrLoadJsBundle. The base class then drives the page through
 * callShowLoading, callShowError, callLoadJsBundle and the download hooks until startModulePage
 * mounts the React application. The inherited isLoad flag becomes true once the app has started,
 * and it decides whether an error shows the failure screen or simply retries the load. The dialog
 * and button handlers let the user skip a pending update or run the check again.
 */
package com.priberix.partner.framework.page.rn;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.SourceModel;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.business.databury.BuryPointApi;
import com.priberix.partner.framework.model.OSPageConfig;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.page.BaseRNPage;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.StringUtil;
import com.priberix.partner.framework.util.share.ShareData;
import com.priberix.partner.framework.util.unReadInfo.PullUnReadInfoMessage;
import com.priberix.partner.framework.view.WatermarkView;
import com.priberix.partner.framework.view.common.IndicatorProgressbar;
import com.priberix.partner.framework.view.common.NetImageView;
import com.priberix.partner.framework.view.dialog.CommonDialog;
import com.priberix.partner.framework.view.navigation.OSTitle;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;

import kotlin.Unit;

public class CommonRNPage extends BaseRNPage implements BaseRNPage.RnBundleCheckCallback {

    private static final String TAG = "CommonRNPage";

    /**
     * A single static logger shared by all instances of this page.
     */
    static GALog logger = new GALog(CommonRNPage.class);

    public ReactContext mReactContext;
    private LinearLayout mPageRootView;
    private ReactRootView mReactRootView;

    private RelativeLayout loading_layout;

    private RelativeLayout load_failed_layout;

    private TextView update_tv;
    private NetImageView gif_view;
    private TextView load_failed_error_info;

    private TextView load_failed_jumpover_btn;

    private TextView load_failed_reload_btn;
    private IndicatorProgressbar mIndicatorProgressBar;

    private boolean isBackIntercept = false;
    private CommonDialog gifviewDialog = null;

    private OSTitle osTitle;

    private View waterMarkView;


    //标题栏配置的json数据
    private String dmShowTitleBar;
    /**
     * The raw title bar JSON passed to osTitle; the parsed result is read back into osPageConfig.
     */
    private String dmOSPageConfig = null;
    private OSPageConfig osPageConfig = null;

    private String watermarkText;
    private String watermarkAlpha;
    private String watermarkFontOfSize;
    private String watermarkFontOfColor;

    /**
     * Set to true in onPageInit just before setWaterMark runs.
     */
    private boolean isShowWatermark;

    public CommonRNPage(Context context) {
        super(context);
    }

    //设置水印布局
    private void setWaterMark() {
        // Nothing is drawn unless waterMarkView is a WatermarkView and the watermark is enabled.
        if (waterMarkView instanceof WatermarkView) {
            if (isShowWatermark) {
                // With no preset text, the text is built from the stored "user" record.
                if (TextUtils.isEmpty(watermarkText)) {

                    UserInfo userInfo = GAStorage.getInstance().get("user", UserInfo.class);

                    if (userInfo != null && userInfo.userInfo != null) {
                        watermarkText = userInfo.userInfo.userName;
                        String phoneNo = userInfo.userInfo.phoneNo;

                        if (!StringUtil.isEmpty(phoneNo)) {
                            // Keeps only the last four digits, e.g. "12345678" becomes "5678",
                            // giving "name   5678".
                            if (phoneNo.length() > 4) {
                                phoneNo = phoneNo.substring(phoneNo.length() - 4);
                            }

                            watermarkText += "   " + phoneNo;
                        } else {
                            // A stored user without a phone number leaves the watermark unset.
                            return;
                        }
                    } else {
                        // When no user is stored, the fixed text "Priberix" is used.
                        watermarkText = "Priberix";
                    }
                }
                // Defaults to an alpha of 0.07 and a font size of 40 when these are not set; both
                // strings are parsed as floats.
                if (TextUtils.isEmpty(watermarkAlpha)) {
                    watermarkAlpha = "0.07";
                }
                if (TextUtils.isEmpty(watermarkFontOfSize)) {
                    watermarkFontOfSize = "40";
                }
                ((WatermarkView) waterMarkView).setWatermark(watermarkText, Float.parseFloat(watermarkAlpha), Float.parseFloat(watermarkFontOfSize), watermarkFontOfColor);
            }
        }
    }

    /**
     * Action 0 before the React app has started shows the failure screen; any other action, or any
     * error after loading, reloads the bundle instead.
     */
    private void showError(int action, Object msg) {
        if (action == 0 && !isLoad) {
            isLoad = false;
            mReactRootView.setVisibility(View.INVISIBLE);
            loading_layout.setVisibility(View.INVISIBLE);
            load_failed_layout.setVisibility(View.VISIBLE);
            // The underlined "错误信息" text works as a link; tapping it opens a dialog with the
            // captured msg.
            load_failed_error_info.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            load_failed_error_info.getPaint().setAntiAlias(true);
            load_failed_error_info.setText("错误信息");
            load_failed_error_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(msg);
                }
            });
        } else {
            loadJsBundle();
        }
    }


    //显示加载页面
    private void showLoading(SourceModel model) {
        // Shows the loading screen when there is no model, or when the model is an inner block
        // whose unzip time is earlier than the current time in milliseconds.
        if (model == null
                || ((model.getInnerBlock() == 1) && (Long.parseLong(model.getSetting().getUnzip().getTime()) < System.currentTimeMillis()))) {
            isLoad = false;
            mReactRootView.setVisibility(View.INVISIBLE);
            loading_layout.setVisibility(View.VISIBLE);
            load_failed_layout.setVisibility(View.INVISIBLE);
            load_failed_layout.setVisibility(View.INVISIBLE);
        }
    }

    //显示rn页面
    private void showRn() {
        mReactRootView.setVisibility(View.VISIBLE);
        loading_layout.setVisibility(View.INVISIBLE);
        load_failed_layout.setVisibility(View.INVISIBLE);
    }

    //标题栏配置
    private void titleConfig() {
        {
            // The first callback handles the title bar back button and the second refreshes the
            // page through the navigator; both return Unit because OSTitle takes Kotlin lambdas.
            osTitle.osTitleConfig(this, dmShowTitleBar, dmOSPageConfig, () -> {
                onEnableBackPressed();
                return Unit.INSTANCE;
            }, () -> {
                navigator.refreshPage();
                return Unit.INSTANCE;
            });
            // Read only after osTitleConfig has processed the JSON, so that it reflects the parsed
            // config.
            osPageConfig = osTitle.getOSPageConfig();
        }
    }


    @Override
    public void callLoadJsBundle(String logBody) {
        Log.d(TAG, "callJsBundle: " + logBody);
        if (logBody != null) {
            // The module name is appended to the log body before it is logged.
            logger.debug(logBody + moduleName);
        }

        loadJsBundle();
    }

    @Override
    public void callShowError(int errorCode, String errorMessage) {
        Log.d(moduleName, "callShowError: " + errorMessage + " code: " + errorCode);

        // The error code is passed as showError's action, so only code 0 can show the failure
        // screen; any other code loads the bundle.
        showError(errorCode, errorMessage);
    }

    @Override
    public void callShowLoading(SourceModel sourceModel, String logBody) {
        Log.d(TAG, "callShowLoading: " + logBody);
        if (logBody != null) {
            logger.debug(logBody + moduleName);
        }

        showLoading(sourceModel);
    }

    @Override
    public void containerMoreAction() {
        super.containerMoreAction();
        DMLog.d(TAG, "containerMoreAction");
        // Opens the title bar's bottom menu, refreshes the unread message count and records the
        // click with the page title "通用导航栏".
        osTitle.showBottomMenu();
        PullUnReadInfoMessage.INSTANCE.loadUnReadNum();
        HashMap<String, String> params = new HashMap<>();
        params.put("page_title", "通用导航栏");
        BuryPointApi.onElementClick("", "os_app_navbar_more", "更多", params, null);
    }

    @Override
    protected SourceModel findModel(String params) {
        // The params argument is ignored; the base lookup always gets null.
        return super.findModel(null);
    }

    @Override
    public void loadView() {
        super.loadView();
    }

    @Override
    protected void onDownloadSuccessAndUnzipFailed(RnpageUpdatedEvent event, int action, Object msg) {
        // A downloaded bundle that failed to unzip goes through the same error rule as
        // callShowError.
        showError(action, msg);
    }

    @Override
    protected void onDownloadSuccessAndUnzipSuccess(RnpageUpdatedEvent event) {
        loadJsBundle();
    }

    @Override
    public void onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.rn.CommonRNPage", "onPageDestroy");
        super.onPageDestroy();
        // These views are released after the base class has finished its teardown.
        gif_view = null;
        load_failed_jumpover_btn = null;
        load_failed_reload_btn = null;
        mIndicatorProgressBar = null;
    }

    @Override
    public void onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.rn.CommonRNPage", "onPageDidLoad");
        super.onPageDidLoad();
        if (osTitle != null) {
            osTitle.showTitleAboutGuide();
        }
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.rn.CommonRNPage", "onPageInit");

        super.onPageInit();
        Log.d(TAG, "onPageInit");
        // The title bar must be configured before the bundle check starts, so the back and refresh
        // callbacks are ready.
        titleConfig();
        gif_view.setImageUrl(true, R.raw.update_loading2);
        isShowWatermark = true;
        // The progress bar starts at 0, and resProgressUpdate advances it later.
        mIndicatorProgressBar.updateProgress(0);
        setWaterMark();
        // Registered before checkOrLoadJsBundle so that the check's results reach this page's call
        // methods.
        setRnBundleCheckCallback(this);
        checkOrLoadJsBundle();
    }

    @Override
    public void onPageWillForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.rn.CommonRNPage", "onPageWillForwardToMe");
        super.onPageWillForwardToMe();
    }

    @Override
    protected void onShow(RnpageUpdatedEvent event) {
        // Reveals the RN view and hides both overlays.
        showRn();
    }

    public void onclickGifview() {
        logger.debug("点击了弹框");
        // The dialog is created once and reused; its text and buttons are set again on each tap.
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
                // Skipping the update loads the bundle that is already present, without waiting
                // for the download.
                loadJsBundle();
            }
        });
        gifviewDialog.show();
    }

    public void onclickLoadFailedJumpoverBtn() {
        // Loads the current bundle directly, without running the update check.
        loadJsBundle();
    }

    public void onclickLoadFailedReloadBtn() {
        // Runs the full check again, which may download the bundle again.
        checkOrLoadJsBundle();
    }

    @Override
    protected void resInfoUpdate(String str) {
        super.resInfoUpdate(str);
        update_tv.setText(str);
    }

    @Override
    protected void resProgressUpdate(long progress) {
        super.resProgressUpdate(progress);
        // The long progress is cast to int for the progress bar.
        mIndicatorProgressBar.updateProgress((int) progress);
    }

    @Override
    protected void rnBundleInitComplete() {
        super.rnBundleInitComplete();
    }

    @Override
    protected void rnRootViewRelease() {
        super.rnRootViewRelease();
        // Unmounts the React app and clears the field, so a second release call does nothing.
        if (mReactRootView != null) {
            Log.e(TAG, "rnRootViewRelease: " + moduleName + " ReactRootView: " + mReactRootView);
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
    }

    @Override
    public void sendMessages(WritableArray urls, WritableMap content, String topPageUrl, String name) {
        super.sendMessages(urls, content, topPageUrl, name);
        DMLog.d(TAG, "sendMessages: name: " + name);
        // Only the "taskMsgRefresh" message refreshes the title bar's message indicator; other
        // names get only the base handling.
        if ("taskMsgRefresh".equals(name)) {
            osTitle.updateMsg();
        }
    }

    @Override
    protected void startModulePage() {
        super.startModulePage();
        Log.d(TAG, "startModulePage: " + moduleName);

        // Nothing starts without a React instance manager; the RN view is shown before the app is
        // mounted.
        if (mReactInstanceManager != null) {
            showRn();
            try {
                mReactRootView.startReactApplication(mReactInstanceManager, moduleName, buildRnPropertyParams());
                // isLoad is set only after startReactApplication returns, so an exception leaves
                // it false and showError shows the failure screen.
                isLoad = true;
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                logger.debug(e.getMessage());
                showError(0, e);
            }
        }
    }

    @Override
    public void updateShareContent(ShareData shareData) {
        super.updateShareContent(shareData);
        // The share content is forwarded only when a title bar exists.
        if (osTitle != null) {
            osTitle.updateShareContent(shareData);
        }
    }
}
