package com.priberix.partner.framework.util

import android.app.Application
import android.content.Intent

/**
 * PDA 扫描服务开关：扫码页打开时开启扫描头，离开时关闭。
 * 通过扫描服务的广播控制，只在 init 之后生效；launcher 为接收扫码结果的界面。
 */
object PdaControlKtHelper {

    private const val ACTION_SCAN_SWITCH = "com.android.scanservice.scan.switch"
    private const val EXTRA_SCAN_ENABLE = "Scan_enable"

    private var application: Application? = null
    @JvmStatic
    fun init(application: Application, launcher: Class<*>) {
        this.application = application
    }

    fun openPdaScanner() = switchScanner(true)

    fun closePdaScanner() = switchScanner(false)

    private fun switchScanner(enable: Boolean) {
        val app = application ?: return
        app.sendBroadcast(Intent(ACTION_SCAN_SWITCH).putExtra(EXTRA_SCAN_ENABLE, enable))
    }
}
