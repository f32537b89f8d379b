package com.priberix.partner.framework.util.share

/**
 * 分享数据实体
 */
data class ShareData(
    var shareTitle: String? = null,
    var shareLink: String? = null,
    var shareIconUrl: String? = null,
    var shareImageUrl: String? = null,
    var shareLocalImageUrl: String? = null,
    var shareDesc: String? = null,
    var shareType: Int = ShareType.TEXT,
    var shareInfoType: Int = 1,
    var shareFrom: Int = ShareFrom.H_WEB,
    var shareModuleName: String? = null,
    var callbackName: String? = null
)
