/*
 * Stand-in for the syrovia (DothanTech-style) IDzPrinter interface of the LPAPI label printer SDK,
 * which is not served. Only the types JCPrinter uses; see com.syrovia.lpapi.LPAPI.
 */
package com.syrovia.printer;

public interface IDzPrinter {

    enum PrinterState {
        Disconnected, Connecting, Connected, Connected2
    }

    enum ProgressInfo {
        DeviceConnecting, DeviceConnected, PrintStart, PrintFinished
    }

    enum PrintProgress {
        Connected, StartCopy, DataEnded, Success, Failed
    }

    final class PrinterAddress {
        public final String shownName;
        public final String macAddress;

        public PrinterAddress(String shownName, String macAddress) {
            this.shownName = shownName;
            this.macAddress = macAddress;
        }
    }

    final class PrinterInfo {
        public String deviceName;
        public String deviceAddress;
        public String softwareVersion;
        public String deviceVersion;
        public int deviceDPI;
    }
}
