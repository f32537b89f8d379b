package com.priberix.partner.framework.page.rn

/**
 * Tag shared within this module for the Bluetooth back-scan code.
 */
internal const val TAG = "DMBluetoothBackScanModule"
