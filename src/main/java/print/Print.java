/*
 * Static facade over HPRTPrinterHelper for opening and closing a printer port, printing text,
 * barcodes and images, page mode, paper and cash drawer control, and raw WriteData/ReadData
 * exchanges. Almost every method forwards its arguments and returns the SDK's result unchanged,
 * and a few first copy LanguageEncode into the SDK. PortOpen is the only place the helper instance
 * is created. The query methods near the end drain pending input, write a request and parse the
 * reply. Magnetic card reading sets a track mode, then waits for data on a CardReadThread that
 * reports through CardReader callbacks and shares static state with CancelTrackCardReaderMode.
 */
package print;

import HPRTAndroidSDK.HPRTPrinterHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so this class tracks one helper instance and one card-read session per
 * process.
 */
public class Print {
    public static final int ACTIVITY_IMAGE_FILE = 1;
    public static final int ACTIVITY_PRNFILE = 2;
    public static final int ACTIVITY_CONNECT_BT = 3;
    public static final int ACTIVITY_CONNECT_WIFI = 4;

    public static final int BC_UPCA = 65;
    public static final int BC_UPCE = 66;
    public static final int BC_EAN13 = 67;
    public static final int BC_EAN8 = 68;
    public static final int BC_CODE39 = 69;
    public static final int BC_ITF = 70;
    public static final int BC_CODEBAR = 71;
    public static final int BC_CODE93 = 72;
    public static final int BC_CODE128 = 73;

    public static final byte FULL_CUT = 0x00;
    public static final byte PARTIAL_CUT = 0x01;
    public static final byte FULL_CUT_FEED = 0x41;
    public static final byte PARTIAL_CUT_FEED = 0x42;

    public static final int MODEL_PROPERTY_KEY_ID = 1;

    /**
     * Copied into HPRTPrinterHelper.LanguageEncode only at the start of the four-argument
     * PrintText, SetCharacterSet and setCodePage; changing it reaches the SDK only when one of
     * those runs next.
     */
    public static String LanguageEncode = "";

    public static final int MODEL_PROPERTY_KEY_NAME = 2;

    public static final int MODEL_PROPERTY_PRINTER_CLASS = 3;

    public static final int MODEL_PROPERTY_CONNECT_TYPE = 4;

    public static final int MODEL_PROPERTY_KEY_MANUFACTURE = 33;

    public static final int MODEL_PROPERTY_KEY_IDENTITY = 34;

    public static final int MODEL_PROPERTY_KEY_DESCRIPTION = 35;

    public static final int MODEL_PROPERTY_KEY_WIDTH = 36;

    public static final int MODEL_PROPERTY_KEY_VID = 37;

    public static final int MODEL_PROPERTY_KEY_PID = 38;

    public static final int MODEL_PROPERTY_KEY_DRAWER = 145;

    public static final int MODEL_PROPERTY_KEY_BEEP = 146;

    public static final int MODEL_PROPERTY_KEY_PAGEMODE = 129;

    public static final int MODEL_PROPERTY_KEY_PAGEMODE_AREA = 130;

    public static final int MODEL_PROPERTY_KEY_PRINT_RECEIPT = 130;

    public static final int MODEL_PROPERTY_KEY_CUT = 147;

    public static final int MODEL_PROPERTY_KEY_CUT_SPACING = 148;

    public static final int MODEL_PROPERTY_KEY_TEAR_SPACING = 149;

    public static final int MODEL_PROPERTY_KEY_BARCODE = 150;

    public static final int MODEL_PROPERTY_KEY_BITMAPMODE = 151;

    public static final int MODEL_PROPERTY_KEY_GET_REMAINING_POWER = 152;

    public static final int MODEL_PROPERTY_KEY_STATUS_MODEL = 153;

    /**
     * Kept so the SDK helper is constructed once; the wrappers below call HPRTPrinterHelper's
     * static methods rather than methods on this instance.
     */
    private static HPRTPrinterHelper helper;

