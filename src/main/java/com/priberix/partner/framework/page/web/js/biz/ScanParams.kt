/*
 * Holds the scan page settings as strings, each with a default, so callers need to set only the
 * fields they change.
 */
package com.priberix.partner.framework.page.web.js.biz

data class ScanParams(val pageBtnTextSwitch: String = "1",
                      val pageFlashSwitch: String = "0",
                      val pageTopTipsText: String = "请将二维码或者条形码放入框内",
                      val pageNavBarMaskColor: String = "white",
                      val pageNavBarTitleColor: String = "#333333",
                      val pageNavBarLeftType: String = "black")
