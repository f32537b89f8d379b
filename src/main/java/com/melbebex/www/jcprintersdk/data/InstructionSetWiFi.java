/*
 * Builds the byte frames for a printer protocol sent over a Wi-Fi link, where a full frame starts
 * with 0x57 0x46 and ends with 0xAA 0xAA. There are two builders: generateData copies a template
 * from Constant and stamps the markers on it, and bytesDataProcessing also inserts the shared IP
 * byte at index 2 and XORs it into the checksum byte. That IP byte is static and is set when
 * getInstance first builds the singleton, by way of setIpEnd. Several methods instead return short
 * three-byte heads, which have the same shape as the start of a reply.
 */
package com.melbebex.www.jcprintersdk.data;

import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.util.WifiSupport;

public class InstructionSetWiFi {
    /**
     * FRAME_HEADER and FRAME_HEADER_TAIL are the two-byte start of every frame built here, and
     * FRAME_END and FRAME_END_TAIL are the two-byte end.
     */
    public static final byte FRAME_HEADER = (byte) 0x57;
    public static final byte FRAME_HEADER_TAIL = (byte) 0x46;
    public static final byte FRAME_END = (byte) 0xAA;
    public static final byte FRAME_END_TAIL = (byte) 0xAA;

    private static InstructionSetWiFi singleton;

    /**
     * These three-byte prefixes carry no IP byte and no trailer, so they have the same shape as
     * the heads returned by the get...SuccessHead methods.
     */
    public static final byte[] ISERROR_HEAD = {FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0xDB};

    public static final byte[] GET_HISTORY_PRINTING_SINGLE_PRINT_DATA_ACQUISITION_HEADER = {FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x62};

    public static final byte[] GET_HISTORY_PRINTING_RETURN_PASS_HEADER = {FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x63,
            (byte) 0x01};

    /**
     * Holds the last group of the local address string, shared by all instances and all frames. It
     * is 0 until setIpEnd runs, and -1 (0xFF) when no address string is available.
     */
    private static byte ipByte;

    public byte getIpByte() {
        return ipByte;
    }

    private InstructionSetWiFi() {
    }

    /**
     * The first call creates the instance and captures the IP byte. Later calls reuse both, so an
     * address change is only picked up by calling setIpEnd again.
     */
    public static InstructionSetWiFi getInstance() {
        if (singleton == null) {
            singleton = new InstructionSetWiFi();
            singleton.setIpEnd();
        }
        return singleton;
    }

    //连接
    byte[] connect() {
        return bytesDataProcessing(Constant.CONNECT);
    }

    //已连接
    public byte[] connected() {
        return generateData(Constant.CONNECTED);
    }

    //断开连接
    public byte[] Disconnect() {
        return generateData(Constant.DISCONNECT);
    }


    //******************************************公共函数************************************************

    private byte[] generateData(byte[] protocolType) {
        byte[] protocolSource = new byte[protocolType.length];
        System.arraycopy(protocolType, 0, protocolSource, 0, protocolType.length);
        protocolSource[0] = FRAME_HEADER;
        protocolSource[1] = FRAME_HEADER_TAIL;
        protocolSource[protocolType.length - 2] = FRAME_END;
        protocolSource[protocolType.length - 1] = FRAME_END_TAIL;
        return protocolSource;
    }

    //发送单字节参数值的设置指令，负值按无符号字节处理
    byte[] setInstructions(int value) {
        int _value = 0;
        if (value < 0) {
            // Maps -128..-1 onto 128..255, so -1 gives 0xFF + (-1) + 1 = 255, which is sent as
            // 0xFF.
            _value = 0xFF + value + 0x01;
        } else {
            _value = value;
        }
        // The checksum is the XOR of the IP byte, command 0x21, length 0x01 and the value. For
        // example, with ipByte 0x0A and value 5: 0x0A^0x21 = 0x2B, ^0x01 = 0x2A, ^0x05 = 0x2F.
        byte[] setInstrucion = {FRAME_HEADER, FRAME_HEADER_TAIL, ipByte, 0x21, 0x01, (byte) _value, (byte) (ipByte ^ 0x21 ^ 0x01 ^ (byte) _value), FRAME_END, FRAME_END_TAIL};
        return setInstrucion;
    }


    //设置打印机密度成功
    byte[] setPrinterDensitySuccess() {
        return generateData(Constant.SET_PRINT_DENSITY_SUCCESS);
    }

    //设置打印机密度拒绝
    byte[] setPrinterDensityRefuse() {
        return generateData(Constant.SET_PRINT_DENSITY_REFUSE);
    }

    //设置标签种类
    byte[] settingLabelType(int labelValue) {
        // createModeBytes builds a frame without an IP byte, then bytesDataProcessing inserts the
        // IP byte and folds it into the checksum.
        return bytesDataProcessing(createModeBytes(labelValue, (byte) 0x23));
    }


    //设置打印机标签种类成功
    byte[] setLabelTypeSuccess() {
        return generateData(Constant.SET_LABEL_TYPE_SUCCESS);
    }

    //设置标签种类拒绝
    byte[] setLabelTypeRefuse() {
        return generateData(Constant.SET_LABEL_TYPE_REFUSE);
    }


