/*
 * Holds a device's name, identifier, connection status and bond state for React Native, with
 * identity defined by uuid alone.
 */
package com.priberix.partner.framework.rn.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * 通用蓝牙设备
 */
data class RNBtCommonDevice(
    /**
     *  设备名称。
     */
    @JvmField val name: String?,
    /**
     * 设备唯一标识符。
     */
    @JvmField val uuid: String?,
    /**
     * 设备连接状态。
     */
    @JvmField var connect: Int = 0,
    /**
     * 设备绑定状态
     */
    @JvmField var state: Int? = BluetoothDevice.BOND_NONE
) {
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is RNBtCommonDevice -> {
                // Devices with the same uuid are equal even if their name or states differ,
                // including when both uuids are null.
                other.uuid == uuid
            }
            else -> super.equals(other)
        }
    }

    // 与 equals 保持一致，只按 uuid 计算
    override fun hashCode(): Int = uuid?.hashCode() ?: 0
}
