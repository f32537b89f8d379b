/*
 * Holds mutable upload settings: host, optional request headers and upload path.
 */
package com.priberix.apmlog.utils

import java.util.HashMap

object ApmLogInit {
    var UPLOAD_HOST = ""
    var headerParams : HashMap<String, String>? = null
    const val ESC_LOG_UPLOAD = "/file/app/logFileUpload"
}
