/*
 * Runs the camera-scanning page and builds a cart of scanned ware codes, asking the server to
 * price the whole list each time. A camera result (handleResult) or a manually entered code
 * (onInputSure) clears isScanHandleDone and posts addWare. addWare copies wareInputArrayList,
 * bumps or adds the code, and sends the copy to cart/minigo/wares/get through checkOut. On success
 * the server's ware groups replace the local list and the cart total and add float are shown;
 * every failure path restores backed-up counts and reopens scanning, most of them after a 3-second
 * delay. The close and go-to-cart controls hand the list to the cart page, and the show and hide
 * callbacks switch the camera in and out.
 */
package com.priberix.outergopos.page;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.outergopos.R;
import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.bean.pay.PriberixCartVo;
import com.priberix.outergopos.bean.pay.PriberixFailureWareVo;
import com.priberix.outergopos.bean.pay.PriberixWareGroupVo;
import com.priberix.outergopos.bean.pay.PriberixWareVo;
import com.priberix.outergopos.bean.pay.Ware;
import com.priberix.outergopos.bean.pay.WareInput;
import com.priberix.outergopos.constant.PageData;
import com.priberix.outergopos.dialog.AbnormalCommodityDialog;
import com.priberix.outergopos.dialog.LoadingDialog;
import com.priberix.outergopos.enums.WareType;
import com.priberix.outergopos.listener.ScanSwitchListener;
import com.priberix.outergopos.net.listener.ObjectHttpListener;
import com.priberix.outergopos.net.request.CheckOutRequest;
import com.priberix.outergopos.util.CheckUtil;
import com.priberix.outergopos.util.GHttpUtil;
import com.priberix.outergopos.util.L;
import com.priberix.outergopos.util.SoundNoticeService;
import com.priberix.outergopos.util.ToastUitls;
import com.priberix.outergopos.util.Utils;
import com.priberix.outergopos.view.MoneyView;
import com.priberix.outergopos.view.ScanInputCodeView;
import com.bradato.ui.as.tool.HandleCameraResult;
import com.bradato.ui.widget.cameraview.DMCommonScanLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 扫码页面
 */
public class ScanCodePage extends BasePage implements HandleCameraResult, ScanSwitchListener, View.OnClickListener {

    /*************
     * 加入购物车扫码动画****************
     ***************/
    private RelativeLayout mScanAddCart;
    //显示商品名
    private TextView wareName;
    //显示商品金额
    private MoneyView scanPrice;
    //显示购物车总数量
    private TextView tvCartSum;
    //前往购物车
    private ImageView ivGoToCart;
    private TextView txtTip;
    private ImageView ivClose;
    //去购物车选项
    private RelativeLayout rlGotoCart;
    private AbnormalCommodityDialog abnormalCommodityDialog;
    private String OSVersion;
    private String OSEnv;

    /*************
     * 加入购物车扫码动画****************
     ***************/
    List<WareInput> wareInputArrayList = new ArrayList<>();
    private TextView tvScanInput;
    /**
     * Created on the thread that constructs the page, so the delayed unlocks and the float hiding
     * run on that thread's looper.
     */
    Handler handler = new Handler();

