/*
 * Runs a shopping cart page. Scanned codes, or code lists handed in from other pages, are posted
 * to the server for pricing, and a successful reply rebuilds the local ware list, totals and row
 * display. The +/- buttons change a ware's count, keep the previous count as a backup and
 * re-price; a failed pricing request restores those backups. Checkout posts the cart for a payment
 * QR code, shows it in a dialog, and the dialog's result listener moves on to the result page.
 * Whenever the cart ends up empty, a delayed message sends the page back after two minutes unless
 * it is cancelled first.
 */
package com.priberix.outergopos.page;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.outergopos.QueryPayResultTask;
import com.priberix.outergopos.R;
import com.priberix.outergopos.adapter.QuickAdapter;
import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.bean.pay.Cart;
import com.priberix.outergopos.bean.pay.PriberixCartVo;
import com.priberix.outergopos.bean.pay.PriberixFailureWareVo;
import com.priberix.outergopos.bean.pay.PriberixWareGroupVo;
import com.priberix.outergopos.bean.pay.PriberixWareVo;
import com.priberix.outergopos.bean.pay.GetPromotionInfoRequest;
import com.priberix.outergopos.bean.pay.PaymentResultVo;
import com.priberix.outergopos.bean.pay.Ware;
import com.priberix.outergopos.bean.pay.WareInput;
import com.priberix.outergopos.constant.PageData;
import com.priberix.outergopos.dialog.AbnormalCommodityDialog;
import com.priberix.outergopos.dialog.CommDialog;
import com.priberix.outergopos.dialog.LoadingDialog;
import com.priberix.outergopos.dialog.QrPayDialog;
import com.priberix.outergopos.enums.WareType;
import com.priberix.outergopos.net.listener.ObjectHttpListener;
import com.priberix.outergopos.net.request.CheckOutRequest;
import com.priberix.outergopos.util.AmountUtils;
import com.priberix.outergopos.util.CheckUtil;
import com.priberix.outergopos.util.GHttpUtil;
import com.priberix.outergopos.util.L;
import com.priberix.outergopos.util.SoundNoticeService;
import com.priberix.outergopos.util.ToastUitls;
import com.priberix.outergopos.util.Utils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 购物车
 */
public class CartPage extends BasePage {

    /**
     * Local copy of the priced cart. Successful pricing replies clear and refill it, and the +/-
     * buttons and the carry-out clear change it in place.
     */
    private Cart cart = new Cart();
    private RecyclerView cartRecyclerView;
    private TextView tvWarePriceSum;
    private TextView tvWareCountSum;
    private TextView tvCheckOut;
    private LoadingDialog loadingDialog;
    private QuickAdapter quickAdapter;

    private QrPayDialog qrPayDialog;

    private String OSVersion;
    private String OSEnv;

    private AbnormalCommodityDialog abnormalCommodityDialog;

    private ImageView ivBtnScan;
    private View includeCarryout;
    TextView tvCarryOut;

    /**
     * Only the delayed empty-cart message is posted here, and any message navigates back.
     * cartAdapterNotify and onPageDidHidden remove what 0 to cancel a pending return.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            backward();
        }
    };
    /**
     * Called with the payment outcome from the QR dialog. It replaces this page with the result
     * page, passing the result under PAGEDATA_PAY_RESULT, and then closes the dialog.
     */
    private QueryPayResultTask.PayResultListener payResultListener = new QueryPayResultTask.PayResultListener() {
        @Override public void onPayResult(PaymentResultVo paymentResultVo) {
            Map<String, Object> params = new HashMap<>();
            params.put("PAGEDATA_PAY_RESULT", paymentResultVo);
            GANavigator.getInstance().forward("app://com.priberix.outergopos.page.PayResultPage?@replace=true&OSVersion="
                    + OSVersion + "&OSEnv=" + OSEnv, params);
            qrPayDialog.dismiss();
        }
    };

    public CartPage(Context context) {
        super(context);
    }