    /* *
     * 打开端口
     *
     * @return
     */
    public static int PortOpen(Context context, UsbDevice usbPath) throws Exception {
        // Built only on the first PortOpen, with that call's Context; later calls keep the first
        // instance even if they pass a different Context.
        if (helper == null) {
            helper = new HPRTPrinterHelper(context, "");
        }
        // The open goes through the SDK's static method and its return code reaches the caller
        // unchanged.
        return HPRTPrinterHelper.PortOpen(usbPath);
    }

    /**
     * 打开端口
     *
     * @return
     */
    public static int PortOpen(Context context,String PortParam) throws Exception {
        // Same lazy creation as the UsbDevice overload, so whichever overload runs first supplies
        // the Context.
        if (helper == null) {
            helper = new HPRTPrinterHelper(context,"");
        }
        return HPRTPrinterHelper.PortOpen(PortParam);
    }

    /**
     * 端口是否已打开
     *
     * @return
     */
    public static boolean IsOpened() {

        return HPRTPrinterHelper.IsOpened();
    }

    /**
     * 关闭端口
     *
     * @return
     */
    public static boolean PortClose() throws Exception {
        return HPRTPrinterHelper.PortClose();
    }

    /**
     * 蜂鸣器
     *
     * @return
     */
    public static int BeepBuzzer(byte times, byte nonStop, byte nonStop2) throws Exception {
        return HPRTPrinterHelper.BeepBuzzer(times, nonStop, nonStop2);
    }

    /**
     * 取消磁卡读取模式
     *
     * @return
     */
    public static boolean CancelTrackCardReaderMode() throws Exception {
        // A -1 from the SDK ends here with false and leaves trackReading and readThread as they
        // were, so a running read can still deliver its result.
        if (HPRTPrinterHelper.CancelTrackCardReaderMode() == -1) {
            return false;
        }
        // Cleared before the thread is touched, so that if its ReadData returns after this point,
        // run() drops the data without calling Succeed or Failure.
        trackReading = false;
        if (readThread != null) {
            // The field is copied and cleared first, then the copy is interrupted. When run()
            // itself calls this method after an empty read, the thread interrupts itself, which
            // only sets its own interrupt flag just before it returns.
            CardReadThread t = readThread;
            readThread = null;
            t.interrupt();
        }
        return true;
    }

    /**
     * 获取打印机功能
     *
     * @return
     */
    public static int CapturePrinterFunction(int nonStop, int[] nonStop2, byte[] nonStop3, int[] nonStop4) throws Exception {
        return HPRTPrinterHelper.CapturePrinterFunction(nonStop, nonStop2, nonStop3, nonStop4);
    }

    /**
     * 擦除打印区域
     *
     * @return
     */
    public static int ClearPageModePrintAreaData() throws Exception {
        return HPRTPrinterHelper.ClearPageModePrintAreaData();
    }

    /**
     * 切纸
     *
     * @return
     */
    public static int CutPaper(int nonStop) throws Exception {

        return HPRTPrinterHelper.CutPaper(nonStop);
    }


    /**
     * 切纸
     *
     * @return
     */
    public static int CutPaper(int nonStop, int nonStop2) throws Exception {

        return HPRTPrinterHelper.CutPaper(nonStop, nonStop2);
    }

    /**
     * 定义打印机内的图像
     *
     * @return
     */
    public static int DefineNVImage(final String[] imagePathSource, final Handler nonStop) throws Exception {
        return HPRTPrinterHelper.DefineNVImage(imagePathSource, nonStop);
    }

    /**
     * 删除打印机内所有图像
     *
     * @return
     */
    public static int DeleteAllNVImage() throws Exception {

        return HPRTPrinterHelper.DeleteAllNVImage();
    }

    /**
     * 删除打印机内指定图像
     *
     * @return
     */
    public static int DeleteSpecifiedNVImage(String imageName) throws Exception {

        return HPRTPrinterHelper.DeleteSpecifiedNVImage(imageName);

    }

    /**
     * 获取实时状态
     *
     * @return
     */
    public static byte[] GetRealTimeStatus(byte b) throws Exception {

        return HPRTPrinterHelper.GetRealTimeStatus(b);
    }

