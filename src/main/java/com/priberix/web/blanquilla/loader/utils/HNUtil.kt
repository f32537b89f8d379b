package com.priberix.web.blanquilla.loader.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.priberix.bridge.utils.GsonUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ResourcePath
import com.priberix.gacommon.base.SdUtil
import com.priberix.ganetwork.GAHttpClient
import com.priberix.gawatchtower.model.UpdateInfoModel
import com.priberix.v8.JsEngine
import com.priberix.v8.Message
import com.priberix.v8.MessageType
import com.priberix.v8.MetaInfo
import com.priberix.v8.Utils
import com.priberix.v8.logic.LogicEngine
import com.priberix.v8.ui.UiEngineHub
import com.priberix.web.blanquilla.common.AladdinData
import com.priberix.web.blanquilla.common.PageImpl
import com.priberix.web.blanquilla.logic.JsCompatBridge
import com.priberix.webview.WebViewManager
import java.io.File
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.launch

object HNUtil {
  /**
   * Paired by index with sdkTargets: the targets at index i resolve to sdkNames[i], so "cabinxlv"
   * and "douCore" both give "SDK-cabinx-douCore".
   */
  private val sdkNames = arrayOf("SDK", "SDK-cabinx", "SDK-cabinx-douCore")
  /**
   * An entry may hold several targets separated by commas, and findSdkNameFromTarget splits them
   * before comparing.
   */
  private val sdkTargets = arrayOf("cabinxMobile", "cabinx", "cabinxlv,douCore")

  const val tag = "HNUtil"
  @JvmStatic
  fun extraJumpIsHNWithProName(ctx: Context, proName: String?): Boolean {
    // Returns true only when proName equals the url of some entry in the chart's sources list;
    // empty input, a missing list or a parse error all give false.
    Log.d(tag, "extraJumpIsHN projectName: $proName")
    if (proName.isNullOrEmpty()) {
      return false
    }
    try {
      // The chart file is parsed only while the cache is null, so a failed or null parse is
      // retried on the next call.
      if (null == chartModel) {
        chartModel = GsonUtils.g.fromJson(
          SdUtil.getFileFromSd(ResourcePath.getChartsPath(ctx)),
          UpdateInfoModel::class.java
        )
      }
      chartModel?.run {
        this.sources.list?.forEach {
          if (it.url == proName) {
            return true
          }
        }
      }
    } catch (e: Exception) {
      CollectionTryCatchInfo.collectCatchException(e)
      e.printStackTrace()
    }
    return false
  }
  const val ALADDIN_JSON = "aladdin.json"
  /**
   * Public and mutable; setting it back to null makes the next extraJumpIsHNWithProName call
   * reload the charts file.
   */
  var chartModel: UpdateInfoModel? = null

  /**
   * 将原url转换成hn://格式的资源
   */
  @JvmStatic
  fun convert2HNurl(url: String): String {
    var firstResName = ""
    var secondResName: String?= null
    if (url.startsWith("hn://")) {
      return url
    }

    try {
      val split = url.split("#")
      // With no '#' this index throws, and the catch below returns the url unchanged; fewer than
      // three segments also falls through to the unchanged url.
      val fragment = split[1]
      val fragmentParts = fragment.split(":")
      val resAndPage = fragmentParts[0]

      val segments = resAndPage.split("/")
      val parameters = Uri.parse(url).encodedQuery
      if (segments.size >= 3) {
        val stringBuilder = StringBuilder("")
        val newUrl = StringBuilder("hn://")

        // Segment 0 is skipped, segment 1 is the project, the last is the page, and the ones
        // between form the sub-path. The lastIndex test comes first, so with exactly three
        // segments the middle one is the only sub-path entry.
        for (i in 0..segments.size - 1) {
          if (i == segments.lastIndex) {
            secondResName = segments[i]
          } else if (i == 0) {
            continue
          } else if (i == 1) {
            firstResName = segments[i]
            continue
          } else {
            stringBuilder.append(segments[i]).append("/")
          }
        }

        newUrl.append(firstResName).append("/").append("pages").append("/")
            .append(stringBuilder.toString())
            .append(secondResName).append("/").append(secondResName).append(".html")
            .append("?")
            .append(parameters)
            .append("#").append(fragment)
        return newUrl.toString()
      }
    } catch (e: Exception) {
      CollectionTryCatchInfo.collectCatchException(e)
      e.printStackTrace()
    }
    return url
  }

