/*
 * Supplies the P1 objects for the three AbstractFactory accessors, drawing the setter, getter and
 * print task from the p1 package.
 */
package com.melbebex.www.jcprintersdk.factory.printerfactory;

import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrintTask;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printer.p1.P1PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取P1的 所有操作实例接口的工厂类
 */
public class P1Factory extends AbstractFactory {

    /**
     * Constructs a new setter per call, so nothing is cached inside this factory.
     */
    @Override
    public PrinterInfoSetter getPrinterSetter() {
        return new P1PrinterInfoSetter();
    }

    @Override
    public PrinterInfoGetter getPrinterGetter() {
        return new P1PrinterInfoGetter();
    }

    /**
     * The print task is obtained from P1PrintTask.getInstance() instead of with new, unlike the
     * other two accessors.
     */
    @Override
    public PrintTask getPrintTask() {
        return P1PrintTask.getInstance();
    }

}
