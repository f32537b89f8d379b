/*
 * Changes printer settings for one model and runs a firmware upgrade over the caller's streams.
 * The setting methods either return -2 at once without I/O or, after clamping or checking their
 * argument where they take one, send a single instruction through DataSend. An upgrade runs on a
 * background thread and reports only through UpDateDeviceSoftWareCallback: it validates inputs,
 * sends an upgrade request, compares the firmware's cyclic redundancy check value with the one
 * supplied, exchanges that value with the printer, then sends packets as the printer requests them
 * until completion is confirmed or a step fails. Progress lives in an instance field, cancellation
 * in a static flag shared by every instance.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * @name P1PrinterInfoSetter
 * @description Printer information setting interface function implementation
 */
public class P1PrinterInfoSetter implements PrinterInfoSetter {
    // Number of 50 ms polls while waiting for a reply
    private static final int TIME_OUT = 100;
    // Minimum and maximum print density
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    private static final int MAX_PRINT_DENSITY_LEVEL = 5;
    // Minimum and maximum label types
    private static final int MIN_LABEL_TYPE = 1;
    private static final int MAX_LABEL_TYPE = 1;
    // Minimum and maximum language types
    private static final int MIN_LANGUAGE_TYPE = 1;
    /**
     * setPrinterLanguage refuses codes outside 1..2 with -2 rather than clamping them.
     */
    private static final int MAX_LANGUAGE_TYPE = 2;
    // Minimum and maximum print automatic power-off time level
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    // Whether to cancel the upgrade;
    private static boolean isCancelUpdate = false;

    //The latest printer upgrade progress
    private int mLastUpgradeProgress;
    // Minimum software version for transparent label setting
    private static final double ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION = 1.11;


    @Override
    public int setPrinterDensity(String printerModel, int printerDensity, OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Out-of-range densities are clamped, not refused: 7 is sent as 5 and 0 as 1; DataSend's
        // int result is returned unchanged.
        if (printerDensity > MAX_PRINT_DENSITY_LEVEL) {
            // Only 5 densities are supported
            printerDensity = MAX_PRINT_DENSITY_LEVEL;
        }
        if (printerDensity < MIN_PRINT_DENSITY_LEVEL) {
            printerDensity = MIN_PRINT_DENSITY_LEVEL;
        }
        return DataSend.printerDensitySetterInstructionSend(printerDensity, printerOutputStream, printerInputStream, mCallback, false);
    }

    @Override
    public int setPrinterSpeed(String printerModel, int printerSpeed, OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Speed is not sent; -2 comes back without touching the streams.
        return -2;
    }

    @Override
    public int setLabelType(int printerLabelType, String printerModel, OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Only label type 6 is forwarded to the printer; any other value returns -2 without I/O.
        if (printerLabelType == 6) {
            return DataSend.printerLabelSetterInstructionSend(printerLabelType, printerOutputStream, printerInputStream, mCallback, false);
        }
        return -2;
    }

    @Override
    public int setPositioningCalibration(int labelType, String printerModel, OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Positioning calibration is not sent; -2 comes back without touching the streams.
        return -2;
    }

    @Override
    public int setPrintMode(String printerModel, int printMode, OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Print mode is not sent; -2 comes back without touching the streams.
        return -2;
    }

    @Override
    public int setPrinterLanguage(String printerModel, int printerLanguage, OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Both bounds are checked before anything is written, so the printer only receives 1 or 2.
        if (printerLanguage > MAX_LANGUAGE_TYPE) {
            return -2;
        }
        if (printerLanguage < MIN_LANGUAGE_TYPE) {
            return -2;
        }
        // Printer language setting instruction transmission
        boolean mSetResult = DataSend.printerLanguageSetterInstructionSend(printerLanguage, printerOutputStream, printerInputStream, mCallback, false);
        // DataSend reports a boolean here, which becomes 0 on true and -1 on false.
        return mSetResult ? 0 : -1;
    }

    @Override
    public int setPrinterAutoShutDownTime(String printerModel, int printerAutoShutDownTime, OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Auto shut-down time is not sent; -2 comes back without touching the streams.
        return -2;
    }

