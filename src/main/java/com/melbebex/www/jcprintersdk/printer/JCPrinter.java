/*
 * Drives label printers from Android through one object that picks a transport for each
 * connection. Names matching the first regex group go through LPAPI (type 99), B3_ names go
 * through zpBluetoothPrinter (type 52993), and every other printer uses a Bluetooth or Wi-Fi
 * socket, with a per-model AbstractFactory chosen from the type the printer reports. The type,
 * connection flag, pixel multiple, printer info and heartbeat thread are static and shared by
 * every instance; the factory, socket attributes and job state belong to one instance. Callers
 * open a printer, then call startJob, startPage, the draw methods, endPage, commitJob and endJob
 * in that order. Socket exchanges pause the heartbeat through HeartBeatConstant and resume it
 * afterwards.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrovia.lpapi.LPAPI;
import com.syrovia.printer.IDzPrinter;
import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.bean.PrinterInfo;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.data.DataSendWiFi;
import com.melbebex.www.jcprintersdk.data.DataSendWithCommand;
import com.melbebex.www.jcprintersdk.data.InstructionSetWiFi;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.AbstractFactory;
import com.melbebex.www.jcprintersdk.factory.connecttype.BluetoothDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.connecttype.WiFiDeviceAttributes;
import com.melbebex.www.jcprintersdk.factory.printerfactory.B3SFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.D11Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.D61Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.P1Factory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.TSCFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2.B21C2BFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c2.B21C2WFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c3.B21C3BFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21c3.B21C3WFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2.B21L2BFactory;
import com.melbebex.www.jcprintersdk.factory.printerfactory.b21factory.b21l2.B21L2WFactory;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartbeatThread;
import com.melbebex.www.jcprintersdk.util.BarCodeUtil;
import com.melbebex.www.jcprintersdk.util.BitmapFileUtils;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;
import com.melbebex.www.jcprintersdk.util.ThreadUtil;
import com.melbebex.www.jcprintersdk.util.WifiSupport;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import zpSDK.zpSDK.zpBluetoothPrinter;

public class JCPrinter {

    private static final String TAG = "JCPrinter";

    /**
     * 打印机类型
     */
    private static volatile int sPrinterType = -1;

    /**
     * 打印机信息
     */
    public static PrinterInfo sPrinterInfo = new PrinterInfo();
    /**
     * 打印机软硬件版本默认值
     */
    private static String sPrinterDefaultHardwareAndSoftwareVersion="-1";
    /**
     * DPI
     */
    private static final int PRINTER_ACCURACY_203 = 203;
    /**
     * These two DPI values set the pixel multiple in the LPAPI connect callback: 203 gives 8
     * pixels per millimetre and 300 gives 12. Any other reported DPI leaves sMultiple at whatever
     * value it already held.
     */
    private static final int PRINTER_ACCURACY_300 = 300;

    /**
     * 缝隙类型
     */
    private static final int GAP_GAP = 1;
    private static final int GAP_TRANSPARENT = 5;

    /**
     * 旋转角度
     */
    private static final int ROTATION_ANGLE_0 = 0;
    /**
     * Element rotations go through checkRotate, which accepts only these four angles. For the
     * LPAPI path, commitJob swaps the label width and height when the job direction is 90 or 270.
     */
    private static final int ROTATION_ANGLE_90 = 90;
    private static final int ROTATION_ANGLE_180 = 180;
    private static final int ROTATION_ANGLE_270 = 270;


    /**
     * setLabelTypeInternal compares the parsed software version of a type-512 printer against this
     * value and against 2.1 before it sends label type 5. A version of 2.0 passes this test, fails
     * the 2.1 test, and the call returns -2 without sending.
     */
    private static final double D11_ADD_LABEL_SOFTWARE_VERSION_START = 2.0;
    /**
     * 标签类型增加一种标识，该版本号为起始支持的版本
     */
    private static final double D11_ADD_LABEL_SOFTWARE_VERSION = 2.1;
    private static final double D61_ADD_LABEL_SOFTWARE_VERSION_START = 1.0;
    /**
     * 标签类型增加一种标识，该版本号为起始支持的版本
     */
    private static final double D61_ADD_LABEL_SOFTWARE_VERSION = 1.1;
    /**
     * A hardware version string that starts with "1" marks the early type-512 units. For them,
     * setLabelTypeInternal returns 0 for label type 1 without sending anything, and getLabelType
     * reports 1 without asking the printer.
     */
    private static final String D11_START_HARDWARE_VERSION = "1";
    /**
     * This hardware threshold is compared with getPrinterHardwareVersionNumber. A type-512 printer
     * below 2.0 cannot set label type 5. getLabelType returns -1 for such a printer when its
     * version string does not start with 1.
     */
    private static final double D11_D61_ADD_LABEL_HARDWARE_VERSION = 2.0;

    /**
     * 连接的设备名称
     */
    private volatile String sDeviceName;

    /**
     * 抽象工厂
     */
    private volatile AbstractFactory sAbstractFactory;

    /**
     * 连接的设备的状态
     */
    private static volatile boolean sConnectionStatus = false;

    /**
     * 连接类型，默认为 0 表示蓝牙连接
     */
    private static int sConnectType;

    /**
     * 设备打印分辨率长度基准
     */
    private static int sMultiple = 8;

    /**
     * 当前可读答复是否应该允许执行异常反馈方法块的异常数据
     */
    private static boolean sAllowReportException = true;
    /**
     * 设备连接的属性
     */
    private volatile AbstractDeviceAttributes sAbsDeviceAttributesConnect;

    /**
     * 设备心跳对象
     */
    private static HeartbeatThread mHeartBeatThread;


    /**
     * 打印进度回调
     */
    private PrintCallback mPrintCallback;
    /**
     * 已经打印的份数
     */
    private int printCopies;
    /**
     * 打印总份数
     */
    private int mTotalPrintCopies;
    /**
     * 是否允许取消任务
     */
    private boolean mAllowCancel;
    /**
     * 是否已取消任务
     */
    private boolean isCancelJob;
    /**
     * 是否是首页
     */
    private boolean isPrintFirstPage;

    /**
     * Job print direction taken from startJob and passed to the page and commit steps. It is not
     * range-checked; element rotations are normalised by checkRotate instead.
     */
    private int mOrientation = ROTATION_ANGLE_0;
    /**
     * Address of the current connection, passed to onConnectSuccess. switchClose, close and
     * cleanLocalData all clear it to an empty string.
     */
    private String mDeviceAddress = "";
    /**
     * Page size in pixels for the LPAPI and zp paths. startJob fills it through mm2Pix using the
     * multiple in force at that moment; the socket path keeps its own geometry inside the print
     * task.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Margins in pixels. Before each commit they are checked against the page by
     * CommonDraw.marginError, and they are passed to BitmapFileUtils.getTrimmingData.
     */
    int mMarginTop, mMarginLeft, mMarginBottom, mMarginRight;

    /**
     * Page rendered by CommonDraw.endPage. The LPAPI commit replaces it with the trimmed copy, and
     * each B3 job thread takes its own reference when it is constructed.
     */
    private Bitmap mPageBitmap;
    /**
     * Created by startJob and null until then. While it is null, startPage, endPage,
     * setTotalQuantityOfPrints and every draw method return without doing anything.
     */
    private Canvas mCanvas;
    /**
     * Created once in initLPAPI with mLPAPICallback. For type 99, connection state and print
     * results arrive through that callback rather than through return values.
     */
    private LPAPI mLPAPI = null;
    private LPAPI.Callback mLPAPICallback;
    /**
     * Set only by the Wi-Fi open path. When it is present, isInitForConnectSuccess asks the
     * attributes whether the link is enabled; otherwise it checks the Bluetooth adapter.
     */
    private Context mContext;
    /**
     * 蓝牙地址
     */
    private volatile String sBluetoothAddress = "-1";
    /**
     * SN信息
     */
    private volatile String sPrinterSn = "-1";

    /**
     * Created once in initZPAPI and used for every type-52993 open, density, print and close call.
     */
    private zpBluetoothPrinter mZpBluetoothPrinter = null;
    /**
     * Set true after a successful openPrinterSync. switchClose and close call close() on the zp
     * printer only while this flag is true.
     */
    private static boolean mZpConnectionStatus = false;
    /**
     * Serialises B3 job threads. Each thread holds this lock while it publishes its bitmap to
     * mB3JobBitmap and runs the synchronous commit, so a second commitJob prints only after the
     * first has finished.
     */
    private final Object mB3JobLock = new Object();
    /**
     * Bitmap of the job thread that currently holds mB3JobLock. It is written and read only under
     * that lock, so concurrent jobs cannot swap pages.
     */
    private Bitmap mB3JobBitmap;

    /**
     * Receives connection events. The connect and disconnect paths call it without a null check,
     * so it must be set before any open call.
     */
    private Callback mCallback;

    /**
     * Both SDK objects are built in the constructor, so an instance is ready for either path
     * before openPrinterByAddress picks one.
     */
    public JCPrinter(Callback callback) {
        this.mCallback = callback;
        initLPAPI();
        initZPAPI();
    }

    /**
     * @param callback 回调
     *                 设置回调
     */
    protected void setCallBack(Callback callback) {
        // A null callback is ignored, so the existing callback keeps receiving connection events.
        if (callback != null) {
            this.mCallback = callback;
        }
    }


    /**
     * Sends the type query over the open socket and keeps only the reply that carries the expected
     * success head. It returns -1 when no such reply arrives, which checkPrinterConnect treats as
     * a failed connection; otherwise DataCheck.checkPrinterType decodes the numeric type that
     * getPrinterFactory switches on.
     */
    private int getPrinterType(int printerConnect) {
        int type;
        byte[] data;

        // Connection type 1 uses the Wi-Fi instruction set and its head; any other value uses the
        // Bluetooth constants.
        if (1 == printerConnect) {
            data = DataCheckWiFi.parseContainHeadData(DataSendWiFi.printerTypeGetterInstructionSend(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), InstructionSetWiFi.getInstance().getPrinterTypeSuccessHead(), 8, mCallback, false), InstructionSetWiFi.getInstance().getPrinterTypeSuccessHead());
        } else {
            data = DataCheck.parseContainHeadData(DataSend.printerTypeGetterInstructionSend(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), Constant.GET_PRINTER_TYPE_SUCCESS_HEAD, 8, mCallback, false), Constant.GET_PRINTER_TYPE_SUCCESS_HEAD);
        }

        if (data == null) {
            type = -1;
        } else {
            type = DataCheck.checkPrinterType(data);
        }
        return type;
    }

    /**
     * @return 当前设备类型
     * 获取当前设备类型
     */
    protected int getPrinterType() {
        // Type 99 covers several models that share the LPAPI path. The stored value stays 99 for
        // all internal branching, and only this getter refines it from the device name. With no
        // name saved it returns 99.
        if (sPrinterType == 99 && !TextUtils.isEmpty(sDeviceName)) {
            return getDeTonggerDeviceType(sDeviceName);
        }
        return sPrinterType;
    }

    /**
     * The callback is built only while mPrintCallback is null, which holds at construction. mLPAPI
     * is created once and keeps this callback for its whole life.
     */
    private void initLPAPI() {
        if (mPrintCallback == null) {
            mLPAPICallback = new LPAPI.Callback() {

                @Override
                public void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object o) {
                }

                //            连接脱佟打印的回调方法，统一在JC内部
                @Override
                public void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state) {
                    // On Connected or Connected2, the socket factory is dropped so that every
                    // socket-path branch is skipped. The type becomes 99, and the pixel multiple
                    // follows the reported DPI before the success callback fires.
                    switch (state) {
                        case Connected:
                        case Connected2:
                            sAbstractFactory = null;
                            sPrinterType = 99;
                            IDzPrinter.PrinterInfo printinfo = mLPAPI.getPrinterInfo();
                            int DPI = printinfo.deviceDPI;
                            String address2 = printinfo.deviceAddress;
                            if (PRINTER_ACCURACY_203 == DPI) {
                                sMultiple = 8;
                            } else if (PRINTER_ACCURACY_300 == DPI) {
                                sMultiple = 12;
                            }
                            mDeviceAddress = address2;
                            // onConnectSuccess runs before sDeviceName and sConnectionStatus are
                            // updated, so code it triggers still sees the previous name and
                            // status.
                            mCallback.onConnectSuccess(mDeviceAddress, sConnectType);
                            sDeviceName = printinfo.deviceName;
                            sConnectionStatus = true;
                            break;
                        case Connecting:
                            break;
                        case Disconnected:
                            // switchClose sets DT_PRINTER_CLOSE_TYPE to 1 just before it closes
                            // the printer. That one Disconnected event is swallowed and the flag
                            // reset to 0, so only disconnects that switchClose did not cause reach
                            // onDisConnect.
                            if (Constant.DT_PRINTER_CLOSE_TYPE == 0) {
                                mCallback.onDisConnect();
                            } else {
                                Constant.DT_PRINTER_CLOSE_TYPE = 0;
                            }
                            sConnectionStatus = false;
                            break;
                    }
                }

                @Override
                public void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info) {
                }

                //            脱佟打印的回调方法，统一在JC内部
                @Override
                public void onPrintProgress(IDzPrinter.PrinterAddress address, Object o, IDzPrinter.PrintProgress printProgress, Object o1) {
                    // Failed and Success events drive the job state. After a cancel, either event
                    // only sets mAllowCancel, which lets cancelJob's wait loop return true;
                    // nothing is reported to the caller.
                    switch (printProgress) {
                        case Failed:
                            if (isCancelJob) {
                                mAllowCancel = true;
                                return;
                            }
                            if (mPrintCallback != null) {
                                // The failure reason string is mapped to a numeric code for
                                // onAbnormalResponse. sAllowReportException lets only the first
                                // failure of a job through, and startJob re-arms it. For example,
                                // No_Paper followed by CoverOpened in one job reports only code 1.
                                switch (o1.toString()) {
                                    case "CoverOpened":// 机盖打开
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(0);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "No_Paper": // 缺纸
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(1);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "Usedup_Ribbon2":
                                    case "Usedup_Ribbon":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(15);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "TphTooCold":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(11);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "TphOpened":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(12);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "Unmatched_Ribbon":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(14);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "No_Ribbon":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(13);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "VolTooHigh":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(3);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "VolTooLow":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(2);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "IsPrinting"://正在打印
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(8);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "IsRotating":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(9);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    // Only this reason marks the job as cancelled, and only when
                                    // it is the first report of the job. From then on, any further
                                    // Failed or Success event just sets mAllowCancel.
                                    case "Cancelled":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(4);
                                            sAllowReportException = false;
                                            isCancelJob = true;
                                        }

                                        break;
                                    case "TphTooHot":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(6);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "TphNotFound":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(10);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "Timeout":
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(16);
                                            sAllowReportException = false;
                                        }
                                        break;
                                    case "Other":
                                    default:
                                        if (sAllowReportException) {
                                            mPrintCallback.onAbnormalResponse(17);
                                            sAllowReportException = false;
                                        }
                                        break;
                                }
                            }

                            break;

                        case Success:
                            if (isCancelJob) {
                                mAllowCancel = true;
                                return;
                            }
                            // Every successful page raises printCopies, while commitJob adds each
                            // call's copies to mTotalPrintCopies. Completion fires when the two
                            // are equal at that moment; for example, one commit of 3 copies
                            // reports progress 1, 2 and 3, then onPrintPageCompleted.
                            printCopies++;
                            if (mPrintCallback != null) {
                                mPrintCallback.onPrintProgress(printCopies);
                                if (printCopies == mTotalPrintCopies) {
                                    // Completion is reported 500 ms after the last page's Success,
                                    // which holds this callback for that long. An interrupt cuts
                                    // the wait short, but completion is still reported.
                                    try {
                                        // 延迟指定的时间间隔
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mPrintCallback.onPrintPageCompleted();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // Created only once, so later initLPAPI calls reuse the same instance and its callback.
        if (mLPAPI == null) {
            mLPAPI = LPAPI.Factory.createInstance(mLPAPICallback);
        }
    }

    /**
     * 初始化ZP打印机
     */
    private void initZPAPI() {
        // The zp printer object is created once with a null argument and reused for every later
        // type-52993 connection.
        if (mZpBluetoothPrinter == null)
            mZpBluetoothPrinter = new zpBluetoothPrinter(null);
    }

    /**
     * 根据地址连接设备
     *
     * @param application   应用上下文
     * @param addressOrPort 蓝牙的MAC地址或者网络IP地址
     * @param connectType   连接类型 0：蓝牙连接 1：Wi-Fi连接
     * @return 连接状态
     */
    protected synchronized int openPrinterByAddress(Application application, String addressOrPort, int connectType) {
        // Synchronized on this instance, so two opens on the same object run one after the other.
        // A connect type other than 0 or 1 returns -1 without touching any state or callback.
        switch (connectType) {
            case 0:
                return openPrinterByAddress(addressOrPort);

            case 1:
                return openPrinterByAddress(addressOrPort, application);
            default:
                return -1;
        }
    }


    /**
     * @param deviceAddress 蓝牙地址
     * @return 连接状态
     * 根据地址连接设备
     */
    private int openPrinterByAddress(String deviceAddress) {
        // Returns 0 when connected and -1 otherwise, except on the plain socket path, which
        // returns checkPrinterConnect's code and can therefore be -3. The device name picks the
        // path: the regex group goes to LPAPI, B3_ to zp, RF-BHS to a socket as type 255 with no
        // handshake, and anything else to a socket with a handshake.
        mDeviceAddress = deviceAddress;
        sConnectionStatus = false;

        // A malformed address makes getRemoteDevice throw IllegalArgumentException out of this
        // method. The method also needs a default Bluetooth adapter to be present.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);

        // 未配对的设备不进行连接
        boolean isInitForConnect = device.getBondState() != BluetoothDevice.BOND_NONE;

        String deviceName = device.getName();
        // An unbonded device, or one with no cached name, fails with onDisConnect and -1 before
        // any existing connection is closed.
        if (!isInitForConnect) {
            sConnectionStatus = false;
            mCallback.onDisConnect();
            return -1;
        }

        if (TextUtils.isEmpty(deviceName)) {
            mCallback.onDisConnect();
            return -1;
        }

        // Names such as B11-12345678, B50W-123456789, U12-12345678, S1-12345678 or
        // JC-M90-1234567890, or any name starting with DT60S or DP30S, take the LPAPI path. The
        // trailing digit run must be 8 to 12 long, and the match ignores case.
        boolean isDTPrinter = Pattern.compile("^B[1]{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(deviceName).matches()
                || Pattern.compile("^B[5][0][a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(deviceName).matches()
                || Pattern.compile("^U\\d{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(deviceName).matches()
                || Pattern.compile("^[ST]\\d-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(deviceName).matches()
                || Pattern.compile("^JC-M[9][0]-\\d{8,12}$", Pattern.CASE_INSENSITIVE).matcher(deviceName).matches()
                || deviceName.startsWith("DT60S") || deviceName.startsWith("DP30S");

        // B3_ followed by 4 to 6 digits, for example B3_1234, takes the zp path.
        boolean isB3Printer = Pattern.compile("^B[3]_\\d{4,6}$", Pattern.CASE_INSENSITIVE).matcher(deviceName).matches();

        boolean isRfPrinter = Pattern.compile("^RF-BHS", Pattern.CASE_INSENSITIVE).matcher(deviceName).matches();

        if (isDTPrinter) {
            if (deviceName.startsWith("DP30S")) {
                // The maximum label width used when trimming LPAPI pages is a static shared with
                // BitmapFileUtils. DP30S names set it to 72 and every other LPAPI name sets 48;
                // the value stays until the next LPAPI open.
                BitmapFileUtils.MAX_LABEL_WIDTH_B11_B50 = 72;
            } else {
                BitmapFileUtils.MAX_LABEL_WIDTH_B11_B50 = 48;
            }
            int ret;
            // The two branches differ only in that this one calls switchClose before opening; when
            // isConnection reports a live link, LPAPI is opened without closing it.
            if (isConnection() == 0) {
                //打开连接
                sConnectType = 0;
                switchClose();
                //保存设备地址
                mDeviceAddress = deviceAddress;
                // The immediate result of openPrinter seeds the flag. The loop below then polls up
                // to 50 times at 100 ms, about 5 s in all, waiting for the Connected callback to
                // set sConnectionStatus, and stops early once it does.
                sConnectionStatus = mLPAPI.openPrinter(deviceName);
                sPrinterType = 99;
                try {
                    for (ret = 0; (ret < 50) && !sConnectionStatus; ++ret) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // On timeout, switchClose runs while the type is 99, so it closes LPAPI and marks
                // the close; the following Disconnected event then does not call onDisConnect.
                if (!sConnectionStatus) {
                    sAbstractFactory = null;
                    switchClose();
                } else {
                    sPrinterType = 99;
                    mDeviceAddress = deviceAddress;
                    sDeviceName = deviceName;
                }

            } else {
                sConnectType = 0;
                sConnectionStatus = mLPAPI.openPrinter(deviceName);
                try {
                    for (ret = 0; (ret < 50) && !sConnectionStatus; ++ret) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!sConnectionStatus) {
                    sAbstractFactory = null;
                    switchClose();
                } else {
                    sPrinterType = 99;
                    sDeviceName = deviceName;
                    mDeviceAddress = deviceAddress;
                }
            }

        } else if (isB3Printer) {
            if (isConnection() == 0) {
                sConnectType = 0;
                switchClose();
                // openPrinterSync blocks until the open succeeds or fails. On success the state is
                // set here and onConnectSuccess is called directly, with the multiple fixed at 8.
                boolean opened = mZpBluetoothPrinter.openPrinterSync(deviceAddress);
                if (opened) {
                    sAbstractFactory = null;
                    mDeviceAddress = deviceAddress;

                    mZpConnectionStatus = true;
                    sConnectionStatus = true;
                    sPrinterType = 52993;
                    sDeviceName = deviceName;
                    sMultiple = 8;
                    mCallback.onConnectSuccess(mDeviceAddress, sConnectType);
                } else {
                    sAbstractFactory = null;
                    switchClose();
                }
            } else {
                sConnectType = 0;
                boolean opened = mZpBluetoothPrinter.openPrinterSync(deviceAddress);
                sPrinterType = 52993;
                if (opened) {
                    sAbstractFactory = null;
                    mDeviceAddress = deviceAddress;

                    mZpConnectionStatus = true;
                    sConnectionStatus = true;
                    sPrinterType = 52993;
                    sDeviceName = deviceName;
                    sMultiple = 8;
                    mCallback.onConnectSuccess(mDeviceAddress, sConnectType);
                } else {
                    sAbstractFactory = null;
                    switchClose();
                }
            }
        } else if (isRfPrinter) {
            // The RF-BHS path opens a socket and takes type 255 without the connect handshake, so
            // TSCFactory is created at once and the success callback fires.
            sConnectType = 0;
            try {
                if (sAbsDeviceAttributesConnect != null) {
                    sAbsDeviceAttributesConnect.closeSocket();
                }
                sAbsDeviceAttributesConnect = new BluetoothDeviceAttributes(deviceAddress);
                sAbsDeviceAttributesConnect.createSocket();
                sConnectionStatus = true;
                sPrinterType = 255;
                sAbstractFactory = getPrinterFactory(sPrinterType, mCallback);
                if (sAbstractFactory == null) {
                    switchClose();
                    mCallback.onDisConnect();
                    return -1;
                } else {
                    sConnectionStatus = true;
                    mDeviceAddress = deviceAddress;
                    sDeviceName = deviceName;
                    mCallback.onConnectSuccess(mDeviceAddress, sConnectType);
                }
            } catch (Exception e) {
                // If opening throws, one more attempt is made on the same attributes object after
                // closing its socket. A second failure is only printed, and the method falls
                // through to the final status check.
                sConnectType = 0;
                try {
                    if (sAbsDeviceAttributesConnect != null) {
                        sAbsDeviceAttributesConnect.closeSocket();
                    }
                    sAbsDeviceAttributesConnect.createSocket();
                    sPrinterType = 255;
                    sAbstractFactory = getPrinterFactory(sPrinterType, mCallback);
                    if (sAbstractFactory == null) {
                        switchClose();
                        mCallback.onDisConnect();
                        return -1;
                    } else {
                        sConnectionStatus = true;
                        mDeviceAddress = deviceAddress;
                        sDeviceName = deviceName;
                        mCallback.onConnectSuccess(mDeviceAddress, sConnectType);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {

            //通过socket连接的方式
            switchClose();
            // Default path: any other name is treated as a socket printer. The previous link is
            // closed first. Type 256 is provisional until checkPrinterConnect replaces it with the
            // type the printer reports.
            sConnectType = 0;
            mDeviceAddress = deviceAddress;
            //获取Socket
            sAbsDeviceAttributesConnect = new BluetoothDeviceAttributes(deviceAddress);
            sPrinterType = 256;
            sDeviceName = deviceName;
            // createSocket must succeed before the handshake. checkPrinterConnect then returns 0,
            // -1 or -3 and fires the matching callback itself.
            if (sAbsDeviceAttributesConnect.createSocket()) {
                return checkPrinterConnect(0);
            } else {
                sConnectionStatus = false;
                mCallback.onDisConnect();
                return -1;
            }

        }
        // The LPAPI, zp and RF paths report only the shared status flag as 0 or -1.
        if (sConnectionStatus) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 根据名称获取脱佟不同型号的设备类型
     *
     * @param deviceName 设备名称
     * @return 设备类型
     */
    private int getDeTonggerDeviceType(String deviceName) {
        // Starts from the current type, so a name that matches nothing returns 99. Patterns are
        // tried in order, the first match wins, and String.matches is case-sensitive. For example,
        // S2A-12345678 gives 51459 and T6-123456789 gives 51715.
        int titanPrinterType = sPrinterType;
        if (deviceName.matches("^S[1][a-zA-Z]?-\\d{8,12}$")) {
            titanPrinterType = 51458;
        } else if (deviceName.matches("^S[2][a-zA-Z]?-\\d{8,12}$")) {
            titanPrinterType = 51459;
        } else if (deviceName.matches("^S[3][a-zA-Z]?-\\d{8,12}$")) {
            titanPrinterType = 51460;
        } else if (deviceName.matches("^B[5][0]-\\d{8,12}$")) {
            titanPrinterType = 51713;
        } else if (deviceName.matches("^B[5][0][W]?-\\d{8,12}$")) {
            titanPrinterType = 51714;
        } else if (deviceName.matches("^B[1]{2}[a-zA-Z]?-\\d{8,12}$")) {
            titanPrinterType = 51457;
        } else if (deviceName.matches("^[T][6]-\\d{8,12}$")) {
            titanPrinterType = 51715;
        } else if (deviceName.matches("^[T][7]-\\d{8,12}$")) {
            titanPrinterType = 51716;
        } else if (deviceName.matches("^[T][8]-\\d{8,12}$")) {
            titanPrinterType = 51717;
        } else if (deviceName.matches("^JC-M[9][0]-\\d{8,12}$")) {
            titanPrinterType = 51461;
        }
        return titanPrinterType;
    }

    /**
     * @param deviceAddress 地址
     * @param context       上下文对象
     * @return 连接状态
     * 根据地址连接设备
     */
    private int openPrinterByAddress(String deviceAddress, Application context) {
        //保证所有工厂对象不存在
        switchClose();
        //标签机同WiFi连接
        sConnectType = 1;
        //保存地址
        mDeviceAddress = deviceAddress;
        //默认设备断开连接
        sConnectionStatus = false;
        // The Wi-Fi open always closes any previous link first and forces connect type 1. It
        // returns -1, after onDisConnect, for an empty address, a null context, Wi-Fi switched
        // off, or a socket that cannot be created.
        WiFiDeviceAttributes attributes;
        if (TextUtils.isEmpty(deviceAddress) || null == context) {
            //空值断开
            mCallback.onDisConnect();
            return -1;
        } else {
            //保存相关内容
            attributes = new WiFiDeviceAttributes(deviceAddress);
            sAbsDeviceAttributesConnect = attributes;
            // The context is kept so that isInitForConnectSuccess can ask the Wi-Fi attributes
            // whether the link is enabled.
            mContext = context;
        }
        //非空则进入初始化阶段
        if (!WifiSupport.isOpenWifi(context)) {
            mCallback.onDisConnect();
            return -1;
        } else {
            if (attributes.getSocket() != null && attributes.getSocket().isConnected()) {
                attributes.closeSocket();
            }
            //尝试创建Socket
            if (attributes.createSocket()) {
                // setIpEnd runs on the instruction set after the socket opens and before the
                // handshake below, so the handshake uses the updated instruction set.
                InstructionSetWiFi.getInstance().setIpEnd();
            } else {
                mCallback.onDisConnect();

                return -1;
            }
            //检查状态
            int printerType = checkPrinterConnect(1);
            // Any non-zero handshake result, including -3 for busy, leaves the status false and is
            // returned as is.
            sConnectionStatus = (printerType == 0);
            return printerType;
        }
    }

    /**
     * 切换设备
     */
    private void switchClose() {
        //设置为空值
        mDeviceAddress = "";
        // Closes whichever transport the current type marks as active, without telling the caller.
        // For type 99, DT_PRINTER_CLOSE_TYPE suppresses the coming Disconnected callback. The 99
        // and 52993 branches reset the identity fields only; the socket branch also runs
        // cleanLocalData, which clears cached info and the status flag.
        if (sPrinterType == 99) {
            //禁止通知回调
            Constant.DT_PRINTER_CLOSE_TYPE = 1;
            mLPAPI.closePrinter();
            sPrinterType = -1;
            sDeviceName = "";
            sBluetoothAddress = "-1";
            sPrinterSn = "-1";
        } else if (sPrinterType == 52993) {
            if (mZpConnectionStatus) {
                mZpBluetoothPrinter.close();
            }
            sPrinterType = -1;
            sDeviceName = "";
            sBluetoothAddress = "-1";
            sPrinterSn = "-1";
        } else {
            // With no socket attributes there is nothing to close, but cleanLocalData still resets
            // the shared state.
            if (null == sAbsDeviceAttributesConnect) {
                //空值直接初始化
                cleanLocalData();
                return;
            } else {
                //不管断没断都直接移除心跳
                if (mHeartBeatThread != null) {
                    // The heartbeat is told to stop and its reference dropped before the socket
                    // closes, so a later createBeatThread starts from nothing.
                    mHeartBeatThread.setConnectionStatus(false);
                    mHeartBeatThread = null;
                }
                //停止Socket操作
                if (sAbsDeviceAttributesConnect.hasSocket()) {
                    // The attributes are released only when they hold a socket; otherwise the
                    // object is left in place.
                    sAbsDeviceAttributesConnect.closeSocket();
                    sAbsDeviceAttributesConnect = null;
                }
                //清除打印机连接工厂实例化
                if (null != sAbstractFactory) {
                    sAbstractFactory = null;
                }
            }
            //本地数据初始化
            cleanLocalData();
        }

    }

    /**
     * 关闭连接和初始化
     */
    protected synchronized void close() {
        //设备地址清空
        mDeviceAddress = "";
        //不管断没断都直接移除心跳
        if (mHeartBeatThread != null) {
            // Unlike switchClose, close notifies onDisConnect on the zp and socket paths. For type
            // 99 the notification comes from the LPAPI Disconnected event, because
            // DT_PRINTER_CLOSE_TYPE is left at 0 here.
            mHeartBeatThread.setConnectionStatus(false);
            mHeartBeatThread = null;
        }
        if (sPrinterType == 99) {
            mLPAPI.closePrinter();
            cleanLocalData();
        } else if (sPrinterType == 52993) {
            if (mZpConnectionStatus) {
                mZpBluetoothPrinter.close();
            }
            cleanLocalData();
            mCallback.onDisConnect();
        } else {
            if (null == sAbsDeviceAttributesConnect) {
                //空值直接初始化
                cleanLocalData();
                mCallback.onDisConnect();
            } else {
                //停止Socket操作
                if (sAbsDeviceAttributesConnect.hasSocket()) {
                    // The attributes object is kept after its socket closes. Later calls find
                    // hasSocket false and skip the close.
                    sAbsDeviceAttributesConnect.closeSocket();
                }
                //清除打印机连接工厂实例化
                if (null != sAbstractFactory) {
                    sAbstractFactory = null;
                }
                //本地数据初始化
                cleanLocalData();


                mCallback.onDisConnect();
            }
        }
    }

    /**
     * 清空本地数据
     */
    private void cleanLocalData() {
        // Resets identity, cached info and the status flag to their not-connected markers: type
        // -1, empty name and address, and "-1" for the cached Bluetooth address and SN, which the
        // getters treat as a request to query again.
        sDeviceName = "";
        mDeviceAddress = "";
        sPrinterInfo.refreshData();
        sPrinterType = -1;
        mContext = null;
        sConnectionStatus = false;

        sBluetoothAddress = "-1";
        sPrinterSn = "-1";
    }

    /**
     * 检查打印机连接
     *
     * @param printerConnect 连接类型 0：蓝牙链接 1：Wi-Fi连接
     * @return 当前状态
     */
    private int checkPrinterConnect(int printerConnect) {

        // Handshake for socket printers. It sends the connect query and classifies the reply, then
        // on success asks for the printer type and builds its factory. It returns 0 when
        // connected, -3 when the printer is busy, and -1 otherwise; failures go through
        // connectFailClose or switchClose, and success calls onConnectSuccess.
        int result;
        // Without an open socket, both streams and an enabled link there is nothing to ask, so the
        // caller is notified at once.
        if (!isInitForConnectSuccess()) {
            mCallback.onDisConnect();
            return -1;
        }
        if (1 == printerConnect) {
            //WiFi连接方式
            byte[] instructionSetData = DataSendWiFi.getConnectData(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream());
            if (DataCheckWiFi.isContainData(instructionSetData, InstructionSetWiFi.getInstance().connected())) {
                //已连接

                result = 0;

            } else {
                // A reply carrying the busy head maps to -3. The Wi-Fi branch has no
                // firmware-error case, so any other reply gives -1.
                if (DataCheckWiFi.isContainDataHead(instructionSetData, InstructionSetWiFi.getInstance().getPrinterFreeResultSuccess(),8)) {
                    //当前打印机正忙
                    result = -3;
                } else {
                    //未知情况 可能是内容未包含头部
                    result = -1;
                }
            }
        } else {
            //蓝牙链接方式
            byte[] instructionSetData = DataSend.getConnectData(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream());
            if (DataCheck.isContainData(instructionSetData, Constant.CONNECTED)) {
                //已连接
                result = 0;
            } else {
                //三种打印机错误
                if (DataCheck.isContainDataHead(instructionSetData, Constant.PRINTER_FREE_RESULT_SUCCESS,8)) {
                    //当前打印机正忙
                    result = -3;
                } else if (DataCheck.isContainData(instructionSetData, Constant.FIRM_ERRORS)) {
                    //固件错误
                    result = -4;
                } else {
                    //未知情况 可能是内容未包含头部
                    result = -1;
                }
            }
        }

        //根据结果调整连接状态
        if (0 == result || -4 == result) {
            // The status is set true before the type query. If the query returns -1,
            // connectFailClose closes the socket and the method returns -1.
            sConnectionStatus = true;
            //获取打印机类型,获取失败则断开
            sPrinterType = getPrinterType(printerConnect);
            if (sPrinterType == -1) {
                sConnectionStatus = false;
                connectFailClose();
                return -1;
            }
            // getPrinterFactory also starts the heartbeat thread for the types that use one. A
            // null factory, from an unlisted type or from type 768, 769, 771 or 773 over Wi-Fi,
            // closes the connection.
            sAbstractFactory = getPrinterFactory(printerConnect, mCallback);
            if (null == sAbstractFactory) {
                //创建工厂失败时,断开连接
                switchClose();
                mCallback.onDisConnect();
                return -1;
            } else {
                // Cached printer info is cleared so that versions and SN are fetched fresh from
                // the new printer.
                sPrinterInfo.refreshData();
                mCallback.onConnectSuccess(mDeviceAddress, sConnectType);
                return 0;
            }

        } else if (-3 == result) {
            //当前打印机正忙
            //调用中断连接方法
            LogFileUtils.e(TAG, "SDK-功能测试-打印机忙碌-退出连接");
            connectFailClose();
            return -3;

        } else if (-1 == result) {
            //释放连接信息
            connectFailClose();

            return -1;
        }
        return result;
    }

    /**
     * 收敛连接错误
     */
    private void connectFailClose() {
        // With no socket, only the flag is cleared and the caller is not told. With a socket, it
        // is closed, cached info and context are dropped, and onDisConnect fires. Callers in this
        // file reach it only after isInitForConnectSuccess passed, so the attributes are not null.
        if (!sAbsDeviceAttributesConnect.hasSocket()) {

            sConnectionStatus = false;
        } else {
            sAbsDeviceAttributesConnect.closeSocket();
            sPrinterInfo.refreshData();
            sConnectionStatus = false;
            mContext = null;
            mCallback.onDisConnect();
        }
    }

    /**
     * @return 当前打印机状态
     * 判断是否处于连接状态
     */
    protected int isConnection() {
        // Returns 0 when connected and -1 when not, using the means each transport offers: LPAPI
        // state for 99, zp state for 52993, and a status command for 255. Other socket types
        // return the raw code of the connect instruction, which commitJob also checks for -3.
        int flag = -1;
        if (sPrinterType == 99) {
            return dtPrinterIsConnection() ? 0 : flag;
        } else if (sPrinterType == 52993) {
            return zpPrinterIsConnection() ? 0 : flag;
        }
        if (isInitForConnectSuccess()) {
            if (sPrinterType == 255) {
                return DataSendWithCommand.getPrinterState(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream()) ? 0 : flag;

            } else {
                //已连接状态
                if (sConnectType == 1) {
                    //WiFi方式
                    return DataSendWiFi.printerConnectInstructionSend(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback, false);

                } else {
                    //蓝牙方式
                    return DataSend.printerConnectInstructionSend(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback, false);

                }
            }
        } else {
            //未连接状态 -1
            return flag;
        }
    }

    /**
     * @return 当前脱佟打印机状态
     */
    private boolean dtPrinterIsConnection() {
        // Only Connected or Connected2 count as connected; null, Disconnected, Connecting and any
        // other state return false.
        IDzPrinter.PrinterState printterstate = mLPAPI.getPrinterState();

        if (printterstate == null) {
            return false;
        }
        if (printterstate.equals(IDzPrinter.PrinterState.Disconnected)) {
            return false;
        }
        if (printterstate.equals(IDzPrinter.PrinterState.Connecting)) {
            return false;
        }
        return (printterstate.equals(IDzPrinter.PrinterState.Connected)
                || printterstate.equals(IDzPrinter.PrinterState.Connected2));
    }

    /**
     * @return 当前ZP打印机状态
     */
    private boolean zpPrinterIsConnection() {
        // A zp state of 3 is the only value treated as connected.
        return mZpBluetoothPrinter.getPrintersState() == 3;
    }

    /**
     * 初始化成功
     *
     * @return 结果
     */
    private boolean isInitForConnectSuccess() {
        // Checks that the socket path is usable: attributes present, socket open, both streams
        // non-null, then whether the link is enabled. That last test goes through the attributes
        // when a Wi-Fi context was kept, and through the Bluetooth adapter otherwise. A missing
        // socket or stream also clears the shared status flag.
        boolean result;
        if (sAbsDeviceAttributesConnect == null) {
            result = false;
        } else {
            if (sAbsDeviceAttributesConnect.hasSocket() && null != sAbsDeviceAttributesConnect.getOutputStream() && null != sAbsDeviceAttributesConnect.getInputStream()) {
                if (mContext != null) {
                    result = sAbsDeviceAttributesConnect.isEnabled(mContext);
                } else {
                    result = BluetoothAdapter.getDefaultAdapter().isEnabled();
                }
            } else {
                LogFileUtils.e(TAG, "SDK-功能测试-socket连接状态为未连接；" + "socket状态:" + sAbsDeviceAttributesConnect.hasSocket() + "socketOutput状态:" + sAbsDeviceAttributesConnect.getOutputStream() + "socketInput状态:" + sAbsDeviceAttributesConnect.getInputStream());
                sConnectionStatus = false;
                result = false;
            }
        }
        return result;
    }

    /**
     * 获取打印机抽象工厂
     *
     * @param printerConnect 0：蓝牙链接 1：Wi-Fi连接
     * @return 抽象工厂
     */
    private AbstractFactory getPrinterFactory(int printerConnect, Callback callback) {
        // Maps the printer type to its factory. For types 512, 1024 and 768 to 774 it starts the
        // heartbeat before returning; 255, 256 and 1536 get a factory with no heartbeat.
        // printerConnect picks the Wi-Fi or Bluetooth heartbeat query. Types 768, 769, 771 and 773
        // return null over Wi-Fi, and any unlisted type returns null.
        switch (sPrinterType) {
            case 255:
                return new TSCFactory();
            case 256:
                return new B3SFactory();
            case 512:
                createBeatThread(sAbsDeviceAttributesConnect, callback, Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, printerConnect);
                return new D11Factory();
            case 1024:
                createBeatThread(sAbsDeviceAttributesConnect, callback, Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, printerConnect);
                return new P1Factory();
            case 1536:
                return new D61Factory();
            case 768:
            case 769:
                // These cases also overwrite sConnectType, so a type reached over Bluetooth is
                // forced to 0 and a type-770, 772 or 774 Wi-Fi link to 1.
                if (printerConnect == 1) {
                    return null;
                } else {
                    sConnectType = 0;
                    //蓝牙获取生成心跳对象
                    createBeatThread(sAbsDeviceAttributesConnect, callback, Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, printerConnect);
                    return new B21L2BFactory();
                }
            case 770:
                if (printerConnect == 1) {
                    //WiFi获取生成心跳对象
                    sConnectType = 1;
                    createBeatThread(sAbsDeviceAttributesConnect, callback, InstructionSetWiFi.getInstance().getPrinterAdvancedParameters(), sPrinterType, printerConnect);
                } else {
                    sConnectType = 0;
                    //蓝牙获取生成心跳对象
                    createBeatThread(sAbsDeviceAttributesConnect, callback, Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, printerConnect);
                }
                return new B21L2WFactory(printerConnect);
            case 771:
                if (printerConnect == 1) {
                    return null;
                } else {
                    sConnectType = 0;
                    //蓝牙获取生成心跳对象
                    createBeatThread(sAbsDeviceAttributesConnect, callback, Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, printerConnect);
                    return new B21C2BFactory();
                }
            case 772:
                if (printerConnect == 1) {
                    //WiFi获取生成心跳对象
                    sConnectType = 1;
                    createBeatThread(sAbsDeviceAttributesConnect, callback, InstructionSetWiFi.getInstance().getPrinterAdvancedParameters(), sPrinterType, printerConnect);
                } else {
                    sConnectType = 0;
                    //蓝牙获取生成心跳对象
                    createBeatThread(sAbsDeviceAttributesConnect, callback, Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, printerConnect);
                }
                return new B21C2WFactory(printerConnect);
            case 773:
                if (printerConnect == 1) {
                    return null;
                } else {
                    sConnectType = 0;
                    //蓝牙获取生成心跳对象
                    createBeatThread(sAbsDeviceAttributesConnect, callback, Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, printerConnect);
                    return new B21C3BFactory();
                }
            case 774:
                if (printerConnect == 1) {
                    //WiFi获取生成心跳对象
                    sConnectType = 1;
                    createBeatThread(sAbsDeviceAttributesConnect, callback, InstructionSetWiFi.getInstance().getPrinterAdvancedParameters(), sPrinterType, printerConnect);
                } else {
                    sConnectType = 0;
                    //蓝牙获取生成心跳对象
                    createBeatThread(sAbsDeviceAttributesConnect, callback, Constant.GET_PRINTER_ADVANCED_PARAMETERS, sPrinterType, printerConnect);
                }
                return new B21C3WFactory(printerConnect);
            default:
                return null;
        }
    }

    /**
     * 创建并启动心跳线程
     *
     * @param absDeviceAttributesConnect 连接设备属性
     * @param callback                   回调
     * @param DATA                       公共获取指令
     * @param sPrinterType               打印机类型
     * @param printerConnect             打印机连接方式
     */
    private void createBeatThread(AbstractDeviceAttributes absDeviceAttributesConnect, Callback callback, byte[] DATA, int sPrinterType, int printerConnect) {
        // Replaces any previous heartbeat: the old reference is dropped here without being
        // stopped, which switchClose and close do before reconnecting. The last-seen status values
        // in Constant are reset to -1 before the new thread starts, then setBeat(true) lets it
        // poll until an exchange pauses it.
        if (mHeartBeatThread != null) {
            sConnectionStatus = false;
            //如果不为空则丢弃旧的心跳线程
            mHeartBeatThread = null;
        }
        //开始心跳检测前,先将各个状态值初始化
        Constant.lastPowerLevel = -1;
        Constant.lastClosingState = -1;
        Constant.lastFreeOrBusy = -1;
        Constant.lastRfidReadState = -1;
        Constant.lastPaperState = -1;
        mHeartBeatThread = new HeartbeatThread(absDeviceAttributesConnect, callback, DATA, sPrinterType, printerConnect);
        sConnectionStatus = true;
        mHeartBeatThread.setConnectionStatus(sConnectionStatus);
        HeartBeatConstant.getInstance().setBeat(true);
        // The heartbeat runs on ThreadUtil's single-thread pool and shares the same connection
        // attributes as the foreground exchanges, which is why every query pauses it first.
        ThreadUtil.getSingleThreadPool().execute(mHeartBeatThread);
    }

    /**
     * @return 精度基准
     * 获取当前像素基准
     */
    protected int getMultiple() {
        // Forces 8 pixels per mm for types 256, 512 and 1536 and 12 for 1024. Other types keep the
        // value set at connect time: the DPI-based value for LPAPI and 8 for zp. The assignment
        // also changes what mm2Pix and pix2Mm use afterwards, since they read the same field.
        if (sPrinterType == 256 || sPrinterType == 512
                || sPrinterType == 1536) {
            //203dpi标签机分辨率一毫米为8个像素，即1像素为0.125mm
            sMultiple = 8;
        } else if (sPrinterType == 1024) {
            //300dpi标签机分辨率一毫米为12个像素，即1像素为0.083mm
            sMultiple = 12;
        }
        return sMultiple;
    }

    /**
     * @param density 打印密度等级
     * @return 结果
     * 设置打印机打印浓度
     */
    protected int setPrinterDensity(int density) {

        // Returns -2 for type 99, -1 when the socket path is not ready, and the setter's code
        // otherwise. The zp density is clamped to 1..5 before sending, so 7 becomes 5 and 0
        // becomes 1, and the call returns 0.
        if (sPrinterType == 99) {
            return -2;
        } else if (sPrinterType == 52993) {
            int printerDensity;
            if (density > 5) {
                density = 5;
            }
            if (density < 1) {
                density = 1;
            }
            printerDensity = density;
            mZpBluetoothPrinter.settingblackness(printerDensity);
            return 0;
        } else {
            int result;
            //connect success
            if (null == sAbstractFactory || !isInitForConnectSuccess()) {
                // The heartbeat is re-enabled on the early return as well, so a failed check never
                // leaves polling paused.
                HeartBeatConstant.getInstance().setBeat(true);
                return -1;
            } else {
                //get printer hardware version
                 getPrinterHardWareVersion();
                HeartBeatConstant.getInstance().setBeat(false);
                result = sAbstractFactory.getPrinterSetter().setPrinterDensity(sPrinterInfo.getPrinterHardwareVersion(), density, sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
                HeartBeatConstant.getInstance().setBeat(true);
                return result;
            }
        }
    }

    /**
     * @return 浓度
     * 获取打印密度
     */
    protected int getPrinterDensity() throws IOException {
        // Same shape as the other socket getters: -2 for the LPAPI and zp types, -1 if the factory
        // or link is missing. Otherwise the factory getter runs with the heartbeat paused, so its
        // request and reply are the only traffic on the streams.
        final int result;
        LogFileUtils.d(TAG, "SDK-功能测试-方法名:getPrinterDensity-打印机类型: " + sPrinterType);
        if (sPrinterType != 99 && sPrinterType != 52993) {
            LogFileUtils.d(TAG, "SDK-功能测试-方法名:getPrinterDensity-开始判断工厂类是否实例化以及蓝牙socket是否连接");
            if (null == sAbstractFactory || !isInitForConnectSuccess()) {
                HeartBeatConstant.getInstance().setBeat(true);
                return -1;
            } else {
                LogFileUtils.d(TAG, "SDK-功能测试-方法名:getPrinterDensity-工厂类已实例化以及蓝牙socket已连接-开始暂停心跳");
                //设置心跳为暂停
                HeartBeatConstant.getInstance().setBeat(false);
                LogFileUtils.d(TAG, "SDK-功能测试-方法名:getPrinterDensity-心跳已暂停-进入子类获取打印浓度");
                //获取属性
                result = sAbstractFactory.getPrinterGetter().getPrinterDensity(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
                LogFileUtils.d(TAG, "SDK-功能测试-方法名:getPrinterDensity-心跳已暂停-获取打印浓度完成-开启心跳");
                //打开心跳
                HeartBeatConstant.getInstance().setBeat(true);
                LogFileUtils.d(TAG, "SDK-功能测试-方法名:getPrinterDensity-向接口调用方返回浓度-浓度为:" + result);
            }
        } else {
            result = -2;
        }
        return result;
    }

    /**
     * @param level 打印速度等级
     * @return 结果
     * 设置打印机打印速度
     */
    protected int setPrinterSpeed(int level) throws IOException, InterruptedException {
        // Returns -2 for the LPAPI and zp types and -1 when the socket path is not ready. The
        // setter receives the software version as its first argument, and that getter may send its
        // own query when the value is not yet cached.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }
        final int result;
        //connect success
        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);

            return -1;
        } else {
            HeartBeatConstant.getInstance().setBeat(false);
            //设置属性
            result = sAbstractFactory.getPrinterSetter().setPrinterSpeed(getPrinterSoftWareVersion(), level, sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);
        }
        return result;
    }

    /**
     * @return 打印速度
     * 获取打印机打印速度
     */
    protected int getPrinterSpeed() throws IOException {
        // Reads the speed through the factory getter with the heartbeat paused; the -2 and -1
        // codes mean the same as in the other getters.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }
        final int result;
        //connect success
        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        } else {
            HeartBeatConstant.getInstance().setBeat(false);
            //获取属性
            result = sAbstractFactory.getPrinterGetter().getPrinterSpeed(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);
        }
        return result;
    }

    /**
     * @param type 标签模式
     * @return 结果
     * 设置标签模式
     */
    protected int setLabelType(int type) {
        // Public entry that delegates to the internal version, which commitJob also calls on the
        // first page of a job.
        return setLabelTypeInternal(type);
    }

    /**
     * -2 means unsupported here: either the LPAPI or zp type, or a type-512 printer too old for
     * the requested label type. commitJob turns -2 into code 21 and cancels the job. Both versions
     * are loaded first because the type-512 rules need them.
     */
    private int setLabelTypeInternal(int type) {

        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }

        if (null == sAbstractFactory || !isInitForConnectSuccess()) {

            HeartBeatConstant.getInstance().setBeat(true);
            return -1;

        } else {
            //获取打印机硬件版本后，做标签判断
            HeartBeatConstant.getInstance().setBeat(false);
            getPrinterHardWareVersion();
            getPrinterSoftWareVersion();

            final int result;

            //D11需根据软硬件版本判断是否支持该标签类型
            if (sPrinterType == 512) {
                // For type 512, label type 5 needs hardware of at least 2.0 and software of at
                // least 2.1; hardware 2.0 with software 2.05 gets -2 and nothing is sent. A
                // version string that is not a number makes parseDouble throw
                // NumberFormatException out of this method.
                if (type == 5) {
                    if (sPrinterInfo.getPrinterHardwareVersionNumber() >= D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                        if (Double.parseDouble(sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION_START && Double.parseDouble(sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION) {
                            result = sAbstractFactory.getPrinterSetter().setLabelType(type, sPrinterInfo.getPrinterSoftwareVersion(), sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
                            HeartBeatConstant.getInstance().setBeat(true);
                            return result;
                        } else if (Double.parseDouble(sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION_START && Double.parseDouble(sPrinterInfo.getPrinterSoftwareVersion()) >= D11_ADD_LABEL_SOFTWARE_VERSION) {
                            result = sAbstractFactory.getPrinterSetter().setLabelType(type, sPrinterInfo.getPrinterSoftwareVersion(), sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
                            HeartBeatConstant.getInstance().setBeat(true);
                            return result;
                        } else {
                            HeartBeatConstant.getInstance().setBeat(true);
                            return -2;
                        }
                    } else {
                        HeartBeatConstant.getInstance().setBeat(true);
                        return -2;
                    }
                }
                else if (type == 1) {
                    // Label type 1 on hardware beginning with 1 returns 0 with nothing sent, and
                    // hardware from 2.0 sends it. Any other hardware version, and every label type
                    // except 1 and 5, fall through to the common send below.
                    if (sPrinterInfo.getPrinterHardwareVersion().startsWith(D11_START_HARDWARE_VERSION)) {
                        HeartBeatConstant.getInstance().setBeat(true);
                        return 0;
                    } else if (sPrinterInfo.getPrinterHardwareVersionNumber() >= D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                        result = sAbstractFactory.getPrinterSetter().setLabelType(type, sPrinterInfo.getPrinterSoftwareVersion(), sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return result;
                    }
                }

            }
            // Every printer type other than 512 takes this send; the setter receives the cached
            // software version string.
            result = sAbstractFactory.getPrinterSetter().setLabelType(type, sPrinterInfo.getPrinterSoftwareVersion(), sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);
            return result;
        }
    }

    /**
     * @param calibrationValue 校正值
     * @return 结果
     * 设置自动校正功能
     */
    protected int setPositioningCalibration(int calibrationValue) {
        // Loads the software version and sends the calibration value with the heartbeat paused; -2
        // and -1 follow the same rules as the other setters.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        } else if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        } else {
            final int result;

            HeartBeatConstant.getInstance().setBeat(false);
            getPrinterSoftWareVersion();
            result = sAbstractFactory.getPrinterSetter().setPositioningCalibration(calibrationValue, sPrinterInfo.getPrinterSoftwareVersion(), sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);
            return result;
        }
    }

    /**
     * @param gap      间隙模式
     * @param strength 打印机浓度
     * @return 参数集合
     * 获取打印份数参数
     */
    private Bundle getPrintQuantityParam(int gap, int strength) {
        // Builds the LPAPI commit parameters. A negative gap or density is left out of the bundle,
        // so getPrintQuantityParam(2, 7) holds GAP_TYPE 2 and PRINT_DENSITY 7, while (2, -1) holds
        // only GAP_TYPE.
        Bundle param = new Bundle();
        if (gap >= 0) {
            param.putInt("GAP_TYPE", gap);
        }

        if (strength >= 0) {
            param.putInt("PRINT_DENSITY", strength);
        }
        return param;
    }

    /**
     * @return 标签类型
     * 获取标签类型
     */
    protected int getLabelType() throws IOException {
        // For type 512, hardware starting with 1 reports 1 without a query and hardware below 2.0
        // reports -1. Version 1.5 gives 1 because the prefix test comes first; version 2.0 or
        // later asks the printer.
        final int result;
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        } else if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            HeartBeatConstant.getInstance().setBeat(true);
            return -1;
        } else {
            HeartBeatConstant.getInstance().setBeat(false);
            //D11需根据硬件版本判断
            if (sPrinterType == 512) {
                getPrinterHardWareVersion();
                if (sPrinterInfo.getPrinterHardwareVersion().startsWith(D11_START_HARDWARE_VERSION)) {
                    HeartBeatConstant.getInstance().setBeat(true);
                    return 1;
                } else if (sPrinterInfo.getPrinterHardwareVersionNumber() < D11_D61_ADD_LABEL_HARDWARE_VERSION) {
                    HeartBeatConstant.getInstance().setBeat(true);
                    return -1;
                }
                HeartBeatConstant.getInstance().setBeat(false);
                result = sAbstractFactory.getPrinterGetter().getLabelType(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            } else {
                HeartBeatConstant.getInstance().setBeat(false);
                result = sAbstractFactory.getPrinterGetter().getLabelType(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            }
            HeartBeatConstant.getInstance().setBeat(true);
            return result;
        }
    }

    /**
     * 获取当前打印机是否有RFID盲区
     *
     * @return 结果
     */
    protected boolean isHasRFIDBlindZone() {

        // True only for the types isB21Printer accepts.
        return isB21Printer();
    }

    /**
     * @return 是否是B21系列打印机
     */
    private boolean isB21Printer() {
        // Integer division by 256 gives exactly 3 for types 768 to 1023, which covers the factory
        // types 768 to 774.
        return sPrinterType / 256 == 3;
    }

    /**
     * @return 返回参数集合
     * 获取RFID内容
     */
    protected HashMap<String, Object> getPrinterRfidParameter() {
        // Returns a map with the seven Rfid keys: -2 values for the LPAPI and zp types, -1 values
        // with empty strings when the socket path is not ready, and the factory's map otherwise.
        // The heartbeat is paused on entry and resumed on exit on every path.
        HashMap<String, Object> result;
        /** 心跳暂停 **/
        HeartBeatConstant.getInstance().setBeat(false);
        result = new HashMap<>(7);
        if (sPrinterType == 99 || sPrinterType == 52993) {

            result.put("RfidUuid", "");
            result.put("RfidBarCode", "");
            result.put("RfidBatchSerialNumber", "");
            result.put("RfidAllPaperMetres", -2);
            result.put("RfidUsedPaperMetres", -2);
            result.put("RfidConsumablesType", -2);
            result.put("RfidDefaultState", -2);
        } else if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            result.put("RfidUuid", "");
            result.put("RfidBarCode", "");
            result.put("RfidBatchSerialNumber", "");
            result.put("RfidAllPaperMetres", -1);
            result.put("RfidUsedPaperMetres", -1);
            result.put("RfidConsumablesType", -1);
            result.put("RfidDefaultState", -1);
        } else {
            // getPrinterHardWareVersion may resume the heartbeat when it sends a query, so the
            // pause is set again before the RFID read.
            getPrinterHardWareVersion();

            /** 心跳暂停 **/
            HeartBeatConstant.getInstance().setBeat(false);
            result = sAbstractFactory.getPrinterGetter().getPrinterRfidParameter(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback, sPrinterInfo.getPrinterHardwareVersion());
        }
        /** 心跳恢复 **/
        HeartBeatConstant.getInstance().setBeat(true);
        return result;
    }

    /**
     * 是否支持RFID打印
     *
     * @return 结果
     */
    private boolean isSupportRFID() {
        // Type 512 needs hardware 3.0 or later. The types isB21Printer accepts use the
        // printer-info flag when getIsSupportGetPrinterInfo is 0 and otherwise assume support.
        // Type 1024 always supports it, and every other type does not.
        if (sPrinterType == 512) {
            /** 判断是否是支持RFID打印机硬件版本 **/
            getPrinterHardWareVersion();
            return sPrinterInfo.getPrinterHardwareVersionNumber() >= 3.0;
        } else if (isB21Printer()) {
            /** 判断是否是支持RFID打印机硬件版本 **/
            if (sPrinterInfo.getIsSupportGetPrinterInfo() == 0){
                return sPrinterInfo.isSupportRfid();
            }else return true;
        } else {
            return sPrinterType == 1024;
        }
    }

    /**
     * @param mode 打印模式
     * @return 结果
     * 设置打印机打印模式
     */
    protected int setPrinterMode(int mode) throws IOException {
        // Unlike the density and speed calls, the not-ready path here returns -1 without touching
        // the heartbeat flag.
        if (sPrinterType == 99 || sPrinterType == 52993)
            return -2;
        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            return -1;
        } else {
            final int result;
            HeartBeatConstant.getInstance().setBeat(false);
            result = sAbstractFactory.getPrinterSetter().setPrintMode(getPrinterSoftWareVersion(), mode, sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);
            return result;
        }
    }

    /**
     * @return 打印机打印模式
     * 获取打印机打印模式
     */
    protected int getPrinterMode() throws IOException {
        // Reads the print mode through the factory getter with the heartbeat paused; -2 for the
        // LPAPI and zp types, -1 when the socket path is not ready.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }
        final int result;
        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            return -1;
        } else {
            HeartBeatConstant.getInstance().setBeat(false);
            result = sAbstractFactory.getPrinterGetter().getPrintMode(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);
            return result;
        }

    }

    /**
     * @param language 打印语言
     * @return 结果
     * 设置打印机语言
     */
    protected int setPrintLanguage(int language) {

        // Returns -2 both for the LPAPI and zp types and when the socket path is not ready;
        // otherwise the setter receives the software version and the language value.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }

        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            return -2;
        } else {
            final int result;
            HeartBeatConstant.getInstance().setBeat(false);

            result = sAbstractFactory.getPrinterSetter().setPrinterLanguage(getPrinterSoftWareVersion(), language, sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);

            return result;
        }
    }

    /**
     * @return 打印机打印语言
     * 获取打印机打印语言
     */
    protected int getPrinterLanguage() {
        // Reads the language through the factory getter with the heartbeat paused; -1 when the
        // socket path is not ready.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }
        final int result;
        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            return -1;
        } else {
            HeartBeatConstant.getInstance().setBeat(false);
            result = sAbstractFactory.getPrinterGetter().getPrinterLanguage(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);
            return result;
        }
    }

    /**
     * @param second 关机时间
     * @return 结果
     * 设置打印机关机时间
     */
    protected int setPrinterAutoShutdownTime(int second) {
        // The shutdown time in seconds is passed unchanged to the setter together with the
        // software version; any range check happens in the factory setter.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }
        final int result;
        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            return -1;
        } else {
            HeartBeatConstant.getInstance().setBeat(false);

            result = sAbstractFactory.getPrinterSetter().setPrinterAutoShutDownTime(getPrinterSoftWareVersion(), second, sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);

            return result;
        }
    }

    /**
     * @return 自动关机时间
     * 获取打印机自动关机时间
     */
    protected int getAutoShutDownTime() {
        // Reads the auto shutdown time through the factory getter with the heartbeat paused; -2
        // for the LPAPI and zp types, -1 when not ready.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }
        final int result;
        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            return -1;
        } else {
            HeartBeatConstant.getInstance().setBeat(false);

            result = sAbstractFactory.getPrinterGetter().getAutoShutDownTime(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);

            return result;
        }
    }

    /**
     * @return 是否成功执行
     * 恢复出厂设置
     */
    protected int setPrinterReset() throws IOException {
        // Sends the reset command through the factory setter with the heartbeat paused. Cached
        // version and SN values in sPrinterInfo are not cleared here.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }
        final int result;
        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            return -1;
        } else {
            HeartBeatConstant.getInstance().setBeat(false);

            result = sAbstractFactory.getPrinterSetter().setPrinterReset(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);

            return result;
        }
    }

    /**
     * @return 电量
     * 获取打印机当前电量
     */
    protected int getPrinterElectricity() {
        // Reads the battery level through the factory getter with the heartbeat paused; -2 for the
        // LPAPI and zp types, -1 when not ready.
        if (sPrinterType == 99 || sPrinterType == 52993) {
            return -2;
        }
        final int result;
        if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            return -1;
        } else {
            HeartBeatConstant.getInstance().setBeat(false);
            result = sAbstractFactory.getPrinterGetter().getPrinterElectricity(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);

            return result;
        }
    }

    /**
     * @return 打印机软件版本
     * 获取打印机软件版本
     */
    protected synchronized String getPrinterSoftWareVersion() {
        //B3不支持此功能
        if (sPrinterType == 52993) {
            // The value is cached in sPrinterInfo: only the default "-1" or "-3" triggers a fetch,
            // so the first good read serves later calls until the info is refreshed. Socket
            // printers try the full info query first; when its support flag is -2 they fall back
            // to the single version query, otherwise the whole info object is stored through
            // setData.
            return "-2";
        }
        if (sPrinterInfo.getPrinterSoftwareVersion().equals(sPrinterDefaultHardwareAndSoftwareVersion) || sPrinterInfo.getPrinterSoftwareVersion().equals("-3")) {
            if (sPrinterType == 99) {
                String deviceVersion = mLPAPI.getPrinterInfo().softwareVersion;
                if (!TextUtils.isEmpty(deviceVersion)) {
                    sPrinterInfo.setPrinterSoftwareVersion(deviceVersion);
                }
            } else if (null != sAbstractFactory && isInitForConnectSuccess()) {
                HeartBeatConstant.getInstance().setBeat(false);
                PrinterInfo printerInformation = getPrinterInformation();
                if (printerInformation.getIsSupportGetPrinterInfo() == -2) {
                    sPrinterInfo.setPrinterSoftwareVersion(sAbstractFactory.getPrinterGetter().getPrinterSoftWareVersion(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback));
                } else {
                    sPrinterInfo.setData(printerInformation);
                }
            }
            // The heartbeat is re-enabled after any fetch attempt, including on the LPAPI branch,
            // which never paused it.
            HeartBeatConstant.getInstance().setBeat(true);
        }
        return sPrinterInfo.getPrinterSoftwareVersion();
    }

    /**
     * 获取打印机SN
     *
     * @return 打印机对应SN
     */
    protected String getPrinterSn() {
        //B3不支持此功能
        if (sPrinterType == 52993) {
            return "-2";
        }
        // A cached SN other than the markers -1, -2 and -3 is returned directly. Otherwise the
        // field is set to -2, and type 99 returns the LPAPI device name.
        if (sPrinterSn != null && !"-3".equals(sPrinterSn) && !"-1".equals(sPrinterSn) && !"-2".equals(sPrinterSn)) {

            return sPrinterSn;
        } else {
            sPrinterSn = "-2";

            if (sPrinterType == 99) {
                return mLPAPI.getPrinterInfo().deviceName;
            } else if (null != sAbstractFactory && isInitForConnectSuccess()) {

                //防止空指针获取数据，未赋初值
                getPrinterSoftWareVersion();
                // getPrinterSoftWareVersion may fill the hardware version through the info query.
                // If the hardware version is still empty, the call returns -1 before the SN query
                // is sent.
                if (TextUtils.isEmpty(sPrinterInfo.getPrinterHardwareVersion())) {
                    return "-1";
                }
                HeartBeatConstant.getInstance().setBeat(false);
                sPrinterSn = sAbstractFactory.getPrinterGetter().getPrinterSn(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);

                HeartBeatConstant.getInstance().setBeat(true);
            }

        }
        return sPrinterSn;
    }

    /**
     * 获取打印机硬件版本
     *
     * @return 打印机对应硬件版本
     */
    protected synchronized String getPrinterHardWareVersion() {

        if (sPrinterType == 52993) {
            return "-2";
        }
        // Follows the same cache rule as the software version getter. Here the heartbeat is paused
        // and resumed only inside the socket branch.
        if (sPrinterInfo.getPrinterHardwareVersion().equals(sPrinterDefaultHardwareAndSoftwareVersion) || sPrinterInfo.getPrinterHardwareVersion().equals("-3")) {

            if (sPrinterType == 99) {
                String deviceVersion = mLPAPI.getPrinterInfo().deviceVersion;
                if (!TextUtils.isEmpty(deviceVersion)) {
                    sPrinterInfo.setPrinterHardwareVersion(deviceVersion);
                }
            } else if (null != sAbstractFactory && isInitForConnectSuccess()) {

                HeartBeatConstant.getInstance().setBeat(false);
                PrinterInfo printerInformation = getPrinterInformation();
                if (printerInformation.getIsSupportGetPrinterInfo() == -2) {
                    sPrinterInfo.setPrinterHardwareVersion(sAbstractFactory.getPrinterGetter().getPrinterHardWareVersion(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback));
                } else {
                    sPrinterInfo.setData(printerInformation);
                }
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
        return sPrinterInfo.getPrinterHardwareVersion();
    }

    /**
     * @return 蓝牙地址，-1：无连接
     * 获取蓝牙地址
     */
    protected String getPrinterBluetoothAddress() {
        // Caches the first real address; the markers -1 and -2 force another read. For type 99 the
        // LPAPI info is read on each call until a non-marker value has been stored.
        if (sPrinterType == 52993) {
            return "-2";
        }

        if (sBluetoothAddress != null && !sBluetoothAddress.equals("-2") && !sBluetoothAddress.equals("-1")) {
            return sBluetoothAddress;
        }
        if (sPrinterType == 99) {
            sBluetoothAddress = mLPAPI.getPrinterInfo().deviceAddress;
            return sBluetoothAddress;
        } else if (null == sAbstractFactory || !isInitForConnectSuccess()) {
            return "-1";
        } else {
            HeartBeatConstant.getInstance().setBeat(false);
            sBluetoothAddress = sAbstractFactory.getPrinterGetter().getPrinterBluetoothAddress(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
            HeartBeatConstant.getInstance().setBeat(true);
            return sBluetoothAddress;
        }
    }

    //    获取打印机信息
    private PrinterInfo getPrinterInformation() {
        // Callers must have checked the factory and the link first. This sends the info query with
        // no heartbeat handling of its own.
        return sAbstractFactory.getPrinterGetter().getPrinterInformation(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mCallback);
    }

    /**
     * @param pageWidth      页宽
     * @param pageHeight     页高
     * @param printDirection 打印方向
     * @param marginTop      上边距
     * @param marginLeft     左边距
     * @param marginBottom   下边距
     * @param marginRight    右边距
     *                       标签开始作业
     */

    protected void startJob(double pageWidth, double pageHeight, int printDirection, double marginTop, double marginLeft, double marginBottom, double marginRight) {

        // Prepares a fresh canvas and per-job state. Socket printers keep the page geometry in
        // millimetres inside the print task, while the LPAPI and zp paths convert size and margins
        // to pixels here with the current multiple. With no factory and neither of those types,
        // nothing is set.
        if (null != sAbstractFactory) {
            //每次开始工作时，Socket类打印机先把打印异常中断参数初始化为false。
            Constant.isExceptionExitPrint = false;
            // Makes the first commitJob check the link and set label type and density; later
            // commits in the job skip those steps.
            isPrintFirstPage = true;
            mCanvas = new Canvas();
            mOrientation = printDirection;
            sAbstractFactory.getPrintTask().startJob(pageWidth, pageHeight, printDirection, marginTop, marginLeft, marginBottom, marginRight);
        } else if (sPrinterType == 99) {
            // Re-arms the one-report-per-job gate and clears cancellation. The totals start at
            // zero and grow with each commitJob.
            sAllowReportException = true;
            isCancelJob = false;
            mCanvas = new Canvas();
            mWidth = mm2Pix(pageWidth);
            mHeight = mm2Pix(pageHeight);
            mMarginTop = mm2Pix(marginTop);
            mMarginLeft = mm2Pix(marginLeft);
            mMarginBottom = mm2Pix(marginBottom);
            mMarginRight = mm2Pix(marginRight);
            mOrientation = printDirection;
            mTotalPrintCopies = 0;
            printCopies = 0;
        } else if (sPrinterType == 52993) {
            // printCopies counts the copies submitted so far and is used for progress numbering;
            // the report gate is not touched on this path.
            isCancelJob = false;
            mAllowCancel = false;
            mCanvas = new Canvas();
            mWidth = mm2Pix(pageWidth);
            mHeight = mm2Pix(pageHeight);
            mMarginTop = mm2Pix(marginTop);
            mMarginLeft = mm2Pix(marginLeft);
            mMarginBottom = mm2Pix(marginBottom);
            mMarginRight = mm2Pix(marginRight);
            mOrientation = printDirection;
            printCopies = 0;
        }
    }

    /**
     * 标签开始页
     */
    protected void startPage() {
        // The LPAPI and zp paths share CommonDraw with the pixel page size; the socket path hands
        // the canvas to its print task along with the job orientation.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().startPage(mCanvas, mOrientation);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {
            CommonDraw.startPage(mCanvas, mWidth, mHeight, mOrientation);
        }
    }

    /**
     * 标签结束页
     */
    protected void endPage() {
        if (null == mCanvas) return;
        if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().endPage(mOrientation);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {
            // Captures the drawn page into mPageBitmap for commitJob and getPreviewBitmap. If
            // commitJob runs without this step, the previous page's bitmap is used.
            mPageBitmap = CommonDraw.endPage(mWidth, mHeight, mOrientation);
        }
    }

    /**
     * 设置打印总份数
     *
     * @param count 打印总份数
     */
    protected void setTotalQuantityOfPrints(int count) {
        // Forwarded only on the socket path; the LPAPI path builds its total from the copies
        // passed to each commitJob.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().setTotalQuantityOfPrints(count);
        }
    }

    /**
     * @param copies       标签份数
     * @param labelType    标签类型
     * @param printDensity 打印浓度
     * @param cb           打印结果回调
     *                     标签提交作业
     */
    protected void commitJob(int copies, int labelType, int printDensity, PrintCallback cb) {
        // Turns off the DataCheck report gate of the active transport before any sending.
        if (1 == sConnectType) {
            DataCheckWiFi.sAllowReportException = false;
        } else {
            DataCheck.sAllowReportException = false;
        }
        // On the first page the link is checked: -1 reports 19 and -3 reports 22. Both resume the
        // heartbeat and return before the callback is stored.
        if (isPrintFirstPage) {
            int status=isConnection();
            if (status==-1){
                LogFileUtils.e(TAG, "SDK-功能测试-打印提交检查打印机是否连接-打印机断开连接");
                cb.onAbnormalResponse(19);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }else if (status == -3){
                cb.onAbnormalResponse(22);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
        }
        this.mPrintCallback = cb;
        if (null != sAbstractFactory) {
            if (isPrintFirstPage) {
                // A -2 result from the label-type step cancels through DataSend.sCancelJob and
                // reports 21 before anything is printed.
                if (setLabelTypeInternal(labelType) == -2) {
                    DataSend.sCancelJob = true;
                    cb.onAbnormalResponse(21);
                    return;
                }
                // 支持RFID时，耗材用尽则不设置浓度
                int density = -1;
                // With RFID support, used metres at or above the total reports 25 and leaves
                // density at -1; for example, 100 of 100 reports 25, while 40 of 100 uses
                // printDensity. Missing values also leave density at -1, without a report.
                if (isSupportRFID()) {
                    HashMap<String, Object> rfidParameter = getPrinterRfidParameter();
                    if (rfidParameter != null) {
                        Integer allPaperMetres = (Integer) rfidParameter.get("RfidAllPaperMetres");
                        Integer usedPaperMetres = (Integer) rfidParameter.get("RfidUsedPaperMetres");
                        if (allPaperMetres != null && usedPaperMetres != null) {
                            if (usedPaperMetres.intValue() >= allPaperMetres.intValue()) {
                                cb.onAbnormalResponse(25);
                            } else {
                                density = printDensity;
                            }
                        }
                    }
                } else {
                    density = printDensity;
                }
                // setPrinterDensity loads the hardware version and handles the heartbeat around
                // its own send.
                setPrinterDensity(density);
            }
            // Copies below 1 are raised to 1 before the print task sees them.
            if (copies < 1) {
                copies = 1;
            }
            //        获取打印机硬件版本后，做标签判断
            getPrinterHardWareVersion();
            // Both branches make the same call. The flag is cleared only after the first page
            // reaches the print task, so if that call throws, the first-page steps run again on
            // the next commit.
            if (isPrintFirstPage) {
                sAbstractFactory.getPrintTask().commitJob(isPrintFirstPage, copies, mOrientation, sPrinterInfo.getPrinterHardwareVersion(), sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), cb);
                isPrintFirstPage = false;
            } else {
                sAbstractFactory.getPrintTask().commitJob(isPrintFirstPage, copies, mOrientation, sPrinterInfo.getPrinterHardwareVersion(), sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), cb);
            }
        } else if (sPrinterType == 99) {
            //三个反馈异常判断
            if (CommonDraw.marginError(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mWidth, mHeight)) {
                // On the LPAPI path, margins that do not fit the page report 24 first, and a
                // cancelled job only sets mAllowCancel and returns.
                cb.onAbnormalResponse(24);
                return;
            } else if (isCancelJob) {
                mAllowCancel = true;
                return;
            } else {
                mAllowCancel = false;
            }
            int gaps;
            int density;
            if (copies < 1) {
                copies = 1;
            }
            // The running total feeds the Success handler in the LPAPI callback, which compares it
            // with printCopies to fire completion.
            mTotalPrintCopies = mTotalPrintCopies + copies;
            // Label types map to LPAPI gap codes 1→2, 2→3 and 3→0; any other label type reports 21
            // and prints nothing.
            switch (labelType) {
                case 1:
                    gaps = 2;
                    break;
                case 2:
                    gaps = 3;
                    break;
                case 3:
                    gaps = 0;
                    break;
                default:
                    cb.onAbnormalResponse(21);
                    return;
            }
            // Density is clamped to 1..15 and then lowered by one for LPAPI, so 8 becomes 7 and 20
            // becomes 14.
            if (printDensity > 15) {
                printDensity = 15;
            }
            if (printDensity < 1) {
                printDensity = 1;
            }
            density = printDensity - 1;

            // Trims with the 48 or 72 width chosen at open time and cuts from the left, replacing
            // mPageBitmap with the result. A null result reports 5 once per job.
            mPageBitmap = BitmapFileUtils.getTrimmingData(mOrientation, mWidth, mHeight, mPageBitmap, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, getMultiple(), BitmapFileUtils.MAX_LABEL_WIDTH_B11_B50, BitmapFileUtils.CUTTING_POSITION_LEFT);
            if (null == mPageBitmap) {
                if (sAllowReportException) {
                    cb.onAbnormalResponse(5);
                    sAllowReportException = false;
                }
                return;
            }

            int labWidth,labHeight;
            // For 90 and 270 the label width and height swap; a 320x240-pixel page at 90 is sent
            // 240 wide by 320 high, converted back to millimetres.
            if (mOrientation == ROTATION_ANGLE_90 || mOrientation == ROTATION_ANGLE_270){
                labWidth = mHeight;
                labHeight = mWidth;
            }else {
                labWidth = mWidth;
                labHeight = mHeight;
            }

            // Each copy is a separate LPAPI job that draws the same trimmed bitmap at full label
            // size. mAllowCancel is true only while the last copy is in flight, and a false commit
            // stops the remaining copies without a report from this method.
            for (int i = 0; i < copies; i++) {
                if (isCancelJob) {
                    mAllowCancel = true;
                    return;
                }
                mAllowCancel = i == copies - 1;
                mLPAPI.startJob(pix2Mm(labWidth), pix2Mm(labHeight), 0);
                mLPAPI.drawBitmap(mPageBitmap, 0, 0, pix2Mm(labWidth), pix2Mm(labHeight));

                //如果返回false,马上异常中断
                if (!mLPAPI.commitJobWithParam(getPrintQuantityParam(gaps, density))) {
                    return;
                }
            }

        } else if (sPrinterType == 52993) {
            //三个反馈异常判断
            if (CommonDraw.marginError(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mWidth, mHeight)) {
                cb.onAbnormalResponse(24);
                return;
            }
            if (copies < 1) {
                copies = 1;
            }
            // printCopies grows by this call's copies before the thread starts, and the thread
            // numbers its progress from that total; a second commit of 2 after a first of 3
            // reports 4 and 5.
            printCopies = printCopies + copies;
            if (isCancelJob) {
                mAllowCancel = true;
                return;
            } else {
                mAllowCancel = false;
            }

            // 打印耗时比较长，放一个线程中执行
            new B3CommitJobThreadWithSetLabelAndPrintDensity(copies, labelType, printDensity, cb).start();
        } else {
            cb.onAbnormalResponse(17);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }

    // B3提交任务的线程
    class B3CommitJobThreadWithSetLabelAndPrintDensity extends Thread {
        /**
         * Captures the job arguments and the current page bitmap at construction, on the caller's
         * thread, so that the next endPage does not change what this job prints.
         */
        private int mQuantity;
        private int mLabelType;
        private int mPrintDensity;
        private PrintCallback mPrintCallback;
        private Bitmap mBitmap;

        B3CommitJobThreadWithSetLabelAndPrintDensity(int quantity, int labelType, int printDensity, PrintCallback printCallback) {
            mQuantity = quantity;
            mLabelType= labelType;
            mPrintDensity = printDensity;
            mPrintCallback = printCallback;
            mBitmap = mPageBitmap;
        }

        @Override
        public void run() {
            // The lock makes concurrent commits print one at a time, each with the bitmap it
            // captured.
            super.run();
            // Only one B3 job thread sends to the printer at a time, each with its own page.
            synchronized (mB3JobLock) {
                mB3JobBitmap = mBitmap;
                b3CommitJobSyncWithSetLabelAndPrintDensity(mQuantity, mLabelType, mPrintDensity, mPrintCallback);
            }
        }
    }

    /**
     * 同步提交b3任务
     */
    private void b3CommitJobSyncWithSetLabelAndPrintDensity(int copies,int labelType,int printDensity,PrintCallback cb) {
        // Runs on the job thread. It sets the density, maps the label type to zp gap codes 1→1,
        // 2→5, 3→0 and 4→4 (any other type reports 21), trims the page from the right to the B3
        // width, and then prints the copies one by one.
        if (isCancelJob) {
            mAllowCancel = true;
            return;
        }

        int gaps;// 缝隙
        Bitmap pageBitmap = mB3JobBitmap;
        if (pageBitmap != null) {
            // 同步 无需心跳状态
            setPrinterDensity(printDensity);
            switch (labelType) {
                case 1:
                    gaps = 1;
                    break;
                case 2:
                    gaps = 5;
                    break;
                case 3:
                    gaps = 0;
                    break;
                case 4:
                    gaps = 4;
                    break;
                default:
                    cb.onAbnormalResponse(21);
                    return;
            }
            pageBitmap = BitmapFileUtils.getTrimmingData(mOrientation, mWidth, mHeight, pageBitmap, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, getMultiple(), BitmapFileUtils.MAX_LABEL_WIDTH_B3, BitmapFileUtils.CUTTING_POSITION_RIGHT);

            boolean ret = true;
            for (int i = 0; i < copies; i++) {
                // Progress is reported only for copies that drawBitmap accepted. A failed copy
                // stops the loop and the job ends with code 20.
                ret = mZpBluetoothPrinter.drawBitmap(pageBitmap, 0, 0, mWidth, mHeight, 0, gaps);
                if (ret) {
                    cb.onPrintProgress(printCopies - copies + i + 1);
                }
                mAllowCancel = i == copies - 1;
                if (isCancelJob) {
                    mAllowCancel = true;
                    return;
                }
                if (!ret) {
                    break;
                }

                // Waits mHeight times 4 ms per copy before the next send; a 30 mm label at
                // multiple 8 is 240 pixels and waits 960 ms.
                try {
                    // 按标签高度等待打印完成
                    Thread.sleep(mHeight * 4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Completion is reported only when the last drawBitmap succeeded and no cancel arrived
            // during the final wait.
            if (ret) {
                if (isCancelJob) {
                    mAllowCancel = true;
                    return;
                }
                cb.onPrintPageCompleted();
            } else {
                cb.onAbnormalResponse(20);
            }
        } else {
            cb.onAbnormalResponse(5);
        }
    }

    /**
     * @return 取消结果
     * 取消打印任务
     */
    protected boolean cancelJob() {
        // For type 99, cancellation is requested only once, and LPAPI reports back through
        // onPrintProgress, which sets mAllowCancel. The method waits up to 300 × 10 ms, about 3 s,
        // and returns false on timeout or on a repeat call; isCancelJob stays set until the next
        // startJob.
        LogFileUtils.d(TAG, "SDK-功能测试-调用cancelJob方法");
        if (sPrinterType == 99) {
            if (isCancelJob) {
                HeartBeatConstant.getInstance().setBeat(true);

                return false;
            }
            isCancelJob = true;
            mLPAPI.cancel();
            for (int i = 0; i < 300; i++) {
                if (mAllowCancel) {
                    return true;
                }
                try {
                    // 延迟指定的时间间隔
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return false;

        } else if (sPrinterType == 52993){
            // The zp path sends no cancel command. The job thread checks isCancelJob after each
            // copy and sets mAllowCancel, which this loop waits for, again for up to about 3 s.
            if (isCancelJob) {
                return false;
            }
            isCancelJob = true;
            for (int i = 0; i < 300; i++) {
                if (mAllowCancel) {
                    return true;
                }
                try {
                    // 延迟指定的时间间隔
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }else {
            // 如果Socket已经断开了连接，cancel返回true
            if (null == sAbsDeviceAttributesConnect || !sAbsDeviceAttributesConnect.hasSocket() || null == sAbsDeviceAttributesConnect.getOutputStream() || null == sAbsDeviceAttributesConnect.getInputStream())
                return true;
            // A closed or missing socket counts as cancelled. Otherwise the print task sends the
            // cancel: the heartbeat resumes only when that succeeds, and a job never committed
            // (null mPrintCallback) returns false.
            if ((null != sAbstractFactory) && (null != mPrintCallback) && sAbstractFactory.getPrintTask().cancelJob(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mPrintCallback)) {
                HeartBeatConstant.getInstance().setBeat(true);

                return true;
            } else {

                return false;
            }
        }
    }

    /**
     * @return 结果
     * 结束打印任务
     */
    protected boolean endJob() {
        LogFileUtils.d(TAG, "SDK-功能测试-调用endJob方法");
        // The socket path sends the end-of-job command with the heartbeat paused and resumes it
        // only when the command succeeds. LPAPI and zp jobs have nothing to end and return true,
        // and every other case returns false.
        if ((null != sAbstractFactory) && isInitForConnectSuccess() && (null != mPrintCallback)) {
            LogFileUtils.d(TAG, "SDK-调用endJob方法指令发送前：心跳状态：" + HeartBeatConstant.getInstance().isBeat());
            HeartBeatConstant.getInstance().setBeat(false);

            //关闭
            boolean isEnd = sAbstractFactory.getPrintTask().endJob(sAbsDeviceAttributesConnect.getOutputStream(), sAbsDeviceAttributesConnect.getInputStream(), mPrintCallback);
            LogFileUtils.d(TAG, "SDK-调用endJob方法指令发送完成：心跳状态：" + HeartBeatConstant.getInstance().isBeat());

            if (isEnd) {
                //开启心跳
                HeartBeatConstant.getInstance().setBeat(true);

            }
            return isEnd;
        } else if (sPrinterType == 99 || sPrinterType == 52993) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 绘制文字内容
     *
     * @param content  打印内容
     * @param rotate   旋转角度
     * @param isBold   设置是否是加粗字体
     * @param fontName 字体名称
     */
    protected void drawText(String content, double blockLeft, double blockTop, double blockWidth, double blockHeight, double offsetLeft, double offsetTop, float fontHeight, byte fontRotation, int align, int rotate, boolean isBold, String fontName) {
        // All draw methods share this shape. Nothing happens before startJob. Socket printers
        // receive millimetre values and convert them in the print task, while the LPAPI and zp
        // paths convert each length here with mm2Pix. Font height and the rotation byte pass
        // through unconverted, and the rotation angle is normalised by checkRotate.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawText(mCanvas, content, blockLeft, blockTop, blockWidth, blockHeight, offsetLeft, offsetTop, fontHeight, fontRotation, align, checkRotate(rotate), isBold, fontName);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            blockWidth = mm2Pix(blockWidth);
            blockHeight = mm2Pix(blockHeight);
            offsetLeft = mm2Pix(offsetLeft);
            offsetTop = mm2Pix(offsetTop);

            CommonDraw.drawText(mCanvas, content, blockLeft, blockTop, blockWidth, blockHeight, offsetLeft, offsetTop, fontHeight, fontRotation, align, checkRotate(rotate), isBold, fontName);
        }

    }

    /**
     * 绘制文字内容
     *
     * @param content  文本内容
     * @param rotate   旋转角度
     * @param isBold   设置是否是加粗字体
     * @param typeface 字体Typeface对象
     */
    protected void drawText(String content, double blockLeft, double blockTop, double blockWidth, double blockHeight, double offsetLeft, double offsetTop, float fontHeight, byte fontRotation, int align, int rotate, boolean isBold, Typeface typeface) {
        // Same as the font-name version, but the Typeface is given directly.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawText(mCanvas, content, blockLeft, blockTop, blockWidth, blockHeight, offsetLeft, offsetTop, fontHeight, fontRotation, align, checkRotate(rotate), isBold, typeface);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            blockWidth = mm2Pix(blockWidth);
            blockHeight = mm2Pix(blockHeight);
            offsetLeft = mm2Pix(offsetLeft);
            offsetTop = mm2Pix(offsetTop);

            CommonDraw.drawText(mCanvas, content, blockLeft, blockTop, blockWidth, blockHeight, offsetLeft, offsetTop, fontHeight, fontRotation, align, checkRotate(rotate), isBold, typeface);
        }

    }


    /**
     * 绘制条形码
     */
    protected void drawBarCode(String content, int type, double left, double top, double hRate, double barHeight, double fontSize, double textHeight, int fontRotation, int barRotation) {
        if (null == mCanvas) {
            return;
        }

        // Minimum sizes are applied before either path: bar height 8.5, text height 3.5 and font
        // size 2.0, so a bar requested at 5 is drawn 8.5 tall.
        if (barHeight < 8.5) {
            barHeight = 8.5;
        }

        if (textHeight < 3.5) {
            textHeight = 3.5;
        }

        if (fontSize < 2.0) {
            fontSize = 2.0;
        }


        if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawBarCode(mCanvas, content, type, left, top, hRate, barHeight, fontSize, textHeight, fontRotation, checkRotate(barRotation));
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            left = mm2Pix(left);
            top = mm2Pix(top);

            // On this path hRate and the bar and text sizes are converted to pixels like lengths,
            // and the page pixel size is passed along.
            CommonDraw.drawBarCode(mCanvas, content, type, left, top, mm2Pix(hRate), mm2Pix(barHeight), mm2Pix(fontSize), mm2Pix(textHeight), fontRotation, barRotation, mWidth, mHeight);
        }
    }

    /**
     * Returns 4 for null or blank content, -1 for a type outside 20 to 28, and otherwise
     * BarCodeUtil's result for that type.
     */
    protected int checkBarcodeContent(String barcodeContent, int barcodeType) {
        if (barcodeContent == null || "".equals(barcodeContent.trim())) {
            return 4;
        }
        switch (barcodeType) {
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                return BarCodeUtil.barcodeFormatCheck(barcodeType, barcodeContent);
            default:
                return -1;
        }
    }


    /**
     * 创建无数据的条形码
     *
     * @param content 内容
     * @param type    条码类型
     * @param width   宽
     * @param height  高
     * @return 条形码Bitmap
     */
    protected Bitmap createEmptyDataBarCode(String content, String text, int type, int width, int height, int barMaxHeight, int fontRotation, int fontHeight) {
        //不支持的条码类型返回空白Bitmap
        switch (type) {
            // Types 20 to 28 get a CommonDraw rendering. Any other type yields a blank ARGB_8888
            // bitmap of the requested size, and Bitmap.createBitmap throws
            // IllegalArgumentException when the width or height is 0 or less.
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                return CommonDraw.generateEmptyBarCode(content, text, type, width, height, barMaxHeight, fontRotation, fontHeight);

            default:
                return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        }
    }

    /**
     * @param content       二维码内容
     * @param blockLeft     二维码坐标点左间距
     * @param blockTop      二维码坐标点上间距
     * @param barMaxWidth   二维码宽度
     * @param codeRotation  旋转角度
     *                      <p>
     *                      画二维码
     */
    protected void drawQrCode(String content, double blockLeft, double blockTop, double barMaxWidth, int codeRotation) {
        // On the LPAPI and zp paths the QR side length is converted to pixels once and used as the
        // maximum width.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawQrCode(mCanvas, content, blockLeft, blockTop, barMaxWidth, checkRotate(codeRotation));
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);

            CommonDraw.drawQrCode(mCanvas, content, blockLeft, blockTop, mm2Pix(barMaxWidth), checkRotate(codeRotation));
        }
    }

    /**
     * @param bitmap       位图
     * @param blockLeft    坐标点左间距
     * @param blockTop     坐标点上间距
     * @param width        宽
     * @param height       高
     * @param codeRotation 旋转角度
     *                     画位图
     */
    protected void drawBitmap(Bitmap bitmap, double blockLeft, double blockTop, double width, double height, int codeRotation) {
        // The target width and height are given in millimetres on both paths; only the LPAPI and
        // zp paths convert them here.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawBitmap(mCanvas, bitmap, blockLeft, blockTop, width, height, checkRotate(codeRotation));
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            width = mm2Pix(width);
            height = mm2Pix(height);

            CommonDraw.drawBitmap(mCanvas, bitmap, blockLeft, blockTop, width, height, checkRotate(codeRotation));
        }
    }

    /**
     * @param blockLeft   坐标点左间距
     * @param blockTop    坐标点上间距
     * @param blockRight  结束点左间距
     * @param blockBottom 结束点上间距
     * @param space       宽
     * @param color       颜色
     *                    画线
     */
    protected void drawLine(double blockLeft, double blockTop, double blockRight, double blockBottom, double space, int color) {
        // space is the line width on this path and is rounded up to whole pixels like every other
        // length.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawLine(mCanvas, blockLeft, blockTop, blockRight, blockBottom, space, color);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            blockRight = mm2Pix(blockRight);
            blockBottom = mm2Pix(blockBottom);
            space = mm2Pix(space);

            CommonDraw.drawLine(mCanvas, blockLeft, blockTop, blockRight, blockBottom, space, color);
        }
    }

    /**
     * 绘制线
     */
    protected void drawLine(double startX, double startY, double endX, double endY, double lineWidth, double dashLength, double dashGap, int color, boolean shouldConnect) {
        // Dash length and dash gap use the same round-up conversion, so a 0.1 mm gap at multiple 8
        // becomes 1 pixel.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawLine(mCanvas, startX, startY, endX, endY, lineWidth, dashLength, dashGap, color);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            startX = mm2Pix(startX);
            startY = mm2Pix(startY);
            endX = mm2Pix(endX);
            endY = mm2Pix(endY);
            lineWidth = mm2Pix(lineWidth);
            dashLength = mm2Pix(dashLength);
            dashGap = mm2Pix(dashGap);

            CommonDraw.drawLine(mCanvas, startX, startY, endX, endY, lineWidth, dashLength, dashGap, color);
        }
    }

    /**
     * 绘制矩形
     */
    protected void drawRectangle(double blockLeft, double blockTop, double width, double height, double lineWidth, int rotate, int isFill) {
        // Converts position, size and line width; rotation is normalised, and isFill passes
        // unchanged to the drawer.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawRectangle(mCanvas, blockLeft, blockTop, width, height, lineWidth, checkRotate(rotate), isFill);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            width = mm2Pix(width);
            height = mm2Pix(height);
            lineWidth = mm2Pix(lineWidth);

            CommonDraw.drawRectangle(mCanvas, blockLeft, blockTop, width, height, lineWidth, checkRotate(rotate), isFill);
        }
    }

    /**
     * 绘制矩形
     */
    protected void drawRectangle(double blockLeft, double blockTop, double drawLeft, double drawRight, double drawTop, double drawBend, double lineWidth, int printDirer, int color) {
        // Every edge and bend value is treated as a length, and printDirer goes through
        // checkRotate like the other rotations.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawRectangle(mCanvas, blockLeft, blockTop, drawLeft, drawRight, drawTop, drawBend, lineWidth, checkRotate(printDirer), color);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            drawLeft = mm2Pix(drawLeft);
            drawRight = mm2Pix(drawRight);
            drawTop = mm2Pix(drawTop);
            drawBend = mm2Pix(drawBend);
            lineWidth = mm2Pix(lineWidth);

            CommonDraw.drawRectangle(mCanvas, blockLeft, blockTop, drawLeft, drawRight, drawTop, drawBend, lineWidth, checkRotate(printDirer), color);
        }
    }

    /**
     * 绘制圆角矩形
     */
    protected void drawRoundRect(double blockLeft, double blockTop, double width, double height, double radius, double lineWidth, int rotate, int isFill) {
        // The corner radius is converted like the other lengths, so 0.3 mm at multiple 8 becomes 3
        // pixels.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawRoundRect(mCanvas, blockLeft, blockTop, width, height, radius, lineWidth, checkRotate(rotate), isFill);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            width = mm2Pix(width);
            height = mm2Pix(height);
            radius = mm2Pix(radius);
            lineWidth = mm2Pix(lineWidth);

            CommonDraw.drawRoundRect(mCanvas, blockLeft, blockTop, width, height, radius, lineWidth, checkRotate(rotate), isFill);
        }
    }

    /**
     * 绘制圆角矩形
     */
    protected void drawRoundRect(double blockLeft, double blockTop, double width, double height, double radius, double lineWidth, double dashLength, double dashGap, int rotate, int isFill) {
        // Dashed variant; the dash values are converted with the same round-up rule.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawRoundRect(mCanvas, blockLeft, blockTop, width, height, radius, lineWidth, dashLength, dashGap, checkRotate(rotate), isFill);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            width = mm2Pix(width);
            height = mm2Pix(height);
            radius = mm2Pix(radius);
            lineWidth = mm2Pix(lineWidth);
            dashLength = mm2Pix(dashLength);
            dashGap = mm2Pix(dashGap);

            CommonDraw.drawRoundRect(mCanvas, blockLeft, blockTop, width, height, radius, lineWidth, dashLength, dashGap, checkRotate(rotate), isFill);
        }
    }

    /**
     * @param blockLeft 原点x轴
     * @param blockTop  原点y轴
     * @param radius    半径
     * @param lineWidth 线宽
     *                  画圆
     */
    protected void drawCircle(double blockLeft, double blockTop, double radius, double lineWidth, int isFill) {
        // Circles take no rotation; the centre, radius and line width are converted on the LPAPI
        // and zp paths.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawCircle(mCanvas, blockLeft, blockTop, radius, lineWidth, isFill);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            radius = mm2Pix(radius);
            lineWidth = mm2Pix(lineWidth);
            CommonDraw.drawCircle(mCanvas, blockLeft, blockTop, radius, lineWidth, isFill);
        }
    }

    /**
     * 画圆
     */
    protected void drawCircle(double blockLeft, double blockTop, double radius, double lineWidth, double dashLength, double dashGap, int isFill) {
        // Dashed circle; the dash length and gap are converted like the other lengths.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawCircle(mCanvas, blockLeft, blockTop, radius, lineWidth, dashLength, dashGap, isFill);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            radius = mm2Pix(radius);
            lineWidth = mm2Pix(lineWidth);
            dashLength = mm2Pix(dashLength);
            dashGap = mm2Pix(dashGap);

            CommonDraw.drawCircle(mCanvas, blockLeft, blockTop, radius, lineWidth, dashLength, dashGap, isFill);
        }
    }


    /**
     * 画椭圆
     */
    protected void drawOval(double blockLeft, double blockTop, double width, double height, double lineWidth, int rotate, int isFill) {
        // Converts the bounding box and line width; the rotation is normalised by checkRotate.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawOval(mCanvas, blockLeft, blockTop, width, height, lineWidth, checkRotate(rotate), isFill);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            width = mm2Pix(width);
            height = mm2Pix(height);
            lineWidth = mm2Pix(lineWidth);

            CommonDraw.drawOval(mCanvas, blockLeft, blockTop, width, height, lineWidth, checkRotate(rotate), isFill);
        }
    }

    /**
     * 绘制椭圆
     */
    protected void drawOval(double blockLeft, double blockTop, double width, double height, double lineWidth, double dashLength, double dashGap, int rotate, int isFill) {
        // Dashed oval; every length, including the dash values, goes through mm2Pix.
        if (null == mCanvas) {
            return;
        } else if (null != sAbstractFactory) {
            sAbstractFactory.getPrintTask().drawOval(mCanvas, blockLeft, blockTop, width, height, lineWidth, dashLength, dashGap, checkRotate(rotate), isFill);
        } else if (sPrinterType == 99 || sPrinterType == 52993) {

            blockLeft = mm2Pix(blockLeft);
            blockTop = mm2Pix(blockTop);
            width = mm2Pix(width);
            height = mm2Pix(height);
            lineWidth = mm2Pix(lineWidth);
            dashLength = mm2Pix(dashLength);
            dashGap = mm2Pix(dashGap);

            CommonDraw.drawOval(mCanvas, blockLeft, blockTop, width, height, lineWidth, dashLength, dashGap, checkRotate(rotate), isFill);
        }
    }

    /**
     * @return 预览位图
     * 获取预览位图
     */
    protected Bitmap getPreviewBitmap() {
        // Socket printers render the preview in the print task. Otherwise the stored page is
        // trimmed the way commitJob would: B3 width from the right for 52993, the 48 or 72 width
        // from the left for 99, and the B3S width from the right for anything else. mPageBitmap
        // itself is not replaced.
        if (null != sAbstractFactory) {
            return sAbstractFactory.getPrintTask().getPreview();
        } else if (sPrinterType == 52993) {
            return BitmapFileUtils.getTrimmingData(mOrientation, mWidth, mHeight, mPageBitmap, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, getMultiple(), BitmapFileUtils.MAX_LABEL_WIDTH_B3, BitmapFileUtils.CUTTING_POSITION_RIGHT);
        } else if (sPrinterType == 99) {
            return BitmapFileUtils.getTrimmingData(mOrientation, mWidth, mHeight, mPageBitmap, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, getMultiple(), BitmapFileUtils.MAX_LABEL_WIDTH_B11_B50, BitmapFileUtils.CUTTING_POSITION_LEFT);
        }
        return BitmapFileUtils.getTrimmingData(mOrientation, mWidth, mHeight, mPageBitmap, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, getMultiple(), BitmapFileUtils.MAX_LABEL_WIDTH_B3S, BitmapFileUtils.CUTTING_POSITION_RIGHT);
    }


    /**
     * @param mm 单位毫米
     * @return 位像素
     * 毫米转换为像素，有小数时向上取整
     */
    protected int mm2Pix(double mm) {
        // Rounds any fractional pixel up, allowing 1e-10 for floating-point noise. At multiple 8,
        // 2.5 mm gives exactly 20 pixels and 2.51 mm gives 20.08, rounded up to 21; at multiple
        // 12, 1.1 mm gives 13.2, rounded up to 14.
        double data = mm * sMultiple;
        double sub = data - Math.floor(data);
        return (sub < 1.0E-10) ? (int) data : (int) data + 1;
    }

    /**
     * @param pix 位像素
     * @return 单位毫米
     * 来自像素的转换
     */
    private double pix2Mm(int pix) {
        // Converts back without rounding, used to give LPAPI the label size in millimetres; 240
        // pixels at multiple 8 is 30.0 mm.
        return (pix + 0.0) / sMultiple;
    }

    /**
     * @param orientation 旋转角度
     * @return 角度
     * 检查旋转
     */
    private int checkRotate(int orientation) {
        // Any angle other than 0, 90, 180 or 270 becomes 0, so 45 or -90 is drawn unrotated.
        if (orientation != ROTATION_ANGLE_0 && orientation != ROTATION_ANGLE_90
                && orientation != ROTATION_ANGLE_180 && orientation != ROTATION_ANGLE_270) {
            return ROTATION_ANGLE_0;
        } else {
            return orientation;
        }
    }
}
