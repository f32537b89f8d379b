/*
 * Sorts raw config strings into a Mode, parses them, and keeps per-project state in maps shared
 * across the process. parse is the entry point: it detects the mode, derives a project name from
 * the url, and records raw→project, project→mode, the parsed data and, when both are given, a
 * host→ip pair. The obtain* lookups read those maps back, so they give Unknown or null until parse
 * or putModeByProjectName has run for that project. Release data is never parsed here; it is
 * stored with putObjectDataByProjectName once the mode is set.
 */
package com.priberix.web.blanquilla.loader.utils

import android.text.TextUtils
import com.priberix.bridge.utils.GsonUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gawatchtower.model.SourceModel
import com.priberix.webview.webview.DLog

/**
 * 针对url和config(raw)进行处理
 */
object LoadHelper {
    /**
     * Mode detection is a plain text search for these literals rather than JSON parsing, so
     * spacing and key order in the raw string matter.
     */
    private const val KEY_MODE = "\"mode\":"
    private const val VALUE_DEBUG = "\"debug\""
    private const val VALUE_PREVIEW = "\"preview\""

    /**
     * Declaration order does not decide detection; obtainModeByRaw tests Debug, then Preview, then
     * Release, and falls back to Unknown without calling its isSelf.
     */
    enum class Mode {
        Debug {
            override fun isSelf(raw: String): Boolean = checkValue(raw, VALUE_DEBUG)
        },
        Preview {
            override fun isSelf(raw: String): Boolean = checkValue(raw, VALUE_PREVIEW)

        },
        Release {
            override fun isSelf(raw: String): Boolean = HNUtil.isHnRes(raw)

        },
        Unknown {
            override fun isSelf(raw: String): Boolean = true
        };

        /**
         * Takes the text after the first "mode": up to the next comma and compares it exactly. For
         * example, {"mode":"debug","ip":...} gives "debug" and matches. {"mode": "debug",...}
         * leaves a leading space, and {"mode":"debug"} has no comma after the value, so both
         * return false.
         */
        fun checkValue(raw: String, value: String): Boolean {
            val has = raw.indexOf(KEY_MODE) != -1
            if (has) {
                val next = raw.split(Regex(KEY_MODE))[1]
                val location = next.indexOf(",")
                if (location != -1) {
                    return next.substring(0, location) == value
                }
                return false
            }
            return false
        }

        abstract fun isSelf(raw: String): Boolean
    }

    /**
     * rawProjectMap is filled only by parse, and none of the remove methods clear it, so
     * obtainProjectName keeps answering for raws whose project data is gone.
     */
    private val rawProjectMap = HashMap<String, String>() // key为raw，value为projectName
    private val projectModeMap = HashMap<String, Mode>() // key为projectName，value为mode

    private val debugDataMap by lazy { HashMap<String, DebugData>() } // key为projectName，value为debugData
    private val previewDataMap by lazy { HashMap<String, PreviewData>() } // key为projectName，value为previewData
    private val releaseDataMap by lazy { HashMap<String, SourceModel>() } // key为projectName，value为releaseData

    /**
     * key : host
     * value : ip
     */
    private val dnsMap by lazy { HashMap<String, String>() }

    /**
     * 获取host对应的ip.
     */
    fun getIpByHost(host: String): String? {
        // Entries come only from Debug and Preview configs that carry both host and ip, and none
        // of the remove methods clear them.
        return dnsMap[host]
    }

    @JvmStatic
    fun obtainModeByPageUrl(pageUrl: String): Mode {
        val projectName = HNUtil.getHttpUrlHnResName(pageUrl) ?: return Mode.Unknown
        return obtainModeByProjectName(projectName)
    }

    @JvmStatic
    fun obtainModeByProjectName(projectName: String): Mode {
        return projectModeMap[projectName] ?: Mode.Unknown
    }

    fun obtainModeByRaw(raw: String): Mode {
        return when {
            Mode.Debug.isSelf(raw) -> Mode.Debug
            Mode.Preview.isSelf(raw) -> Mode.Preview
            Mode.Release.isSelf(raw) -> Mode.Release
            else -> Mode.Unknown
        }
    }

    /**
     * Picks the map by the registered mode, so data stored under one mode is hidden once
     * putModeByProjectName switches the project to another mode.
     */
    fun obtainObjectDataByProjectName(projectName: String): Any? {
        return when (obtainModeByProjectName(projectName)) {
            Mode.Debug -> debugDataMap[projectName]
            Mode.Preview -> previewDataMap[projectName]
            Mode.Release -> releaseDataMap[projectName]
            else -> null
        }
    }

