/*
 * Stand-in for the syrovia LPAPI label printer SDK (Bluetooth "DT" printers), which is not served.
 * There is no such printer here: openPrinter finds none, the state stays Disconnected and jobs are
 * refused, so JCPrinter's LPAPI branch runs its not-connected paths.
 */
package com.syrovia.lpapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.printer.IDzPrinter;

public class LPAPI {

    public interface Callback {
        void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object o);

        void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state);

        void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info);

        void onPrintProgress(IDzPrinter.PrinterAddress address, Object o, IDzPrinter.PrintProgress printProgress, Object o1);
    }

    public static final class Factory {
        private Factory() {
        }

        public static LPAPI createInstance(Callback callback) {
            return new LPAPI(callback);
        }
    }

    private final Callback callback;
    private final IDzPrinter.PrinterInfo printerInfo = new IDzPrinter.PrinterInfo();

    private LPAPI(Callback callback) {
        this.callback = callback;
    }

    /**
     * No LPAPI printer is reachable, so opening by name fails.
     */
    public boolean openPrinter(String name) {
        return false;
    }

    public void closePrinter() {
    }

    public IDzPrinter.PrinterState getPrinterState() {
        return IDzPrinter.PrinterState.Disconnected;
    }

    public IDzPrinter.PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public boolean startJob(double width, double height, int orientation) {
        return false;
    }

    public boolean drawBitmap(Bitmap bitmap, double x, double y, double width, double height) {
        return false;
    }

    public boolean commitJobWithParam(Bundle param) {
        return false;
    }

    public void cancel() {
    }
}