    /**
     * Returning true for every key code marks each key event as handled by this page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.CartPage", "onPageDidShown");
        super.onPageDidShown();

        // Both keys can be present, and then two pricing requests are sent. A single SKU is merged
        // into the current cart, while a list is priced as given and so replaces the cart contents
        // when the reply arrives.
        Map<String, Object> data = getPageContextsParams();
        if (data != null) {
            String sku = (String) data.get("PAGEDATA_SKU");
            List<WareInput> warList = (List<WareInput>) data.get("PAGEDATA_SKU_LIST");

            //添加商品
            if (!TextUtils.isEmpty(sku)) {
                addWare(sku);
            }

            //复制商品
            if (CheckUtil.isNotNull(warList) && warList.size() > 0) {
                checkOut(warList);
            }
        }

        // Runs even when no data came in, so the count label, the scroll position and the
        // empty-cart timer reflect the current cart.
        cartAdapterNotify();
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.CartPage", "onPageInit");
        super.onPageInit();

        int statusBarHeight = Utils.getStatusBarHeight(getContext());
        LinearLayout llTitle = (LinearLayout) findViewById(R.id.ll_title);
        llTitle.setPadding(0, statusBarHeight, 0, 0);

        includeCarryout = findViewById(R.id.include_carryout);
        tvCarryOut = (TextView) findViewById(R.id.tv_carry_out);
        ivBtnScan = (ImageView) findViewById(R.id.iv_btn_scan);

        // Shows the carry-out order id with a space after every four characters, or "无" when there
        // is none. For example "12345678" becomes "1234 5678 ", with a trailing space, while the
        // one-character "无" stays unchanged.
        tvCarryOut.setText("携出单：" + (TextUtils.isEmpty(AppInfo.getInstance().getTakeOutOrderId()) ? "无"
                : AppInfo.getInstance().getTakeOutOrderId()).replaceAll("(.{4})", "$1 "));

        ivBtnScan.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // On Android 6.0 and later, the scan page is not opened without camera permission.
                // Only a toast is shown, and no permission request is made here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ToastUitls.showLongToast("请打开摄像头权限");
                    return;
                }

                PageData pageData = new PageData();
                // Hands the current cart to the scan page under the same PAGEDATA_SKU_LIST key
                // that onPageDidShown reads.
                pageData.put("PAGEDATA_SKU_LIST", wareToWareInput());
                pageData.put("PAGEDATA_ACTION", "ACTION_START_ADD");
                navigator.forward("app://com.priberix.outergopos.page.ScanCodePage?@replace=true&OSVersion="
                        + OSVersion + "&OSEnv=" + OSEnv, pageData.getPageData());
            }
        });

        includeCarryout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A carry-out order can only be changed on an empty cart. Confirming the dialog
                // only clears the cart, and the user must tap again to open the carry-out page.
                if (cart.getWares() != null && cart.getWares().size() > 0 ) {
                    CommDialog dialog = new CommDialog(getContext());
                    dialog.setContent("切换携出单需先清空购物车，确认是否清空？");
                    dialog.setRightButtonText("清空");
                    dialog.setOnButtonClickListener(new CommDialog.OnButtonClickListener() {
                        @Override public void leftButton() {

                        }

                        @Override public void rightButton() {
                            cart.clear();
                            cartAdapterNotify();
                        }
                    });
                    dialog.show();
                    return;
                }
                // The callback result's outBackNo becomes the new carry-out id. An empty or
                // missing value clears both the label and the stored id.
                navigator.forward("app://com.priberix.outergopos.page.CarryOutPage?@replace=false", new PageCallback() {
                    @Override public void callback(Map<String, String> results) {
                        KLog.d("outBackNo：outBackNo" + JSON.toJSONString(results));
                        String outpno = results.get("outBackNo");
                        if (!TextUtils.isEmpty(outpno)) {
                            tvCarryOut.setText("携出单：" + outpno.replaceAll("(.{4})", "$1 "));
                            AppInfo.getInstance().setTakeOutOrderId(outpno);
                        } else {
                            tvCarryOut.setText("携出单：无");
                            AppInfo.getInstance().setTakeOutOrderId("");
                        }
                    }
                });
            }
        });
        includeCarryout.setVisibility(AppInfo.getInstance().isShowOutOrderEnter() ? View.VISIBLE : View.GONE);

        cartRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        quickAdapter = new QuickAdapter<Ware>(cart.getWares()) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_cart_ware;
            }

            @Override
            public void convert(QuickAdapter.VH holder, final Ware data, int position) {
                TextView tvWareName = (TextView) holder.getView(R.id.tv_ware_name);
                tvWareName.setText(data.getWareName());

                TextView tvWarePrice = (TextView) holder.getView(R.id.tv_ware_price);
                tvWarePrice.setText(AmountUtils.changeF2Y(data.getPrice()));

                TextView tvWareCount = (TextView) holder.getView(R.id.tv_ware_count);
                tvWareCount.setText(String.valueOf(data.getCount()));

                View wareCountReduce = holder.getView(R.id.iv_ware_count_reduce);
                wareCountReduce.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        SoundNoticeService.getInstance().play(
                                SoundNoticeService.SoundType.REDUCE_GOODS);
                        // Saves the count before changing it, so rollbackWarsCount can restore it
                        // if the pricing request fails.
                        data.setBackUpCount(data.getCount());
                        data.setCount(data.getCount() - 1);
                        // At zero the ware is removed locally. If that empties the cart, no
                        // request is sent, because cartAdapterNotify has already reset the totals
                        // and started the empty-cart timer.
                        if (data.getCount() <= 0) {
                            cart.deleteCart(data);
                            cartAdapterNotify();
                            if(cart.getWares().size() <= 0){
                                return;
                            }
                        }
                        checkOut();
                    }
                });

                View wareCountPlus = holder.getView(R.id.iv_ware_count_plus);
                wareCountPlus.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        //称重商品不允许加
                        if (data.getType() == WareType.TYPE_2.getType()) {
                            ToastUitls.showLongToast("称重商品请逐一扫码");
                            return;
                        }
                        SoundNoticeService.getInstance().play(
                                SoundNoticeService.SoundType.ADD_GOODS);
                        data.setBackUpCount(data.getCount());
                        data.setCount(data.getCount() + 1);
                        checkOut();
                    }
                });

                View wareCountPointer = holder.getView(R.id.iv_ware_pointer);
                // Only the first row shows the pointer.
                wareCountPointer.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
        };
        cartRecyclerView.setAdapter(quickAdapter);

        tvCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (cart.getWares().size() <= 0) {
                    ToastUitls.showShortToast("请扫描商品");
                    return;
                }
                checkOutToPayPage();
            }
        });

        loadingDialog = new LoadingDialog(getContext());
        qrPayDialog = new QrPayDialog(getContext());
        abnormalCommodityDialog = new AbnormalCommodityDialog(getContext());
    }

    @Override
    public void onScanCode(String code) {
        if (qrPayDialog != null && qrPayDialog.isShowing()) {
            return;
        }
        if (abnormalCommodityDialog != null && abnormalCommodityDialog.isShowing()) {
            return;
        }
        addWare(code);
    }

    @Override
    public void onPageDidHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.CartPage", "onPageDidHidden");
        super.onPageDidHidden();

        // Cancels a pending empty-cart return, so a hidden page does not navigate back.
        handler.removeMessages(0);
    }

    /**
     * 去结算页，查询促销信息
     */
    private void checkOutToPayPage() {
        // Two separate lists are built: wareToWareInput in cart order, and the list built inside
        // getPriberixOsWaresRequest in reverse order with names. The following setter replaces the
        // reversed list, so the request carries cart order without ware names. The desk number set
        // there is likewise overwritten with "1".
        List<WareInput> wareInputList = wareToWareInput();
        GetPromotionInfoRequest request = getPriberixOsWaresRequest();
        request.setWareInputsStr(JSON.toJSONString(wareInputList));
        request.setCashierId(String.valueOf(AppInfo.getInstance().getUserId()));
        request.setDeskNum("1");
        request.setPrevent("0");

        // 携出单
        request.setTakeOutOrderId(AppInfo.getInstance().getTakeOutOrderId());

        // The outergo endpoint is used when a token is present. Without a token the request goes
        // to the priberix endpoint.
        String url = "cart/outergo/add";
        if (TextUtils.isEmpty(AppInfo.getInstance().getToken())) {
            url = "cart/priberix/add";
        }
        GHttpUtil.post(url, request, new ObjectHttpListener<PriberixCartVo>() {
            @Override public void onError(String returnCode, String desc) {
                loadingDialog.dismiss();
                ToastUitls.toastNetError();
            }

            @Override public void onFail(String returnCode, String desc) {
                loadingDialog.dismiss();
                // Return code "0001" sends the user to the login page instead of showing the
                // server's description.
                if ("0001".equals(returnCode)) {
                    navigator.forward("app://OSLoginPage?@animate=fadein&@jump=true");
                    ToastUitls.showShortToast("请重新登录");
                } else {
                    ToastUitls.showShortToast(desc);
                }
            }

            @Override public void onLoading() {
                loadingDialog.checkOut();
            }

            @Override public void onSuccess(PriberixCartVo data) {
                loadingDialog.dismiss();
                // A reply without a QR URL cannot be paid, so no dialog is opened.
                if (TextUtils.isEmpty(data.getQrUrl())) {
                    ToastUitls.showShortToast("结算参数异常");
                    return;
                }
                // Null discount amounts are passed to the dialog as 0.
                long itemVendorDivstradeDiscountPirce =
                        data.getItemVendorDivstradeDiscountPirce() == null ? 0
                                : data.getItemVendorDivstradeDiscountPirce().longValue();
                long exItemVendorDivstradeDiscountAmount =
                        data.getExItemVendorDivstradeDiscountAmount() != null ? data
                                .getExItemVendorDivstradeDiscountAmount()
                                .longValue() : 0;

                qrPayDialog
                        .show(data.getDiscountPrice(), itemVendorDivstradeDiscountPirce,
                                exItemVendorDivstradeDiscountAmount, data.getQrUrl(),
                                data.getCartId(), payResultListener);
            }
        });
    }

