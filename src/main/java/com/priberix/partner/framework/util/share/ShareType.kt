/*
 * Integer codes for the kind of content shared; ShareData.shareType defaults to TEXT.
 */
package com.priberix.partner.framework.util.share

/**
 * 分享的类型
 */
object ShareType {
    const val TEXT = 0
    const val CARD = 1
    const val NET_IMAGE = 2
    const val LOCAL_IMAGE = 3
    const val MINI_PROGRAM = 4
}
