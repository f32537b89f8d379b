/*
 * Holds the printer protocol as prebuilt byte arrays, made once when the class loads. frame()
 * builds complete one-data-byte frames with their XOR checksum, and head() builds three-byte
 * prefixes for replies whose data varies. A few arrays are written out by hand where the layout
 * differs from frame(): the Wi-Fi search, the CRC templates and the empty-row header. The volatile
 * static fields at the end are process-wide state that any thread can read or write directly.
 */
package com.melbebex.www.jcprintersdk;

/**
 * 打印机通讯协议常量（蓝牙 SPP 帧）
 * <p>
 * 帧格式：0x55 0x55，功能码，数据长度 n，n 个数据字节，校验码（功能码、长度与数据的异或），0xAA 0xAA。
 * 打印机的应答功能码一般为请求功能码加 0x10；参数查询（0x40 + 类型）与心跳高级参数（0xDD）除外。
 * Wi-Fi 帧（InstructionSetWiFi）沿用这些模板，只换帧头并插入 IP 字节。
 */
public class Constant {

    /**
     * These two bytes take the place of 0x55 0x55 in Wi-Fi frames.
     */
    public static final byte FRAME_HEADER_WIFI = (byte) 0x57;
    public static final byte FRAME_HEADER_TAIL_WIFI = (byte) 0x46;

    //连接
    public static final byte[] CONNECT = frame(0xC1, 0x01);
    //已连接
    public static final byte[] CONNECTED = frame(0xC2, 0x01);
    //断开连接
    public static final byte[] DISCONNECT = frame(0xC2, 0x00);
    //固件错误
    public static final byte[] FIRM_ERRORS = frame(0xC2, 0x02);

    //查询打印机是否空闲
    public static final byte[] PRINTER_FREE = frame(0xC3, 0x01);
    //空闲
    public static final byte[] PRINTER_IS_FREE = frame(0xC4, 0x00);
    //繁忙
    public static final byte[] PRINTER_IS_BUSY = frame(0xC4, 0x01);
    //繁忙应答头
    public static final byte[] PRINTER_FREE_RESULT_SUCCESS = head(0xC4);
    //主机不支持该指令
    public static final byte[] PRINTER_NOT_SUPPORTED = frame(0x00, 0x01);

    //设置结果
    public static final byte[] SET_PRINT_DENSITY_SUCCESS = frame(0x31, 0x01);
    /**
     * The value byte 0x01 accepts and 0x00 refuses, which changes the checksum. For example,
     * 0x31^0x01^0x01 = 0x31, while 0x31^0x01^0x00 = 0x30.
     */
    public static final byte[] SET_PRINT_DENSITY_REFUSE = frame(0x31, 0x00);
    public static final byte[] SET_PRINT_SPEED_SUCCESS = frame(0x32, 0x01);
    public static final byte[] SET_PRINT_SPEED_REFUSE = frame(0x32, 0x00);
    public static final byte[] SET_LABEL_TYPE_SUCCESS = frame(0x33, 0x01);
    public static final byte[] SET_LABEL_TYPE_REFUSE = frame(0x33, 0x00);
    public static final byte[] SET_LANGUAGE_TYPE_SUCCESS = frame(0x36, 0x01);
    /**
     * Only a success frame is defined for the language setting.
     */
    public static final byte[] SET_AUTO_SHUT_DOWN_TIME_SUCCESS = frame(0x37, 0x01);
    public static final byte[] SET_AUTO_SHUT_DOWN_TIME_REFUSE = frame(0x37, 0x00);
    //重置打印机
    public static final byte[] SET_PRINTER_RESET = frame(0x28, 0x01);
    /**
     * Reply to the reset request with function code 0x28, using 0x38.
     */
    public static final byte[] SET_RESET_SUCCESS = frame(0x38, 0x01);
    public static final byte[] SET_RESET_REFUSE = frame(0x38, 0x00);
    //张标定位校准
    public static final byte[] POSITIONING_CALIBRATION = frame(0x8E, 0x01);
    /**
     * Replies to calibration request 0x8E, using function code 0x9E.
     */
    public static final byte[] CALIBRATION_SUCCESS = frame(0x9E, 0x01);
    public static final byte[] CALIBRATION_FAIL = frame(0x9E, 0x00);

    //清除打印
    public static final byte[] ALLOW_PRINT_CLEAR = frame(0x20, 0x01);
    /**
     * Reply to clear request 0x20. Only the success value is defined.
     */
    public static final byte[] ALLOW_PRINT_CLEAR_SUCCESS = frame(0x30, 0x01);

