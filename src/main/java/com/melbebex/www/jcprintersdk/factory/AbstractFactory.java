/*
 * Each subclass returns the setter, the getter and the print task for one printer model, so
 * callers get all three through one factory type.
 */
package com.melbebex.www.jcprintersdk.factory;

import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoGetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * @description: 获取某型号打印机所有操作实例（设置、查询、打印任务）的抽象工厂
 */
public abstract class AbstractFactory {

    public abstract PrinterInfoSetter getPrinterSetter();

    public abstract PrinterInfoGetter getPrinterGetter();

    public abstract PrintTask getPrintTask();
}
