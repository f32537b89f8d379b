/*
 * Supplies the B21C3 Bluetooth objects. It extends AbstractB21SppFactory, which makes these three
 * overrides mandatory, and it returns the setter, getter and print task from the b21c3b package.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c3;

import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.AbstractB21SppFactory;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c3b.B21C3BPrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c3b.B21C3BPrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.b21c3b.B21C3BPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取B21C3的(BT) 所有操作实例接口的工厂类
 */
public class B21C3BFactory extends AbstractB21SppFactory {

    /**
     * A new setter is built on every call, so separate callers never share one through this
     * factory.
     */
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B21C3BPrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21C3BPrinterInfoGetter();
    }

    /**
     * The print task is fetched from B21C3BPrintTask.getInstance() instead of being constructed
     * like the setter and getter.
     */
    @Override
    public PrintTask getPrintTask() {
        return B21C3BPrintTask.getInstance();
    }

}