    /**
     * 返回打印机状态
     *
     * @param nonStop
     * @return
     */
    public static byte[] GetTransmitStatus(int nonStop) throws Exception {
        return HPRTPrinterHelper.GetTransmitStatus(nonStop);
    }

    /**
     * 跳到下一张标签
     *
     * @return
     */
    public static int GotoNextLabel() throws Exception {
        return HPRTPrinterHelper.GotoNextLabel();
    }

    /**
     * 初始化打印机
     *
     * @return
     */
    public static int Initialize() throws Exception {
        return HPRTPrinterHelper.Initialize();
    }

    /**
     * 打开钱箱
     *
     * @return
     */
    public static int OpenCashdrawer(int nonStop) throws Exception {
        return HPRTPrinterHelper.OpenCashdrawer(nonStop);
    }

    /**
     * 打印纸张进纸
     *
     * @return
     */
    public static int PrintAndFeed(int nonStop) throws Exception {

        return HPRTPrinterHelper.PrintAndFeed(nonStop);
    }

    /**
     * 打印并进纸n行
     *
     * @return
     */
    public static int PrintAndFeedNLine(byte nonStop) throws Exception {

        return HPRTPrinterHelper.PrintAndFeedNLine(nonStop);
    }

    /**
     * 打印并且LineFeed
     *
     * @return
     */
    public static int PrintAndLineFeed() throws Exception {
        return HPRTPrinterHelper.PrintAndLineFeed();
    }

    /**
     * 打印并返回标准模式
     *
     * @return
     */
    public static int PrintAndReturnStandardMode() throws Exception {

        return HPRTPrinterHelper.PrintAndReturnStandardMode();
    }

    /**
     * 打印和反向纸，进纸
     *
     * @return
     */
    public static int PrintAndReverseFeed(int nonStop) throws Exception {

        return HPRTPrinterHelper.PrintAndReverseFeed(nonStop);
    }

    /**
     * 打印并反向进纸, 对n条线
     *
     * @param nonStop
     * @return
     */
    public static int PrintAndReverseFeedNLine(int nonStop) throws Exception {
        return HPRTPrinterHelper.PrintAndReverseFeedNLine(nonStop);
    }

    /**
     * 打印一维条码
     *
     * @return
     */
    public static int PrintBarCode(int nonStop, String nonStop2) throws Exception {

        return HPRTPrinterHelper.PrintBarCode(nonStop, nonStop2);
    }

    /**
     * 打印一维条码
     *
     * @return
     */
    public static int PrintBarCode(int nonStop, String nonStop2, int nonStop3, int nonStop4,
                                   int nonStop5, int nonStop6) throws Exception {

        return HPRTPrinterHelper.PrintBarCode(nonStop, nonStop2, nonStop3, nonStop4, nonStop5, nonStop6);
    }

    /**
     * 打印二进制文件
     *
     * @return
     */
    public static boolean PrintBinaryFile(String nonStop) throws Exception {
        return HPRTPrinterHelper.PrintBinaryFile(nonStop);
    }

    /**
     * 打印位图
     *
     * @return
     */
    public static int PrintBitmap(Bitmap nonStop, int nonStop2,
                                  int nonStop3) throws Exception {
        // nonStop2 is narrowed to a byte, so only its low 8 bits reach the SDK (300 becomes 44),
        // and the third SDK argument is always 0x00. PrintBitmapLZO below passes its ints
        // unchanged.
        return HPRTPrinterHelper.PrintBitmap(nonStop, (byte) nonStop2, (byte) 0x00, nonStop3);

    }

    /**
     * 打印LZO位图
     *
     * @return
     */
    public static int PrintBitmapLZO(Bitmap nonStop, int nonStop2,
                                     int nonStop3) throws Exception {
        return HPRTPrinterHelper.PrintBitmapLZO(nonStop, nonStop2, nonStop3);
    }