    //开始打印
    public static final byte[] START_PRINT = frame(0x01, 0x01);
    /**
     * Start-print request 0x01 is answered with 0x11: value 1 allows, value 0 refuses.
     */
    public static final byte[] ALLOW_START_PRINT = frame(0x11, 0x01);
    public static final byte[] REFUSE_START_PRINT = frame(0x11, 0x00);
    //开始页
    public static final byte[] START_PAGE_PRINT = frame(0x03, 0x01);
    public static final byte[] ALLOW_PAGE_PRINT = frame(0x13, 0x01);
    public static final byte[] REFUSE_PAGE_PRINT = frame(0x13, 0x00);
    //页码、页高、上边距、份数已收到
    public static final byte[] RECEIVED_PAGE_NUMBER = frame(0x15, 0x01);
    /**
     * Only the acknowledgements of these page parameters are defined here.
     */
    public static final byte[] RECEIVED_PAGE_HEIGHT = frame(0x23, 0x01);
    public static final byte[] RECEIVED_MARGIN_TOP_HEIGHT = frame(0x2E, 0x01);
    public static final byte[] RECEIVED_PRINT_QUANTITY = frame(0x25, 0x01);
    //结束页
    public static final byte[] END_PAGE_PRINT = frame(0xE3, 0x01);
    /**
     * End-page request 0xE3 is answered with 0xF3, with the same allow and refuse values.
     */
    public static final byte[] ALLOW_END_PAGE_PRINT = frame(0xF3, 0x01);
    public static final byte[] REFUSE_END_PAGE_PRINT = frame(0xF3, 0x00);
    //结束打印
    public static final byte[] END_PRINT = frame(0xE5, 0x01);
    public static final byte[] ALLOW_END_PRINT = frame(0xF5, 0x01);
    public static final byte[] REFUSE_END_PRINT = frame(0xF5, 0x00);
    //取消打印任务
    public static final byte[] CANCEL_PRINT_JOB = frame(0xDA, 0x01);
    /**
     * Cancel request 0xDA is answered with 0xEA.
     */
    public static final byte[] ALLOW_CANCEL_PRINT_JOB = frame(0xEA, 0x01);
    public static final byte[] REFUSE_CANCEL_PRINT_JOB = frame(0xEA, 0x00);

    //参数查询应答头（0x40 + 类型）
    public static final byte[] GET_PRINTER_DENSITY_SUCCESS_HEAD = head(0x41);
    /**
     * Header-only prefixes: the length and data of these replies vary, so only the first three
     * bytes are fixed.
     */
    public static final byte[] GET_PRINTER_SPEED_SUCCESS_HEAD = head(0x42);
    public static final byte[] GET_PRINTER_LABEL_TYPE_SUCCESS_HEAD = head(0x43);
    public static final byte[] GET_PRINTER_LANGUAGE_SUCCESS_HEAD = head(0x46);
    public static final byte[] GET_PRINTER_AUTO_SHUTDOWN_SUCCESS_HEAD = head(0x47);
    public static final byte[] GET_PRINTER_TYPE_SUCCESS_HEAD = head(0x48);
    public static final byte[] GET_PRINTER_SOFTWARE_VERSION_SUCCESS_HEAD = head(0x49);
    public static final byte[] GET_PRINTER_ELECTRICITY_SUCCESS_HEAD = head(0x4A);
    public static final byte[] GET_PRINTER_SERIAL_NUMBER_SUCCESS_HEAD = head(0x4B);
    public static final byte[] GET_PRINTER_HARDWARE_VERSION_SUCCESS_HEAD = head(0x4C);
    public static final byte[] GET_PRINTER_BLUETOOTH_ADDRESS_SUCCESS_HEAD = head(0x4D);
    /**
     * DataCheck.checkPrinterInfo 的类型 0、1、2、5、6、7、9 依次对应的应答功能码
     */
    public static final byte[] GET_PARAMETER_COMMAND_WORD = {0x41, 0x42, 0x43, 0x46, 0x47, 0x48, 0x4A};

    //心跳：高级参数
    public static final byte[] GET_PRINTER_ADVANCED_PARAMETERS = frame(0xDC, 0x01);
    /**
     * Prefix of the reply to GET_PRINTER_ADVANCED_PARAMETERS.
     */
    public static final byte[] GET_PRINTER_ADVANCED_PARAMETERS_SUCCESS_HEAD = head(0xDD);

    //打印机信息
    public static final byte[] GET_PRINTER_INFORMATION = frame(0xAF, 0x01);
    /**
     * Printer-information request 0xAF, reply prefix 0xBF.
     */
    public static final byte[] GET_PRINTER_INFORMATION_SUCCESS_HEAD = head(0xBF);

