/*
 * Buffers APM log JSON strings in a local LitePal table and uploads them in batches.
 * saveTrackJSONToCache stores a record asynchronously, then raises the in-memory count and calls
 * checkIsNeedReport. That check sends a batch only when no upload is in flight, the error count is
 * below BuryPointManager.errrorMaxCount, and either the count has reached onceReportMaxCount or
 * the oldest record is older than onceReportMaxIntervalTime. After an upload that is not rejected
 * as a network or server error, records up to the last sent aTime are deleted, the count and first
 * time are reloaded from the table, and the check runs again, so a backlog drains batch by batch.
 * init must run first; before it, saves are dropped.
 */
package com.priberix.trackingreport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.trackingreport.bean.ApmHistory;
import com.priberix.trackingreport.bean.BasePo;
import com.priberix.trackingreport.network.RequestListener;
import com.priberix.trackingreport.network.RequestListenerHolder;
import com.priberix.trackingreport.network.RequestManager;
import com.priberix.trackingreport.other.Util;

import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.SaveCallback;

/**
 * apm日志,避免卡顿,超过上报间隔或者超过上报条数时批量上报.
 */
public class BuryPointApmManager {
    /**
     * Upload endpoint set by init; when empty, submitBatch posts to Util.getDefaultUrl for the
     * current debug flag instead.
     */
    private String url = null;
    /**
     * Sent with every batch; filled from BuryPointManager.header in init.
     */
    private HashMap<String, String> header = new HashMap<>();
    /**
     * Set as the last step of init, after LitePal is ready, so saves that come earlier are ignored
     * rather than written to an uninitialized database.
     */
    boolean hasInitialized = false;

    BuryPointApmManager() {
    }

    /**
     * True from onLoading until the success or error callback; while it is true checkOnceReport
     * refuses to start another batch.
     */
    private boolean buryPointReporting;
    /**
     * Loaded from the table at init and after each delete, then raised by one per finished save.
     */
    private int buryPointHistoryCount;        //apm记录条数
    /**
     * Falls back to the current time when the table is empty, so a first record waits a full
     * interval unless the count limit is hit.
     */
    private long buryPointFirstHistoryTime;   //apm第一条记录的时间
    /**
     * aTime of the last record put into the most recent batch; deletion removes every record at or
     * before it.
     */
    private long buryPointLastHistoryTime;    //apm最后一条记录的时间

    /**
     * Consecutive network or server failures; at errrorMaxCount batching stops, and any success or
     * other error code resets it to zero.
     */
    private int errorCount;

    /**
     * 检查apm 是否需要批量上报
     */
    private synchronized boolean checkOnceReport() {
        // Example with onceReportMaxCount 50: 50 stored records send at once, while 3 records wait
        // until the first one is older than the interval.
        return (!buryPointReporting && errorCount < BuryPointManager.errrorMaxCount) &&
            (buryPointHistoryCount >= BuryPointManager.onceReportMaxCount
                || System.currentTimeMillis() - buryPointFirstHistoryTime > BuryPointManager.onceReportMaxIntervalTime);
    }

    /**
     * 删除apm 日志
     */
    private synchronized void deleteApmHistorys() {
        // Deletes by time rather than by id, so any record whose aTime is not later than the last
        // sent one goes too.
        int count = LitePal.deleteAll(ApmHistory.class, "aTime <= ?", String.valueOf(buryPointLastHistoryTime));
        if (count > 0) {
            // Runs only when something was removed; the reload replaces the estimated count with
            // the real one and the follow-up check lets the remaining backlog go out at once.
            setHistoryCountAndTime();
            checkIsNeedReport();
        }
    }