    /**
     * Re-prices the cart as it is now, including counts already changed by the +/- buttons.
     */
    private void checkOut() {
        checkOut(wareToWareInput());
    }

    /**
     * Posts the given ware list for pricing, together with the current carry-out id. Nothing in
     * the local cart is changed before the reply; onSuccess rebuilds it from the server's groups,
     * and onError and onFail restore the backed-up counts.
     */
    private void checkOut(List<WareInput> wareInput) {

        CheckOutRequest request = new CheckOutRequest();
        request.setWareInputsStr(JSON.toJSONString(wareInput));
        // 携出单
        request.setTakeOutOrderId(AppInfo.getInstance().getTakeOutOrderId());

        GHttpUtil.post("cart/minigo/wares/get", request, new ObjectHttpListener<PriberixCartVo>() {
            @Override public void onError(String returnCode, String desc) {
                loadingDialog.dismiss();
                ToastUitls.showShortToast("网络连接超时，请检查网络");
                rollbackWarsCount();
                cartAdapterNotify();
            }

            @Override public void onFail(String returnCode, String desc) {
                loadingDialog.dismiss();
                if ("0001".equals(returnCode)) {
                    navigator.forward("app://OSLoginPage?@animate=fadein&@jump=true");
                    ToastUitls.showShortToast("请重新登录");
                } else {
                    SoundNoticeService.getInstance().play(SoundNoticeService.SoundType.FAIL);

                    ToastUitls.showShortToast(desc);
                    rollbackWarsCount();
                    cartAdapterNotify();
                }
            }

            @Override public void onLoading() {
                loadingDialog.addCard();
            }

            @Override public void onSuccess(PriberixCartVo data) {
                loadingDialog.dismiss();
                L.d("批量算价成功");
                if (data == null) {
                    return;
                }
                List<PriberixFailureWareVo> allFailureWareList = data.getFailureWareList();
                // When the server reports failed wares, the dialog lists them and the method
                // returns before the totals and the cart are touched. The local cart therefore
                // stays as it was before the request, apart from any count already changed by a
                // button.
                if (CheckUtil.isNotNull(allFailureWareList)) {
                    // 普通失败：弹窗，弹窗时停止扫码，关闭恢复扫码，数量不变
                    // 播放失败音
                    SoundNoticeService.getInstance().play(SoundNoticeService.SoundType.ERROR);
                    // Avoids opening the dialog a second time if an earlier reply already showed
                    // it.
                    if (!abnormalCommodityDialog.isShowing()) {
                        abnormalCommodityDialog.show(allFailureWareList);
                    }
                    return;
                }

                tvWarePriceSum.setText(AmountUtils.changeF2Y(data.getCalcDiscountPrice()));
                // A null count from the server is shown as 0.
                tvWareCountSum.setText(String.valueOf(data.getCount() == null ? 0 : data.getCount()));

                SoundNoticeService.getInstance().play(SoundNoticeService.SoundType.SUCCESS);

                // The totals above are updated even when no group list comes back; in that case
                // the cart itself is left unchanged.
                List<PriberixWareGroupVo> wareGroupList = data.getWareGroupList();
                if (CheckUtil.isNotNull(wareGroupList)) {
                    // The cart is replaced, not merged. Groups are flattened in the order
                    // received, and null groups are skipped.
                    cart.clear();
                    PriberixWareGroupVo priberixWareGroupVo;
                    List<PriberixWareVo> wareList;
                    for (int i = 0; i < wareGroupList.size(); i++) {
                        priberixWareGroupVo = wareGroupList.get(i);
                        if (priberixWareGroupVo == null) {
                            continue;
                        }
                        wareList = priberixWareGroupVo.getWareList();
                        if (CheckUtil.isNotNull(wareList)) {
                            PriberixWareVo priberixWareVo;
                            for (int j = 0; j < wareList.size(); j++) {
                                priberixWareVo = wareList.get(j);
                                Ware ware = priberixCartVo2Wares(priberixWareVo);
                                cart.addCart(ware);

                            }
                        }
                    }
                    cartAdapterNotify();
                }
            }
        });
    }

