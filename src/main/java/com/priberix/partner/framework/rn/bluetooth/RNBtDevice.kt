/*
 * Immutable value holding a Bluetooth device's name, uuid and integer type.
 */
package com.priberix.partner.framework.rn.bluetooth

data class RNBtDevice(
    val name: String,
    val uuid: String,
    val type: Int
)
