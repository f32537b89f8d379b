/*
 * Integer codes for where a share request comes from; ShareData.shareFrom defaults to H_WEB.
 */
package com.priberix.partner.framework.util.share

/**
 * 来源（原生还是H5）
 */
object ShareFrom {
    const val H_WEB = 0
    const val REACT_NATIVE = 1
    const val ORI = 3
}
