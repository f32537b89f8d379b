/*
 * Shows a pageable list of out-back records fetched from the queryOutBack service and returns the
 * chosen record to the caller through backward. queryCarryOut builds an OutBackQueryReq from
 * AppInfo and TimeUtil and posts it as JSON. On success it works on the UI thread, replacing the
 * rows for page 1 and appending them for later pages, while pageIndex tracks the last page loaded.
 * Pull-to-refresh restarts at page 1 and load-more asks for pageIndex+1. Ten taps on the title
 * within three seconds turn on a debug mode with two-row pages.
 */
package com.priberix.outergopos.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.priberix.gabridge.page.Page;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.priberix.outergopos.R;
import com.priberix.outergopos.adapter.CarryOutAdapter;
import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.bean.device.OutBackQueryVo;
import com.priberix.outergopos.net.request.OutBackQueryReq;
import com.priberix.outergopos.util.OpenHttpUtil;
import com.priberix.outergopos.util.TimeUtil;
import com.priberix.outergopos.util.ToastUitls;
import com.priberix.outergopos.util.Utils;
import com.google.gson.Gson;
import com.markmao.pulltorefresh.widget.XListView;
import com.socks.library.KLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CarryOutPage extends Page implements XListView.IXListViewListener {

    private ListView listView;
    private CarryOutAdapter carryOutAdapter;
    private Context context;
    /**
     * Last page merged into beans. It starts at 1 and grows only when a page after the first
     * returns rows.
     */
    private int pageIndex = 1;

    /**
     * Backs the adapter shared by both list views. Click handlers index into it by row position.
     */
    private List<OutBackQueryVo.DataBean> beans = new ArrayList<>();
    private XListView mListView;
    /**
     * Start time and count of the current run of title taps, used by test.
     */
    private long testTime = 0;
    private int testtimes = 0;
    /**
     * When true, queries ask for 2 rows a page. onPageInit sets it back to false after its first
     * query.
     */
    private boolean debug;
    private int pageSize =30;

    public CarryOutPage(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void onPageInit() {
        super.onPageInit();
        // Pads the title down by the status bar height so it sits below the bar.
        int height = Utils.getStatusBarHeight(getContext());
        LinearLayout ll_title=(LinearLayout)findViewById(R.id.ll_title);
        ll_title.setPadding(0,height,0,0);

        listView = (ListView) findViewById(R.id.rv_order_search);
        carryOutAdapter = new CarryOutAdapter(beans, context);
        // The query runs before the adapter is attached. Rows arrive asynchronously and are shown
        // through notifyDataSetChanged.
        queryCarryOut(pageIndex);
        listView.setAdapter(carryOutAdapter);
        // 设置返回按钮点击监听
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backward();
            }
        });


        findViewById(R.id.tv_carry_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // With no record chosen, the caller gets the literal 无 as outBackNo inside a JSON
                // string.
                params.put("outBackNo", "无");
                String json = new Gson().toJson(params);
                backward(json);
            }
        });



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> params = new HashMap<>();
                params.put("outBackNo",  beans.get(position).getOutBackNo());
                String json = new Gson().toJson(params);
                // Returns the tapped record as an "outBackNo=..." string, a different form from
                // the JSON the carry-out button passes.
                backward("outBackNo=" + beans.get(position).getOutBackNo());
            }
        });
        initListView();

        findViewById(R.id.tv_carry_out_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test();
            }
        });

        debug = false;
    }

    private void initListView() {

        // Uses the same carryOutAdapter as listView, so both lists show the same beans.
        mListView= (XListView) findViewById(R.id.list_view);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until the collected rows reach pageSize or debug mode turns it on.
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(getTime());
        mListView.setAdapter( carryOutAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> params = new HashMap<>();
                // Subtracts one for the pull-to-refresh header row that XListView places ahead of
                // the data.
                params.put("outBackNo",  beans.get(position-1).getOutBackNo());
                String json = new Gson().toJson(params);
                backward("outBackNo=" + beans.get(position-1).getOutBackNo());
            }
        });
    }
    /**
     * Stops both the refresh and load-more indicators and stamps the refresh time. It is called
     * from every error, and from success only when the response is not null.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(getTime());
    }
    private String getTime() {
        // Month-day plus 24-hour time, shown as the last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }
    private void test() {

        if (testtimes==0){
            testTime=System.currentTimeMillis();
        }

        testtimes++;
        // Milliseconds since the first tap of the run. Past 3000 the count resets and the next tap
        // starts a new window. For example, tap 1 at 0 ms and tap 10 at 2500 ms gives a count of
        // 10 and turns debug on.
        long cha=System.currentTimeMillis()-testTime;
        if (cha>3000)
        {
            testtimes=0;
        }
        if (testtimes>=10){
            debug=true;
            // Turns load-more on at once so two-row pages can be pulled in.
            mListView.setPullLoadEnable(true);
            ToastUitls.showShortToast("已启动开发者模式");
            testtimes=0;
        }

    }


    private void queryCarryOut(final int page) {
        final OutBackQueryReq req = new OutBackQueryReq();
        req.setVenderId(AppInfo.getInstance().getVenderId());
        req.setStoreId(AppInfo.getInstance().getStoreId());
        // userId is set only when AppInfo has one. Otherwise it stays null, and fastjson by
        // default leaves null fields out of the JSON.
        if (!TextUtils.isEmpty(AppInfo.getInstance().getOsAppUserId())) {
            req.setUserId(AppInfo.getInstance().getOsAppUserId());
        }
        req.setStartDate(TimeUtil.getInstance().getTimeThreeMonth());
        req.setEndDate(TimeUtil.getInstance().getCurrentTime());
        // Type 3 and statuses 4 and 8 are fixed filters for every query from this page.
        req.setOutBackType(String.valueOf(3));
        List<Integer> status = new ArrayList<>();
        status.add(4);
        status.add(8);
        req.setOutBackStatuses(status);
        req.setPageNo(String.valueOf(page));
        // Debug mode asks for 2 rows a page, otherwise pageSize, which is 30.
        req.setPageSize(String.valueOf(debug?2:pageSize));
        String json = JSON.toJSONString(req);
        KLog.d("======KLog:"+json);
        OpenHttpUtil.postForUrl(
                "rdp-requisition-api-RdpOutBackService-queryOutBack", json, new GAHttpListener<OutBackQueryVo>() {
                    @Override
                    public void onLoading() {

                    }

                    @Override
                    public void onSuccess(final OutBackQueryVo outBackQueryVo) {
                        if (outBackQueryVo != null) {
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Page 1 replaces the list: beans are cleared before the new
                                    // rows are added.
                                    if (page==1){
                                        beans.clear();
                                        carryOutAdapter.setDataBeans(beans);
                                        carryOutAdapter.notifyDataSetChanged();
                                    }
                                    if (outBackQueryVo.getData() != null&&outBackQueryVo.getData().size()>0) {
                                        beans.addAll(outBackQueryVo.getData());
                                        carryOutAdapter.setDataBeans(beans);
                                        carryOutAdapter.notifyDataSetChanged();
                                        // Only later pages advance pageIndex. After a refresh it
                                        // is 1. A successful load-more of page 2 makes it 2, and
                                        // the next load-more asks for 3.
                                        if (page>1){
                                            pageIndex++;
                                        }
                                        // Compares the total rows collected, not the size of this
                                        // page, with pageSize.
                                        if (beans.size()>=pageSize){
                                            mListView.setPullLoadEnable(true);
                                        }
                                    }else {
                                        // Missing or empty data turns load-more off and shows a
                                        // toast, on a later page as well as on page 1.
                                        mListView.setPullLoadEnable(false);
                                        ToastUitls.showShortToast("未加载到数据");
                                    }


                                    onLoad();
                                }
                            });

                        }
                    }

                    @Override
                    public void onError(String errCode, final String errMessage) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUitls.showShortToast(errMessage);
                                onLoad();
                            }
                        });
                    }
                });

    }


    @Override
    public void onRefresh() {
        // Refresh restarts from page 1. The page-1 branch in onSuccess clears the old rows.
        pageIndex=1;
        queryCarryOut(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // pageIndex rises only after this page succeeds with rows, so a failed load-more asks for
        // the same page again.
        queryCarryOut( pageIndex+1);
    }
}