    @Override
    public int setPrinterReset(OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Printer reset instruction transmission
        return DataSend.printerResetSetterInstructionSend(printerOutputStream, printerInputStream, mCallback, false);
    }

    @Override
    public void setUpdateFirmwareRequest(String updateDeviceSoftWareVersion, String hardWareVersion, byte[] firmware, String checkValue, OutputStream printerOutputStream, InputStream printerInputStream, UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback) {
        // The call returns at once; progress, success and every failure code arrive later on the
        // upgrade thread through the callback, which also uses the streams until it finishes.
        UpgradeThread upgradeThread = new UpgradeThread(updateDeviceSoftWareVersion, hardWareVersion, firmware, checkValue, printerOutputStream, printerInputStream, mUpDateDeviceSoftWareCallback);
        // Progress is reset before the thread starts, so the first report is compared against 0
        // rather than the previous upgrade's last value.
        mLastUpgradeProgress = 0;
        upgradeThread.start();
    }

    /**
     * An inner, non-static thread, so run can call the enclosing instance's private upgrade
     * methods and update its mLastUpgradeProgress; it only holds the arguments until it runs.
     */
    class UpgradeThread extends Thread {
        private final String mUpdateDeviceSoftWareVersion;
        private final String mHardWareVersion;
        private byte[] firmware;
        private final String mCheckValue;
        private final OutputStream mOutputStream;
        private final InputStream mInputStream;
        private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

        UpgradeThread(String updateDeviceSoftWareVersion, String hardWareVersion, byte[] firmware, String checkValue, OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback upDateDeviceSoftWareCallback) {
            this.mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
            this.mHardWareVersion = hardWareVersion;
            this.firmware = firmware;
            this.mCheckValue = checkValue;
            this.mOutputStream = outputStream;
            this.mInputStream = inputStream;
            this.mUpDateDeviceSoftWareCallback = upDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            super.run();
            // The whole upgrade, including every wait and callback, runs on this thread.
            setUpdateFirmwareRequestFun(mUpdateDeviceSoftWareVersion,
                    firmware,
                    mCheckValue,
                    mOutputStream,
                    mInputStream,
                    mUpDateDeviceSoftWareCallback);

        }
    }