    //RFID
    public static final byte[] QUERY_RFID_PARAMETER = frame(0x1A, 0x01);
    /**
     * RFID query 0x1A has reply prefix 0x1B, and 0x1C with value 0 marks an illegal parameter.
     */
    public static final byte[] QUERY_RFID_SUCCESS_HEAD = head(0x1B);
    public static final byte[] ILLEGAL_RFID_PARAMETER = frame(0x1C, 0x00);
    /**
     * Request 0xAF is not involved here: this request is 0x54, and its reply prefix is 0x64.
     */
    public static final byte[] GET_PRINTER_RFID_SUCCESS_TIMES = frame(0x54, 0x01);
    public static final byte[] GET_PRINTER_RFID_SUCCESS_TIMES_HEADER = head(0x64);

    //打印历史
    public static final byte[] GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER = head(0x62);
    /**
     * Unlike head(), this prefix also fixes the length byte at 0x01.
     */
    public static final byte[] GET_HISTORY_PRINTING_RETURN_PASS_HEADER = {0x55, 0x55, 0x63, 0x01};

    //Wi-Fi 配置
    public static final byte[] SET_PRINTER_WIFI_NAME_AND_PASSWORD_HEADER = head(0x56);
    /**
     * Wi-Fi name and password request 0x56 is answered with 0x66: value 1 succeeds, value 0 fails.
     */
    public static final byte[] SET_PRINTER_WIFI_NAME_AND_PASSWORD_SUCCESS = frame(0x66, 0x01);
    public static final byte[] SET_PRINTER_WIFI_NAME_AND_PASSWORD_FAIL = frame(0x66, 0x00);
    /**
     * Here 0x57 sits in the function-code position of a 0x55 frame. It is unrelated to
     * FRAME_HEADER_WIFI.
     */
    public static final byte[] GET_PRINTER_WIFI_IP = frame(0x57, 0x01);
    public static final byte[] GET_PRINTER_WIFI_IP_RETURN_HEADER = head(0x67);
    //局域网搜索打印机（应答功能码 0x18）
    public static final byte[] SEARCH_PRINTER_DEVICE = {FRAME_HEADER_WIFI, FRAME_HEADER_TAIL_WIFI, 0x08, 0x01, 0x01, 0x08, (byte) 0xAA, (byte) 0xAA};

    //固件升级（异或校验）
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_SUCCESS = frame(0x9D, 0x01);
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_FAIL = frame(0x9D, 0x00);
    //固件升级（CRC 校验，由 DataGenerator.generateCyclicRedundancyCheck 补齐校验与帧尾）
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC = {0x55, 0x55, (byte) 0x9D, 0x00, 0x00, 0x01, 0x01};
    /**
     * Seven bytes each, ending before any checksum or frame tail.
     */
    public static final byte[] UPDATE_DATA_SEND_COMPLETE_FAIL_CRC = {0x55, 0x55, (byte) 0x9D, 0x00, 0x00, 0x01, 0x00};
    public static final byte[] CONFIRM_RECEIVE_DATA_SUCCESS_CRC = {0x55, 0x55, (byte) 0x92, 0x00, 0x00, 0x01, 0x01};
    public static final byte[] REQUEST_CRC = {0x55, 0x55, (byte) 0x90, 0x00, 0x00, 0x01, 0x01};

    //P1 空行数据包头（第 6 字节为重复行数）
    public static final byte[] EMPTY_ROW_DATA_HEADER = {0x55, 0x55, (byte) 0x84, 0x03};

    /**
     * 异常退出打印
     */
    public static volatile boolean isExceptionExitPrint = false;
    /**
     * 脱佟打印机断开方式：0 被动断开，1 主动断开
     */
    public static volatile int DT_PRINTER_CLOSE_TYPE = 0;

    //心跳上报的上一次状态，-1 为未知
    public static volatile int lastPowerLevel = -1;
    /**
     * volatile makes a write from one thread visible to others. Each field starts at -1.
     */
    public static volatile int lastClosingState = -1;
    public static volatile int lastFreeOrBusy = -1;
    public static volatile int lastRfidReadState = -1;
    public static volatile int lastPaperState = -1;

    /**
     * Only static members, so no instances are made.
     */
    private Constant() {
    }

    private static byte[] head(int command) {
        // Three bytes: the 0x55 0x55 header plus the function code.
        return new byte[]{0x55, 0x55, (byte) command};
    }

    private static byte[] frame(int command, int value) {
        // The length is fixed at 0x01, so the checksum is command^0x01^value. Example: CONNECT
        // becomes 55 55 C1 01 01 C1 AA AA.
        return new byte[]{0x55, 0x55, (byte) command, 0x01, (byte) value,
                (byte) (command ^ 0x01 ^ value), (byte) 0xAA, (byte) 0xAA};
    }
}
