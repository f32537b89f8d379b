/*
 * Receives BLE scan results, one at a time or in batches, and sends both through one filter that
 * reports each device only once. A device passes if it has a non-empty name and an address not yet
 * seen. When BtCom.scanFilterUUIds is not empty, it must also advertise a service UUID in that
 * set. Each passing device becomes a BleDevice sent to every listener in ble.statuschangeds. The
 * seen-address set lasts across callbacks until init clears it. Scan failures go to listeners,
 * except SCAN_FAILED_ALREADY_STARTED.
 */
package com.priberix.btcom.mode.ble

import android.annotation.SuppressLint
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.priberix.btcom.BtCom
import com.priberix.btcom.mode.BtBle

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class BleScanCallback(var context: Context, var ble: BtBle) : ScanCallback() {
    private val devices = HashSet<String>()

    fun init() = devices.clear()

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        result?.apply {
            // A single result is wrapped in a list so it takes the same filter path as a batch; a
            // null result is dropped.
            handleScanResult(mutableListOf(this))
        }
    }

    override fun onBatchScanResults(results: MutableList<ScanResult>?) {
        handleScanResult(results)
    }

    override fun onScanFailed(errorCode: Int) {
        if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
            ble.statuschangeds.forEach { it.onScanFailed() }
        }
    }

    @SuppressLint("NewApi")
    private fun handleScanResult(results: MutableList<ScanResult>?) {
        results?.apply {
            // Matching is exact string equality against lowercased UUID strings, so a filter entry
            // written in uppercase never matches.
            val fltuuids = BtCom.scanFilterUUIds.toSet()
            val fltedResults = filter {
                val hasName = !it.device?.name.isNullOrEmpty()
                val address = it.device?.address
                val isNewAddress = address != null && !devices.contains(address)
                // Short-circuit: unnamed devices are not recorded, so one that later reports a
                // name can still appear.
                hasName && isNewAddress && run {
                    // Every named, unseen address is remembered, whether or not it passes the UUID filter
                    it.device?.address?.apply {
                        devices.add(this)
                    }
                    if (fltuuids.isEmpty()) {
                        true
                    } else {
                        val cur = it.scanRecord?.serviceUuids
                                ?.map { it.uuid.toString().lowercase() } ?: emptyList()
                        // Any one advertised UUID in the filter is enough; a record with no
                        // service UUIDs fails whenever a filter is set.
                        cur.any { fltuuids.contains(it) }
                    }
                }
            }
            val filterDevices = fltedResults
                    .map {
                        BleDevice(context, ble, it.device)
                    }

            filterDevices.forEach { device ->
                ble.statuschangeds.forEach {
                    it.onScanSuccess(device)
                }
            }
        }
    }

}