    /**
     * 开始在页面模式下打印
     *
     * @return
     */
    public static int PrintDataInPageMode() throws Exception {
        return HPRTPrinterHelper.PrintDataInPageMode();
    }

    /**
     * 打印图片
     *
     * @return
     */
    public static int PrintImage(String nonStop, byte nonStop2, byte nonStop3,
                                 int nonStop4) throws Exception {
        return HPRTPrinterHelper.PrintImage(nonStop, nonStop2, nonStop3, nonStop4);

    }

    /**
     * 在非易失性存储器中打印点图像
     *
     * @return
     */
    public static int PrintNVImage(String imageName, int printCount) throws Exception {
        return HPRTPrinterHelper.PrintNVImage(imageName, printCount);
    }

    /**
     * 打印PDF417条码
     *
     * @return
     */
    public static int PrintPDF417(String nonStop, byte nonStop2, byte nonStop3,
                                  byte nonStop4, byte nonStop5, byte nonStop6,
                                  byte nonStop7, byte nonStop8) throws Exception {

        return HPRTPrinterHelper.PrintPDF417(nonStop, nonStop2, nonStop3,
                nonStop4, nonStop5, nonStop6, nonStop7, nonStop8);
    }

    /**
     * 在页面模式中绘制直线
     *
     * @return
     */
    public static int PrintPageLine(int nonStop, int nonStop2, int nonStop3,
                                    int nonStop4, int nonStop5) throws Exception {
        return HPRTPrinterHelper.PrintPageLine(nonStop, nonStop2, nonStop3,
                nonStop4, nonStop5);
    }

    /**
     * 在页面模式中绘制一个矩形
     *
     * @return
     */
    public static int PrintPageRectangle(int nonStop, int nonStop2,
                                         int nonStop3, int nonStop4, int nonStop5) throws Exception {
        return HPRTPrinterHelper.PrintPageRectangle(nonStop, nonStop2,
                nonStop3, nonStop4, nonStop5);
    }

    /**
     * 打印二维条码
     *
     * @return
     */
    public static int PrintQRCode(String nonStop) throws Exception {
        return HPRTPrinterHelper.PrintQRCode(nonStop);
    }

    /**
     * 打印二维条码
     *
     * @return
     */
    public static int PrintQRCode(String nonStop, int nonStop2, int nonStop3, int nonStop4) throws Exception {
        return HPRTPrinterHelper.PrintQRCode(nonStop, nonStop2, nonStop3, nonStop4);
    }

    /**
     * 打印文本
     *
     * @throws Exception
     * @param nonStop 打印文本
     * @return
     */
    public static int PrintText(String nonStop) throws Exception {
        // Uses whatever LanguageEncode the SDK currently holds. Unlike the four-argument overload,
        // it does not copy this class's LanguageEncode first, so a changed value takes effect only
        // after one of the copying methods has run.
        return HPRTPrinterHelper.PrintText(nonStop);
    }

    /**
     * 打印文本
     *
     * @param nonStop  打印文本
     * @param nonStop2
     * @param nonStop3
     * @param nonStop4
     * @return
     */
    public static int PrintText(String nonStop, int nonStop2, int nonStop3,
                                int nonStop4) throws Exception {

        // The encoding is pushed before the text is handed over, so the SDK uses the current
        // setting for this call.
        HPRTPrinterHelper.LanguageEncode = LanguageEncode;
        return HPRTPrinterHelper.PrintText(nonStop, nonStop2, nonStop3,
                nonStop4);
    }

    /**
     * 查询NV存储容量
     *
     * @param value
     * @return
     */
    public static int QueryNVStoreCapacity(int[] value) throws Exception {
        return HPRTPrinterHelper.QueryNVStoreCapacity(value);
    }

    /**
     * 查询NV存储剩余容量
     *
     * @param nonStop
     * @return
     */
    public static int QueryNVStoreRemainingCapacity(int[] nonStop) throws Exception {
        return HPRTPrinterHelper.QueryNVStoreRemainingCapacity(nonStop);
    }

