/*
 * Keeps downloadable resource modules in step with a remote chart that lists them. run first
 * re-queues the modules recorded in the local charts JSON, then posts the chart request, merges
 * the server chart into the local one, and queues every module not yet both downloaded and
 * unzipped. Queued modules are handled one at a time on a single HandlerThread: download the zip,
 * check its MD5, unzip, and rewrite the local charts JSON after each state change. Configuration
 * lives in static fields filled by getInstance, so getInstance must run before run. Progress is
 * reported through EventBus as BlockDialogEvent and RnpageUpdatedEvent.
 */
package com.priberix.gawatchtower.update;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.ganetwork.GAHttpClient;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.BlockDialogEvent;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.model.SourceModel;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.model.UpdateInfoModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Singleton Runnable. run is synchronized, so overlapping calls on the one instance run one after
 * another rather than interleaving the two phases.
 */
public class DownloadTask implements Runnable {
    private static Context mContext;
    private static TowerChartsRequestParams mTowerChartsRequestParams;

    private static TowerPostRequestParams mTowerPostRequestParams;
    private static String mTowerHostApi;
    /**
     * Replaced in run by the merged chart list and then reordered in place by
     * sortDownloadSourceModel.
     */
    static CopyOnWriteArrayList<SourceModel> mSourceModels = new CopyOnWriteArrayList<SourceModel>();  //远程拉取的model。
    /**
     * Holds at most the one model the handler thread is processing now; downloadSingleModel
     * compares its first element by id to skip re-queuing that model.
     */
    static ArrayList<SourceModel> mDealingSourceModel = new ArrayList<SourceModel>();  //正在处理的model。
    /**
     * Path of the local charts JSON. The handler rereads it for each message, and every download,
     * unzip or MD5 outcome rewrites it.
     */
    static String chartsSdPath;
    /**
     * Receives a copy of the last server chart that parsed successfully.
     */
    static String netChartsSdPath;
    String jsonName = "charts.json";
    private GAHttpClient okHttpClient = GAHttpClient.getHttpClient();

    /**
     * Sent with the chart POST, the zip downloads and the tower report. It is replaced only by a
     * non-empty map passed to getInstance, so a null or empty argument keeps the previous headers.
     */
    static HashMap<String, String> headers = new HashMap<>();
    static GALog logger = new GALog(DownloadTask.class);
    private Gson mGson = new Gson();
    static ConcurrentLinkedQueue<String> downloadId = new ConcurrentLinkedQueue<String>();
    HandlerThread handlerThread;
    /**
     * Static and created lazily on the first queued module. All later messages share its looper,
     * so modules are processed strictly one after another.
     */
    static DownloadHandler handler ;
    private static boolean mIsRoll;
    private static GAUpdateEvent mGAupdate;


    private DownloadTask() {
    }

    /**
     * Overwrites every static setting on each call, including context, params, host, paths and
     * update callback, even though the same holder instance is always returned. A later call
     * therefore changes the configuration seen by an earlier caller.
     */
    public static synchronized DownloadTask getInstance(Context context, HashMap<String, String> requestHeaders,
                                                        TowerChartsRequestParams chartsParams, TowerPostRequestParams postParams, String towerHostApi, boolean roll, GAUpdateEvent updateEvent) {

        mContext = context;
        if (requestHeaders != null && requestHeaders.size() > 0) {
            headers = requestHeaders;
        }
        mTowerChartsRequestParams = chartsParams;
        mTowerPostRequestParams = postParams;
        mTowerHostApi = towerHostApi;

        // Both chart paths are derived from the context passed here, so they follow whichever
        // context was supplied last.
        chartsSdPath = ResourcePath.getChartsPath(context);
        netChartsSdPath = ResourcePath.getNetChartsPath(context);

        mIsRoll = roll;
        mGAupdate = updateEvent;

        return DownloadHolder.instance;
    }

    /**
     * Holder idiom: the instance is built on first access to DownloadHolder, and JVM class
     * initialization guarantees that only one is ever created.
     */
    private static class DownloadHolder {
        public static DownloadTask instance = new DownloadTask();
    }

