/*
 * Home screen for the point-of-sale flow. On init it applies build-type settings from the version
 * and environment values, pads the title below the status bar and loads token and store info.
 * Unless pageSource is "true", it then asks the user to confirm the current store. Confirming
 * fetches the out-of-store-sale config, which shows or hides the carry-out entry and opens the
 * carry-out page; the number that page returns is kept in the shared AppInfo singleton and shown
 * in groups of four. Scan results arrive through onScanCode, pass the debounce in goCart and go to
 * the cart page with the version, environment and last carry-out number.
 */
package com.priberix.outergopos.page;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.outergopos.R;
import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.bean.device.SaleVo;
import com.priberix.outergopos.constant.PageData;
import com.priberix.outergopos.dialog.ConfirmDialog;
import com.priberix.outergopos.net.request.QueryConfigBaseReq;
import com.priberix.outergopos.util.CheckUtil;
import com.priberix.outergopos.util.Constants;
import com.priberix.outergopos.util.L;
import com.priberix.outergopos.util.OpenHttpUtil;
import com.priberix.outergopos.util.ToastUitls;
import com.priberix.outergopos.util.Utils;
import com.socks.library.KLog;

import java.util.Map;

public class HomePage extends BasePage {
    private ConfirmDialog confirmDialog;
    private long goCartTime;
    TextView tvCarryOut;
    /**
     * Route opened by the confirm dialog's left button; pageReload compares prePageUrl with this
     * value to run getConfig again when the user comes back from it.
     */
    private String url = "rn://personalcenter/personalcenter.jsbundle/PCStore?storageStoreKey=outergopos&pageSource=true";
    /**
     * OSEnv and OSVersion drive Constants.Urls.initBuildType in onPageInit only when both are
     * non-empty, and both are appended as query parameters to the scan and cart routes.
     */
    private String OSEnv;
    private String OSVersion;
    /**
     * Only the exact string "true" skips the store confirmation dialog in onPageInit; null or any
     * other value shows it.
     */
    private String pageSource;
    private View includeCarryout;
    /**
     * Static and shared across pages: LoginPage sets it to false when shown, and while it is true
     * goCart demands a token before going to the cart.
     */
    public static boolean osapp = true;

    //上次的携出单号
    private String outBackNo;

    public HomePage(Context context) {
        super(context);
        // Kept so getConfig can cast it to Activity for runOnUiThread, so this page must be
        // created with an Activity context.
        this.context = context;
    }

    private Context context;

