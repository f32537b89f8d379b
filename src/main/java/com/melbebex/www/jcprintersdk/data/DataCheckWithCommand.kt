/*
 * Parses the printer's text replies into setting values, and page status packets into a
 * print-progress count. Each setting reader first checks that its key occurs in the reply with
 * isContainData, a byte-by-byte search, and returns -1 when the key is absent. Density and speed
 * read the number after the key wherever it sits. Label type and print mode cut at a fixed offset,
 * so they expect the key at the very start of the reply. checkPrintQuantity reads a fixed
 * five-byte field and passes it to the callback.
 */
package com.melbebex.www.jcprintersdk.data

import com.melbebex.www.jcprintersdk.callback.PrintCallback

/**
 * 检测命令
 */
class DataCheckWithCommand {
    companion object {
        /**
         * 检测打印机浓度
         */
        fun checkPrinterDensity(byteArray: ByteArray): Int {
            val density = "DENSITY = ".toByteArray()
            // A reply without the key gives -1.
            return if (isContainData(byteArray, density)) {
                // The number follows "DENSITY = " wherever it sits in the reply; surrounding
                // whitespace is trimmed, and a non-number throws
                // NumberFormatException.
                val densityIndex = String(byteArray).substringAfter("DENSITY = ").trim()
                    .toInt()
                densityIndex
            } else {
                -1
            }
        }

        /**
         * 检测打印机速度
         */
        fun checkPrinterSpeed(byteArray: ByteArray): Int {
            val speed = "SPEED = ".toByteArray()
            return if (isContainData(byteArray, speed)) {
                // The number follows "SPEED = "; the same trimming and numeric rules
                // as density apply.
                val speedIndex = String(byteArray).substringAfter("SPEED = ").trim()
                    .toInt()
                speedIndex
            } else {
                -1
            }
        }

        /**
         * 检测打印机标签类型
         */
        fun checkPrinterLabelType(byteArray: ByteArray): Int {
            val labelType = "SENSOR TYPE = ".toByteArray()
            val label = if (isContainData(byteArray, labelType)) {
                // Index 14 is the length of "SENSOR TYPE = ", so "SENSOR TYPE = GAP\r\n" trims to
                // "GAP" and returns 1; CONTINUOUS gives 3 and any other value gives 2.
                val type = String(byteArray).substring(14)
                when (type.trim() == GAP) {
                    true -> 1
                    else -> {
                        val isLabel = String(byteArray).substring(14)
                        when (isLabel.trim() == CONTINUOUS) {
                            true -> 3
                            else -> 2
                        }
                    }
                }
            } else {
                -1
            }
            return label
        }

        /**
         * 检测打印机打印模式
         */
        fun checkPrintMode(byteArray: ByteArray): Int {
            var printMode = "RIBBON  = ".toByteArray()
            return if (isContainData(byteArray, printMode)) {
                // Index 10 is the length of "RIBBON  = ", with its two spaces; a trimmed "0" or
                // "1" maps to itself and any other value gives -1.
                val mode = String(byteArray).substring(10)
                when (mode.trim() == "0") {
                    true -> 0
                    else -> {
                        val isMode = String(byteArray).substring(10)
                        when (isMode.trim() == "1") {
                            true -> 1
                            else -> -1
                        }
                    }
                }
            } else {
                -1
            }
        }

        /**
         * 解析打印数量并回调打印进度
         */
        fun checkPrintQuantity(
            pageData: ByteArray,
            printCallback: PrintCallback
        ): Int {
            val surplus = ByteArray(5)
            // Bytes 4 to 8 hold the count, so pageData needs at least 9 bytes or arraycopy throws.
            System.arraycopy(pageData, 4, surplus, 0, surplus.size)
            // The five bytes are parsed untrimmed, so "00012" gives 12 and "-0001" gives -1;
            // spaces or other text throw NumberFormatException.
            val surplusQuantity = String(surplus).toInt()
            // A count of -1 is returned without a progress callback.
            if (surplusQuantity != -1) {
                printCallback.onPrintProgress(surplusQuantity)
            }
            return surplusQuantity
        }

        /**
         * 判断返回包中是否包含指定数据
         */
        fun isContainData(sources: ByteArray, src: ByteArray): Boolean {
            val mSrc = src
            val sourCount = sources.size
            val srcCount = mSrc.size
            if (sourCount == 0 || srcCount == 0) {
                return false
            }
            run {
                var i = 0
                while (i < sourCount) {
                    // A start position is tried only if the whole pattern fits; for "XSPEED = 4"
                    // and "SPEED = " the match is found at i = 1.
                    if (sources[i] == mSrc[0] && i + srcCount <= sourCount) {
                        var j = 1
                        while (j < srcCount) {
                            if (sources[i + j] != mSrc[j]) {
                                break
                            }
                            j++
                        }
                        if (j == srcCount) {
                            return true
                        }
                    }
                    i++
                }
            }
            return false
        }
    }
}
