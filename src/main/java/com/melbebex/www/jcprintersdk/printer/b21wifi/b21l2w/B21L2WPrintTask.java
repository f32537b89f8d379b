/*
 * Selects the print task by connection type, using the b21spp task only when the type is exactly 0
 * and the Wi-Fi task otherwise.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21l2w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

/**
 * 按连接类型选择打印任务的帮助类
 */
public class B21L2WPrintTask {

    /**
     * Overwritten by each getInstance call; every caller sees the last selected task.
     */
    public static PrintTask sB21L2WPrintTask;
    public static PrintTask getInstance(int connectType){
        if(connectType==0){
            sB21L2WPrintTask=B21PrintTask.getInstance();
        }else{
            sB21L2WPrintTask= B21WiFiPrintTask.getInstance();
        }
        return sB21L2WPrintTask;
    }

}
