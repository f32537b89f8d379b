/*
 * Picks the print task for this model by connection type: 0 selects the task returned by the
 * b21spp B21PrintTask.getInstance, and any other value selects the Wi-Fi task.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi.b21c2w;

import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrintTask;
import com.melbebex.www.jcprintersdk.printer.b21wifi.B21WiFiPrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

/**
 * 按连接类型选择打印任务的帮助类
 */
public class B21C2WPrintTask {

    /**
     * Overwritten on every getInstance call, so it holds whichever task was chosen last, for all
     * callers.
     */
    public static PrintTask sB21C2WPrintTask;

    private int connectType;

    public static PrintTask getInstance(int connectType) {
        if (connectType == 0) {
            sB21C2WPrintTask = B21PrintTask.getInstance();
        } else {
            sB21C2WPrintTask = B21WiFiPrintTask.getInstance();
        }
        return sB21C2WPrintTask;
    }

}
