/*
 * Holds a printer's reported capabilities, with sentinel defaults meaning "not yet known": "-1"
 * for both version strings, -1 for the head width, accuracy and alignment, -2 for
 * isSupportGetPrinterInfo, and false for both RFID flags. refreshData puts every field back to
 * these defaults, and setData overwrites every field from another instance, so one object can be
 * reused across connections. The numeric version getters parse the stored strings on each call
 * rather than caching a number.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrinterInfo {

    /**
     * Kept as text. getPrinterSoftwareVersionNumber parses it, so the default "-1" reads as -1.0
     * until a real version is set.
     */
    private String printerSoftwareVersion = "-1";
    private String printerHardwareVersion = "-1";
    private int printerHeadWidth = -1;
    private int printingAccuracy = -1;
    private int printHeadAlignment = -1;
    private boolean isSupportRfid = false;

    /**
     * 判断是否支持获取打印机信息，默认-2
     */
    private  int isSupportGetPrinterInfo = -2;


    private boolean isPrinterSupportrWriteRfid = false;


    public String getPrinterSoftwareVersion() {
        return printerSoftwareVersion;
    }

    /***
     * 获取软件版本号
     * @return
     */
    public double getPrinterSoftwareVersionNumber() {
        // Parsed on every call: "3.11" gives 3.11, while text such as "1.2.3" throws
        // NumberFormatException and a null string throws NullPointerException.
        return Double.parseDouble(printerSoftwareVersion);
    }

    public void setPrinterSoftwareVersion(String printerSoftwareVersion) {
        this.printerSoftwareVersion = printerSoftwareVersion;
    }

    public String getPrinterHardwareVersion() {
        return printerHardwareVersion;
    }

    /***
     * 获取硬件版本
     * @return
     */
    public double getPrinterHardwareVersionNumber() {
        // Same parsing rules as the software version: the default "-1" gives -1.0, and non-numeric
        // text throws NumberFormatException.
        return Double.parseDouble(printerHardwareVersion);
    }

    public void setPrinterHardwareVersion(String printerHardwareVersion) {
        this.printerHardwareVersion = printerHardwareVersion;
    }

    public int getPrinterHeadWidth() {
        return printerHeadWidth;
    }

    public void setPrinterHeadWidth(int printerHeadWidth) {
        this.printerHeadWidth = printerHeadWidth;
    }

    public int getPrintingAccuracy() {
        return printingAccuracy;
    }

    /**
     * 打印精度
     *
     * @param printingAccuracy
     */
    public void setPrintingAccuracy(int printingAccuracy) {
        this.printingAccuracy = printingAccuracy;
    }

    public int getPrintHeadAlignment() {
        return printHeadAlignment;
    }

    /**
     * 打印对齐方向
     *
     * @param printHeadAlignment
     */
    public void setPrintHeadAlignment(int printHeadAlignment) {
        this.printHeadAlignment = printHeadAlignment;
    }


    public boolean isSupportRfid() {
        return isSupportRfid;
    }

    public void setSupportRfid(boolean supportRfid) {
        isSupportRfid = supportRfid;
    }

    public boolean isPrinterSupportrWriteRfid() {
        return isPrinterSupportrWriteRfid;
    }

    public void setPrinterSupportrWriteRfid(boolean printerSupportrWriteRfid) {
        isPrinterSupportrWriteRfid = printerSupportrWriteRfid;
    }

    public int getIsSupportGetPrinterInfo() {
        return isSupportGetPrinterInfo;
    }

    public void setIsSupportGetPrinterInfo(int isSupportGetPrinterInfo) {
        this.isSupportGetPrinterInfo = isSupportGetPrinterInfo;
    }

    @Override
    public String toString() {
        return "PrinterInfo{" +
                "printerSoftwareVersion='" + printerSoftwareVersion + '\'' +
                ", printerHardwareVersion='" + printerHardwareVersion + '\'' +
                ", printerHeadWidth=" + printerHeadWidth +
                ", printingAccuracy=" + printingAccuracy +
                ", printHeadAlignment=" + printHeadAlignment +
                ", isSupportRfid=" + isSupportRfid +
                ", isSupportGetPrinterInfo=" + isSupportGetPrinterInfo +
                ", isPrinterSupportrWriteRfid=" + isPrinterSupportrWriteRfid +
                '}';
    }

    /**
     * Restores the same values as the field initializers. A field added to the class needs its
     * default here too, or it keeps stale data after a reset.
     */
    public void refreshData() {
        printerSoftwareVersion = "-1";
        printerHardwareVersion = "-1";
        printerHeadWidth = -1;
        printingAccuracy = -1;
        printHeadAlignment = -1;
        isSupportRfid = false;
        isSupportGetPrinterInfo = -2;
        isPrinterSupportrWriteRfid = false;
    }


    /**
     * Copies all eight fields, so this object matches the argument afterward. Strings are shared
     * by reference, which is harmless because they are immutable. A null argument throws
     * NullPointerException.
     */
    public void setData(PrinterInfo printerInfo) {
        printerSoftwareVersion = printerInfo.getPrinterSoftwareVersion();
        printerHardwareVersion = printerInfo.getPrinterHardwareVersion();
        printerHeadWidth = printerInfo.getPrinterHeadWidth();
        printingAccuracy = printerInfo.getPrintingAccuracy();
        printHeadAlignment = printerInfo.getPrintHeadAlignment();
        isSupportRfid = printerInfo.isSupportRfid;
        isSupportGetPrinterInfo = printerInfo.isSupportGetPrinterInfo;
        isPrinterSupportrWriteRfid = printerInfo.isPrinterSupportrWriteRfid;

    }
}