    //设置自动关机时间
    byte[] setShutDownTime(int time) {
        return bytesDataProcessing(createModeBytes(time, (byte) 0x27));
    }

    //设置自动关机时间成功
    byte[] setAutoShutDownTimeSuccess() {
        return generateData(Constant.SET_AUTO_SHUT_DOWN_TIME_SUCCESS);
    }

    //重置打印机
    public byte[] setPrinterReset() {
        // The IP byte is already in place here, so this frame is returned without going through
        // bytesDataProcessing.
        byte[] setDensity = {FRAME_HEADER, FRAME_HEADER_TAIL, ipByte, 0x28, 0x01, 0x01, (byte) (ipByte ^ 0x28 ^ 0x01 ^ 0x01), FRAME_END, FRAME_END_TAIL};
        return setDensity;
    }

    //重置打印机成功
    byte[] setResetSuccess() {
        return generateData(Constant.SET_RESET_SUCCESS);
    }

    //重置打印机拒绝
    byte[] setResetRefuse() {
        return generateData(Constant.SET_RESET_REFUSE);
    }

    //开始打印
    byte[] startPrint() {
        return bytesDataProcessing(Constant.START_PRINT);
    }

    //允许发送开始打印数据包
    byte[] allowStartPrint() {
        return generateData(Constant.ALLOW_START_PRINT);
    }


    //拒绝发送开始打印数据包(已被开始打印,正在执行)
    byte[] refuseStartPrint() {
        return generateData(Constant.REFUSE_START_PRINT);
    }

    //开始打页
    byte[] startPagePrint() {
        return bytesDataProcessing(Constant.START_PAGE_PRINT);
    }

    //拒绝发送开始页数据包
    byte[] refusePagePrint() {
        return generateData(Constant.REFUSE_PAGE_PRINT);
    }


    //允许发送开始页数据包
    byte[] allowPagePrint() {
        return generateData(Constant.ALLOW_PAGE_PRINT);
    }

    //发送页高
    byte[] setPageHeight(byte pageHeight1, byte pageHeight2) {
        // Both height bytes are sent as given. bytesDataProcessing then inserts the IP byte in
        // front of 0x13 and XORs it into the checksum byte.
        byte[] sendPageHeight = {FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x13, 0x02, pageHeight1, pageHeight2, (byte) (0x11 ^ pageHeight1 ^ pageHeight2), FRAME_END, FRAME_END_TAIL};
        return bytesDataProcessing(sendPageHeight);
    }

    //打印机已收到页高
    public byte[] receivedPageHeight() {
        return generateData(Constant.RECEIVED_PAGE_HEIGHT);
    }

    //打印机已收到打印份数
    public byte[] receivedPrintQuantity() {
        return generateData(Constant.RECEIVED_PRINT_QUANTITY);
    }

    //发送结束页
    byte[] endPagePrint() {
        return bytesDataProcessing(Constant.END_PAGE_PRINT);
    }

    //拒绝发送结束页数据包
    byte[] refuseEndPagePrint() {
        return generateData(Constant.REFUSE_PAGE_PRINT);
    }

    //允许发送结束页数据包
    byte[] allowEndPagePrint() {
        return generateData(Constant.ALLOW_END_PAGE_PRINT);
    }

    //发送结束打印
    byte[] endPrint() {
        return bytesDataProcessing(Constant.END_PRINT);
    }

    //允许发送结束打印数据包
    byte[] allowEndPrint() {
        return generateData(Constant.ALLOW_END_PRINT);
    }

    //拒绝发送结束打印数据包
    byte[] refuseEndPrint() {
        return generateData(Constant.REFUSE_PAGE_PRINT);
    }


