/*
 * A Bluetooth debug page whose refresh action logs the click and then asks BluetoothScanHelper to
 * start scanning for devices.
 */
package com.priberix.partner.framework.page.debug

import android.content.Context
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.rn.bluetooth.BluetoothScanHelper
import com.priberix.partner.framework.util.DMLog

/**
 * Debug页 蓝牙相关
 */
class DebugPageBT(context: Context?) : BasePage(
  context
) {

  /**
   * 扫描蓝牙设备
   */
  fun onClickRefreshCommonBluetoothList() {
    DMLog.d("onClickRefreshCommonBluetoothList")
    BluetoothScanHelper.startScan()
  }
}