    /**
     * Posts a latest-config query for namespace "requisition" and element "out_of_store_sale",
     * scoped to the vender id and store id from AppInfo. Its boolean result is saved in AppInfo
     * and decides whether the carry-out entry is visible. Reached from the dialog's right button
     * and from pageReload.
     */
    private void getConfig() {
        QueryConfigBaseReq req = new QueryConfigBaseReq();
        req.setNamespaceKey("requisition");
        req.setElementKey("out_of_store_sale");
        req.setVenderId(AppInfo.getInstance().getVenderId());
        req.setLocaleId(AppInfo.getInstance().getStoreId());
        OpenHttpUtil.postForUrl("rdp-config-api-RdpConfigQueryService-queryLatestConfig", JSON.toJSONString(req), new GAHttpListener<SaleVo>() {
            @Override
            public void onSuccess(final SaleVo saleVo) {
                KLog.d("isShowisShow11:" + JSON.toJSONString(saleVo));
                // A null response changes nothing: the entry keeps its current visibility and the
                // AppInfo flag is left as it was.
                if (saleVo != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isShow = saleVo.getElementValue();
                            AppInfo.getInstance().setShowOutOrderEnter(isShow);
                            if (isShow) {
                                includeCarryout.setVisibility(View.VISIBLE);
                                // When the feature is on, the carry-out page opens right away; its
                                // callback does the same label and AppInfo update as the entry's
                                // own click handler.
                                navigator.forward("app://com.priberix.outergopos.page.CarryOutPage?@replace=false", new PageCallback() {
                                    @Override
                                    public void callback(Map<String, String> map) {
                                        KLog.d("outBackNo：outBackNo" + JSON.toJSONString(map));
                                        outBackNo = map.get("outBackNo");
                                        if (!TextUtils.isEmpty(outBackNo)) {
                                            // The regex adds a space after each full group of four
                                            // characters, for example "1234567890" becomes "1234
                                            // 5678 90" and "12345678" becomes "12345678 " with a
                                            // trailing space.
                                            tvCarryOut.setText("携出单：" + outBackNo.replaceAll("(.{4})", "$1 "));
                                            AppInfo.getInstance().setTakeOutOrderId(outBackNo);
                                        } else {
                                            tvCarryOut.setText("携出单：" + "无");
                                            // An empty or missing number shows "无" and clears the
                                            // stored id, so later pages see no carry-out order.
                                            AppInfo.getInstance().setTakeOutOrderId("");
                                        }
                                    }
                                });
                            } else {
                                includeCarryout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String code, String message) {
                // Errors are only logged; the carry-out entry keeps whatever visibility it had.
                KLog.d("isShowisShow11:" + message);
            }

            @Override
            public void onLoading() {

            }
        });

    }

    @Override
    public void onPageDidHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.HomePage", "onPageDidHidden");
        super.onPageDidHidden();
        // The dialog is dismissed on hide so it does not stay up over whatever page is shown next.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.HomePage", "onPageDidShown");
        super.onPageDidShown();
        // Rebuilds the label from AppInfo each time the page is shown, so it picks up any change
        // another page made to the shared take-out id.
        initCarryOut();
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.HomePage", "onPageInit");
        // 按版本和环境初始化构建类型
        if (!TextUtils.isEmpty(OSVersion) && !TextUtils.isEmpty(OSEnv)) {
            // Only a launch that carries both values also resets the stored carry-out number, so
            // that entry starts with none.
            AppInfo.getInstance().setTakeOutOrderId("");
            Constants.Urls.initBuildType(OSVersion, OSEnv);
        }
        int statusBarHeight = Utils.getStatusBarHeight(getContext());
        // These lookups must come before initCarryOut at the end of this method and before any
        // getConfig callback, because both write to these views.
        includeCarryout = findViewById(R.id.include_carryout);
        tvCarryOut = findViewById(R.id.tv_carry_out);
        LinearLayout linearLayout = findViewById(R.id.ll_title);
        linearLayout.setPadding(0, statusBarHeight, 0, 0);

        // Token and store info are loaded before queryStore, which reads the store name to build
        // its prompt.
        AppInfo.getInstance().initToken();
        AppInfo.getInstance().initStoreInfo();
        super.onPageInit();
        if (!TextUtils.equals("true", pageSource)) {
            queryStore();
        }
        findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查摄像头权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int cameraPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
                    // The app only warns here and never requests the permission; below Android M
                    // the runtime check is skipped.
                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        ToastUitls.showLongToast("请打开摄像头权限");
                        return;
                    }
                }
                navigator.forward("app://com.priberix.outergopos.page.ScanCodePage?@replace=false&OSVersion=" + OSVersion + "&OSEnv=" + OSEnv);
            }
        });

        // Tapping the carry-out entry reopens the carry-out page, and the returned number replaces
        // the shown and stored one.
        includeCarryout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.forward("app://com.priberix.outergopos.page.CarryOutPage?@replace=false", new PageCallback() {
                    @Override
                    public void callback(Map<String, String> map) {
                        KLog.d("outBackNo：outBackNo" + JSON.toJSONString(map));
                        outBackNo = map.get("outBackNo");
                        if (!TextUtils.isEmpty(outBackNo)) {
                            tvCarryOut.setText("携出单：" + outBackNo.replaceAll("(.{4})", "$1 "));
                            AppInfo.getInstance().setTakeOutOrderId(outBackNo);
                        } else {
                            tvCarryOut.setText("携出单：" + "无");
                            AppInfo.getInstance().setTakeOutOrderId("");
                        }
                    }
                });
            }
        });

        initCarryOut();
    }

    private void initCarryOut() {
        // "无" is shorter than four characters, so the grouping leaves it as it is; a stored id is
        // grouped in the same way as in the callbacks.
        tvCarryOut.setText("携出单：" + ((TextUtils.isEmpty(AppInfo.getInstance().getTakeOutOrderId()) ? "无" : AppInfo.getInstance().getTakeOutOrderId()).replaceAll("(.{4})", "$1 ")));
    }

    @Override
    public void onPageWillBeShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.HomePage", "onPageWillBeShown");
        super.onPageWillBeShown();
    }

    /**
     * Builds the confirm prompt: with a known store name it asks whether to settle with that
     * store, otherwise it says the lookup failed. The left button opens the store route in url and
     * the right button loads the config. Both buttons dismiss the dialog first. The dialog is kept
     * in a field so onPageDidHidden can close it.
     */
    private void queryStore() {
        String tip = "";
        if (CheckUtil.isNotNull(AppInfo.getInstance().getStoreName())) {
            tip = "当前门店为【" + AppInfo.getInstance().getStoreName() + "】是否使用当前门店进行结算。";
        } else {
            tip = "获取门店信息失败，请手动选择门店进行结算。";
        }
        confirmDialog = new ConfirmDialog(getContext(), tip);
        confirmDialog.setOnButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
            @Override
            public void leftButton() {
                confirmDialog.dismiss();
                GANavigator.getInstance().forward(url);
            }

            @Override
            public void rightButton() {
                confirmDialog.dismiss();
                getConfig();
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onScanCode(String msg) {
        L.d("扫码", msg);
        final String scanCode = msg;
        // View.post queues goCart on the UI thread, because it navigates and shows toasts.
        post(new Runnable() {
            @Override
            public void run() {
                goCart(scanCode);
            }
        });
    }

    /**
     * Debounce: a call within 500 ms of the last call is dropped and restarts the window.
     * goCartTime is set on every call, so repeated rapid calls are suppressed.
     */
    public synchronized void goCart(String code) {
        if (System.currentTimeMillis() - goCartTime < 500) {
            goCartTime = System.currentTimeMillis();
            return;
        }
        goCartTime = System.currentTimeMillis();
        // With osapp still true, an empty token sends the user to the login page with a toast and
        // stops before the cart. Once LoginPage has been shown, this check is skipped.
        if (osapp) {
            if (TextUtils.isEmpty(AppInfo.getInstance().getToken())) {
                navigator.forward("app://OSLoginPage?@animate=fadein&@jump=true");
                ToastUitls.showShortToast("请重新登录");
                return;
            }
        }

        // The scanned code travels as the SKU together with the start-shopping action, and the
        // cart route replaces this page.
        PageData data = new PageData();
        data.put("PAGEDATA_SKU", code);
        data.put("PAGEDATA_ACTION", "ACTION_START_SHOPPING");
        navigator.forward("app://com.priberix.outergopos.page.CartPage?@replace=true&OSVersion=" + OSVersion + "&OSEnv=" + OSEnv + "&outBackNo=" + outBackNo, data.getPageData());
    }

    @Override
    public void pageReload() {
        super.pageReload();
        // Reload parameters that carry a "scanMessage" are handled exactly like a fresh scan.
        if (pageContextsParams != null) {
            onScanCode((String) pageContextsParams.get("scanMessage"));
        }
        // Store info is reread so the name label shows any store picked while away.
        AppInfo.getInstance().initStoreInfo();
        TextView textView = (TextView) findViewById(R.id.tv_store_name);
        if (textView != null) {
            textView.setText(AppInfo.getInstance().getStoreName());
            // A return from the store route given by url triggers the config query, because the
            // store the config is scoped to may have changed.
            if (prePageUrl.equals(url)) {
                getConfig();
            }
        }

    }
}
