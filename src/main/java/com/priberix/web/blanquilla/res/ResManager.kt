/*
 * Fetches a resource chart from a host, registers the chart's type-4 sources with LoadHelper, and
 * downloads and unzips those sources whose local copy is missing or outdated. An in-memory map
 * from source dir to LocalSourceModel records installed versions. updateCharts loads that map from
 * a JSON file through readLocalSource when its flow starts, and each successful download updates
 * the map and writes it back through writeLocalSource. updateCharts runs the whole pipeline on
 * GlobalScope and merges the per-source flows from downloadSourceModel concurrently. writeInnerSDK
 * seeds the bundled SDK folder and the JSON file from assets when they are absent.
 */
package com.priberix.web.blanquilla.res

import android.content.Context
import com.priberix.bridge.utils.GsonUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ResourcePath
import com.priberix.gacommon.base.SdUtil
import com.priberix.ganetwork.GAHttpClient
import com.priberix.gawatchtower.model.SourceModel
import com.priberix.gawatchtower.update.UpdateHelper
import com.priberix.web.blanquilla.loader.utils.LoadHelper
import com.priberix.web.blanquilla.res.model.ChartsRequestParams
import com.priberix.web.blanquilla.res.model.ChartsResult
import com.priberix.web.blanquilla.res.model.LocalSourceModel
import com.priberix.web.blanquilla.utils.ZipUtils
import com.priberix.webview.webview.DLog
import com.google.gson.reflect.TypeToken
import okhttp3.Request
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object ResManager {

    private const val TAG = "ResManager"
    /**
     * Value of ChartsResult.code that lets the updateCharts pipeline continue; any other code ends
     * it at takeWhile.
     */
    private const val REQUEST_SUCCESS = "0000"
    private const val LOCAL_SOURCE_NAME = "localSource.json"

    /**
     * Serializes LoadHelper changes, so the clearing of release entries and the additions from
     * concurrently merged flows run one at a time.
     */
    private val mutex = Mutex()
    /**
     * Keyed by SourceModel.dir; concurrent because parallel downloads on the IO dispatcher write
     * to it.
     */
    private val localSourceMap by lazy { ConcurrentHashMap<String, LocalSourceModel>() }

    private fun getLocalSourcePath(context: Context) = ResourcePath.getSourceDirPath(context) + File.separator + LOCAL_SOURCE_NAME

    private fun createTestRequest(): ChartsRequestParams {
        // Fallback parameters that updateCharts serializes when the caller passes none.
        return ChartsRequestParams("", 0, "1814043", 0, "5.0.0", "1", "13400000000", "", "", 0, "", "")
    }

    /**
     * Returns true when a download is needed: the target dir is missing, no version is recorded,
     * or the versions differ. For example, a recorded version of 1.0 against a server version of
     * 1.1 gives true.
     */
    fun haveDownloadSource(context: Context, sourceModel: SourceModel): Boolean {
        val path = UpdateHelper.getDeleteDirPath(context, sourceModel.type, sourceModel.dir)
        val localSource = localSourceMap[sourceModel.dir]
        return !File(path).exists() || localSource == null || localSource.version != sourceModel.version
    }

    @JvmOverloads
    fun downloadSourceModel(context: Context, sourceModel: SourceModel, listener: ResListener? = null): Flow<SourceModel> {
        // The body runs on IO because of flowOn, and it emits the model whether or not the
        // download worked, so the downstream collect always receives it.
        return flow {
            val downloadPath = ResourcePath.getDownloadZipPath(context) + UpdateHelper.getZipName(sourceModel.link)
            val deletePath = UpdateHelper.getDeleteDirPath(context, sourceModel.type, sourceModel.dir)
            GAHttpClient.getHttpClient().okhttp3Client.newCall(
                Request.Builder().let { builder ->
                    builder.url("${sourceModel.link}?version=${sourceModel.version}")
                    builder.build()
                }
            ).execute()
                .takeIf { it.isSuccessful }
                ?.also { DLog.d("$TAG: 资源 ${sourceModel.name} 下载成功") }
                ?.takeIf { UpdateHelper.writeResponseBodyToDisk(it.body, downloadPath, sourceModel.url) }
                ?.also { DLog.d("$TAG: 资源 ${sourceModel.name} 写入 SD 卡成功") }
                ?.also {
                    // Unzips before the version is recorded, so if unzipping throws, the map keeps
                    // the old version and catch reports a failure.
                    SdUtil.unZipFiles(downloadPath, deletePath)
                    localSourceMap[sourceModel.dir] = LocalSourceModel(sourceModel.dir, sourceModel.version)
                    writeLocalSource(context)
                }
                ?.also { DLog.d("$TAG: 资源 ${sourceModel.name} 解压成功").also { listener?.onDownloadSuccess() } }
                ?: run { DLog.d("$TAG: 资源 ${sourceModel.name} 下载失败").also { listener?.onDownloadFailure() } }
            // This point is reached after both the success chain and the failure branch.
            emit(sourceModel)
        }.flowOn(Dispatchers.IO)
            .onStart { DLog.d("$TAG: 开始下载资源 ${sourceModel.name}").also { listener?.onDownloadStart() } }
            .onCompletion { DLog.d("$TAG: 结束下载资源 ${sourceModel.name}").also { listener?.onDownloadFinish() } }
            .catch { DLog.d("$TAG: 资源 ${sourceModel.name} 下载时发生异常，异常原因为: $it ").also { listener?.onDownloadFailure() } }
    }

    /**
     * If parsing yields null, the map keeps its current contents; otherwise the file's entries
     * replace it entirely.
     */
    fun readLocalSource(context: Context) {
        GsonUtils.g.fromJson<HashMap<String, LocalSourceModel>>(
            SdUtil.getFileFromSd(getLocalSourcePath(context)),
            object : TypeToken<HashMap<String, LocalSourceModel>>() {}.type
        )?.also {
            // Clearing first removes dirs that are no longer in the file.
            localSourceMap.clear()
            localSourceMap.putAll(it)
        }
    }

    @JvmOverloads
    fun updateCharts(
        context: Context,
        host: String,
        requestParams: ChartsRequestParams? = null
    ) {
        // Returns at once; the work runs on GlobalScope, independent of the caller's lifecycle.
        GlobalScope.launch {
            flowOf(GsonUtils.g.toJson(requestParams ?: createTestRequest()))
                .map { GAHttpClient.getHttpClient().post("$host/api/charts", null, it) }
                .map { GsonUtils.g.fromJson(it, ChartsResult::class.java) }
                .takeWhile { DLog.d("$TAG: 网络航海图请求" + if (it.code == REQUEST_SUCCESS) "成功" else "失败"); it.code == REQUEST_SUCCESS }
                .flatMapMerge {
                    // Release entries are cleared before the list is checked, so an empty or null
                    // list still clears them and then throws, which catch logs.
                    it.data.sources.also {
                        mutex.withLock { DLog.d("$TAG: 清空白名单，开始同步 HN 白名单").also { LoadHelper.removeAllRelease() } }
                    }.takeIf { it != null && it.list != null && it.list.isNotEmpty() }?.list?.asFlow()
                        ?.filter { it.type == 4 }
                        ?.onEach {
                            // Each type-4 source is set to Release mode and its model is stored
                            // under its dir, under the lock.
                            mutex.withLock {
                                DLog.d("$TAG: 将资源 ${it.name} 加入 HN 白名单")
                                LoadHelper.putModeByProjectName(it.dir, LoadHelper.Mode.Release)
                                LoadHelper.putObjectDataByProjectName(it.dir, it)
                            }
                        }
                        ?: throw IllegalArgumentException("Sources.list == null")
                }
                .filter { DLog.d("$TAG: 资源 ${it.name} " + (if (it.innerBlock == 0) "需要" else "不需要") + "立即同步到本地"); it.innerBlock == 0 }
                .flatMapMerge { it.takeIf { haveDownloadSource(context, it) }?.let { downloadSourceModel(context, it) } ?: run { DLog.d("$TAG: 资源 ${it.name} 在本地的版本已经是最新版本，无需重新下载"); flowOf(it) } }
                .flowOn(Dispatchers.IO)
                .onEmpty { DLog.d("$TAG: 可能未按完整流程结束") }
                .onStart { DLog.d("$TAG: 开始请求网络航海图").also { readLocalSource(context) } }
                .onCompletion { DLog.d("$TAG: 结束请求网络航海图") }
                .catch { DLog.d("$TAG: 请求航海图时发生异常: $it ") }
                .collect { DLog.d("$TAG: $it") }
        }
    }

    /**
     * Works only when the SDK folder is absent. The JSON file is copied from assets only if none
     * exists, so recorded versions are kept. Exceptions are reported and swallowed.
     */
    fun writeInnerSDK(context: Context) {
        val decompressionPath = ResourcePath.getSourceDirPath(context) + File.separator + "hn" + File.separator + "SDK"
        if (!File(decompressionPath).exists()) {
            try {
                ZipUtils.UnZipAssetsFolder(context, "HN_SDK.zip", decompressionPath)
                if (!File(getLocalSourcePath(context)).exists())
                    SdUtil.writeJsonToSD2(
                        getLocalSourcePath(context),
                        SdUtil.getFromAssets2(context, LOCAL_SOURCE_NAME)
                    )
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }
    }

    /**
     * Serializes the whole map, overwriting the file, so the file mirrors the current in-memory
     * state.
     */
    fun writeLocalSource(context: Context) {
        SdUtil.writeJsonToSD2(getLocalSourcePath(context), GsonUtils.g.toJson(localSourceMap))
    }

}
