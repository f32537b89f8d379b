/*
 * Adapts Bluetooth results for React Native: both Promise extensions always resolve and never
 * reject, wrapping the outcome with BluetoothRNUtils.success or error.
 */
package com.priberix.partner.framework.rn.bluetooth

import com.priberix.btcom.BtDevice
import com.facebook.react.bridge.Promise

/**
 * [Promise]数据传输扩展
 * 数据类型为String
 */
internal fun Promise.resolveData(success: Boolean, data: String) {
    resolve(if (success) BluetoothRNUtils.success(data) else BluetoothRNUtils.error(data))
}

/**
 * [Promise]数据传输扩展
 * 数据类型为Boolean
 */
internal fun Promise.resolveResult(success: Boolean, msg: String) {
    resolve(if (success) BluetoothRNUtils.success() else BluetoothRNUtils.error(msg))
}

/**
 * [RNBtDevice]设备转换
 */
internal fun Iterable<BtDevice>?.transformToRNDevice(): List<RNBtDevice> {
    // A null receiver gives an empty list, and any device whose conversion returns null is
    // dropped.
    return this?.mapNotNull { BluetoothRNUtils.transformRNBtDevice(it.device(), it.type) } ?: emptyList()
}
