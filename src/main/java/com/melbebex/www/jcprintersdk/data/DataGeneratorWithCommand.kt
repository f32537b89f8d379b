/*
 * Builds TSPL command lines as bytes; every one passes through command(), which appends CRLF.
 * Setters send a plain command with the value, while getters use query(). query() asks the printer
 * to print "name = " followed by the CONFIG/TSPL setting, so generateGetPrinterSpeedInstruction
 * sends OUT "SPEED = ";GETSETTING$("CONFIG","TSPL","SPEED").
 */
package com.melbebex.www.jcprintersdk.data

/**
 * TSC（TSPL 指令集）打印机的参数设置与查询指令生成器。
 * 查询指令让打印机以 "名称 = 值\r\n" 的形式回传，由 DataCheckWithCommand 解析。
 */
class DataGeneratorWithCommand {
    companion object {
        /**
         * Kotlin's toByteArray() uses UTF-8 by default.
         */
        private fun command(text: String): ByteArray = "$text\r\n".toByteArray()

        private fun query(name: String, key: String): ByteArray =
            command("OUT \"$name = \";GETSETTING$(\"CONFIG\",\"TSPL\",\"$key\")")

        /**
         * 查询打印机状态，在线时回传 "OK\r\n"
         */
        fun generateGetPrinterStateInstruction(): ByteArray = command("OUT \"OK\"")

        /**
         * 打印机复位
         */
        fun generateSetPrinterResetInstruction(): ByteArray = command("INITIALPRINTER")

        fun generateSetPrinterDensityInstruction(level: Int): ByteArray = command("DENSITY $level")

        fun generateGetPrinterDensityInstruction(): ByteArray = query("DENSITY", "DENSITY")

        fun generateSetPrinterSpeedInstruction(speed: Int): ByteArray = command("SPEED $speed")

        fun generateGetPrinterSpeedInstruction(): ByteArray = query("SPEED", "SPEED")

        /**
         * 标签类型：1 间隙纸（GAP），2 黑标纸（BLINE），3 连续纸
         */
        fun generateSetPrinterLabelTypeInstruction(type: Int): ByteArray = when (type) {
            // Any type other than 1 or 2, including 3, falls through to GAP 0,0.
            1 -> command("GAP 2 mm,0 mm")
            2 -> command("BLINE 2 mm,0 mm")
            else -> command("GAP 0,0")
        }

        fun generateGetPrinterLabelTypeInstruction(): ByteArray = query("SENSOR TYPE", "SENSOR TYPE")

        /**
         * 打印模式：1 热敏（不用碳带），2 热转印（用碳带）
         */
        fun generateSetPrinterModeInstruction(mode: Int): ByteArray =
            command(if (mode == 2) "SET RIBBON ON" else "SET RIBBON OFF")

        /**
         * Because the name carries a trailing space, the reply reads "RIBBON  = " with two spaces
         * before the equals sign.
         */
        fun generateGetPrinterModeInstruction(): ByteArray = query("RIBBON ", "RIBBON")
    }
}
