/*
 * Handles the GATT events for one BleDevice connection. Once connected, it discovers services,
 * picks the characteristic used for sending and enables notifications. It then writes the
 * notification descriptors one at a time from a queue before telling the device it is connected.
 * Incoming notifications reach device.onData as strings. Each characteristic write is committed as
 * a reliable write, and its completion status goes to BleSender.sendFinish. A disconnection
 * notifies the device and closes the GATT.
 */
package com.priberix.btcom.mode.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import java.util.ArrayDeque

import com.priberix.btcom.Log

class BleConnectCallback(var device: BleDevice, var sender: BleSender) : BluetoothGattCallback() {

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        // A null characteristic is passed on as an empty string; otherwise the value is read as a
        // string from offset 0.
        device.onData(characteristic?.getStringValue(0) ?: "")

    }

    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        super.onCharacteristicRead(gatt, characteristic, status)
    }

    /**
     * Commits the reliable write that BleDevice.sendData began, so every finished characteristic
     * write leads to onReliableWriteCompleted, which reports to the sender.
     */
    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        super.onCharacteristicWrite(gatt, characteristic, status)
        gatt?.executeReliableWrite()
    }

    /**
     * Only the connected and disconnected states act; any other state is just logged. On connect,
     * discoverServices leads on to onServicesDiscovered.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        Log.d("newState:" + newState)
        when (newState) {
            BluetoothGatt.STATE_CONNECTED -> {
                // discover services
                gatt?.discoverServices()

            }

            BluetoothGatt.STATE_DISCONNECTED -> {
                // The device is told first; the GATT is closed afterwards and cannot be reused.
                device.onDisconnected()
                gatt?.close()
            }
        }

    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        super.onDescriptorWrite(gatt, descriptor, status)
        // Only one descriptor write may be pending, so the next queued one starts here.
        gatt?.let { writeNextDescriptor(it) }
    }

    override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
        super.onReliableWriteCompleted(gatt, status)
        // Any status other than GATT_SUCCESS is reported to the sender as a failure.
        sender.sendFinish(status == BluetoothGatt.GATT_SUCCESS)
    }

    /**
     * On success it rebuilds the descriptor queue and walks every characteristic of every service,
     * choosing a send characteristic and enabling notifications. On any other status the GATT is
     * closed and the device is never told it is connected.
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        var readType: BluetoothGattCharacteristic? = null
        if (status == BluetoothGatt.GATT_SUCCESS) {
            descriptorQueue.clear()
            for (service in gatt.services) {
                // Characters 4 to 7 of the UUID string give the short id. For example,
                // "00001800-0000-1000-8000-00805f9b34fb" yields "1800", which sits at index 0, so
                // the listed-service branch queues the descriptors of all of that service's notify
                // characteristics.
                val index = uuids.indexOf(service.uuid.toString().substring(4, 8))

                if (index != -1) {
                    for (char in service.characteristics) {
                        // readType ends up as the very first characteristic seen across all
                        // services, and it serves as the fallback for sending.
                        if (readType == null) {
                            readType = char
                        }
                        if (char.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                            gatt.setCharacteristicNotification(char, true)
                            for (descriptor in char.descriptors) {
                                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                // Queues every descriptor of a notify characteristic to be
                                // written, one at a time, with the enable-notification value.
                                descriptorQueue.add(descriptor)
                            }
                        }
                        if (char.properties and BluetoothGattCharacteristic.PROPERTY_WRITE == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                            // Only the first writable characteristic found is kept; later ones
                            // leave it as is.
                            if (device.characteristicForSend == null) {
                                device.characteristicForSend = char
                            }
                        }
                    }
                } else {
                    // Services outside the list still get notifications enabled locally, but their
                    // descriptors are queued only when the characteristic's own short id is
                    // listed.
                    for (char in service.characteristics) {
                        if (readType == null) {
                            readType = char
                        }
                        if (char.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY ==
                                BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                            gatt.setCharacteristicNotification(char, true)
                            if (char.uuid.toString().substring(4, 8) in uuids) {
                                for (descriptor in char.descriptors) {
                                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                    descriptorQueue.add(descriptor)

                                }
                            }
                        }
                        if (char.properties and BluetoothGattCharacteristic.PROPERTY_WRITE == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                            if (device.characteristicForSend == null) {
                                device.characteristicForSend = char
                            }
                        }
                    }
                }
            }
            // With no writable characteristic, the first characteristic found is used instead. It
            // stays null only when no service has any characteristics.
            if (device.characteristicForSend == null) {
                device.characteristicForSend = readType
            }
            // The descriptor chain starts before onConnected runs, so descriptor writes may still
            // be pending when the device learns it is connected.
            writeNextDescriptor(gatt)
            device.onConnected()
        } else {
            gatt.close()
        }
    }


    /**
     * Short ids of four hex digits, compared with substring(4, 8) of UUID strings. The match is
     * case sensitive, and UUID.toString gives lowercase hex, so the ids are lowercase.
     */
    val uuids = listOf("1800", "1801", "2a00", "2a01", "2a05", "2a29", "2a24", "2a25", "2a27", "2a26", "2a28",
            "2a23", "2a2a")

    /**
     * Holds the descriptors waiting to be written. It is cleared and refilled on each successful
     * discovery and drained one write at a time.
     */
    private val descriptorQueue = ArrayDeque<BluetoothGattDescriptor>()

    /**
     * Starts at most one write. A descriptor the GATT refuses is dropped and the next one is
     * tried, and an empty queue simply returns. onDescriptorWrite calls this again after each
     * write.
     */
    private fun writeNextDescriptor(gatt: BluetoothGatt) {
        while (true) {
            val next = descriptorQueue.poll() ?: return
            if (gatt.writeDescriptor(next)) return
        }
    }


}