    /**
     * Maps one priced ware from the reply to a cart row. The new Ware gets no backup count from
     * the reply.
     */
    private Ware priberixCartVo2Wares(PriberixWareVo priberixWareVo) {
        Ware ware = new Ware();
        ware.setWareCode(priberixWareVo.getWareCode());
        ware.setMatnr(priberixWareVo.getMatnr());
        ware.setCount(priberixWareVo.getCount());
        ware.setWareName(priberixWareVo.getName());
        // The field names on each side differ. For example, the row price comes from
        // calcDiscountPrice and unitOffPrice comes from originPrice.
        ware.setDiscountPrice(priberixWareVo.getSingleVendorDivstradeDiscountPirce());
        ware.setOriginalPrice(priberixWareVo.getUnitSingleDiscountPrice());
        ware.setPrice(priberixWareVo.getCalcDiscountPrice());
        ware.setUnitOffPrice(priberixWareVo.getOriginPrice());
        // separateRow equal to 1 marks the ware as TYPE_2, which the plus button refuses; a null
        // or any other value gives TYPE_1.
        int type = priberixWareVo.getSeparateRow() != null && priberixWareVo.getSeparateRow().intValue() == 1 ? WareType.TYPE_2.getType() : WareType.TYPE_1.getType();
        ware.setType(type);
        ware.setHasWeight(priberixWareVo.getHasScaleWeight());
        // A missing weight is stored as the string "0".
        String weight = CheckUtil.isNotNull(priberixWareVo.getWeight()) ? priberixWareVo.getWeight() + "" : "0";
        ware.setWeight(weight);
        Integer bag = priberixWareVo.getBag();
        // Only a bag value of exactly 1 marks the ware as a bag; null or any other value gives
        // false.
        if (CheckUtil.isNotNull(bag) && bag.intValue() == 1) {
            ware.setBag(true);
        } else {
            ware.setBag(false);
        }
        ware.setUuid(priberixWareVo.getUuid());
        ware.setRewardTypeDescList(priberixWareVo.getRewardTypeDescList());
        return ware;
    }