    //校验数据发送完成校验数据fail
    public byte[] updateDataSendCompleteFailCrc() {
        // These eight-byte frames have no 0xAA trailer. Byte 3 is the command, and the last byte
        // is 0x00 for failure or 0x01 for success.
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, getIpEndByte(), (byte) 0x9D, 0x0, 0x00, 0x01, 0x00};
    }


    //校验数据发送完成校验数据success
    public byte[] updateDataSendCompleteSuccessCrc() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, getIpEndByte(), (byte) 0x9D, 0x0, 0x00, 0x01, 0x01};
    }

    //确认接收数据校验数据success
    public byte[] confirmReceiveDataSuccessCrc() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, getIpEndByte(), (byte) 0x92, 0x0, 0x00, 0x01, 0x01};
    }

    //数据流请求确认校验数据success
    public byte[] requestCrc() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, getIpEndByte(), (byte) 0x90, 0x0, 0x00, 0x01, 0x01};
    }


    //以下是打印机状态的定义
    byte[] getPrinterQueryFree() {
        return bytesDataProcessing(Constant.PRINTER_FREE);
    }

    byte[] getPrinterIsFree() {
        return generateData(Constant.PRINTER_IS_FREE);
    }


    public byte[] getPrinterFreeResultSuccess() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0xC4};
    }

    public byte[] getPrinterIsBusy() {
        return generateData(Constant.PRINTER_IS_BUSY);
    }


    //***********************************************获取参数相关函数**********************************************************

    //获取标签种类返回头
    public byte[] getPrinterLabelTypeSuccessHead() {
        // Each head is just the frame header plus one command byte, so it can be compared with the
        // first three bytes of a reply.
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x43};
    }

    //获取密度返回成功
    public byte[] getPrinterDensitySuccessHead() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x41};
    }

    //获取自动关机时间返回头
    public byte[] getPrinterAutoShutdownSuccessHead() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x47};
    }

    //获取打印机型号返回头
    public byte[] getPrinterTypeSuccessHead() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x48};
    }

    //获取打印机软件版本信息返回头
    public byte[] getPrinterSoftwareVersionSuccessHead() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x49};
    }

    //获取电量返回头
    public byte[] getPrinterElectricitySuccessHead() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x4A};
    }

    //获取打印机序列号返回头
    public byte[] getPrinterSerialNumberSuccessHead() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x4B};
    }

    //获取打印机硬件版本信息返回头
    public byte[] getPrinterHardwareVersionSuccessHead() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x4C};
    }

    /**
     * @desc RFID相关
     */
    byte[] getQueryRfidParameter() {
        return bytesDataProcessing(Constant.QUERY_RFID_PARAMETER);
    }

    //不合理的RFID查询参数
    byte[] illegalRfidParameter() {
        return generateData(Constant.ILLEGAL_RFID_PARAMETER);
    }

    //Rfid参数返回头
    byte[] getQueryRfidSuccessHead() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x1b};
    }

    public byte[] getPrinterAdvancedParameters() {
        return bytesDataProcessing(Constant.GET_PRINTER_ADVANCED_PARAMETERS);
    }

    //高级参数返回头
    byte[] getPrinterAdvancedParametersSuccessHead() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0xDD};
    }


    byte[] positioningCalibration() {
        return bytesDataProcessing(Constant.POSITIONING_CALIBRATION);
    }

    public byte[] getprinterNotSupported() {
        return generateData(Constant.PRINTER_NOT_SUPPORTED);
    }

    byte[] calibrationSuccess() {
        return generateData(Constant.CALIBRATION_SUCCESS);
    }

    byte[] calibrationFail() {
        return generateData(Constant.CALIBRATION_FAIL);
    }

    // 获取打印机提供的RFID成功次数功能指令
    public byte[] getPrinterRfidSuccessTimes() {
        return bytesDataProcessing(Constant.GET_PRINTER_RFID_SUCCESS_TIMES);
    }

    // 获取打印机提供的RFID成功次数回执
    public byte[] getPrinterRfidSuccessTimesHeader() {
        return new byte[]{FRAME_HEADER, FRAME_HEADER_TAIL, (byte) 0x64};
    }

    /**
     * Shifts everything after the header up by one and puts ip at index 2. The old checksum then
     * sits at length-3 and is XORed with ip. For example, [57 46 23 01 02 20 AA AA] with ip 0x0A
     * becomes [57 46 0A 23 01 02 2A AA AA]. The origin must be at least 2 bytes long, with the
     * checksum just before the two-byte end.
     */
    public static byte[] insertIpData(byte[] origin, byte ip) {
        byte[] result = new byte[origin.length + 1];
        System.arraycopy(origin, 0, result, 0, 2);
        result[2] = ip;
        System.arraycopy(origin, 2, result, 3, origin.length - 2);
        result[result.length - 3] ^= ip;
        return result;
    }

    private byte getIpEndByte() {
        return ipByte;
    }

    /**
     * The result is one byte longer than the template. The four marker bytes are written after the
     * insertion so that they sit at the new ends.
     */
    byte[] bytesDataProcessing(byte[] originData) {
        byte[] result = new byte[originData.length];
        System.arraycopy(originData, 0, result, 0, originData.length);
        byte[] finalResult = insertIpData(result, getIpEndByte());
        finalResult[0] = FRAME_HEADER;
        finalResult[1] = FRAME_HEADER_TAIL;
        finalResult[finalResult.length - 2] = FRAME_END;
        finalResult[finalResult.length - 1] = FRAME_END_TAIL;
        return finalResult;
    }

    public byte setIpEnd() {
        byte ip;
        String strIp = WifiSupport.getIpAddressString();
        if (!TextUtils.isEmpty(strIp)) {
            String[] ipArray = strIp.split("\\.");
            ip = (byte) Integer.parseInt(ipArray[ipArray.length - 1]);
        } else {
            ip = -1;
        }
        ipByte = ip;
        return ipByte;
    }

    /**
     * The frame layout is header, type, length 1, the low byte of value, then a checksum of
     * type^0x01^value, with no IP byte yet. For example, label 2 with type 0x23 gives the checksum
     * 0x23^0x01^0x02 = 0x20.
     */
    private byte[] createModeBytes(int value, byte valueType) {
        byte[] result = {FRAME_HEADER, FRAME_HEADER_TAIL, valueType, 0x01, (byte) (value), (byte) (valueType ^ 0x01 ^ value), FRAME_END, FRAME_END_TAIL};
        return result;
    }
}
