/*
 * Supplies the D11 objects for the three AbstractFactory accessors, drawing the setter, getter and
 * print task from the d11 package.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrintTask;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.d11.D11PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取D11的 所有操作实例接口的工厂类
 */
public class D11Factory extends AbstractFactory {

    /**
     * Returns a newly constructed setter on every call; callers should not expect the same
     * instance twice.
     */
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new D11PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new D11PrinterInfoGetter();
    }

    /**
     * The print task is fetched through D11PrintTask.getInstance(), not constructed, which is the
     * one difference from the two accessors above.
     */
    @Override
    public PrintTask getPrintTask() {
        return D11PrintTask.getInstance();
    }

}