    /**
     * 读取数据
     *
     * @return
     */
    public static byte[] ReadData(int nonStop) throws Exception {
        return HPRTPrinterHelper.ReadData(nonStop);
    }

    /**
     * 重置图片的列表
     *
     * @return
     */
    public static int RefreshImageList(List<byte[]> nonStop) throws Exception {
        return HPRTPrinterHelper.RefreshImageList(nonStop);
    }

    /**
     * 选择字符字体
     *
     * @return
     */
    public static int SelectCharacterFont(byte nonStop) throws Exception {
        return HPRTPrinterHelper.SelectCharacterFont(nonStop);
    }

    /**
     * 打印机选择页面模式
     *
     * @return
     */
    public static int SelectPageMode() throws Exception {
        return HPRTPrinterHelper.SelectPageMode();
    }

    /**
     * 设置打印字符集
     *
     * @param nonStop
     * @return
     */
    public static int SetCharacterSet(byte nonStop) throws Exception {

        // Same encoding hand-off as the four-argument PrintText, done before the character set is
        // sent.
        HPRTPrinterHelper.LanguageEncode = LanguageEncode;
        return HPRTPrinterHelper.SetCharacterSet(nonStop);
    }

    /**
     * 设置字符大小
     *
     * @return
     */
    public static int SetCharacterSize(int nonStop) throws Exception {
        // The int is narrowed to a byte, keeping only its low 8 bits: 0x11 stays 0x11, while 256
        // becomes 0.
        return HPRTPrinterHelper.SetCharacterSize((byte) nonStop);
    }

    /**
     * 恢复默认行间距
     *
     * @return
     */
    public static int SetDefaultTextLineSpace() throws Exception {
        return HPRTPrinterHelper.SetDefaultTextLineSpace();
    }

    /**
     * 设置对齐方式
     *
     * @return
     */
    public static int SetJustification(int nonStop) throws Exception {
        return HPRTPrinterHelper.SetJustification(nonStop);
    }

    /**
     * 设置左边距
     *
     * @return
     */
    public static int SetLeftMargin(int nonStop) throws Exception {
        return HPRTPrinterHelper.SetLeftMargin(nonStop);
    }

    /**
     * 设置绝对页面模式打印机打印的起始位置
     *
     * @return
     */
    public static int SetPageModeAbsolutePosition(int nonStop, int nonStop2)
            throws Exception {
        return HPRTPrinterHelper.SetPageModeAbsolutePosition(nonStop, nonStop2);
    }

    /**
     * 设置页面模式打印区域
     *
     * @return
     */
    public static int SetPageModePrintArea(int nonStop, int nonStop2,
                                           int nonStop3, int nonStop4) throws Exception {
        return HPRTPrinterHelper.SetPageModePrintArea(nonStop, nonStop2,
                nonStop3, nonStop4);
    }

    /**
     * 设置页面模式打印机打印方向
     *
     * @return
     */
    public static int SetPageModePrintDirection(int nonStop) throws Exception {
        return HPRTPrinterHelper.SetPageModePrintDirection(nonStop);
    }

    /**
     * 打印密度
     *
     * @param nonStop
     * @return
     */
    public static int SetPrintDensity(byte nonStop) throws Exception {
        return HPRTPrinterHelper.SetPrintDensity(nonStop);
    }

    /**
     * 设置打印速度
     *
     * @return
     */
    public static int SetPrintSpeed(byte nonStop) throws Exception {
        return HPRTPrinterHelper.SetPrintSpeed(nonStop);
    }

    /**
     * 设置行间距
     *
     * @return
     */
    public static int SetTextLineSpace(byte nonStop) throws Exception {
        return HPRTPrinterHelper.SetTextLineSpace(nonStop);
    }

    /**
     * 写入数据
     *
     * @return
     */
    public static int WriteData(byte[] nonStop) throws Exception {

        // Raw write used by the query and Khmer mode methods below, which treat a result of -1 as
        // failure and any other value as success.
        return HPRTPrinterHelper.WriteData(nonStop);
    }

