/*
 * Shows the result of a finished payment. When the page is about to appear, it plays the
 * pay-success sound and fills the order id, pay type and amount from the PAGEDATA_PAY_RESULT entry
 * of the page parameters. The title bar is padded by the status-bar height. The on-screen back
 * button and the back key both go back through the navigator. A scanned code is posted to the
 * view's queue and then, if the debounce in goCart lets it through, opens the cart page with the
 * code as PAGEDATA_SKU and the ACTION_START_SHOPPING action.
 */
package com.priberix.outergopos.page;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.outergopos.R;
import com.priberix.outergopos.bean.pay.OrderVo;
import com.priberix.outergopos.bean.pay.OrderWareVo;
import com.priberix.outergopos.bean.pay.PaymentResultVo;
import com.priberix.outergopos.constant.PageData;
import com.priberix.outergopos.util.L;
import com.priberix.outergopos.util.SoundNoticeService;
import com.priberix.outergopos.util.Utils;
import com.priberix.outergopos.view.MoneyView;

import java.util.List;
import java.util.Map;

/**
 * 支付结果
 */
public class PayResultPage extends BasePage {

    MoneyView tvCommodityMoney;
    TextView tvOrderId, tvPay;
    /**
     * Appended to the cart page URL as the OSVersion and OSEnv query values.
     */
    private String OSVersion;
    private String OSEnv;

    public PayResultPage(Context context) {
        super(context);
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.PayResultPage","onPageInit");
        super.onPageInit();
        // initWares later writes into these views, so onPageInit must have run before
        // onPageWillBeShown for the setters to have targets.
        this.tvCommodityMoney = (MoneyView) findViewById(R.id.qrcode_page_order_price);
        this.tvOrderId = (TextView) findViewById(R.id.tv_order_id);
        this.tvPay = (TextView) findViewById(R.id.tv_pay);
        // Top padding equal to the status-bar height keeps the title row below the status bar
        // while its background is made transparent.
        int statusBarHeight = Utils.getStatusBarHeight(getContext());
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_title);
        linearLayout.setPadding(0, statusBarHeight, 0, 0);
        linearLayout.setBackgroundResource(R.color.transparent);
        this.findViewById(R.id.tv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.backward();
            }
        });
    }

    /**
     * Time in milliseconds of the last goCart call. It starts at 0, so the first call always
     * passes the 500 ms check.
     */
    private long goCartTime;

    /**
     * Debounce: a call within 500 ms of the last stored time is dropped and pushes the window
     * forward, so a burst of scans only stops ending once a 500 ms gap occurs. The time is stored
     * on every call, so the first call after a gap navigates and starts a new window.
     */
    public synchronized void goCart(String code) {
        if (System.currentTimeMillis() - goCartTime < 500) {
            this.goCartTime = System.currentTimeMillis();
            return;
        }
        this.goCartTime = System.currentTimeMillis();
        PageData pageData = new PageData();
        pageData.put("PAGEDATA_SKU", code);
        pageData.put("PAGEDATA_ACTION", "ACTION_START_SHOPPING");
        // The SKU and action travel in the page data map, while the URL carries @replace=true
        // along with OSVersion and OSEnv.
        navigator.forward("app://com.priberix.outergopos.page.CartPage?@replace=true&OSVersion=" + OSVersion + "&OSEnv=" + OSEnv, pageData.getPageData());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press half of the back key triggers navigation, so a press and release pair
        // goes back once; the event is still handed to the base class afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            navigator.backward();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScanCode(final String code) {
        L.d("扫码",code);
        // post runs goCart later on the view's message queue rather than inside the scan callback
        // itself.
        post(new Runnable() {
            @Override
            public void run() {
                goCart(code);
            }
        });
    }

    private void initWares() {
          // The sound plays before any of the checks below, so it plays even when the payment data
          // is missing and the views stay unfilled.
          SoundNoticeService.getInstance().play(SoundNoticeService.SoundType.PAY_SUCCESS);
        // A null at any step along params, result, order and ware list ends the method with the
        // views left as they were; a non-null but empty ware list still fills them.
        Map<String, Object> pageContextsParams = this.getPageContextsParams();
        if (pageContextsParams == null) {
            return;
        }
        PaymentResultVo paymentResultVo = (PaymentResultVo) pageContextsParams.get("PAGEDATA_PAY_RESULT");
        if (paymentResultVo == null) {
            return;
        }
        OrderVo orderVo = paymentResultVo.getOrderVo();
        if (orderVo == null) {
            return;
        }
        List<OrderWareVo> orderWareList = orderVo.getOrderWareList();
        if (orderWareList == null) {
            return;
        }
        // Prefixing with an empty string turns the order id into text whatever its type.
        this.tvOrderId.setText("" + orderVo.getOrderId());
        tvPay.setText(orderVo.getPayType());
        Long promotion = orderVo.getWareAmtDeductVenderPromotion();
        // A null deduction amount is shown as 0 instead of failing on unboxing.
        tvCommodityMoney.setPrice(promotion == null ? 0 : promotion);
        for (int i = 0; i < orderWareList.size(); i++) {
            OrderWareVo orderWareVo = orderWareList.get(i);
            int count = orderWareVo.getWareNum();
        }
    }

    @Override
    public void onPageWillBeShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.outergopos.page.PayResultPage","onPageWillBeShown");
        super.onPageWillBeShown();
        // initWares runs on every show, so returning to this page replays the sound and refreshes
        // the fields.
        initWares();
    }

}