  /**
   * 将原url转换成hn://格式的资源
   */
  @JvmStatic
  fun convertHnUrl(url: String): String {
    if (url.startsWith("hn://")) {
      return url
    }
    val builder = StringBuilder()
    builder.append("hn://")
    if (url.indexOf("#") != -1) {
      val parts = url.split("#")
      if (parts.size > 1) {
        val code = parts[1]
        if (code.indexOf(":") != -1) {
          val split = code.split(":")
          builder.append(split[0])
        } else {
          builder.append(code)
        }
        builder.append(".html")
        builder.append("#").append(code)
        return builder.toString()
      }
    }
    return url
  }

  /**
   * 将原url转换成本地文件资源
   *
   * @return 本地文件不存在返回null
   */
  @JvmStatic
  fun convert2FileUrl(url: String): String? {
    var retVal: String? = null
    val uri = Uri.parse(url)
    val authority = uri.authority
    val path = uri.path
    val resName = "$authority/$path"
    val f =
      File(WebViewManager.Inst().webViewConfig.hnDir + "/" + resName)
    if (f.exists()) {
      retVal = url.replace(
        "hn://",
        "file://" + WebViewManager.Inst().webViewConfig.hnDir + "/"
      )
    }
    return retVal
  }

  @JvmStatic
  fun getResName(url: String): String {
    if (!url.startsWith("hn://")) {
      throw RuntimeException("url must start with hn://")
    }
    val tempUrl = url.substring(5)
    val firstDivideIndex = tempUrl.indexOf("/")
    return tempUrl.substring(0, firstDivideIndex)
  }

  @JvmStatic
  fun getResNameByUrl(url: String): String {
    // When convert2HNurl cannot convert, it returns the input, so a non-hn result reaches
    // getResName and throws; the empty check only covers empty input.
    val hnUrl = convert2HNurl(url)
    return if (hnUrl.isEmpty()) {
      ""
    } else {
      getResName(
        hnUrl
      )
    }
  }

  @JvmStatic
  fun isHnRes(url: String): Boolean {
    if (TextUtils.isEmpty(url)) {
      return false
    }

    // Any URL containing "hn=true" counts, whatever its scheme.
    if (url.contains("hn=true")) {
      return true
    }

    if (!url.startsWith("hn://")) {
      return false
    }
    val regex = "hn://[^/]*/\\S*"
    return Regex(regex).matches(url)
  }

  /**
   * http / hn url 获取模块名
   *
   * @param url 如果 url 为合法 url则获取模块名，否则返回 null
   */
  @JvmStatic
  fun getHttpUrlHnResName(url: String?): String? {
    if (url.isNullOrEmpty()) return null
    if (url.startsWith("http")) {
      try {

        val results = url.split("#")
        if (results.size <= 1) {
          return null
        }

        val fragments = results[1].split(":")
        // Example: "#full/demo/list:x" gives segments [full, demo, list] and returns "demo", while
        // "#demo/list" returns "demo" directly. A single segment such as "#demo" falls through to
        // null.
        val firstSegment = fragments[0] // might include page name
        val segments = firstSegment.split("/")
        if (segments.size >= 2) {
          return if (segments[0] == "full" || segments[0] == "index") segments[1] else segments[0]
        }
      } catch (e: Exception) {
        CollectionTryCatchInfo.collectCatchException(e)
        Log.d(tag, "getHttpUrlHnResName not hnUrl")
        return null
      }
    } else if (url.startsWith("hn")) {
      val afterProtocol = url.split("://")[1]
      val firstSlashIndex = afterProtocol.indexOf("/")
      return afterProtocol.substring(0, firstSlashIndex)
    }
    return null
  }

