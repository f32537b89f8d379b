/*
 * Supplies the B21 Bluetooth (SPP) objects for the three AbstractFactory accessors: an info
 * setter, an info getter and a print task, each a B21 class from the b21spp package.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取B21的【蓝牙】 所有操作实例接口的工厂类
 */
public class B21SPPFactory extends AbstractFactory {

    /**
     * Builds a new setter on every call, so each caller gets its own object rather than one held
     * by the factory.
     */
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new B21PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new B21PrinterInfoGetter();
    }

    /**
     * Unlike the setter and getter, the task is not constructed here but obtained from
     * B21PrintTask.getInstance().
     */
    @Override
    public PrintTask getPrintTask() {
        return B21PrintTask.getInstance();
    }

}
