/*
 * Runs the receiving side of a printer search on its own thread. It blocks on the shared socket
 * and scans each received datagram for frames. A frame starts with 87, 70, holds a length byte at
 * offset 3, and ends with two bytes of -86 at offset 7 plus that length. A frame is accepted when
 * byte 2 is 24 and the checksum matches. It is then parsed into a PrinterDevice, and its IP is
 * added to the caller's list unless that IP is already there. The loop runs until the config's
 * receive flag is cleared or the socket is nulled.
 */
package com.melbebex.www.jcprintersdk.search;

import com.melbebex.www.jcprintersdk.bean.PrinterDevice;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.util.ArrayList;

public class ReceiveUdpRunnable implements Runnable{

    private PrinterSearchUdpConfig mPrinterSearchUdpConfig;
    private ArrayList<PrinterDevice> printerDeviceArrayList;

    ReceiveUdpRunnable(PrinterSearchUdpConfig mPrinterSearchUdpConfig, ArrayList<PrinterDevice> printerDeviceArrayList) {
        this.mPrinterSearchUdpConfig = mPrinterSearchUdpConfig;
        this.printerDeviceArrayList = printerDeviceArrayList;
    }

    @Override
    public void run() {
        // If the sender has already closed or dropped the socket, there is nothing to read.
        if (mPrinterSearchUdpConfig.getSendDs() == null || mPrinterSearchUdpConfig.getSendDs().isClosed()) {
            return;
        }
        // SendUdpRunnable.setStop clears this flag from another thread. The field is volatile, so
        // the change is seen here.
        while (mPrinterSearchUdpConfig.isReceviceUdp()) {
            try { // 这里sendDs会出现null
                // The sender's finally block nulls the socket concurrently. Without this check,
                // the next call would throw a NullPointerException.
                if (mPrinterSearchUdpConfig.getSendDs() == null) {
                    mPrinterSearchUdpConfig.setReceviceUdp(false);
                    return;
                }
                // Blocks until a datagram arrives. Closing the socket makes receive throw a
                // SocketException, which is caught below, and the flag is then re-checked.
                mPrinterSearchUdpConfig.getSendDs()
                        .receive(mPrinterSearchUdpConfig.getReceiveDp());
                if (mPrinterSearchUdpConfig.getReceiveDp().getAddress() != null
                        && mPrinterSearchUdpConfig.getReceiveDp().getAddress().getAddress() != null) {
                    byte[] data = mPrinterSearchUdpConfig.getReceiveDp().getData();
                    int length = data.length;
                    // Tries every position in the receive buffer as a possible frame start.
                    for (int i = 0; i < length; ++i) {
                        // 判断数据帧长度是否合法
                        if ((i + 3) < length) {
                            // Computes the index just past the frame. For example, a length byte
                            // of 4 at i = 0 gives 0 + 7 + 4 = 11, so the tail bytes are checked at
                            // 9 and 10.
                            int start = i + 7 + ByteUtil.byte2int(data[i + 3]);
                            if (start <= length) {
                                // 判断帧头帧尾是否正确
                                if (87 == data[i] && data[i + 1] == 70 &&
                                        data[start - 2] == -86 && data[start - 1] == -86) {
                                    getDeviceInfo(data, length, i, start);
                                }
                            } else {
                                // Once a claimed frame would run past the buffer, scanning of this
                                // datagram stops.
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从数据中提取设备信息
     *
     * @param data   数据
     * @param length 数据内容总长度
     * @param start  帧头索引
     * @param end    帧尾索引+2
     */
    private void getDeviceInfo(byte[] data, int length, int start, int end) {
        // Only frames whose byte after the header is 24 are treated as device replies.
        if (24 == data[start + 2]) {
            int checkSum = DataCheckWiFi.getCheckData(data, start);
            // The checksum byte sits at start + 4 + len. With start 0 and len 4, that is index 8.
            if (checkSum == data[start + 4 + ByteUtil.byte2int(data[start + 3])] &&
                    ByteUtil.byte2int(data[start + 3]) + start + 4 < length) {
                PrinterDevice printerDevice = getDeviceInfo(data, start, end);
                for (PrinterDevice printerDevice1 : printerDeviceArrayList) {
                    // Duplicates are matched by IP string alone, so a second reply from the same
                    // address is dropped even if its name differs.
                    if (printerDevice.getDeviceIp().equals(printerDevice1.getDeviceIp())) {
                        return;
                    }
                }
                // Appends to the list the caller passed in, which is shared with SendUdpRunnable's
                // owner.
                printerDeviceArrayList.add(printerDevice);
            }
        }
    }

    private PrinterDevice getDeviceInfo(byte[] data, int start, int end) {
        PrinterDevice printerDevice = new PrinterDevice();
        StringBuilder deviceIp = new StringBuilder();
        // A frame end of 11 means a length byte of 4, which holds only the four IP bytes. Name and
        // address are therefore set to empty strings.
        if (end == 11) {
            deviceIp.append(ByteUtil.byte2int(data[4]));
            deviceIp.append(".");
            deviceIp.append(ByteUtil.byte2int(data[5]));
            deviceIp.append(".");
            deviceIp.append(ByteUtil.byte2int(data[6]));
            deviceIp.append(".");
            deviceIp.append(ByteUtil.byte2int(data[7]));
            printerDevice.setDeviceIp(deviceIp.toString());
            printerDevice.setDeviceName("");
            printerDevice.setDeviceAddress("");
            return printerDevice;
        }
        deviceIp.append(ByteUtil.byte2int(data[4]));
        deviceIp.append(".");
        deviceIp.append(ByteUtil.byte2int(data[5]));
        deviceIp.append(".");
        deviceIp.append(ByteUtil.byte2int(data[6]));
        deviceIp.append(".");
        deviceIp.append(ByteUtil.byte2int(data[7]));
        printerDevice.setDeviceIp(deviceIp.toString());
        deviceIp.delete(0, deviceIp.length());
        // Bytes 8 to 13 form a six-part colon-separated hex address, for example
        // 0a:1b:2c:3d:4e:5f.
        deviceIp.append(byteToHex(data[8])).append(":")
                .append(byteToHex(data[9])).append(":")
                .append(byteToHex(data[10])).append(":")
                .append(byteToHex(data[11])).append(":")
                .append(byteToHex(data[12])).append(":")
                .append(byteToHex(data[13]));
        printerDevice.setDeviceAddress(deviceIp.toString());
        // Uses the raw signed length byte, minus the 10 bytes of IP and address, clamped to what
        // fits after offset 14. A length byte of 14 gives min(4, 50 - 14) = 4 name bytes.
        int length = Math.max(0, Math.min(data[start + 3] - 10, data.length - 14));
        byte[] byteArray = new byte[length];
        System.arraycopy(data, 14, byteArray, 0, byteArray.length);
        // Decodes with the platform default charset.
        String deviceName = new String(byteArray);
        printerDevice.setDeviceName(deviceName);
        return printerDevice;
    }

    /**
     * Masks with 0xFF so negative bytes print as two digits. Integer.toHexString gives lowercase,
     * and a leading zero is added for values below 16, so 0x0A becomes "0a".
     */
    private static String byteToHex(byte data) {
        String result = Integer.toHexString(data & 0xFF);
        if (result.length() < 2) {
            result = '0' + result;
        }
        return result;
    }
}