  // 统一处理
  fun executeLogicSdkJs(context: Context, pageUrl: String, next: () -> Unit) {
    // Once the flag is set, next runs at once on the caller's thread. Otherwise the script is
    // fetched and run inside v8Scope, where the debug-mode HTTP read in getLogicSdkJs also
    // happens.
    if (LogicEngine.isInjectLogicSdk()) {
      next()
    } else {
      LogicEngine.v8Scope.launch {
        val logicSdkJs = getLogicSdkJs(context, pageUrl)
        // When the script cannot be loaded, next() is still called so the caller's work goes on.
        if (logicSdkJs != null) {
          LogicEngine.executeScriptWithSomeThing(logicSdkJs) {
            // The flag is set only after the script has executed, so a failed fetch leaves it
            // unset and the next call tries again.
            LogicEngine.injectedLogicSdk()
            next()
          }
        } else {
          next()
        }
      }
    }
  }

  fun findSdkName(context: Context, pageUrl: String): List<String> {
    // Priority is sdkDependencies, then sdkName, then a name derived from target, and finally the
    // default "SDK".
    val curAladdinJson = getAladdinJson(context, pageUrl)
    if (null != curAladdinJson?.projectInfo) {
      val sdkName = curAladdinJson.projectInfo.sdkName
      val target = curAladdinJson.projectInfo.target
      val sdkDependencies = curAladdinJson.projectInfo.sdkDependencies
      if (null != sdkDependencies) {
        return sdkDependencies
      } else if (!sdkName.isNullOrEmpty()) {
        return listOf(sdkName)
      } else if (!target.isNullOrEmpty()) {
        return listOf(findSdkNameFromTarget(target))
      } else {
        Log.w(tag, "$pageUrl 的 AladdinJson 中未获取到需要的项目信息")
      }
    } else {
      Log.w(tag, "$pageUrl 的 AladdinJson 不存在或解析时发生错误")
    }
    return listOf("SDK")
  }

  private fun findSdkNameFromTarget(target: String): String {
    // Example: target "douCore" matches the split of "cabinxlv,douCore" at index 2 and returns
    // "SDK-cabinx-douCore"; an unknown target gets "SDK-cabinx".
    sdkTargets.forEachIndexed { index, s ->
      s.split(",").forEach {
         if (it == target) {
           return sdkNames[index]
         }
      }
    }
    return "SDK-cabinx"
  }

  fun getAladdinJson(context: Context, pageUrl: String): AladdinData? {
    val projectName = getHttpUrlHnResName(pageUrl)
    if (TextUtils.isEmpty(projectName)) return null
    try {
      val mode = LoadHelper.obtainModeByProjectName(projectName!!)
      when (mode) {
        LoadHelper.Mode.Debug -> {
          // If LoadHelper holds data of a type other than the one this mode expects, the safe cast
          // fails and null is returned.
          val debugData =
            LoadHelper.obtainObjectDataByProjectName(projectName) as? DebugData
              ?: return null
          val protocol = Uri.parse(pageUrl).scheme
          val jsonReq = GAHttpClient.getHttpClient().get(
            protocol + "://" + debugData.ip + "/kayak-project/" + projectName + "/src/" + projectName
                + "/aladdin.json", null, null
          )
          // 解析 debug 模式的 jsonReq
          return GsonUtils.g.fromJson(jsonReq, AladdinData::class.java)
        }

        LoadHelper.Mode.Preview -> {
          val previewData =
            LoadHelper.obtainObjectDataByProjectName(projectName) as? PreviewData ?: return null
          // Preview files sit under the source directory in "hn" plus the preview env, then the
          // project folder.
          val fileFromSd = SdUtil.getFileFromSd(
            ResourcePath.getSourceDirPath(context) + File.separator +
                "hn" + previewData.env + File.separator + projectName + File.separator + ALADDIN_JSON
          )
          return GsonUtils.g.fromJson(fileFromSd, AladdinData::class.java)
        }

        else -> {
          // In release and other modes the project folder is appended directly to the HN directory
          // path.
          val fileFromSd = SdUtil.getFileFromSd(
            ResourcePath.getHNDirPath(context) + projectName + File.separator + ALADDIN_JSON
          )
          return GsonUtils.g.fromJson(fileFromSd, AladdinData::class.java)
        }
      }
    } catch (e: Exception) {
      CollectionTryCatchInfo.collectCatchException(e)
      e.printStackTrace()
    }
    return null
  }

