/*
 * Builds Bluetooth UUID strings by putting a short assigned number into the base UUID pattern,
 * with shortcuts for the serial port id and for 0x180A.
 */
package com.priberix.btcom.profile

/**
 * (注:凡是蓝牙设备都需要使用的服务类型assigned，都可以在此添加)
 */
class Uuids {
    companion object {
        /**
         * %x writes lowercase hex, so 0x1101 gives 00001101-0000-1000-8000-00805F9B34FB and 0x180A
         * gives 0000180a-0000-1000-8000-00805F9B34FB; the first group has eight characters only
         * for four-digit ids.
         */
        val format = "0000%x-0000-1000-8000-00805F9B34FB"
        private const val ServiceId = 0x180A
        private const val SerialPort = 0x1101 //Serial Port串口SPP

        @JvmStatic
        fun encode(id: Int): String {
            return String.format(format, id)
        }

        @JvmStatic
        fun getUuidSerialPort(): String {
            return String.format(format, SerialPort)
        }

        @JvmStatic
        fun getUuidService(): String {
            return String.format(format, ServiceId)
        }
    }

}