    private void setUpdateFirmwareRequestFun(String updateDeviceSoftWareVersion, byte[] firmware, String checkValue, OutputStream printerOutputStream, InputStream printerInputStream, UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback) {
        // The shared static flag is cleared here, so a cancel only stops an upgrade once this
        // thread has passed this point.
        isCancelUpdate = false;
        // Inputs are checked in order (firmware, generated request, check value), and each failure
        // reports 4 and stops before DataSend is called.
        if (firmware == null){
            // Illegal firmware content
            mUpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            return;
        }
        // Generate upgrade firmware instructions to be sent
        byte[] sendInstructionData = DataGenerator.generateUpdateFirmwareInstruction(updateDeviceSoftWareVersion);
        if (sendInstructionData == null){
            // Illegal firmware content
            mUpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
            return;
        }
        // A null or empty check value counts as invalid too, because the transfer below starts by
        // comparing it with the value computed from the firmware.
        if (checkValue != null && !checkValue.isEmpty()){
            // Upgrade firmware processing with cyclic redundancy check
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue,
                    printerOutputStream,
                    printerInputStream,
                    mUpDateDeviceSoftWareCallback,
                    firmware,
                    sendInstructionData);
        }else {
            // Illegal firmware content
            mUpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
        }
    }

    /**
     * Upgrade firmware processing with cyclic redundancy check
     *
     * @param checkValue                   Cyclic Redundancy Check Value
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream printerOutputStream, InputStream printerInputStream, UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback, byte[] firmware, byte[] sendInstructionData) {
        // Send the upgrade request instruction
        byte[] updateDeviceSoftwareResultInstructionData = DataSend.updateDeviceSoftwareVersionInstructionSend(sendInstructionData, printerOutputStream, printerInputStream);
        // The answer is matched against the two replies from
        // generateUpdateFirmwareInstructionCheck: 0 goes on to data transfer, 1 reports 5,
        // anything else reports 6. The answer buffer is handed on and reused for every later read,
        // so its length bounds each read.
        if (DataCheck.isContainData(updateDeviceSoftwareResultInstructionData, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
            // Send upgrade data
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue,
                    printerOutputStream,
                    printerInputStream,
                    mUpDateDeviceSoftWareCallback,
                    firmware,
                    updateDeviceSoftwareResultInstructionData);
        } else if (DataCheck.isContainData(updateDeviceSoftwareResultInstructionData, DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
            // Upgrade request rejected
            mUpDateDeviceSoftWareCallback.onUpdateAbnormal(5);
        } else {
            // Firmware upgrade failed
            mUpDateDeviceSoftWareCallback.onUpdateAbnormal(6);
        }
    }

    /**
     * Send upgrade data with cyclic redundancy check
     *
     * @param checkValue                   Cyclic Redundancy Check Value
     */
    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream printerOutputStream, InputStream printerInputStream, UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback, byte[] firmware, byte[] updateDeviceSoftwareResultInstructionData) {
        // Set only when the printer confirms completion after the last packet; every other exit
        // from the packet loop, apart from cancellation, ends in code 6.
        boolean isSuccess = false;
        // Firmware length
        int firmwareLenth = firmware.length;
        // To send the cyclic redundancy check value, you must make sure that the check value is correct
        boolean mCompareCyclicRedundancyCheckValue = checkValue.equalsIgnoreCase(DataGenerator.generateCyclicRedundancyCheckValue(firmware));
        if (!mCompareCyclicRedundancyCheckValue) {
            // Failed to compare updated firmware checksum values, indicating firmware errors
            mUpDateDeviceSoftWareCallback.onUpdateAbnormal(9);
            return;
        }
        // Any IOException from here on is caught at the end and reported as 6.
        try {
            // Each wait loop polls available() up to TIME_OUT times with 50 ms sleeps, so a silent
            // printer fails after about 100 × 50 = 5000 ms; an interrupt only prints a trace and
            // cuts that sleep short.
            boolean isDataReturn = false;
            // Wait for the printer to request the cyclic redundancy check value
            DataSend.clearCatchStream(printerInputStream, updateDeviceSoftwareResultInstructionData);
            //Wait for success and return whether there is data
            for (int i = 0; i < TIME_OUT; i++) {
                if (printerInputStream.available() > 0) {
                    isDataReturn = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isDataReturn) {
                // Firmware upgrade failed
                mUpDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                return;
            }
            // The reused reply buffer is cleared and filled chunk by chunk until the request is
            // found, the buffer is full, or the wait runs out.
            Arrays.fill(updateDeviceSoftwareResultInstructionData, (byte) 0);
            int readCount = 0;
            // Each pass either reads or sleeps, so the 100-pass limit counts reads as well as
            // sleeps. Reads start at readCount, keeping earlier chunks in place, and the whole
            // buffer is searched after each chunk, which also finds a request split across two
            // reads.
            for (int i = 0; i < TIME_OUT && readCount < updateDeviceSoftwareResultInstructionData.length; i++) {
                if (printerInputStream.available() > 0) {
                    int n = printerInputStream.read(updateDeviceSoftwareResultInstructionData, readCount, updateDeviceSoftwareResultInstructionData.length - readCount);
                    // A negative count means end of stream, so the loop stops and the check below
                    // decides.
                    if (n < 0) {
                        break;
                    }
                    readCount += n;
                    if (DataCheck.isContainData(updateDeviceSoftwareResultInstructionData, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A missing request reports 4 here, not the 6 used when nothing arrives at all.
            if (!DataCheck.isContainData(updateDeviceSoftwareResultInstructionData, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                // Firmware upgrade failed
                mUpDateDeviceSoftWareCallback.onUpdateAbnormal(4);
                return;
            }
            isDataReturn = false;
            // Send a cyclic redundancy check value instruction
            DataSend.clearCatchStream(printerInputStream, updateDeviceSoftwareResultInstructionData);
            // The supplied check value, already proven equal to the computed one, is what the
            // printer receives.
            printerOutputStream.write(DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue));
            DataSend.clearCatchStream(printerInputStream, updateDeviceSoftwareResultInstructionData);
            // Wait for success and return whether there is data
            for (int i = 0; i < TIME_OUT; i++) {
                if (printerInputStream.available() > 0) {
                    isDataReturn = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!isDataReturn) {
                // Firmware upgrade failed
                mUpDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                return;
            }
            // A single read fills the buffer from index 0 with whatever bytes are ready, and the
            // loop then handles them as the printer's first packet request.
            printerInputStream.read(updateDeviceSoftwareResultInstructionData);
            while (true) {
                // Cancellation is checked once per pass, before the reply is processed; a
                // cancelled upgrade returns with no callback at all.
                if (isCancelUpdate){
                    // Cancelled: stop without reporting
                    return;
                }
                // According to the different received instructions, different processing is made for different CRC values returned each time
                int updateFirmwareRequestState = updateFirmwareRequestProcessingWithCrc(updateDeviceSoftwareResultInstructionData, firmwareLenth, mUpDateDeviceSoftWareCallback);
                // State 0 means more packets follow: the packet is built with flag 0 from the
                // request now in the buffer, and the printer's next request is read back into the
                // same buffer for the next pass.
                if (updateFirmwareRequestState == 0) {
                    // Send firmware data
                    List<Byte> sendInstructionDatas = DataGenerator.generateSendInstructionWithCrc(updateDeviceSoftwareResultInstructionData, 0, firmware, firmwareLenth);
                    // The List<Byte> is unboxed into a byte array because OutputStream.write takes
                    // byte[].
                    byte[] sendInstructionDataEnd = new byte[sendInstructionDatas.size()];
                    for (int j = 0; j < sendInstructionDataEnd.length; j++) {
                        sendInstructionDataEnd[j] = sendInstructionDatas.get(j);
                    }
                    isDataReturn = false;
                    // Empty the instruction cache
                    DataSend.clearCatchStream(printerInputStream, updateDeviceSoftwareResultInstructionData);
                    printerOutputStream.write(sendInstructionDataEnd);
                    //Wait for success and return whether there is data
                    for (int i = 0; i < TIME_OUT; i++) {
                        if (printerInputStream.available() > 0) {
                            isDataReturn = true;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // No reply within the wait ends the upgrade with 6 at once, without leaving
                    // through the loop.
                    if (!isDataReturn) {
                        // Firmware upgrade failed
                        mUpDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                        return;
                    }
                    printerInputStream.read(updateDeviceSoftwareResultInstructionData);
                } else if (updateFirmwareRequestState == 1) {
                    // Send the last packet of data
                    List<Byte> sendInstructionDatas = DataGenerator.generateSendInstructionWithCrc(updateDeviceSoftwareResultInstructionData, 1, firmware, firmwareLenth);
                    // Same steps as state 0 but with flag 1, and afterwards the reply decides
                    // whether the upgrade ends.
                    byte[] sendInstructionDatasEnd = new byte[sendInstructionDatas.size()];
                    for (int j = 0; j < sendInstructionDatasEnd.length; j++) {
                        sendInstructionDatasEnd[j] = sendInstructionDatas.get(j);
                    }
                    isDataReturn = false;
                    // Send firmware data
                    DataSend.clearCatchStream(printerInputStream, updateDeviceSoftwareResultInstructionData);
                    printerOutputStream.write(sendInstructionDatasEnd);
                    // Wait for success and return whether there is data
                    for (int i = 0; i < TIME_OUT; i++) {
                        if (printerInputStream.available() > 0) {
                            isDataReturn = true;
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!isDataReturn) {
                        // Firmware upgrade failed
                        mUpDateDeviceSoftWareCallback.onUpdateAbnormal(6);
                        return;
                    }
                    printerInputStream.read(updateDeviceSoftwareResultInstructionData);
                    // Completion success sets isSuccess and sends the confirm instruction before
                    // leaving; completion failure leaves with isSuccess false. Any other reply
                    // keeps the loop going, and the next pass handles it as a packet request.
                    if (DataCheck.isContainData(updateDeviceSoftwareResultInstructionData, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                        // Update data sending completed
                        isSuccess = true;
                        DataSend.clearCatchStream(printerInputStream, updateDeviceSoftwareResultInstructionData);
                        // Send confirm receipt of update data completion instructions
                        printerOutputStream.write(DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                        break;
                    } else if (DataCheck.isContainData(updateDeviceSoftwareResultInstructionData, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                        break;
                    }
                } else {
                    // Invalid reply from the printer
                    break;
                }
            }
            // onUpgradeSuccess is called at most once, and only after the confirm instruction was
            // written.
            if (isSuccess) {
                mUpDateDeviceSoftWareCallback.onUpgradeSuccess();
            } else {
                // Firmware upgrade failed
                mUpDateDeviceSoftWareCallback.onUpdateAbnormal(6);
            }
        } catch (IOException e) {
            // Firmware upgrade failed
            mUpDateDeviceSoftWareCallback.onUpdateAbnormal(6);
        }
    }

    /**
     * Upgrade firmware processing with CRC check digit
     *
     * @return 0 to send the next packet, 1 to send the last packet, -1 for an invalid reply
     */
    private int updateFirmwareRequestProcessingWithCrc(byte[] updateDeviceSoftwareResultInstructionData, int firmwareLenth, UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback) {
        // The buffer needs at least 13 bytes, since indexes 0 to 12 are read; bytes 2 to 6 go to
        // generateCyclicRedundancyCheckInstruction, and its first four bytes must equal bytes 7 to
        // 10.
        byte[] s = new byte[]{updateDeviceSoftwareResultInstructionData[2], updateDeviceSoftwareResultInstructionData[3], updateDeviceSoftwareResultInstructionData[4], updateDeviceSoftwareResultInstructionData[5], updateDeviceSoftwareResultInstructionData[6]};
        byte[] d = DataGenerator.generateCyclicRedundancyCheckInstruction(s);
        // The reply must start with 0x55 0x55 0x9A and hold 0xAA at indexes 11 and 12; failing
        // either this or the check-value test returns -1, which ends the packet loop with code 6.
        if (updateDeviceSoftwareResultInstructionData[0] == 0x55 && updateDeviceSoftwareResultInstructionData[1] == 0x55 && updateDeviceSoftwareResultInstructionData[2] == (byte) 0x9A && updateDeviceSoftwareResultInstructionData[11] == (byte) 0xAA && updateDeviceSoftwareResultInstructionData[12] == (byte) 0xAA) {
            if (updateDeviceSoftwareResultInstructionData[7] == d[0] && updateDeviceSoftwareResultInstructionData[8] == d[1] && updateDeviceSoftwareResultInstructionData[9] == d[2] && updateDeviceSoftwareResultInstructionData[10] == d[3]) {
                // Bytes 3 and 4 form b as high byte times 256 plus low byte: 0x01 and 0x2C give
                // 256 + 44 = 300.
                int b = ByteUtil.byte2int(updateDeviceSoftwareResultInstructionData[3]) * 256 + ByteUtil.byte2int(updateDeviceSoftwareResultInstructionData[4]);
                // For b = 100 and a 40000-byte firmware, percent = 20000 / 40000 = 0.5, and value
                // below becomes 50.
                double percent = (double) (b * 200) / firmwareLenth;
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                decimalFormat.format(percent);
                int value = (int) (percent * 100);
                // mLastUpgradeProgress starts at 0, so a first value of 0 is not reported; each
                // later change is reported once, as the decimal string of value.
                if (mLastUpgradeProgress != value) {
                    // To reduce the number of callbacks, callbacks are displayed only when the progress value changes
                    mLastUpgradeProgress = value;
                    mUpDateDeviceSoftWareCallback.onUpgradeProgress(String.valueOf(value));
                }
                // With 40000 bytes, b = 199 gives 39800 < 40000 and returns 0 for another packet,
                // while b = 200 gives 40000 and returns 1 for the last one.
                if (b * 200 < firmwareLenth) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // Sets the static flag shared by all instances; a running upgrade sees it only at the top
        // of its next packet-loop pass, and an upgrade thread that starts later clears it again.
        isCancelUpdate = true;
    }

    @Override
    public int setBluetoothDistributionNetwork(String printerModel, String ssid, String wifiPassword, OutputStream printerOutputStream, InputStream printerInputStream, Callback mCallback) {
        // Network provisioning is not sent; -2 comes back without touching the streams.
        return -2;
    }
}
