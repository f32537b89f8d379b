/*
 * Returns a device-settings helper for the connection type: 0 gives a b21spp setter, and any other
 * value gives a Wi-Fi setter.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c2w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrinterInfoSetter;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;

/**
 * 设备相关设置帮助类
 */
public class B21C2WPrinterInfoSetter {

    public static PrinterInfoSetter B21C2WPrinterInfoSetter(int connectType){
        if(connectType==0){
            // A fresh anonymous subclass is created per call, so callers never share setter state
            // through this method.
            return new B21PrinterInfoSetter(){};
        }else{
            return new B21WiFiPrinterInfoSetter(){};
        }
    }

}
