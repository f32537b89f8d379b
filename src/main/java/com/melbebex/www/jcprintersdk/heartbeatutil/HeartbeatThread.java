/*
 * Runs a background heartbeat that repeatedly sends one instruction over the device streams and
 * scans each reply for frames that echo the instruction's first two and last two bytes. Matching
 * frames are dispatched by their command byte. A run of replies with no match ends the loop with
 * onHeartDisConnect. The loop idles while HeartBeatConstant's switch is off, and it stops when the
 * connection flag is cleared or when I/O or sleep throws.
 */
package com.melbebex.www.jcprintersdk.heartbeatutil;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.data.DataSendWiFi;
import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;

public class HeartbeatThread extends Thread {
    //心跳指令
    private byte[] mInstruction;
    //回调对象
    private Callback mCallback;
    //心跳开关
    private boolean isConnectionStatus;
    //设备连接属性
    private AbstractDeviceAttributes mAbstractDeviceAttributes;
    //计数
    private int count = 0;
    //打印机类型
    private int mPrinterType;
    //连接方式
    private int mConnectType;
    private final static String TAG = "HeartbeatThread";

    public HeartbeatThread(AbstractDeviceAttributes abstractSppDeviceAttributes, Callback callback, byte[] mInstruction, int printerType, int connectType) {
        this.mCallback = callback;
        this.mAbstractDeviceAttributes = abstractSppDeviceAttributes;
        this.mInstruction = mInstruction;
        this.mPrinterType = printerType;
        this.mConnectType = connectType;
    }

    /**
     * Passing false ends the loop at its next condition check, but a false set before run starts
     * is overwritten with true in createHeartBeatSocket.
     */
    public void setConnectionStatus(boolean connectionStatus) {
        isConnectionStatus = connectionStatus;
    }

    @Override
    public void run() {
        // Without a socket the thread ends at once and no callback fires.
        if (mAbstractDeviceAttributes.hasSocket()) {
            createHeartBeatSocket(mCallback);
        }
    }

    private void createHeartBeatSocket(Callback callback) {
        try {
            isConnectionStatus = true;
            sendHeartBeat(callback);
        } catch (IOException | InterruptedException e) {
            // An I/O failure or interruption anywhere in the loop reports a plain disconnect, not
            // onHeartDisConnect.
            callback.onDisConnect();
        }
    }

    private void sendHeartBeat(Callback callback) throws IOException, InterruptedException {
        while (isConnectionStatus) {
            if (HeartBeatConstant.getInstance().isBeat()) {
                if (!mAbstractDeviceAttributes.hasSocket()) {
                    //连接已断开
                    isConnectionStatus = false;
                    callback.onDisConnect();
                }
                byte[] bytes = new byte[40];
                byte[] datas;
                boolean isAccurate = false;
                if (mConnectType ==0){
                    datas = DataSend.repeatRequestAndTimeoutProcessingForHeart(mAbstractDeviceAttributes.getOutputStream(), mAbstractDeviceAttributes.getInputStream(), bytes, mInstruction);
                }else {
                    datas = DataSendWiFi.repeatRequestAndTimeoutProcessingForHeart(mAbstractDeviceAttributes.getOutputStream(), mAbstractDeviceAttributes.getInputStream(), bytes, mInstruction);
                }

                int num = datas.length;
                for (int i = 0; i < num; i++) {
                    if (i + 3 >= num) {
                        break;
                    }

                    int datePos = i + 3;
                    // The byte three past a candidate start gives the body length used to find the
                    // frame end. For example, with i = 0 and datas[3] = 2, bodyEndPos is 5 and the
                    // closing bytes are checked at indexes 6 and 7, so the reply needs at least
                    // nine bytes.
                    int bodyEndPos = datePos + datas[datePos];
                    if (bodyEndPos + 3 >= num) {
                        break;
                    }

                    //通用数据校验//是否校验，校验是否准确
                    if (mInstruction[0] == datas[i] && mInstruction[1] == datas[i + 1] && mInstruction[mInstruction.length - 1] == datas[bodyEndPos + 3] && mInstruction[mInstruction.length - 2] == datas[bodyEndPos + 2]) {
                        isAccurate = true;
                    } else {
                        continue;
                    }
                    // Any matching frame resets the miss counter, so one good frame in a reply
                    // keeps the heartbeat alive.
                    count = 0;
                    // 0xdd frames go to the advanced-data parser chosen by the same 0 versus
                    // non-zero connection-type split used for sending.
                    if (datas[i + 2] == (byte) 0xdd) {
                        //解析高级指令返回数据
                        if (mConnectType ==0){
                            DataCheck.parsePrinterAdvancedData(mPrinterType, i, datas, callback);
                        }else {
                            DataCheckWiFi.parsePrinterAdvancedData(mPrinterType, i, datas, callback);
                        }

                    } else if (datas[i + 2] == (byte) 0xC4) {
                        if (Constant.lastFreeOrBusy != 0) {
                            Constant.lastFreeOrBusy = 0;
                        }
                    }
                }
                if (!isAccurate) {
                    for (byte data : datas) {
                        //有数据则重置计数
                        if (data != 0) {
                            // A reply with any non-zero byte sets the counter to zero before the
                            // increment below, so it still counts as one miss, and it adds an
                            // extra two-second wait.
                            count = 0;
                            Thread.sleep(2000);
                            break;
                        }
                    }
                    // The check runs before the increment: five all-zero misses raise the counter
                    // to 5, and the sixth consecutive miss reports the heartbeat disconnect.
                    if (count == 5) {
                        isConnectionStatus = false;
                        LogFileUtils.d(TAG, "SDK-功能测试-心跳断开");
                        mCallback.onHeartDisConnect();
                    }
                    count ++;
                }
            }
            // This sleep runs on every pass, so while the switch is off the loop rechecks it every
            // two seconds.
            Thread.sleep(2000);
        }
    }
}