    /**
     * Matches the fully qualified class name against every running service that ActivityManager
     * reports. It returns false when the list is empty or nothing matches.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        if (runningService.size() <= 0) return false;
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public synchronized void run() {
        logger.debug("执行阿拉丁更新任务");
        try {
            //app版本变化时更新缓存的版本号
            String appVersionKey = mTowerChartsRequestParams.app_version;
            String lastAppVersionKey = GAStorage.getInstance().get("update_version_key");
            if (!appVersionKey.equals(lastAppVersionKey)) {
                GAStorage.getInstance().set("update_version_key", appVersionKey);
            }

            Gson gson = new GsonBuilder().setLenient().create();
            UpdateInfoModel model = null;
            // The text read here is written back to chartsSdPath, where the handler later reads it
            // directly through SdUtil.getFileFromSd.
            String resultJson = UpdateHelper.readLocalJson(mContext, chartsSdPath, jsonName);
            if (!TextUtils.isEmpty(resultJson)) {
                model = gson.fromJson(resultJson, UpdateInfoModel.class);
                SdUtil.writeJsonToSD2(chartsSdPath, resultJson);
            }

            if (model != null) {
                if (model.getSources() != null && model.getSources().getList() != null) {
                    for (SourceModel sourceModel : model.getSources().getList()) {
                        // Modules whose update block equals 2 are skipped here and in the server
                        // pass below.
                        if (sourceModel.getSetting().getUpdate().block == 2) continue;

                        //kayak核心包从assets复制后同步解压。
                        if (sourceModel.getName().equals("kayak核心")) {
                            if (!sourceModel.setting.getUnzip().isUnzip()) {
                                copyKayakToSD(sourceModel, model);
                                continue;
                            }
                        }

                        // Local pass. Each module still needing download or unzip is queued at the
                        // front, so it runs ahead of the server-driven modules queued later. Among
                        // these local modules, the last one queued runs first.
                        if (!sourceModel.setting.getUnzip().isUnzip() || !sourceModel.isDownload) {
                            downloadSingleModel(sourceModel, true);
                        }
                    }
                }
            }
            logger.debug("开始下载航海图");
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            // The whole chart request is sent as a single form field, "param", whose value is the
            // JSON of the chart params.
            paramsMap.put("param", mGson.toJson(mTowerChartsRequestParams));
            String chartJson = okHttpClient.post(mTowerHostApi + "/lighthouse/charts", headers, paramsMap);
            if (!TextUtils.isEmpty(chartJson)) {
                UpdateInfoModel chartModel = null;
                // On a good parse, the server chart is saved to netChartsSdPath and the flag is
                // set to 1. On a parse failure, the local charts are used instead and the flag is
                // set to -1.
                try {
                    chartModel = new Gson().fromJson(chartJson, UpdateInfoModel.class);
                    SdUtil.writeJsonToSD2(netChartsSdPath, new Gson().toJson(chartModel));
                    UpdateHelper.controlDownloadChartsFlag.set(1);
                } catch (Exception e) {
                    logger.error("服务器航海图有误,读取本地的model,错误原因:" + e.getMessage());
                    chartModel = new Gson().fromJson(UpdateHelper.readLocalJson(mContext, chartsSdPath, jsonName), UpdateInfoModel.class);
                    UpdateHelper.controlDownloadChartsFlag.set(-1);
                }
                if (chartModel != null) {
                    // Storage actions and polling are applied from the server chart, even when it
                    // was replaced by the local fallback, before the merge.
                    setStorage(chartModel.getAct());
                    setRolling(chartModel.getSetting());
                    UpdateInfoModel mergedModel = mergeCharts(chartModel);// 更新航海图，合并网络和本地
                    // After sorting, blocking undownloaded modules come first, so they reach the
                    // queue before the others.
                    mSourceModels = mergedModel.getSources().getList();
                    sortDownloadSourceModel(mSourceModels);
                    int i = 0, size = mSourceModels.size();
                    for (; i < size; i++) {
                        SourceModel sourceModel = mSourceModels.get(i);
                        if (sourceModel.getSetting().getUpdate().block == 2) continue;
                        // Server pass. Modules already both downloaded and unzipped are skipped;
                        // the rest are appended at the back of the queue.
                        if (sourceModel.setting.getUnzip().isUnzip() && sourceModel.isDownload) continue;
                        downloadSingleModel(sourceModel, false);
                    }
                }
            } else {
                GALog.e("海航图请求结果为null ");
                UpdateHelper.controlDownloadChartsFlag.set(-1);
            }
        } catch (Exception e) {
            // Any failure in either pass marks the chart flag as -1.
            UpdateHelper.controlDownloadChartsFlag.set(-1);
            e.printStackTrace();
        }
        finally {
            // A BlockDialogEvent with false is posted on every exit path, matching the true events
            // that blocking downloads post.
            EventBus.getDefault().post(new BlockDialogEvent("", false));
        }
    }

    /**
     * Enqueues one module on the handler thread. isInsertFront chooses between jumping the queue
     * and appending. A pending message for the same id is dropped first, so the module is not
     * handled twice.
     */
    public void downloadSingleModel(SourceModel sourceModel, boolean isInsertFront) {

        // Only the model currently being processed is checked here. Pending messages with the same
        // id are handled by removeMessages below.
        if (mDealingSourceModel != null && mDealingSourceModel.size() != 0 && mDealingSourceModel.get(0).getId().equals(sourceModel.getId())) {
            logger.debug("新加入的model正在下载，无需重复下载:" + sourceModel.name);
            return;
        }

        // The thread and handler are created on first use. The looper exists once start has
        // returned, so getLooper can be called right away.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("downloadModel");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new DownloadHandler(handlerThread.getLooper());
        }
        Message msg = new Message();
        // The message code is the module id parsed as an integer. A non-numeric id throws
        // NumberFormatException, which run's outer catch turns into flag -1.
        msg.what = Integer.valueOf(sourceModel.getId());
        msg.obj = sourceModel;