    /**
     * Works on a fresh input list built from the cart. The local cart itself changes only when the
     * pricing reply arrives.
     */
    private void addWare(String sku) {
        List<WareInput> wareInputList = wareToWareInput();

        boolean isExist = false;
        for (int i = 0; i < wareInputList.size(); i++) {
            WareInput goods = wareInputList.get(i);
            // Only TYPE_1 wares with the same code are merged by adding one to the count. A TYPE_2
            // ware with the same code gets a new line, so each weighed piece stays separate.
            if (goods.getWareCode().equals(sku)
                    && goods.getType().intValue() == WareType.TYPE_1.getType()) {
                isExist = true;
                goods.setCount(goods.getCount() + 1);

                // Records the matched row, so cartAdapterNotify scrolls to it after the refresh.
                updateIndex = i;
                break;
            }
        }
        if (!isExist) {
            // A new code is inserted at the top with count 1 and a fresh UUID, and the list
            // scrolls back to row 0.
            updateIndex = 0;
            WareInput goods = new WareInput();
            goods.setWareCode(sku);
            goods.setCount(1);
            goods.setUuid(UUID.randomUUID().toString());
            wareInputList.add(0, goods);
        }
        checkOut(wareInputList);
    }

    /**
     * Builds a new input list in cart order with uuid, code, count and type for each ware. Because
     * the list is new, callers such as addWare can edit it without touching the cart.
     */
    private List<WareInput> wareToWareInput() {
        List<WareInput> goodsList = new ArrayList<>();
        WareInput goods;
        List<Ware> warList = cart.getWares();

        for (Ware ware : warList) {
            goods = new WareInput();
            goods.setUuid(ware.getUuid());
            goods.setWareCode(ware.getWareCode());
            goods.setCount(ware.getCount());
            goods.setType(ware.getType());
            goodsList.add(goods);
        }
        return goodsList;
    }

