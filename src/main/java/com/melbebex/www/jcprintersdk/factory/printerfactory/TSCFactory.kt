/*
 * Hands out the TSC setter, getter and print task through the AbstractFactory methods, so callers
 * get the TSC implementations without naming them.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory

import com.melbebex.www.jcprintersdk.factory.AbstractFactory
import com.melbebex.www.jcprintersdk.printer.tsc.TSCPrintTask
import com.melbebex.www.jcprintersdk.printer.tsc.TSCPrinterInfoGetter
import com.melbebex.www.jcprintersdk.printer.tsc.TSCPrinterInfoSetter
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter

class TSCFactory : AbstractFactory() {
    /**
     * The setter and getter are new instances on each call.
     */
    override fun getPrinterSetter(): PrinterInfoSetter {
        return TSCPrinterInfoSetter()
    }

    override fun getPrinterGetter(): PrinterInfoGetter {
        return TSCPrinterInfoGetter()
    }

    /**
     * Unlike the setter and getter, the task comes from TSCPrintTask.get() and not from a
     * constructor.
     */
    override fun getPrintTask(): PrintTask {
        return TSCPrintTask.get()
    }
}
