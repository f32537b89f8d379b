/*
 * Binds the B21L2B setter, getter and print task to the AbstractB21SppFactory contract, so callers
 * get all three model objects from one place.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b.B21L2BPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b.B21L2BPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21l2b.B21L2BPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

public class B21L2BFactory extends AbstractB21SppFactory {

    @Override
    public PrinterInfoSetter getPrinterSetter() {
        // A new setter object is built on each call; the getter below is built the same way.
        return new B21L2BPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21L2BPrinterInfoGetter();
    }

    @Override
    public PrintTask getPrintTask() {
        // Unlike the setter and getter, the task is obtained through getInstance rather than a
        // constructor.
        return B21L2BPrintTask.getInstance();
    }

}
