/*
 * Stand-in for the HPRT receipt printer SDK (HPRTAndroidSDK.HPRTPrinterHelper), which is not
 * served. No HPRT printer is reachable here: opening a port fails, the port stays closed, every
 * command answers -1 (port not open), reads give no bytes. bytetohex does its real conversion.
 */
package HPRTAndroidSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import java.util.List;

public class HPRTPrinterHelper {

    public static String LanguageEncode = "";

    public HPRTPrinterHelper(Context context, String printerName) {
    }

    public static int BeepBuzzer(byte p0, byte p1, byte p2) {
        return -1;
    }

    public static int CancelTrackCardReaderMode() {
        return -1;
    }

    public static int CapturePrinterFunction(int p0, int[] p1, byte[] p2, int[] p3) {
        return -1;
    }

    public static int ClearPageModePrintAreaData() {
        return -1;
    }

    public static int CutPaper(int p0) {
        return -1;
    }

    public static int CutPaper(int p0, int p1) {
        return -1;
    }

    public static int DefineNVImage(String[] p0, Handler p1) {
        return -1;
    }

    public static int DeleteAllNVImage() {
        return -1;
    }

    public static int DeleteSpecifiedNVImage(String p0) {
        return -1;
    }

    public static byte[] GetRealTimeStatus(byte p0) {
        return new byte[0];
    }

    public static byte[] GetTransmitStatus(int p0) {
        return new byte[0];
    }

    public static int GotoNextLabel() {
        return -1;
    }

    public static int Initialize() {
        return -1;
    }

    public static boolean IsOpened() {
        return false;
    }

    public static int OpenCashdrawer(int p0) {
        return -1;
    }

    public static boolean PortClose() {
        return true;
    }

    public static int PortOpen(String p0) {
        return -1;
    }

    public static int PortOpen(UsbDevice p0) {
        return -1;
    }

    public static int PrintAndFeed(int p0) {
        return -1;
    }

    public static int PrintAndFeedNLine(byte p0) {
        return -1;
    }

    public static int PrintAndLineFeed() {
        return -1;
    }

    public static int PrintAndReturnStandardMode() {
        return -1;
    }

    public static int PrintAndReverseFeed(int p0) {
        return -1;
    }

    public static int PrintAndReverseFeedNLine(int p0) {
        return -1;
    }

    public static int PrintBarCode(int p0, String p1) {
        return -1;
    }

    public static int PrintBarCode(int p0, String p1, int p2, int p3, int p4, int p5) {
        return -1;
    }

    public static boolean PrintBinaryFile(String p0) {
        return false;
    }

    public static int PrintBitmap(Bitmap p0, byte p1, byte p2, int p3) {
        return -1;
    }

    public static int PrintBitmapLZO(Bitmap p0, int p1, int p2) {
        return -1;
    }

    public static int PrintDataInPageMode() {
        return -1;
    }

    public static int PrintImage(String p0, byte p1, byte p2, int p3) {
        return -1;
    }

    public static int PrintNVImage(String p0, int p1) {
        return -1;
    }

    public static int PrintPDF417(String p0, byte p1, byte p2, byte p3, byte p4, byte p5, byte p6, byte p7) {
        return -1;
    }

    public static int PrintPageLine(int p0, int p1, int p2, int p3, int p4) {
        return -1;
    }

    public static int PrintPageRectangle(int p0, int p1, int p2, int p3, int p4) {
        return -1;
    }

    public static int PrintQRCode(String p0) {
        return -1;
    }

    public static int PrintQRCode(String p0, int p1, int p2, int p3) {
        return -1;
    }

    public static int PrintText(String p0) {
        return -1;
    }

    public static int PrintText(String p0, int p1, int p2, int p3) {
        return -1;
    }

    public static int QueryNVStoreCapacity(int[] p0) {
        return -1;
    }

    public static int QueryNVStoreRemainingCapacity(int[] p0) {
        return -1;
    }

    public static byte[] ReadData(int p0) {
        return new byte[0];
    }

    public static int RefreshImageList(List<byte[]> p0) {
        return -1;
    }

    public static int SelectCharacterFont(byte p0) {
        return -1;
    }

    public static int SelectPageMode() {
        return -1;
    }

    public static int Set123TrackCardReaderMode() {
        return -1;
    }

    public static int Set12TrackCardReaderMode() {
        return -1;
    }

    public static int Set1TrackCardReaderMode() {
        return -1;
    }

    public static int Set2TrackCardReaderMode() {
        return -1;
    }

    public static int Set3TrackCardReaderMode() {
        return -1;
    }

    public static int SetCharacterSet(byte p0) {
        return -1;
    }

    public static int SetCharacterSize(byte p0) {
        return -1;
    }

    public static int SetDefaultTextLineSpace() {
        return -1;
    }

    public static int SetJustification(int p0) {
        return -1;
    }

    public static int SetLeftMargin(int p0) {
        return -1;
    }

    public static int SetPageModeAbsolutePosition(int p0, int p1) {
        return -1;
    }

    public static int SetPageModePrintArea(int p0, int p1, int p2, int p3) {
        return -1;
    }

    public static int SetPageModePrintDirection(int p0) {
        return -1;
    }

    public static int SetPrintDensity(byte p0) {
        return -1;
    }

    public static int SetPrintSpeed(byte p0) {
        return -1;
    }

    public static int SetTextLineSpace(byte p0) {
        return -1;
    }

    public static int WriteData(byte[] p0) {
        return -1;
    }

    public static int setCodePage(int p0) {
        return -1;
    }

    public static int setPrintResolution(int p0, int p1) {
        return -1;
    }

    public static String bytetohex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X ", b & 0xFF));
        }
        return hex.toString().trim();
    }
}
