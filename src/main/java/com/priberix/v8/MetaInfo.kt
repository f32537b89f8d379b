package com.priberix.v8

/**
 * Which HN app and page a message belongs to.
 */
data class MetaInfo(var appId: String?, var pageId: String?)