    public static String setByteToHex(byte[] nonStop) {
        return HPRTPrinterHelper.bytetohex(nonStop);

    }

    public static int setCodePage(int nonStop) throws Exception {

        // The encoding is pushed before the code page, as in SetCharacterSet.
        HPRTPrinterHelper.LanguageEncode = LanguageEncode;
        return HPRTPrinterHelper.setCodePage(nonStop);
    }

    /**
     * 指定分辨率
     *
     * @return
     */
    public static int setPrintResolution(int nonStop, int nonStop2) throws Exception {
        return HPRTPrinterHelper.setPrintResolution(nonStop, nonStop2);
    }


    // ***************************************刷卡机****************************************************//

    /**
     * 查询高棉语模式开关
     *
     * @return 0 或 1；失败返回 -1
     */
    public static int getKhemrSwitch() throws Exception {

        // 先清空接收缓冲区
        while (HPRTPrinterHelper.ReadData(500).length != 0) ;

        // Only a -1 from the write aborts; any other result goes on to read the reply.
        if (WriteData(new byte[]{}) == -1)
            return -1;

        // The reply must be exactly two bytes, and only its first byte is checked. {0x01, x} gives
        // 1 and {0x00, x} gives 0, while null, any other length or any other first byte gives -1.
        byte[] byteArray = HPRTPrinterHelper.ReadData(2000);
        if (byteArray != null && byteArray.length == 2) {
            if (byteArray[0] == (byte) 0x00) {
                return 0;
            } else if (byteArray[0] == (byte) 0x01) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Drains pending input with repeated ReadData(100) until an empty array comes back, writes the
     * request, then reads the reply. A reply shorter than 2 bytes triggers one more write and
     * read, and the result of that second write is not checked. Returns null if the first write
     * reports -1 or the second reply is still short. A 6-byte reply yields its 4 middle bytes, and
     * a 2-byte reply yields an empty string.
     */
    public static String getPrintSN() throws Exception {
        byte[] tarr = new byte[0];
        while (HPRTPrinterHelper.ReadData(100).length != 0) ;
        if (WriteData(tarr) == -1)
            return null;

        // Unlike getKhemrSwitch, the reply is used without a null check, so a null from ReadData
        // would throw NullPointerException to the caller.
        byte[] bSn = HPRTPrinterHelper.ReadData(1000);
        if (bSn.length < 2) {
            WriteData(tarr);
            bSn = HPRTPrinterHelper.ReadData(1000);
            if (bSn.length < 2)
                return null;
        }
        // 去掉首尾各一个字节
        final byte[] sn = Arrays.copyOfRange(bSn, 1, bSn.length - 1);
        // No charset is given, so the bytes are decoded with the platform default charset.
        return new String(sn);
    }


    /**
     * @return 1: 成功; -1: 失败
     */
    public static int setKhemrOrder() throws Exception {

        // Any write result other than -1, including 0 or -2, counts as success and returns 1.
        if (WriteData(new byte[]{}) == -1)
            return -1;
        return 1;
    }

    /**
     * @return 1: 成功; -1: 失败
     */
    public static int setKhemrEnd() throws Exception {

        // Same success rule as setKhemrOrder: only a -1 from WriteData is a failure.
        if (WriteData(new byte[]{}) == -1)
            return -1;
        return 1;
    }

    /**
     * 设置高棉语模式开关
     *
     * @return 1: 成功; -1: 失败
     */
    public static int setKhmerSwitch(boolean nonStop) throws Exception {
        // The frame is fixed apart from one byte, which is the ASCII character '1' when nonStop is
        // true and '0' when it is false.
        final byte tarr[] = {0x1B, 0x1C, 0x26, 0x20, 0x56, 0x31, 0x20, 0x73, 0x65, 0x74, 0x76,
                0x61, 0x6C, 0x20, 0x22, 0x6B, 0x68, 0x6D, 0x65, 0x72, 0x5F, 0x6D, 0x6F, 0x64, 0x65,
                0x22, 0x20, 0x22, (byte) (nonStop ? '1' : '0'), 0x22, 0x0D, 0x0A};
        if (WriteData(tarr) == -1)
            return -1;
        return 1;
    }

    /**
     * 磁卡读取结果回调
     */
    public interface CardReader {
        /**
         * Called on the CardReadThread, not the caller's thread, with the bytes of one non-empty
         * read.
         */
        void Succeed(byte[] result);

        /**
         * @param result 1 设置读卡模式失败
         *               2 未读到数据
         *               3 读取异常
         */
        void Failure(int result);
    }

    /**
     * Holds only the most recently started read thread. CancelTrackCardReaderMode interrupts and
     * clears it, and starting a new read overwrites it without stopping an earlier thread.
     */
    private static CardReadThread readThread = null;
    /**
     * Checked by CardReadThread after its single ReadData returns; false means the read was
     * cancelled and its result is discarded without any callback. Set back to true for each new
     * read.
     */
    private static boolean trackReading = true;

    public static void setTrackCardReaderMode(int mode, CardReader cardReader, int readLength) throws Exception {
        // A null reader or a negative readLength returns silently without calling the CardReader,
        // so the caller gets no Failure for these; a readLength of 0 is accepted.
        if (cardReader == null || readLength < 0) {
            return;
        }
        // A mode outside 1..5 also returns silently, before anything is sent to the printer.
        if (mode < 1 || mode > 5) {
            return;
        }
        // Modes map to SDK calls: 1 to Set1Track, 2 to Set2Track, 3 to Set12Track, 4 to
        // Set123Track and 5 to Set3TrackCardReaderMode. If the SDK reports -1, Failure(1) is
        // called on the caller's thread and no read thread starts.
        switch (mode) {
            case 1:
                if (HPRTPrinterHelper.Set1TrackCardReaderMode() == -1) {
                    cardReader.Failure(1);
                    return;
                }
                break;
            case 2:
                if (HPRTPrinterHelper.Set2TrackCardReaderMode() == -1) {
                    cardReader.Failure(1);
                    return;
                }
                break;
            case 3:
                if (HPRTPrinterHelper.Set12TrackCardReaderMode() == -1) {
                    cardReader.Failure(1);
                    return;
                }
                break;
            case 4:
                if (HPRTPrinterHelper.Set123TrackCardReaderMode() == -1) {
                    cardReader.Failure(1);
                    return;
                }
                break;
            case 5:
                if (HPRTPrinterHelper.Set3TrackCardReaderMode() == -1) {
                    cardReader.Failure(1);
                    return;
                }
                break;
        }
        // Reset before the thread starts, so an earlier cancellation cannot make the new read
        // discard its result.
        trackReading = true;
        readThread = new CardReadThread(cardReader,readLength);
        readThread.start();
    }

    /**
     * Performs a single ReadData with the requested readLength, reports the outcome and ends; it
     * never retries.
     */
    static class CardReadThread extends Thread {
        CardReader cardReader;
        int readLength=0;

        public CardReadThread(CardReader cardReader,int readLength) {
            this.cardReader = cardReader;
            this.readLength = readLength;
        }

        @Override
        public void run() {
            // The thread was created without a Runnable, so super.run() does nothing.
            super.run();
            try {
                byte[] result = HPRTPrinterHelper.ReadData(readLength);
                // If a cancel happened while ReadData was blocked, the thread ends here with no
                // callback at all.
                if (!trackReading) {
                    return;
                }
                // After Failure(2), the card mode is cancelled on the printer. If that cancel
                // throws, the catch below also calls Failure(3), so the reader can receive two
                // failures for one read.
                if (result == null || result.length == 0) {
                    cardReader.Failure(2);
                    CancelTrackCardReaderMode();
                    return;
                }
                // On success the track mode is not cancelled here, and readThread still refers to
                // this finished thread.
                cardReader.Succeed(result);
            } catch (Exception e) {
                // Any exception from ReadData or from the cancel above is reported as 3; the
                // exception itself is not passed on.
                cardReader.Failure(3);
            }
        }
    }
}