    public ScanCodePage(Context context) {
        super(context);
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.ScanCodePage","onPageInit");
        super.onPageInit();

        // A top margin equal to the status-bar height pushes the back row below the status bar.
        RelativeLayout relate = (RelativeLayout) findViewById(R.id.rl_back);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relate.getLayoutParams();
        layoutParams.topMargin = Utils.getStatusBarHeight(getContext());
        relate.setLayoutParams(layoutParams);

        /*************
         * 加入购物车扫码动画****************
         ***************/
        scanPrice = (MoneyView) findViewById(R.id.scan_add_cart_display_price);
        wareName = (TextView) findViewById(R.id.scan_add_cart_ware_name);
        tvCartSum = (TextView) findViewById(R.id.tv_cart_sum);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing switches out the manual-entry view and opens the cart page with the
                // current list and ACTION_START_ADD, the same hand-off the go-to-cart icon makes
                // in onClick.
                PageData pageData = new PageData();
                mScanInputCodeView.switchOut();
                pageData.put("PAGEDATA_SKU_LIST", wareInputArrayList);
                pageData.put("PAGEDATA_ACTION", "ACTION_START_ADD");
                navigator.forward("app://com.priberix.outergopos.page.CartPage?@replace=true&OSVersion=" + OSVersion + "&OSEnv=" + OSEnv, pageData.getPageData());
            }
        });
        mScanAddCart = (RelativeLayout) findViewById(R.id.scan_add_cart_float_layout);
        // The add float and the go-to-cart bar both start hidden; initWareDate and onPageDidShown
        // show them once there is something to report.
        mScanAddCart.setVisibility(View.GONE);
        /*************
         * 加入购物车扫码动画****************
         ***************/

        rlGotoCart = (RelativeLayout) findViewById(R.id.rl_goto_cart);
        rlGotoCart.setVisibility(View.GONE);
        mScanInputCodeView = (ScanInputCodeView) findViewById(R.id.view_input);
        mScanInputCodeView.setSwitchListener(this);
        mScanLayout = (DMCommonScanLayout) findViewById(R.id.ds_scan);
        mScanLayout.setHandleScanResult(this);

        tvScanInput = (TextView) findViewById(R.id.scan_page_tab_switch_input);
        mScanLayout.initScan();

        txtTip = (TextView) findViewById(R.id.txt_qr_barcode_tip);

        ivGoToCart = (ImageView) findViewById(R.id.iv_go_to_cart);
        ivGoToCart.setOnClickListener(this);
        tvScanInput.setOnClickListener(this);
        // Both dialogs are built once here and reused. The checkOut callbacks dismiss
        // loadingDialog and show abnormalCommodityDialog, so those callbacks rely on onPageInit
        // having run.
        loadingDialog = new LoadingDialog(getContext());
        abnormalCommodityDialog = new AbnormalCommodityDialog(getContext());
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.ScanCodePage","onPageDidShown");
        super.onPageDidShown();
        Map<String, Object> pageDataMap = this.getPageContextsParams();
        // A non-empty PAGEDATA_SKU_LIST from the caller replaces the local list, and the bar shows
        // the sum of its non-null counts (counts 2, null and 1 give 3). A missing or empty list
        // keeps the current list and bar.
        if (pageDataMap != null) {
            List<WareInput> wareInputArrayList = (List<WareInput>) pageDataMap.get("PAGEDATA_SKU_LIST");
            if (CheckUtil.isNotNull(wareInputArrayList) && wareInputArrayList.size() > 0) {
                // The list is cleared and refilled rather than reassigned, because the same
                // instance is handed to the cart page and rolled back in place.
                this.wareInputArrayList.clear();
                this.wareInputArrayList.addAll(wareInputArrayList);
                int totalCount = 0;
                for (WareInput wareInput : this.wareInputArrayList) {
                    Integer count = wareInput.getCount();
                    if (CheckUtil.isNotNull(count)) {
                        totalCount += Integer.valueOf(count);
                    }
                }
                if (totalCount > 0) {
                    tvCartSum.setText(totalCount + "");
                    rlGotoCart.setVisibility(View.VISIBLE);
                    txtTip.setVisibility(View.GONE);
                } else {
                    rlGotoCart.setVisibility(View.GONE);
                    txtTip.setVisibility(View.VISIBLE);
                }
            }
        }
        // mIsNeedSwithIn starts true, so the first show switches the camera in; later shows do so
        // only after onPageDidHidden has switched it out.
        if (mIsNeedSwithIn && mScanLayout != null) {
            mScanLayout.switchIn();
            mIsNeedSwithIn = false;
            // For scanCameraType 1 or 3, the scan layout either starts its extra mode or hides its
            // top view and closes its scan manager, depending on isExtraCamera.
            if (scanCameraType == 1 || scanCameraType == 3) {
                if (isExtraCamera()) {
                    mScanLayout.initBaseExtra();
                } else {
                    mScanLayout.mToolScanTopView.setVisibility(View.GONE);
                    if (mScanLayout.mScanManager != null) {
                        mScanLayout.mScanManager.colosedScan();
                    }
                }
            }
        }
    }

    @Override
    public void onPageDidHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.ScanCodePage","onPageDidHidden");
        super.onPageDidHidden();
        // With camera equal to 1 the camera keeps running while the page is hidden. Otherwise a
        // switched-in camera is switched out and flagged to be switched back in on the next show.
        if (!isExtraCamera()) {
            if (mScanLayout != null && mScanLayout.isSwithIn()) {
                mIsNeedSwithIn = true;
                mScanLayout.switchOut();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_go_to_cart) {
            PageData pageData = new PageData();
            pageData.put("PAGEDATA_SKU_LIST", wareInputArrayList);
            pageData.put("PAGEDATA_ACTION", "ACTION_START_ADD");
            navigator.forward("app://com.priberix.outergopos.page.CartPage?@replace=true&OSVersion=" + OSVersion + "&OSEnv=" + OSEnv, pageData.getPageData());
        } else if (viewId == R.id.scan_page_tab_switch_input) {
            // The tab toggles on the input view's visibility: when hidden, it opens manual entry
            // and stops the camera; when visible, it asks the input view to return to scanning.
            // The label then names the mode the next tap will choose.
            if (mScanInputCodeView.getVisibility() == View.GONE) {
                switchInputCodeView();
                tvScanInput.setText("切换扫码");
            } else {
                mScanInputCodeView.actionScan();
                tvScanInput.setText("手动输入");
            }
        }
    }

    /**
     * Shows the input view, puts it into entry mode and switches it in, then switches the camera
     * out.
     */
    private void switchInputCodeView() {
        mScanInputCodeView.setVisibility(View.VISIBLE);
        mScanInputCodeView.setInputType();
        mScanInputCodeView.switchIn();
        mScanLayout.switchOut();
    }

    @Override
    public void onInputSure(final String code, final int sign) {
        // Manual codes skip the isScanHandleDone check that handleResult makes, but they still
        // clear the flag, so camera scans are blocked until this request settles; the view then
        // returns to scanning.
        isScanHandleDone = false;
        mScanInputCodeView.actionScan();
        tvScanInput.setText("手动输入");
        post(new Runnable() {
            @Override
            public void run() {
                addWare(code);
            }
        });
    }

    /**
     * 添加商品
     *
     * @param code
     */
    private void addWare(final String code) {
        // The copy is a new list but holds the same WareInput objects, so bumping a count here
        // also changes the shared list; for that reason the old count is saved in backUpCount for
        // rollbackWarsCount.
        List<WareInput> tempWareInputs = new ArrayList<>();
        tempWareInputs.addAll(wareInputArrayList);
        Log.i("addWare", "批量算价前code：" + code);
        Log.i("addWare", "批量算价前：" + JSON.toJSONString(tempWareInputs));
        boolean isExist = false;
        for (int i = 0; i < tempWareInputs.size(); i++) {
            final WareInput wareInput = tempWareInputs.get(i);
            // Only a type 1 entry with the same code is bumped, so count 2 becomes 3 with
            // backUpCount 2. If the only entry with that code is type 2, nothing is bumped and a
            // new entry is added.
            if (wareInput.getWareCode().equals(code) && (wareInput.getType() == WareType.TYPE_1.getType())) {
                isExist = true;
                wareInput.setBackUpCount(wareInput.getCount());
                wareInput.setCount(wareInput.getCount() + 1);
                break;
            }
        }
        if (!isExist) {
            WareInput wareInput = new WareInput();
            wareInput.setWareCode(code);
            wareInput.setCount(1);
            wareInput.setUuid(UUID.randomUUID().toString());
            // A new code goes to the front with count 1, no type set and a fresh UUID. Because it
            // sits only in the copy, a failed request leaves the shared list without it.
            tempWareInputs.add(0, wareInput);
        }
        Log.i("addWare", "批量算价前已添加code：" + JSON.toJSONString(tempWareInputs));
        checkOut(tempWareInputs, code);
    }

    private void checkOut(List<WareInput> tempWareInputs, final String code) {
        CheckOutRequest checkOutRequest = new CheckOutRequest();
        // The whole list goes as one JSON string together with the take-out order id from AppInfo,
        // so the server prices the full cart and not just the new code.
        checkOutRequest.setWareInputsStr(JSON.toJSONString(tempWareInputs));
        checkOutRequest.setTakeOutOrderId(AppInfo.getInstance().getTakeOutOrderId());
        Log.i("checkOut", "批量算价入参：" + JSON.toJSONString(checkOutRequest));
        GHttpUtil.post("cart/minigo/wares/get", checkOutRequest, new ObjectHttpListener<PriberixCartVo>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                // After a transport error, scanning stays blocked for 3 seconds while the toast
                // shows and the counts roll back.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isScanHandleDone = true;
                    }
                }, 3000);
                loadingDialog.dismiss();
                ToastUitls.showShortToast("网络连接超时，请检查网络");
                rollbackWarsCount();
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                // The loading dialog is dismissed first in both branches.
                loadingDialog.dismiss();
                // Error code "0001" opens the login page and reopens scanning at once.
                if ("0001".equals(errorCode)) {
                    isScanHandleDone = true;
                    rollbackWarsCount();
                    navigator.forward("app://OSLoginPage?@animate=fadein&@jump=true");
                    ToastUitls.showShortToast("请重新登录");
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScanHandleDone = true;
                        }
                    }, 3000);
                    SoundNoticeService.getInstance().play(SoundNoticeService.SoundType.FAIL);
                    ToastUitls.showShortToast(errorMsg);
                    rollbackWarsCount();
                }
            }

            @Override
            public void onLoading() {
                // Calls addCard on the loading dialog; each outcome callback dismisses it again.
                loadingDialog.addCard();
            }

            @Override
            public void onSuccess(PriberixCartVo priberixCartVo) {
                loadingDialog.dismiss();
                L.d("批量算价成功");
                // A null body is handled like a failure: counts roll back and scanning reopens
                // after 3 seconds.
                if (priberixCartVo == null) {
                    rollbackWarsCount();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScanHandleDone = true;
                        }
                    }, 3000);
                    return;
                }
                Log.i("checkOut", "批量算价响应结果：" + JSON.toJSONString(priberixCartVo));
                List<PriberixFailureWareVo> failureWareList = priberixCartVo.getFailureWareList();
                // If any ware fails, the count change is rolled back and an error dialog is shown.
                if (CheckUtil.isNotNull(failureWareList)) {
                    rollbackWarsCount();
                    SoundNoticeService.getInstance().play(SoundNoticeService.SoundType.ERROR);
                    // The dialog is shown only when it is not already showing, so repeated
                    // failures do not open a second one on top.
                    if (!abnormalCommodityDialog.isShowing()) {
                        abnormalCommodityDialog.show(failureWareList);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScanHandleDone = true;
                        }
                    }, 3000);
                    return;
                } else {
                    SoundNoticeService.getInstance().play(SoundNoticeService.SoundType.SUCCESS);
                }
                List<PriberixWareGroupVo> wareGroupVoList = priberixCartVo.getWareGroupList();
                // A response without ware groups rolls back like a failure and leaves the list and
                // the bar untouched.
                if (!CheckUtil.isNotNull(wareGroupVoList)) {
                    rollbackWarsCount();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScanHandleDone = true;
                        }
                    }, 3000);
                    return;
                } else {
                    initWareDate(wareGroupVoList, code);
                }
            }
        });
    }

    /**
     * Gate for camera scans: when true, handleResult accepts a code; when false, it drops it. It
     * is cleared when a scan or manual code is taken and set again by each outcome of checkOut,
     * either at once or from a handler post 3 seconds later.
     */
    private volatile boolean isScanHandleDone = true;

    /**
     * 主动扫码（复用扫码监听）
     *
     * @param wareCode
     */
    @Override
    public void handleResult(final String wareCode) {
        if (!isScanHandleDone) {
            L.d("重复扫码,已屏蔽");
            return;
        }
        // The flag is cleared before posting, so a second result that arrives before addWare runs
        // is already dropped.
        isScanHandleDone = false;
        post(new Runnable() {
            @Override
            public void run() {
                addWare(wareCode);
            }
        });
    }
    private LoadingDialog loadingDialog;



    /**
     * Each ware is inserted at index 0, so the result is in reverse of the response order (A, B, C
     * becomes C, B, A). Only uuid, code, count and type are carried over; names and prices stay in
     * the response.
     */
    private List<WareInput> wareToWareInput(List<PriberixWareVo> priberixWareVoList) {
        List<WareInput> list = new ArrayList<>();
        for (PriberixWareVo wareVo : priberixWareVoList) {
            Ware ware = priberixCartVo2Wares(wareVo);
            WareInput wareInput = new WareInput();
            wareInput.setUuid(ware.getUuid());
            wareInput.setWareCode(ware.getWareCode());
            wareInput.setCount(ware.getCount());
            wareInput.setType(ware.getType());
            list.add(0, wareInput);
        }
        return list;
    }

    private void initWareDate(List<PriberixWareGroupVo> priberixWareGroupVoList, String code) {
        int totalCount = 0;
        boolean found = false;
        // The wares of every group with wares together replace the local list. totalCount adds up
        // wares from every group.
        wareInputArrayList.clear();
        // Null groups are skipped. Each group's wares are appended in turn, each group reversed by
        // wareToWareInput.
        for (int i = 0; i < priberixWareGroupVoList.size(); i++) {
            PriberixWareGroupVo priberixWareGroupVo = priberixWareGroupVoList.get(i);
            if (priberixWareGroupVo == null) {
                continue;
            }
            List<PriberixWareVo> priberixWareVoList = priberixWareGroupVo.getWareList();
            if (CheckUtil.isNotNull(priberixWareVoList)) {
                wareInputArrayList.addAll(wareToWareInput(priberixWareVoList));
                for (PriberixWareVo wareVo : priberixWareVoList) {
                    Ware ware = priberixCartVo2Wares(wareVo);
                    totalCount += ware.getCount();
                    // Only the scanned code shows the float and starts its 3-second unlock. If the
                    // code is not in the response, scanning is reopened after the loop.
                    if (CheckUtil.isNotNull(ware.getWareCode()) && ware.getWareCode().equals(code)) {
                        found = true;
                        wareName.setText(ware.getWareName());
                        // The float shows the scanned ware's unit origin price. If the code
                        // appears in several rows, such as one type 2 row and one type 1 row, the
                        // last match sets the text and each match posts its own 3-second hide and
                        // unlock.
                        scanPrice.setPrice(ware.getUnitOriginPrice());

                        mScanAddCart.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScanAddCart.setVisibility(View.GONE);
                                isScanHandleDone = true;
                            }
                        }, 3000);
                    }
                }
            }
        }
        if (!found) {
            isScanHandleDone = true;
        }
        // A total of 0, as with groups whose ware lists are all empty, hides the bar and shows the
        // tip again.
        if (totalCount > 0) {
            tvCartSum.setText("" + totalCount);
            rlGotoCart.setVisibility(View.VISIBLE);
            txtTip.setVisibility(View.GONE);
        } else {
            rlGotoCart.setVisibility(View.GONE);
            txtTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The names on the two sides differ, for example originalPrice comes from
     * getUnitSingleDiscountPrice, so follow the setter pairs below to see which server value lands
     * in which field.
     */
    private Ware priberixCartVo2Wares(PriberixWareVo priberixWareVo) {
        Ware ware = new Ware();
        ware.setWareCode(priberixWareVo.getWareCode());
        ware.setMatnr(priberixWareVo.getMatnr());
        ware.setCount(priberixWareVo.getCount());
        ware.setWareName(priberixWareVo.getName());
        ware.setDiscountPrice(priberixWareVo.getSingleVendorDivstradeDiscountPirce());
        ware.setOriginalPrice(priberixWareVo.getUnitSingleDiscountPrice());
        ware.setPrice(priberixWareVo.getCalcDiscountPrice());
        ware.setUnitOffPrice(priberixWareVo.getOriginPrice());
        ware.setUnitOriginPrice(priberixWareVo.getUnitOriginPrice());
        // A separateRow of 1 marks a type 2 ware; null or any other value gives type 1, the only
        // type that addWare bumps in place.
        ware.setType(priberixWareVo.getSeparateRow() != null && priberixWareVo.getSeparateRow() == 1 ? WareType.TYPE_2.getType() : WareType.TYPE_1.getType());
        ware.setHasWeight(priberixWareVo.getHasScaleWeight());
        // Weight is kept as text, and a null weight is stored as "0".
        ware.setWeight(CheckUtil.isNotNull(priberixWareVo.getWeight()) ? priberixWareVo.getWeight() + "" : "0");
        Integer bag = priberixWareVo.getBag();
        // A bag of 1 means true; null or any other value means false.
        if (CheckUtil.isNotNull(bag)) {
            if (bag == 1) {
                ware.setBag(true);
            } else {
                ware.setBag(false);
            }
        } else {
            ware.setBag(false);
        }
        ware.setUuid(priberixWareVo.getUuid());
        ware.setRewardTypeDescList(priberixWareVo.getRewardTypeDescList());
        return ware;
    }

    /**
     * Restores every entry whose backUpCount is positive and sets that backup to 0, so count 3
     * with backup 2 goes back to 2; entries that were never bumped are left as they are.
     */
    private void rollbackWarsCount() {
        if (wareInputArrayList != null) {
            for (int i = 0; i < wareInputArrayList.size(); i++) {
                WareInput wareInput = wareInputArrayList.get(i);
                if (wareInput.getBackUpCount() > 0) {
                    wareInput.setCount(wareInput.getBackUpCount());
                    wareInput.setBackUpCount(0);
                }
            }
        }
    }

    private int scanCameraType = 2;

    @Override
    public void switchScan(int signal) {
        // The input view is hidden and switched out before the camera is switched back in.
        mScanInputCodeView.setVisibility(View.GONE);
        mScanInputCodeView.switchOut();
        mScanLayout.switchIn();
    }

    /**
     * isExtraCamera is true only when this is 1; it starts at 0 and decides whether the camera
     * stays on while the page is hidden.
     */
    private int camera = 0;
    private DMCommonScanLayout mScanLayout;
    private ScanInputCodeView mScanInputCodeView;

    private boolean isExtraCamera() {
        return camera == 1;
    }

    private boolean mIsNeedSwithIn = true;

    @Override
    public void switchScanTip(String message) {

    }

    /**
     * This callback and the picture, video and error callbacks after it only print their arguments
     * to standard output.
     */
    @Override
    public void handleResultPictureUrl(String message) {
        System.out.println(message);
    }

    @Override
    public void handleResultBase64(String message) {
        System.out.println(message);
    }

    @Override
    public void handleResultPictureUrlAndCode(String pictureUrl, String code) {
        System.out.println(pictureUrl + ",," + "handleCameraError," + "," + code);
    }

    @Override
    public void handleCameraError() {
        System.out.println("handleCameraError");
    }

    @Override
    public void handleResultError() {
        System.out.println("handleResultError");
    }

    @Override
    public void handleResultPictureError(String message) {
        System.out.println(message);
    }

    @Override
    public void takeVideoSuccess(String message) {
        System.out.println(message);
    }

    @Override
    public void takeVideoError(String message) {
        System.out.println(message);
    }


}
