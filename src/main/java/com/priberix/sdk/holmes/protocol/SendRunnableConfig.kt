/*
 * Bundles settings for one log upload: the target URL with a default, common headers, a list of
 * header maps, an optional progress listener and the LoganModel list.
 */
package com.priberix.sdk.holmes.protocol

import com.priberix.sdk.holmes.LoganModel
import com.priberix.sdk.holmes.OkHttpSendLogRunnable

data class SendRunnableConfig(
    val mUploadLogUrl: String = "https://upload.example/file/app/logFileUpload",//日志默认上传服务器地址
    var commonHeaders: HashMap<String, String> = hashMapOf(),
    var dynamicHeaders: List<Map<String, String>> = arrayListOf(),
    val progressListener: OkHttpSendLogRunnable.MutiFileUpLoadListener? = null
) {
    /**
     * This field is lateinit, so it must be assigned before it is read. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loganModels: List<LoganModel>
}