    /**
     * The row index cartAdapterNotify scrolls to. Only addWare sets it, and the +/- buttons leave
     * the last value in place.
     */
    private int updateIndex = 0;

    /**
     * Refreshes the list and recomputes the checkout label from the local counts. For example,
     * counts 2 and 3 give "结算(5)".
     */
    private void cartAdapterNotify() {
        // Any refresh first cancels a pending empty-cart return. The return is scheduled again
        // below only if the cart is still empty.
        handler.removeMessages(0);
        quickAdapter.notifyDataSetChanged();

        int count = 0;
        for (int i = 0; i < cart.getWares().size(); i++) {
            Ware war = cart.getWares().get(i);
            count += war.getCount();
        }

        tvCheckOut.setText("结算(" + count + ")");

        cartRecyclerView.smoothScrollToPosition(updateIndex);

        if (cart.getWares().size() <= 0) {
            tvWarePriceSum.setText("0.00");
            tvWareCountSum.setText(String.valueOf(0));
            // After 2 * 60 * 1000 = 120000 ms on an empty cart, the handler calls backward().
            handler.sendEmptyMessageDelayed(0, 2 * 60 * 1000);
        }
    }


    /**
     * Builds the promotion request from the cart. Each ware is inserted at index 0, so the list
     * ends up in reverse cart order, with names included and the desk number taken from AppInfo.
     */
    private GetPromotionInfoRequest getPriberixOsWaresRequest() {

        GetPromotionInfoRequest request = new GetPromotionInfoRequest();
        List<WareInput> goodsList = new ArrayList<>();
        WareInput goods;
        List<Ware> warList = cart.getWares();
        Ware ware;
        for (int i = 0; i < warList.size(); i++) {
            ware = warList.get(i);
            goods = new WareInput();
            goods.setCount(ware.getCount());
            goods.setWareCode(ware.getWareCode());
            goods.setWareName(ware.getWareName());
            goods.setType(ware.getType());
            goods.setUuid(ware.getUuid());
            goodsList.add(0, goods);
        }
        request.setWareInputsStr(JSON.toJSONString(goodsList));
        request.setPrevent("0");
        request.setCashierId(String.valueOf(AppInfo.getInstance().getUserId()));
        request.setDeskNum(AppInfo.getInstance().getDeskNum() + "");
        return request;
    }

    /**
     * Restores each ware whose backup count is above zero, then sets the backup to 0 so the same
     * change is not restored twice. Wares with no backup keep their current count.
     */
    private void rollbackWarsCount() {
        List<Ware> wareList = cart.getWares();
        if (wareList != null) {
            Ware ware;
            for (int i = 0; i < wareList.size(); i++) {
                ware = wareList.get(i);
                if (ware.getBackUpCount() > 0) {
                    ware.setCount(ware.getBackUpCount());
                    ware.setBackUpCount(0);
                }
            }
        }
    }
}