    /**
     * Detects the mode again from the raw text instead of using the registered one, and returns
     * null for Release even when releaseDataMap holds data.
     */
    fun obtainObjectDataByRaw(raw: String): Any? {
        when (obtainModeByRaw(raw)) {
            Mode.Debug -> {
                val projectName = obtainProjectName(raw) ?: return null
                return debugDataMap[projectName]
            }
            Mode.Preview -> {
                val projectName = obtainProjectName(raw) ?: return null
                return previewDataMap[projectName]
            }
            else -> {
                return null
            }
        }
    }

    fun obtainProjectName(raw: String): String? {
        return rawProjectMap[raw]
    }

    fun parse(raw: String) {
        when (obtainModeByRaw(raw)) {
            Mode.Debug -> {
                // Failures in the Debug branch, including Gson errors, are swallowed without a
                // trace, while the Preview branch reports them.
                try {
                    val debugData: DebugData = GsonUtils.g.fromJson(raw, DebugData::class.java)
                        ?: return
                    // Nothing is recorded when the url yields no project name, so the config is
                    // ignored.
                    val projectName: String = HNUtil.getHttpUrlHnResName(debugData.url) ?: return
                    rawProjectMap[raw] = projectName
                    projectModeMap[projectName] = Mode.Debug
                    debugDataMap[projectName] = debugData

                    // 把host对应的ip放入map中
                    if (!TextUtils.isEmpty(debugData.host) && !TextUtils.isEmpty(debugData.ip)) {
                        dnsMap[debugData.host] = debugData.ip
                    }
                    DLog.d("LoadHelper parse info: projectName = $projectName, mode = Debug, raw = $raw, debugData = $debugData")
                } catch (e: Exception) {
                }
            }
            Mode.Preview -> {
                try {
                    val previewData =
                        GsonUtils.g.fromJson(raw, PreviewData::class.java) ?: return
                    // Every freshly parsed preview config is marked as a first load and replaces
                    // any earlier PreviewData for the same project.
                    previewData.isFirstLoad = true
                    val projectName =
                        HNUtil.getHttpUrlHnResName(previewData.url) ?: return
                    rawProjectMap[raw] = projectName
                    projectModeMap[projectName] = Mode.Preview
                    previewDataMap[projectName] = previewData
                    // 把host对应的ip放入map中
                    if (!TextUtils.isEmpty(previewData.host) && !TextUtils.isEmpty(previewData.ip)) {
                        dnsMap[previewData.host] = previewData.ip
                    }
                    DLog.d("LoadHelper parse info: projectName = $projectName, mode = Preview, raw = $raw, previewData = $previewData")
                } catch (e: Exception) {
                    CollectionTryCatchInfo.collectCatchException(e)
                }
            }
            // Release records only the raw→project and project→mode links; no data object is built
            // here.
            Mode.Release -> {
                val projectName: String =
                    HNUtil.getHttpUrlHnResName(raw) ?: return
                rawProjectMap[raw] = projectName
                projectModeMap[projectName] = Mode.Release
            }
            // Mode.Unknown和其余情况无需处理
            else -> {}
        }
    }

    fun putModeByProjectName(projectName: String, mode: Mode) {
        projectModeMap[projectName] = mode
    }

    /**
     * The mode must be registered first. With no mode the data is dropped, and data whose type
     * does not match the mode throws ClassCastException.
     */
    fun putObjectDataByProjectName(projectName: String, data: Any) {
        when (obtainModeByProjectName(projectName)) {
            Mode.Debug -> debugDataMap[projectName] = data as DebugData
            Mode.Preview -> previewDataMap[projectName] = data as PreviewData
            Mode.Release -> releaseDataMap[projectName] = data as SourceModel
            else -> {}
        }
    }

    fun removeAll() {
        projectModeMap.clear()
        debugDataMap.clear()
        previewDataMap.clear()
        releaseDataMap.clear()
    }

    /**
     * Only projects that have stored release data lose their mode; a project that parse registered
     * as Release without data keeps it.
     */
    fun removeAllRelease() {
        for (key in releaseDataMap.keys) {
            projectModeMap.remove(key)
        }
        releaseDataMap.clear()
    }

    fun removeByProjectName(projectName: String) {
        projectModeMap.remove(projectName)
        debugDataMap.remove(projectName)
        previewDataMap.remove(projectName)
        releaseDataMap.remove(projectName)
    }

    /**
     * Leaves release data and the raw→project link in place.
     */
    fun removeByRaw(raw: String) {
        val projectName: String = obtainProjectName(raw) ?: return
        projectModeMap.remove(projectName)
        debugDataMap.remove(projectName)
        previewDataMap.remove(projectName)
    }
}