        //如果下载队列中存有上次的数据，则移除上次。
        if (downloadId.contains(msg.what)) {
            logger.debug("下载队列中已有下载任务移除：" + sourceModel.getName());
            // Removes every pending message whose code equals this id, so only the newly built
            // message remains queued.
            handler.removeMessages(msg.what);
        }
        if (isInsertFront) {
            handler.sendMessageAtFrontOfQueue(msg);// 插队。
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the handler thread and processes one SourceModel per message, serially.
     */
    class DownloadHandler extends Handler {

        public DownloadHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            SourceModel sourceModel = (SourceModel) msg.obj;
            try {

                mDealingSourceModel.clear();
                mDealingSourceModel.add(sourceModel);

                // 始终取得最新的本地charts
                UpdateInfoModel updateInfoModel = new Gson().fromJson(SdUtil.getFileFromSd(chartsSdPath), UpdateInfoModel.class);

                // An undownloaded module is downloaded, and the download then unzips it. A
                // downloaded but not unzipped module is only unzipped. A module that is both is
                // just logged and cleared.
                if (!sourceModel.isDownload) {    //没有下载过，开始下载
                        downloadSourceModel(sourceModel, updateInfoModel);
                } else if (!sourceModel.getSetting().getUnzip().isUnzip()) {     //已下载但尚未解压，进行解压
                    unzipSourceModel(sourceModel, updateInfoModel);
                }
                logger.debug("处理模块完毕" + sourceModel.getName());
                downloadId.remove(msg.what);
                mDealingSourceModel.remove(sourceModel);
            } catch (Exception e) {
                // Failures are collected and reported to the RN page. The model is not removed
                // from mDealingSourceModel on this path.
                CollectionTryCatchInfo.collectCatchException(e);
                if (sourceModel != null) {
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, e);
                }
            }
        }
    }

    /**
     * A time of 0 means polling every timeInterval seconds, and 1 means stop the poller. Any other
     * value changes nothing. The service is restarted when it is not running or when the interval
     * changed. Example: stored "60", server 120, so 60 != 120 and the service restarts. An empty
     * stored value counts as 0.
     */
    private void setRolling(UpdateInfoModel.SettingPoll setting) {
        if (setting == null) return;
        int rollType = setting.getTime();
        String rolltime = rollType == 0 ? setting.getTimeInterval() + "s轮询一次" : "重启";
        logger.debug("远程更新信息轮询类型为：" + rolltime);
        if (rollType == 0) {
            String savedInterval = GAStorage.getInstance().get("UpdateRollTimeKey");
            long lastInterval = TextUtils.isEmpty(savedInterval) ? 0 : Long.valueOf(savedInterval);
            long interval = setting.getTimeInterval();
            // The new interval is stored only after the old one has been read into lastInterval,
            // so the comparison below still sees the previous value.
            GAStorage.getInstance().set("UpdateRollTimeKey", String.valueOf(setting.getTimeInterval()));
            boolean running = isServiceRunning(mContext, UpdateService.class.getName());
            logger.debug("UpdateService 是否运行" + running);
            if (!running || lastInterval != interval) {
                UpdatePollUtil.startPollingService(mContext, UpdateService.class, mTowerChartsRequestParams, mTowerPostRequestParams, mTowerHostApi, mGAupdate);
            }
            GAStorage.getInstance().set("UpdateRollKey", String.valueOf(true));
        } else if (rollType == 1) {
            GAStorage.getInstance().set("UpdateRollKey", String.valueOf(false));
            UpdatePollUtil.stopPollingService(mContext, UpdateService.class);
        }

    }

    /**
     * Stable three-way partition in place: undownloaded blocking modules (block 1), then other
     * undownloaded modules, then downloaded ones. Example: [A downloaded, B undownloaded block 0,
     * C undownloaded block 1] becomes [C, B, A].
     */
    private void sortDownloadSourceModel(CopyOnWriteArrayList<SourceModel> sourceModelList) {
        ArrayList<SourceModel> blockList = new ArrayList<SourceModel>();
        ArrayList<SourceModel> undownLoadList = new ArrayList<SourceModel>();
        ArrayList<SourceModel> downloadFinishList = new ArrayList<SourceModel>();

        int i = 0, size = sourceModelList.size();
        for (; i < size; i++) {
            SourceModel sourceModel = sourceModelList.get(i);
            //获取全部的模块，删除如果模块没有下载的，需要删除本地的resources
            if (!sourceModel.isDownload) {
                // An undownloaded module has its resource directory deleted and recreated empty,
                // so no stale files stay behind before the fresh download.
                String delPath = UpdateHelper.getDeleteDirPath(mContext, sourceModel.getType(), sourceModel.getDelPath());
                if (UpdateHelper.isDirExist(delPath)) {
                    File directory = new File(delPath);
                    SdUtil.delete(directory);
                    directory.mkdir();
                }
            }

            if (!sourceModel.getIsDownload()) {
                if (sourceModel.getSetting().getUpdate().block == 1) {
                    blockList.add(sourceModel);
                } else {
                    undownLoadList.add(sourceModel);
                }
            } else {
                downloadFinishList.add(sourceModel);
            }
        }
        sourceModelList.clear();
        sourceModelList.addAll(blockList);
        sourceModelList.addAll(undownLoadList);
        sourceModelList.addAll(downloadFinishList);
    }

    /**
     * Downloads the module zip, persists the downloaded state, then unzips in the same call. Any
     * failure is reported to the RN page with a reason string or the exception.
     */
    private void downloadSourceModel(SourceModel sourceModel, UpdateInfoModel chartModel) {
        //使用OkHttp下载
        try {
            logger.debug("下载model：" + sourceModel.getName());
            if (sourceModel.getSetting().getUpdate().block == 1) {
                EventBus.getDefault().post(new BlockDialogEvent("正在为您更新" + sourceModel.getName(), true));
            }

            Request.Builder rb = new Request.Builder().headers(Headers.of(headers));
            // The module version is appended as a query parameter. The same version string is
            // later compared with the zip's MD5.
            Request request = rb.url(sourceModel.getLink() + "?version=" + sourceModel.getVersion()).build();

            final Call call = GAHttpClient.getHttpClient().getOkhttp3Client().newCall(request);
            // After 30 seconds the timer cancels the call. A still-running execute then throws and
            // lands in the catch below as a failed download.
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (call != null) {
                        logger.debug("超时取消");
                        call.cancel();
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(timerTask, 30 * 1000);

            Response response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                String downloadPath = ResourcePath.getDownloadZipPath(mContext);
                // The zip path is the download directory plus a name derived from the link.
                // unzipSourceModel and copyKayakToSD build the same path.
                String path = downloadPath + UpdateHelper.getZipName(sourceModel.getLink());
                boolean result = UpdateHelper.writeResponseBodyToDisk(responseBody, path, sourceModel.getUrl());

                if (!result) {
                    logger.error("下载" + sourceModel.getName() + "写入SD卡失败");
                    if (sourceModel.getSetting() != null && sourceModel.getSetting().getUpdate() != null && sourceModel.getSetting().getUpdate().block == 1) {
                        EventBus.getDefault().post(new BlockDialogEvent("正在为您更新" + sourceModel.getName(), false));
                    }
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "资源写入本地出错");
                    return;
                } else {
                    //模块下载完成
                    sourceModel.setDownload(true);
                    // 重置 unzip中的unzip状态
                    sourceModel.getSetting().getUnzip().setUnzip(false);
                    String chartsJson = new Gson().toJson(updateModel(sourceModel, chartModel));
                    SdUtil.writeJsonToSD2(chartsSdPath, chartsJson);
                    unzipSourceModel(sourceModel, chartModel);
                }
            } else {
                loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "网络请求失败");
            }
            timerTask.cancel();
        } catch (Exception e) {
            logger.error("下载 :" + sourceModel.getName() + " ,有问题：" + e.toString());
            e.printStackTrace();
            loadedFinishNotiyRnUi(sourceModel.getUrl(), false, e);
        } finally {
            // For blocking modules, the false dialog event is posted however the download ended,
            // including the exception path.
            if (sourceModel.getSetting() != null && sourceModel.getSetting().getUpdate() != null && sourceModel.getSetting().getUpdate().block == 1) {
                EventBus.getDefault().post(new BlockDialogEvent("正在为您更新" + sourceModel.getName(), false));
            }
        }
    }

    /**
     * Unzips only when the module is not unzipped, its unzip time in milliseconds is already past,
     * and its unzip type is 0. A non-numeric time throws from Long.valueOf to the caller's catch.
     * Example: time "0" is always in the past.
     */
    private void unzipSourceModel(SourceModel sourceModel, UpdateInfoModel chartModel) {
        logger.debug("解压model：" + sourceModel.getName());
        if (!sourceModel.getSetting().getUnzip().isUnzip() && Long.valueOf(sourceModel.getSetting().getUnzip().getTime()) < System.currentTimeMillis() && sourceModel.getSetting().getUnzip().getType() == 0) {
            String filePath = ResourcePath.getDownloadZipPath(mContext);
            String path = filePath + UpdateHelper.getZipName(sourceModel.getLink());
            File zip = new File(path);
            if (zip.exists()) {
                if (sourceModel.getSetting().getUnzip().getBlock() == 1) {
                    EventBus.getDefault().post(new BlockDialogEvent("正在为您解压" + sourceModel.getName(), true));
                }
                // The zip's MD5 must equal the version, ignoring case. The kayak core copied from
                // assets is exempt.
                String result = UpdateHelper.md5sum(path);
                if (!sourceModel.getVersion().equalsIgnoreCase(result) && !sourceModel.getName().equals("kayak核心")) {
                    logger.error("zip 校验失败：version = " + sourceModel.getVersion() + ",result = " + result);
                    EventBus.getDefault().post(new RnpageUpdatedEvent(sourceModel.getUrl(), "MD5 校验码不匹配", false));
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "MD5 校验码不匹配");
                    // On a mismatch, the zip is deleted and both flags are reset and persisted, so
                    // the next pass downloads the module again.
                    SdUtil.delete(zip);
                    sourceModel.getSetting().getUnzip().setUnzip(false);
                    sourceModel.setDownload(false);
                    String chartsJson = new Gson().toJson(updateModel(sourceModel, chartModel));
                    SdUtil.writeJsonToSD2(chartsSdPath, chartsJson);
                    if (sourceModel.getSetting().getUnzip().getBlock() == 1) {
                        EventBus.getDefault().post(new BlockDialogEvent("解压完成" + sourceModel.getName(), false));
                    }
                    return;
                }
                // On success, the unzipped state is persisted and the charts are merged and
                // rewritten. The tower report is posted, JS is refreshed for "pixie" modules, the
                // home page is signalled, and the RN page is told of success.
                boolean unzipResult = UpdateHelper.handleZipFile(mContext, path, sourceModel, mGAupdate);
                if (unzipResult) {
                    logger.debug("解压成功：" + sourceModel.getName());
                    sourceModel.getSetting().getUnzip().setUnzip(true);
                    String chartsJson = new Gson().toJson(updateModel(sourceModel, chartModel));
                    SdUtil.writeJsonToSD2(chartsSdPath, chartsJson);
                    mergeCharts(chartModel);
                    UpdateHelper.towerPost(mTowerPostRequestParams, mTowerHostApi, mContext, headers);    //信号上报
                    if (sourceModel.getName().contains("pixie")) {
                        mGAupdate.refreshJs();
                    }
                    mGAupdate.goHomepage(sourceModel.getSetting().getUnzip().getUnzipMethod() == 0);
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), true, null);//解压成功通知RN
                } else {
                    // When unzip fails, the zip is deleted and the module is reset to
                    // undownloaded, so a later pass fetches it again.
                    logger.error("解压失败，删除下载Zip包：" + sourceModel.getName());
                    SdUtil.delete(zip);
                    sourceModel.getSetting().getUnzip().setUnzip(false);
                    sourceModel.setDownload(false);
                    loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "未捕获到解压失败原因");
                    String chartsJson = new Gson().toJson(updateModel(sourceModel, chartModel));
                    SdUtil.writeJsonToSD2(chartsSdPath, chartsJson);
                }

                if (sourceModel.getSetting().getUnzip().getBlock() == 1) {
                    EventBus.getDefault().post(new BlockDialogEvent("解压完成" + sourceModel.getName(), false));
                }
            } else {
                loadedFinishNotiyRnUi(sourceModel.getUrl(), false, "没有找到需要解压的资源");
            }
        } else {
            // Deferred case. The type is reset to 0 and persisted, so a later pass passes the type
            // check. The time check still applies. The RN page is notified with success and a "do
            // it later" note.
            sourceModel.getSetting().getUnzip().setType(0);
            String chartsJson = new Gson().toJson(updateModel(sourceModel, chartModel));
            SdUtil.writeJsonToSD2(chartsSdPath, chartsJson);
            loadedFinishNotiyRnUi(sourceModel.getUrl(), true, "下次进入再解压");
        }

    }

    /**
     * Copies kayak_core.zip from assets into the download path in 1 KB chunks, marks it
     * downloaded, persists, then unzips it. On an IOException, a toast is shown on the UI thread
     * and the module state is left unchanged.
     */
    private void copyKayakToSD(SourceModel sourceModel, UpdateInfoModel chartModel) {
        logger.debug("copy kaya核心：" + sourceModel.getName());
        String filePath = ResourcePath.getDownloadZipPath(mContext);
        String path = filePath + UpdateHelper.getZipName(sourceModel.getLink());
        File file = new File(path);
        // Any existing zip is removed and the parent directories are created before the copy
        // writes the new file.
        if (file.exists()) {
            file.delete();
        }
        file.getParentFile().mkdirs();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = mContext.getAssets().open("kayak_core.zip");
            outputStream = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            for (int i = 0; (i = inputStream.read(buf)) != -1; ) {
                outputStream.write(buf, 0, i);
            }
        } catch (final IOException e) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "kayak核心包解压包copy失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        sourceModel.setDownload(true);
        // 重置 unzip中的unzip状态
        sourceModel.getSetting().getUnzip().setUnzip(false);
        String chartsJson = new Gson().toJson(updateModel(sourceModel, chartModel));
        SdUtil.writeJsonToSD2(chartsSdPath, chartsJson);
        UpdateHelper.md5sum(path);

        //先copy后解压。
        unzipSourceModel(sourceModel, chartModel);
    }

    /**
     * Replaces the entry with the same id by newModel, which moves it to the end of the list, and
     * returns the same chartModel. When no id matches, the chart is returned unchanged. The
     * for-each walks a CopyOnWriteArrayList snapshot, so removing inside it does not throw.
     */
    private UpdateInfoModel updateModel(SourceModel newModel, UpdateInfoModel chartModel) {
        if (chartModel == null || chartModel.getSources() == null || chartModel.getSources().getList() == null) {
            return chartModel;
        }
        CopyOnWriteArrayList<SourceModel> list = chartModel.getSources().getList();
        for (SourceModel oldModel : list) {
            if (newModel.getId().equals(oldModel.getId())) {
                list.remove(oldModel);
                list.add(newModel);
                return chartModel;
            }
        }
        return chartModel;
    }

    /**
     * 合并网络和本地的航海图，并写入本地charts
     */
    private UpdateInfoModel mergeCharts(UpdateInfoModel serverData) {
        Set<String> nowIdList = new HashSet<String>();
        Set<String> localIdList = new HashSet<String>();

        Gson gson = new Gson();
        String localDataBuffer = UpdateHelper.readLocalJson(mContext, chartsSdPath, jsonName);
        UpdateInfoModel locaData = gson.fromJson(localDataBuffer, UpdateInfoModel.class);
        CopyOnWriteArrayList<SourceModel> serverList = serverData.getSources().getList();
        CopyOnWriteArrayList<SourceModel> locaList = null;
        CopyOnWriteArrayList<SourceModel> newLocaList = new CopyOnWriteArrayList<SourceModel>();

        // With no usable local chart, the server chart is taken whole and written as is.
        if ((locaData == null || locaData.getSources() == null || locaData.getSources().getList() == null) && serverData != null) {
            locaData = serverData;
        } else if (serverData != null) {
            locaList = locaData.getSources().getList();

            if (serverList != null) {
                for (int i = 0, IdNum = serverList.size(); i < IdNum; i++) {
                    boolean isInsert = true;
                    SourceModel nowData = serverList.get(i);
                    String nowId = nowData.getId();
                    nowIdList.add(nowId);
                    int nowNowType = nowData.getType();
                    String nowVersion = nowData.getVersion();
                    for (int j = 0, lIdNum = locaList.size(); j < lIdNum; j++) {
                        SourceModel localModel = locaList.get(j);
                        String localID = localModel.getId();
                        // localIdList is filled only inside this inner loop, so an empty server
                        // list removes no local entry.
                        localIdList.add(localID);
                        int localNowType = localModel.getType();
                        String localVersion = localModel.getVersion();
                        // 语义：如果id和type同，如果version一样，不覆盖缓存，如果version不一样，替换缓存。
                        if (nowId.equals(localID) && nowNowType == localNowType) {
                            isInsert = false;
                            // The replaced entry is appended at the end, and the break stops
                            // scanning the local list for this server entry.
                            if (!nowVersion.equals(localVersion)) {
                                locaList.remove(localModel);
                                locaList.add(nowData);
                                break;
                            }
                        }
                    }
                    // 语义：如果缓存中的id和type和入口id和type都不同，插入缓存
                    if (isInsert) {
                        newLocaList.add(nowData);
                    }
                }

                //删除多余的model
                Set<SourceModel> tmpList = new HashSet<SourceModel>();
                for (String localID : localIdList) {
                    if (!nowIdList.contains(localID)) {
                        // Every local entry carrying a removed id is collected first and removed
                        // afterwards, and its resource directory is recreated empty.
                        for (SourceModel model : locaList) {
                            if (localID.equals(model.id)) {
                                String delPath = UpdateHelper.getDeleteDirPath(mContext, model.getType(), model.getDelPath());
                                if (UpdateHelper.isDirExist(delPath)) {
                                    File directory = new File(delPath);
                                    SdUtil.delete(directory);
                                    directory.mkdir();
                                }
                                tmpList.add(model);
                            }
                        }
                    }
                }
                for (SourceModel tmpModel : tmpList) {
                    locaList.remove(tmpModel);
                }
            }
        }

        //加入新增的model并去重
        if (locaList != null) {
            locaList.addAll(newLocaList);
            UpdateHelper.removeDuplicate(locaList);
            locaData.getSources().setList(locaList);
        }
        // The merged result is always written to chartsSdPath as well as returned.
        String chartsJson = new Gson().toJson(locaData);
        SdUtil.writeJsonToSD2(chartsSdPath, chartsJson);
        return locaData;
    }

    /**
     * Only the "storage" entry of the act map is re-serialized to JSON and passed to
     * GAStorage.actionJson. A null map or a missing entry does nothing.
     */
    private void setStorage(Map<String, Object> map) {
        if (map != null) {
            Object object = map.get("storage");
            if (object != null) {
                String json = new Gson().toJson(object);
                GAStorage.getInstance().actionJson(json);
            }
        }
    }

    /**
     * Posts the outcome only when url is non-empty. error may be a reason string, an exception, or
     * null on success.
     */
    private void loadedFinishNotiyRnUi(String url, boolean success, Object error) {     //通知RN页面资源处理结果

        if (!TextUtils.isEmpty(url)) {
            EventBus.getDefault().post(new RnpageUpdatedEvent(url, error, success));
        }
    }

}
