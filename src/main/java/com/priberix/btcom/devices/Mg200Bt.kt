package com.priberix.btcom.devices

/**
 * MG200 蓝牙模块：透传串口服务
 */
object Mg200Bt {
    /**
     * 透传服务 uuid（小写）
     */
    const val BLE_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb"
}