    /**
     * 获取apm日志
     */
    private List<ApmHistory> getApmHistorys() {
        try {
            // A full backlog takes the oldest onceReportMaxCount records by aTime, keeping each
            // request bounded; a smaller one takes every record stamped before now.
            if (buryPointHistoryCount >= BuryPointManager.onceReportMaxCount) {
                return LitePal.limit(BuryPointManager.onceReportMaxCount).order("aTime asc").find(ApmHistory.class);
            } else {
                return LitePal.where("aTime < ?", String.valueOf(System.currentTimeMillis())).find(ApmHistory.class);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            printLog("read log limit: " + BuryPointManager.onceReportMaxCount + " ApmHistoryCount=" + buryPointHistoryCount);
            Log.e(BuryPointManager.TAG, e.getLocalizedMessage());
        }
        // Null on failure, which submitBatch treats as nothing to send.
        return null;
    }

    private void printLog(String msg) {
        if (Util.logEnable) {
            Log.i(BuryPointManager.TAG, msg);
        }
    }

    /**
     * 设置apm日志总数和第一条日志产生的时间
     */
    private void setHistoryCountAndTime() {
        try {
            buryPointHistoryCount = LitePal.count(ApmHistory.class);
            ApmHistory apmHistory = LitePal.findFirst(ApmHistory.class);
            // findFirst takes LitePal's first row, which this code uses as the oldest.
            buryPointFirstHistoryTime = apmHistory != null ? apmHistory.getaTime() : System.currentTimeMillis();
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            printLog("read log limit: " + BuryPointManager.onceReportMaxCount + " ApmHistoryCount=" + buryPointHistoryCount);
            Log.e(BuryPointManager.TAG, e.getLocalizedMessage());
        }
    }

    /**
     * 提交apm日志
     */
    private synchronized void submitBatch() {
        List<ApmHistory> aplHistorys = getApmHistorys();
        if (aplHistorys != null && aplHistorys.size() > 0) {
            printLog("上报APM：" + (TextUtils.isEmpty(url) ? Util.getDefaultUrl(BuryPointManager.debug) : url) + "  " + aplHistorys.toString());
            StringBuilder aplJson = new StringBuilder();
            aplJson.append("[");
            int historysSize = aplHistorys.size();
            for (int i = 0; i < historysSize; i++) {
                ApmHistory bh = aplHistorys.get(i);
                // Each aData is inserted as-is, so it must already be valid JSON; records {"x":1}
                // and {"y":2} give [{"x":1},{"y":2}].
                aplJson.append(bh.getaData());
                aplJson.append(i == historysSize - 1 ? "]" : ",");
                // Ends as the aTime of the final element; on the count-limited path that is the
                // newest in the batch because rows are ordered by aTime ascending.
                buryPointLastHistoryTime = bh.getaTime();
            }
            String paramJson = aplJson.toString();
            HashMap<String, String> params = new HashMap<>();
            // Gzip is off in debug builds and on otherwise; the "gzip" param tells the server
            // which encoding "data" uses.
            boolean isGzip = BuryPointManager.debug ? false : true;
            params.put("data", Util.compress(paramJson, isGzip));
            params.put("gzip", isGzip ? "1" : "0");
            params.put("batch", "1");
            RequestManager.getInstance().post(TextUtils.isEmpty(url) ? Util.getDefaultUrl(BuryPointManager.debug) : url, header, params, BasePo.class, new RequestListener<BasePo>() {

                @Override
                public void onError(int errorCode, String errorMsg) {
                    printLog("submitBatch onError...errorCode:" + errorCode + " errorMsg:" + errorMsg);
                    // These two codes keep the records for a retry and count the failure; any
                    // other code is a server code other than "0000", and the records are deleted
                    // as if sent.
                    if (errorCode == RequestListenerHolder.NETWORK_ERROR || errorCode == RequestListenerHolder.SERVER_ERROR) {
                        errorCount++;
                        buryPointReporting = false;
                    } else {
                        errorCount = 0;
                        buryPointReporting = false;
                        deleteApmHistorys();
                    }
                }

                @Override
                public void onLoading() {
                    // Fires only when the network is available, just before the request is queued;
                    // when offline, onError arrives instead and the flag stays false.
                    buryPointReporting = true;
                }

                @Override
                public void onSuccess(BasePo result) {
                    printLog("submitBatch onSuccess...");
                    errorCount = 0;
                    buryPointReporting = false;
                    deleteApmHistorys();
                }
            });
        }
    }

    /**
     * 判断apm日志 是否需要批量上报
     * 原则:记录条数达到上报条数 || 距离第一条记录时间超过上报间隔
     */
    public synchronized void checkIsNeedReport() {
        if (checkOnceReport()) {
            submitBatch();
        }
    }

    public String getUrl() {
        return url;
    }

    public void init(Context context, String url) {
        // LitePal must be initialized before setHistoryCountAndTime queries the table.
        LitePal.initialize(context.getApplicationContext());
        setHistoryCountAndTime();
        this.url = url;
        if (header != null) {
            header.putAll(BuryPointManager.header);
        }
        hasInitialized = true;
    }

    /**
     * 保存apm日志到本地
     */
    public synchronized void saveTrackJSONToCache(String jsonStr) {
        if (!hasInitialized) {
            return;
        }
        // aTime is stamped at construction, which fixes the record's place in batch order.
        ApmHistory apmHistory = new ApmHistory();
        apmHistory.setaData(jsonStr);
        apmHistory.saveAsync().listen(new SaveCallback() {
            @Override
            public void onFinish(boolean success) {
                // Runs whatever success reports, keeping the count an estimate until the next
                // reload from the table.
                buryPointHistoryCount++;
                checkIsNeedReport();
            }
        });
    }
}