  fun getLogicSdkJs(context: Context, pageUrl: String): String? {
    val projectName = getHttpUrlHnResName(pageUrl)
    if (TextUtils.isEmpty(projectName)) return null
    try {
      var logicUrl: String? = null
      when (LoadHelper.obtainModeByProjectName(projectName!!)) {
        LoadHelper.Mode.Debug -> {
          Log.d(tag, "getLogicSdkJs in Debug mode")
          val debugData = LoadHelper.obtainObjectDataByProjectName(projectName) as? DebugData ?: return null
          val protocol = Uri.parse(pageUrl).scheme
          // In debug mode the script body is returned straight from the server, so the file read
          // below runs only in preview and release modes.
          return GAHttpClient.getHttpClient().get(
            protocol + "://" + debugData.ip + "/kayak-project/" +
                "cabinx-app-logic-thread/build/index.js", null, null
          )
        }
        LoadHelper.Mode.Preview -> {
          Log.d(tag, "getLogicSdkJs in Preview mode")
          val previewData = LoadHelper.obtainObjectDataByProjectName(projectName) as? PreviewData ?: return null
          logicUrl = ResourcePath.getSourceDirPath(context) + File.separator +
              "hn" + previewData.env + File.separator + "SDK-cabinx-douCore/cabinx_logic_sdk.js"
        }
        else -> {
          Log.d(tag, "getLogicSdkJs in Release mode")
          logicUrl = ResourcePath.getHNDirPath(context) + "SDK-cabinx-douCore" + "/cabinx_logic_sdk.js"
        }
      }
      return SdUtil.getFileFromSd(logicUrl)
    } catch (e: Exception) {
      CollectionTryCatchInfo.collectCatchException(e)
      e.printStackTrace()
    }
    return null
  }

  fun isDouCore(aladdinData: AladdinData?): Boolean {
    // These two targets are the ones sdkTargets maps to "SDK-cabinx-douCore".
    return aladdinData != null && (aladdinData.projectInfo.target == "cabinxlv"
        || aladdinData.projectInfo.target == "douCore")
  }

  fun localHNFileExists(context: Context, url: String?): String? {
    if (url.isNullOrEmpty()) {
      return null
    }
    var result: String? = url
    val uri = Uri.parse(url)
    val authority = uri.authority
    val path = uri.path
    val resName = authority + path
    val hndevDirPath = ResourcePath.getSourceDirPath(context) + File.separator + "hndev" + File.separator
    val hndevOfficialDir = File(hndevDirPath).toURI().toString()
    result = result?.replace("hn://", hndevOfficialDir)
    // Returns the rewritten URL only when the file exists, and null otherwise.
    if (File(hndevDirPath + File.separator + resName).exists()) {
      Log.d(tag, "localUrlExists: $result")
    } else {
      Log.d(tag, "localUrlNotExists: $result")
      result = null
    }
    return result
  }
  /**
   * 获取当前页数据数据
   */
  fun obtainPageAladdinJson(pageImpl: PageImpl): AladdinData? {
    // Only a non-null result is cached on the page lifecycle, so a failed lookup is repeated on
    // the next call.
    val aladdinData = pageImpl.lifecycle.aladdinJson ?: getAladdinJson(pageImpl.webViewX5.context, pageImpl.page.pageUrl)
    pageImpl.lifecycle.aladdinJson = aladdinData
    return pageImpl.lifecycle.aladdinJson
  }

  fun sendLifecycleMessageToLogic(method: String, aladdinJson: AladdinData?, jsCompatBridge: JsCompatBridge) {
    // Lifecycle messages go only to projects whose target marks them as douCore; other projects
    // are skipped.
    if (isDouCore(aladdinJson)) {
      LogicEngine.let {
        try {
          val params = HashMap<String, Any?>()
          params["projectName"] = aladdinJson!!.projectInfo.name
          // The page id is the first one registered for the bridge, or "" when there is none. A
          // bridge that is not a JsEngine fails the cast, and the catch below handles it.
          val metaInfo = MetaInfo(aladdinJson.projectInfo.appId, UiEngineHub.getPageIds(jsCompatBridge as JsEngine)?.get(0) ?: "")

          var lifecycleMessage = Utils.wrapMessage(Message(
            "",
            method,
            params,
            metaInfo,
            false,
            "",
            MessageType.LifecycleMessage
          ))

          it.sendMessageToJs(lifecycleMessage)
        } catch (e: Exception) {
          CollectionTryCatchInfo.collectCatchException(e)
          e.printStackTrace()
        }
      }
    }
  }
}
