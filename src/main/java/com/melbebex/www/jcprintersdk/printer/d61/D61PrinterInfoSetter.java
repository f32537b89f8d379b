/*
 * Applies settings to the D61 printer and runs its firmware upgrade. Density, speed and auto
 * shut-down values are clamped into fixed ranges and the label type is checked before each is
 * passed to DataSend, while the language, network, calibration and print-mode setters return -2
 * without sending anything. An upgrade runs on an UpgradeThread, which calls
 * setUpdateFirmwareRequestSync; that method checks the input and chooses the XOR (BCC) protocol
 * for hardware versions below 2.0 or the CRC protocol from 2.0 up. Both protocols send a start
 * instruction, then loop: each device frame carries a count that the processing method multiplies
 * by 200 to measure progress against the firmware length, which decides whether another block or
 * the final block is sent. The static isCancelUpdate flag, set by cancelUpdateFirmwareRequest, is
 * shared by all instances and polled in the loops, and mLastUpgradeProgress keeps the last
 * reported percentage so repeats are skipped.
 */
package com.melbebex.www.jcprintersdk.printer.d61;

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
import java.util.List;

public class D61PrinterInfoSetter implements PrinterInfoSetter {

    /**
     * Compared with the parsed hardwareVersion in setLabelType, not with a software version: label
     * type 5 needs a hardware version of 1.1 or higher.
     */
    private static final double ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION = 1.1;

    /**
     * Density outside 1..3 is clamped into the range, not rejected.
     */
    private static final int MIN_PRINT_DENSITY_LEVEL = 1;
    private static final int MAX_PRINT_DENSITY_LEVEL = 3;

    /**
     * Speed outside 1..3 is clamped the same way.
     */
    private static final int MIN_PRINT_SPEED_LEVEL = 1;
    private static final int MAX_PRINT_SPEED_LEVEL = 3;

    /**
     * Auto shut-down level outside 1..4 is clamped into the range.
     */
    private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;
    private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;

    /**
     * setLabelType accepts only these two end values; the types between them are rejected.
     */
    private static final int MIN_LABEL_TYPE = 1;
    private static final int MAX_LABEL_TYPE = 5;

    /**
     * Number of 50 ms polls in every wait loop, so each wait for device data gives up after about
     * 5 seconds.
     */
    private static final int TIME_OUT = 100;

    /**
     * Static, so it is shared by every instance and every upgrade thread;
     * cancelUpdateFirmwareRequest sets it and each upgrade run clears it when it starts.
     */
    private static boolean isCancelUpdate = false;

    /**
     * Last percentage passed to onUpgradeProgress; reset to 0 before each upgrade, so a first
     * reading of 0% is not reported and identical readings are sent only once.
     */
    private int mLastUpgradeProgress;

    @Override
    public int setPrinterDensity(String hardwareVersion, int density, OutputStream out, InputStream in, Callback callback) {
        // hardwareVersion is not read; a density of 5 becomes 3, and 0 or a negative value becomes
        // 1.
        if (density > MAX_PRINT_DENSITY_LEVEL)
            density = MAX_PRINT_DENSITY_LEVEL;
        if (density < MIN_PRINT_DENSITY_LEVEL)
            density = MIN_PRINT_DENSITY_LEVEL;
        // The last argument is true here and in the other setters, while setPrinterReset passes
        // false.
        return DataSend.printerDensitySetterInstructionSend(density, out, in, callback, true);
    }

    @Override
    public int setPrinterSpeed(String hardwareVersion, int speed, OutputStream out, InputStream in, Callback callback) {
        // Same clamping as density: 7 becomes 3, -1 becomes 1.
        if (speed > MAX_PRINT_SPEED_LEVEL)
            speed = MAX_PRINT_SPEED_LEVEL;
        if (speed < MIN_PRINT_SPEED_LEVEL)
            speed = MIN_PRINT_SPEED_LEVEL;
        return DataSend.printerSpeedSetterInstructionSend(speed, out, in, callback, true);
    }

    @Override
    public int setPrinterLanguage(String hardwareVersion, int languageType, OutputStream out, InputStream in, Callback callback) {
        // Returns -2 without using the streams, the same value setLabelType returns for a rejected
        // type.
        return -2;
    }

    @Override
    public int setLabelType(int labelType, String hardwareVersion, OutputStream out, InputStream in, Callback callback) {
        // Only types 1 and 5 pass; for example 3 returns -2 and nothing is sent.
        if (labelType != MIN_LABEL_TYPE && labelType != MAX_LABEL_TYPE)
            return -2;
        if (labelType == MAX_LABEL_TYPE) {
            // Double.parseDouble throws NumberFormatException on text such as "1.0.2"; "1.0" gives
            // 1.0 < 1.1 and returns -2, while "1.1" or "1.10" is allowed.
            if (Double.parseDouble(hardwareVersion) < ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION)
                return -2;
        }
        return DataSend.printerLabelSetterInstructionSend(labelType, out, in, callback, true);
    }

    @Override
    public int setPrinterAutoShutDownTime(String hardwareVersion, int time, OutputStream out, InputStream in, Callback callback) {
        // hardwareVersion is not read; 7 becomes 4 and 0 becomes 1.
        if (time > MAX_AUTO_SHUT_DOWN_TIME_LEVEL)
            time = MAX_AUTO_SHUT_DOWN_TIME_LEVEL;
        if (time < MIN_AUTO_SHUT_DOWN_TIME_LEVEL)
            time = MIN_AUTO_SHUT_DOWN_TIME_LEVEL;
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(time, out, in, callback, true);
    }

    @Override
    public int setBluetoothDistributionNetwork(String ssid, String pwd, String bluetoothAddress, OutputStream out, InputStream in, Callback callback) {
        // Like setPrinterLanguage, this and the calibration and print-mode setters below return -2
        // without touching the streams.
        return -2;
    }

    @Override
    public int setPositioningCalibration(int type, String hardwareVersion, OutputStream out, InputStream in, Callback callback) {
        return -2;
    }

    @Override
    public int setPrintMode(String hardwareVersion, int mode, OutputStream out, InputStream in, Callback callback) {
        return -2;
    }

    @Override
    public int setPrinterReset(OutputStream out, InputStream in, Callback callback) {
        // Sends no value, only the streams, and passes false as the last argument.
        return DataSend.printerResetSetterInstructionSend(out, in, callback, false);
    }

    @Override
    public void setUpdateFirmwareRequest(String softwareVersion, String hardwareVersion, byte[] firmware, String MD5Check, OutputStream out, final InputStream in, final UpDateDeviceSoftWareCallback callback) {
        // Reset before the thread starts, so progress from an earlier upgrade does not suppress
        // the first report of this one.
        mLastUpgradeProgress = 0;
        // Returns at once; the outcome arrives only through the callback, called on the new
        // thread, and each call starts a thread of its own.
        new UpgradeThread(softwareVersion, hardwareVersion, firmware, MD5Check, out, in, callback).start();
    }

    /**
     * Runs on the UpgradeThread; the check value passed to setUpdateFirmwareRequest as MD5Check
     * arrives here as crcCheck and is read only on the CRC path.
     */
    private void setUpdateFirmwareRequestSync(String softwareVersion, String hardwareVersion, byte[] firmware, String crcCheck, OutputStream out, final InputStream in, final UpDateDeviceSoftWareCallback callback) {

        // Cleared here, so a cancel set before this run began has no effect on it.
        isCancelUpdate = false;

        // Input errors report 4 before anything is written to the printer.
        if (firmware == null) {
            callback.onUpdateAbnormal(4);
            return;
        }

        // The start instruction is built from softwareVersion; a null result is also reported as
        // 4.
        final byte[] updateFirmwareInstruction = DataGenerator.generateUpdateFirmwareInstruction(softwareVersion);
        if (updateFirmwareInstruction == null) {
            callback.onUpdateAbnormal(4);
            return;
        }

        // The hardware version must parse as a number; "1.9" takes the BCC path, while "2.0" takes
        // the CRC path and then needs a non-empty check value.
        if (Double.parseDouble(hardwareVersion) >= 2.0) {
            if (crcCheck == null || crcCheck.isEmpty()) {
                callback.onUpdateAbnormal(4);
                return;
            }
            setUpdateFirmwareRequestWithCyclicRedundancyCheck(crcCheck, out, in, callback, firmware, updateFirmwareInstruction);
        } else {
            setUpdateFirmwareRequestWithBlockCheckCharacter(out, in, callback, firmware, updateFirmwareInstruction);
        }
    }

    private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream out, final InputStream in, final UpDateDeviceSoftWareCallback callback,
                                                                 final byte[] firmware, byte[] updateFirmwareInstruction) {

        // Checked once before the start instruction; after this, cancel is noticed only inside the
        // send loop.
        if (isCancelUpdate)
            return;

        // The array returned here becomes the read buffer for the whole transfer, so its length
        // bounds every later read.
        byte[] responseData = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstruction, out, in);

        // A reply with check code 0x00 starts the transfer, 0x01 reports 5, and anything else
        // reports 6.
        if (DataCheck.isContainData(responseData, DataGenerator.generateUpdateFirmwareInstructionCheck(0x00))) {
            sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(out, in, callback, firmware, responseData);
        } else if (DataCheck.isContainData(responseData, DataGenerator.generateUpdateFirmwareInstructionCheck(0x01))) {
            callback.onUpdateAbnormal(5);
        } else {
            callback.onUpdateAbnormal(6);
        }
    }

    private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(OutputStream out, final InputStream in, final UpDateDeviceSoftWareCallback callback,
                                                                     byte[] firmware, byte[] responseData) {

        // The same array is overwritten by each read, and the processing method parses it from
        // index 0.
        final byte[] response = responseData;
        final int upgradeDataLength = firmware.length;

        int responseCount = 0;
        boolean isGetData = false;

        try {

            // Cleared before waiting so the first frame is read from fresh input, as before every
            // write below.
            DataSend.clearCatchStream(in, response);

            // Polls up to TIME_OUT times at 50 ms each, about 5 seconds, for the device's first
            // block request; with no data it reports 6 and stops.
            while (responseCount < TIME_OUT) {

                if (in.available() > 0) {
                    isGetData = true;
                    break;
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                responseCount += 1;
            }

            if (isGetData) {
                in.read(response);
            } else {
                callback.onUpdateAbnormal(6);
                return;
            }

            // Outcome codes: 1 success, 2 cancelled, 3 timeout or bad frame, 4 device-reported
            // failure.
            int returnState = 0;

            // The label out lives in a separate namespace from the OutputStream parameter out, so
            // break out leaves the loop while out.write still uses the stream.
            out:
            while (true) {

                // Cancel is checked once per frame, not inside the waits, so it can take up to one
                // 5-second wait to take effect and no callback follows.
                if (isCancelUpdate) {
                    returnState = 2;
                    break;
                }

                // 0 sends the next block and waits for the next request, 1 sends the final block
                // and looks for a completion frame, and -1 (bad frame) ends with state 3.
                switch (updateFirmwareRequestProcessingWithBBC(response, upgradeDataLength, callback)) {
                    case 0:
                        int count = 0;
                        isGetData = false;
                        // The block is chosen from the device's request in response; 0 is passed
                        // here and 1 in the final-block case.
                        List<Byte> sendData = DataGenerator.generateSendInstructionWithBbc(response, 0, firmware, upgradeDataLength);
                        int sendDataLength = sendData.size();
                        // Unboxed into a byte array because OutputStream.write takes byte[].
                        byte[] sendDataBt = new byte[sendDataLength];
                        for (int i = 0; i < sendDataLength; i++)
                            sendDataBt[i] = sendData.get(i);
                        DataSend.clearCatchStream(in, response);
                        out.write(sendDataBt);
                        while (count < TIME_OUT) {
                            if (in.available() > 0) {
                                isGetData = true;
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count += 1;
                        }
                        if (isGetData) {
                            in.read(response);
                        } else {
                            // No reply within about 5 seconds ends the transfer as a timeout.
                            returnState = 3;
                            break out;
                        }
                        // Leaves only the switch; the loop parses the newly read frame.
                        break;
                    case 1:
                        count = 0;
                        isGetData = false;
                        sendData = DataGenerator.generateSendInstructionWithBbc(response, 1, firmware, upgradeDataLength);
                        sendDataLength = sendData.size();
                        sendDataBt = new byte[sendDataLength];
                        for (int i = 0; i < sendDataLength; i++)
                            sendDataBt[i] = sendData.get(i);
                        DataSend.clearCatchStream(in, response);
                        out.write(sendDataBt);
                        while (count < TIME_OUT) {
                            if (in.available() > 0) {
                                isGetData = true;
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count += 1;
                        }
                        if (isGetData) {
                            in.read(response);
                            // After the final block, the success frame gives state 1 and the
                            // failure frame state 4.
                            if (DataCheck.isContainData(response, Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                                returnState = 1;
                                break out;
                            } else if (DataCheck.isContainData(response, Constant.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                                returnState = 4;
                                break out;
                            }
                            // A reply with neither frame keeps the loop going, and the processing
                            // method parses that reply next.
                            break;
                        } else {
                            returnState = 3;
                            break out;
                        }
                    default:
                        returnState = 3;
                        break out;
                }
            }

            // Only state 1 reports success; a cancel (2) reports nothing, and every other state
            // reports 6.
            switch (returnState) {
                case 0:
                    callback.onUpdateAbnormal(6);
                    break;
                case 1:
                    callback.onUpgradeSuccess();
                    break;
                case 2:
                    break;
                case 3:
                    callback.onUpdateAbnormal(6);
                    break;
                case 4:
                    callback.onUpdateAbnormal(6);
                    break;
                default:
                    callback.onUpdateAbnormal(6);
                    break;
            }
        } catch (IOException e) {
            // Any stream IOException during the transfer also reports 6.
            callback.onUpdateAbnormal(6);
        }

    }

    /**
     * Unlike the BCC path, there is no cancel check before the start instruction; cancel is seen
     * only in the send loop.
     */
    private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String crcCheck, OutputStream out, final InputStream in, final UpDateDeviceSoftWareCallback callback,
                                                                   byte[] firmware, byte[] updateFirmwareInstruction) {

        byte[] responseData = DataSend.updateDeviceSoftwareVersionInstructionSend(updateFirmwareInstruction, out, in);

        // Same reply handling as the BCC path: 0x00 proceeds, 0x01 reports 5, others report 6.
        if (DataCheck.isContainData(responseData, DataGenerator.generateUpdateFirmwareInstructionCheck(0x00))) {
            sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(crcCheck, out, in, callback, firmware, responseData);
        } else if (DataCheck.isContainData(responseData, DataGenerator.generateUpdateFirmwareInstructionCheck(0x01))) {
            callback.onUpdateAbnormal(5);
        } else {
            callback.onUpdateAbnormal(6);
        }
    }

    private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String crcCheck, OutputStream out, final InputStream in, final UpDateDeviceSoftWareCallback callback,
                                                                       byte[] firmware, byte[] responseData) {

        final byte[] response = responseData;
        final int upgradeDataLength = firmware.length;

        // The supplied value must match the CRC computed over the whole firmware, ignoring case,
        // before anything else is read; a mismatch reports 4.
        if (!crcCheck.equalsIgnoreCase(DataGenerator.generateCyclicRedundancyCheckValue(firmware))) {
            callback.onUpdateAbnormal(4);
            return;
        }

        int responseCount = 0;
        boolean isGetData = false;

        try {

            DataSend.clearCatchStream(in, response);

            // Waits about 5 seconds for the device's CRC request frame, reporting 6 if nothing
            // arrives.
            while (responseCount < TIME_OUT) {
                if (in.available() > 0) {
                    isGetData = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                responseCount += 1;
            }
            if (isGetData) {
                // Reads until the CRC request frame is complete, the buffer is full or the wait
                // runs out; the frame check below then decides.
                byte[] requestCrc = DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC);
                int readLength = in.read(response);
                responseCount = 0;
                while (readLength > 0 && readLength < response.length && !DataCheck.isContainData(response, requestCrc)
                        && responseCount < TIME_OUT) {
                    if (in.available() > 0) {
                        int readCount = in.read(response, readLength, response.length - readLength);
                        if (readCount < 0)
                            break;
                        readLength += readCount;
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        responseCount += 1;
                    }
                }
                // A missing request frame after the reads reports 6.
                if (!DataCheck.isContainData(response, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
                    callback.onUpdateAbnormal(6);
                    return;
                }
            } else {
                callback.onUpdateAbnormal(6);
                return;
            }

            DataSend.clearCatchStream(in, response);
            // Sends the caller's check value to the device before any block is sent.
            out.write(DataGenerator.generateCyclicRedundancyCheckSendInstruction(crcCheck));

            responseCount = 0;
            isGetData = false;
            DataSend.clearCatchStream(in, response);
            // Waits about 5 seconds for the device's first block request; with no data it reports
            // 6.
            while (responseCount < TIME_OUT) {
                if (in.available() > 0) {
                    isGetData = true;
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                responseCount += 1;
            }
            if (isGetData) {
                in.read(response);
            } else {
                callback.onUpdateAbnormal(6);
                return;
            }

            int returnState = 0;

            out:
            while (true) {

                // Cancel is checked per frame, not during waits, and leaves without a callback.
                if (isCancelUpdate) {
                    returnState = 2;
                    break;
                }

                // Same dispatch as the BCC loop: 0 sends another block, 1 sends the last, -1 ends
                // with state 3.
                switch (updateFirmwareRequestProcessingWithCRC(response, upgradeDataLength, callback)) {
                    case 0:
                        int count = 0;
                        isGetData = false;
                        List<Byte> sendData = DataGenerator.generateSendInstructionWithCrc(response, 0, firmware, upgradeDataLength);
                        int sendDataLength = sendData.size();
                        byte[] sendDataBt = new byte[sendDataLength];
                        for (int i = 0; i < sendDataLength; i++)
                            sendDataBt[i] = sendData.get(i);
                        DataSend.clearCatchStream(in, response);
                        out.write(sendDataBt);
                        while (count < TIME_OUT) {
                            if (in.available() > 0) {
                                isGetData = true;
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count += 1;
                        }
                        if (isGetData) {
                            in.read(response);
                        } else {
                            returnState = 3;
                            break out;
                        }
                        break;
                    case 1:
                        count = 0;
                        isGetData = false;
                        sendData = DataGenerator.generateSendInstructionWithCrc(response, 1, firmware, upgradeDataLength);
                        sendDataLength = sendData.size();
                        sendDataBt = new byte[sendDataLength];
                        for (int i = 0; i < sendDataLength; i++)
                            sendDataBt[i] = sendData.get(i);
                        DataSend.clearCatchStream(in, response);
                        out.write(sendDataBt);
                        while (count < TIME_OUT) {
                            if (in.available() > 0) {
                                isGetData = true;
                                break;
                            }
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            count += 1;
                        }
                        if (isGetData) {
                            in.read(response);
                            // On the success frame, a confirmation frame is written back before
                            // state 1 is set; the failure frame gives state 4.
                            if (DataCheck.isContainData(response, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                                DataSend.clearCatchStream(in, response);
                                out.write(DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC));
                                returnState = 1;
                                break out;
                            } else if (DataCheck.isContainData(response, DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                                returnState = 4;
                                break out;
                            }
                            // Neither frame: the loop goes on and parses the newly read reply.
                            break;
                        } else {
                            returnState = 3;
                            break out;
                        }
                    default:
                        returnState = 3;
                        break out;
                }
            }

            // Same mapping as the BCC path: success calls onUpgradeSuccess, cancel is silent,
            // everything else reports 6.
            switch (returnState) {
                case 0:
                    callback.onUpdateAbnormal(6);
                    break;
                case 1:
                    callback.onUpgradeSuccess();
                    break;
                case 2:
                    break;
                case 3:
                    callback.onUpdateAbnormal(6);
                    break;
                case 4:
                    callback.onUpdateAbnormal(6);
                    break;
                default:
                    callback.onUpdateAbnormal(6);
                    break;
            }
        } catch (IOException e) {
            // Stream failures during the CRC transfer report 6.
            callback.onUpdateAbnormal(6);
        }

    }

    /**
     * 升级请求处理(异或校验)
     *
     * @return 0继续 1发送完成 -1异常
     */
    private int updateFirmwareRequestProcessingWithBBC(byte[] response, int upgradeDataLength, UpDateDeviceSoftWareCallback callback) {

        // Frame: bytes 0-1 are 0x55, byte 2 is 0x9A, bytes 3-6 are the payload, byte 7 is the XOR
        // check and bytes 8-9 are 0xAA, so response must hold at least 10 bytes.
        if (response[0] == (byte) 0x55 && response[1] == (byte) 0x55 && response[2] == (byte) 0x9A
                && response[8] == (byte) 0xAA && response[9] == (byte) 0xAA) {
            // Seeding with the 0x9A byte folds byte 2 into the check, so it covers bytes 2 to 6;
            // byte 7 is compared after both are widened to int.
            int checkNumber = (byte) 0x9A;
            for (int i = 3; i <= 6; i++)
                checkNumber = checkNumber ^ response[i];
            if (response[7] == checkNumber) {
                // Big-endian count: bytes 0x00, 0x05 give 5, so 5 * 200 = 1000, and for 4000 bytes
                // of firmware the ratio is 0.25.
                int resultLength = ByteUtil.byte2int(response[3]) * 256 + ByteUtil.byte2int(response[4]);
                int resultTotalLength = resultLength * 200;
                double progressRatio = (double) resultTotalLength / upgradeDataLength;
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                decimalFormat.format(progressRatio);
                // Truncates toward zero: a ratio of 0.25 gives 25, and 0.999 gives 99.
                int progress = (int) (progressRatio * 100);
                if (mLastUpgradeProgress != progress) {
                    mLastUpgradeProgress = progress;
                    callback.onUpgradeProgress(String.valueOf(progress));
                }
                // Returns 0 while 1000 < 4000, so another block is requested; once the count
                // reaches the firmware length it returns 1 for the final block.
                if (resultTotalLength < upgradeDataLength) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
        // A wrong header, trailer or check byte gives -1, which the caller treats as a failure.
        return -1;
    }

    /**
     * 升级请求处理(CRC校验)
     *
     * @return 0继续 1发送完成 -1异常
     */
    private int updateFirmwareRequestProcessingWithCRC(byte[] response, int upgradeDataLength, UpDateDeviceSoftWareCallback callback) {
        // Computed before the frame checks over bytes 2 to 6, so response must hold at least 13
        // bytes, since indices up to 12 are read below.
        byte[] responseCrc32 = DataGenerator.generateCyclicRedundancyCheckInstruction(new byte[]{response[2], response[3], response[4], response[5], response[6]});

        // Frame: 0x55 0x55 0x9A, payload in bytes 3-6, a 4-byte CRC in bytes 7-10, trailer 0xAA
        // 0xAA in bytes 11-12.
        if (response[0] == (byte) 0x55 && response[1] == (byte) 0x55 && response[2] == (byte) 0x9A
                && response[11] == (byte) 0xAA && response[12] == (byte) 0xAA) {

            if (response[7] == responseCrc32[0] && response[8] == responseCrc32[1]
                    && response[9] == responseCrc32[2] && response[10] == responseCrc32[3]) {
                // Progress math matches the BCC method: count * 200 bytes against the firmware
                // length, for example 10 * 200 = 2000 of 8000 gives 25%.
                int resultLength = ByteUtil.byte2int(response[3]) * 256 + ByteUtil.byte2int(response[4]);
                int resultTotalLength = resultLength * 200;
                double progressRatio = (double) resultTotalLength / upgradeDataLength;
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                decimalFormat.format(progressRatio);
                int progress = (int) (progressRatio * 100);
                if (mLastUpgradeProgress != progress) {
                    mLastUpgradeProgress = progress;
                    callback.onUpgradeProgress(String.valueOf(progress));
                }
                if (resultTotalLength < upgradeDataLength) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
        // -1 for a wrong header, trailer or CRC, and the caller treats it as a failure.
        return -1;
    }

    @Override
    public void cancelUpdateFirmwareRequest() {
        // The flag is static, so this cancels upgrades on every instance; running loops see it
        // only at their next frame.
        isCancelUpdate = true;
    }

    /**
     * Inner, not static, so the thread uses the outer instance's mLastUpgradeProgress and its
     * upgrade methods.
     */
    class UpgradeThread extends Thread {

        private String mUpdateDeviceSoftWareVersion;
        private String mHardWareVersion;
        private byte[] firmware;
        private OutputStream mOutputStream;
        private InputStream mInputStream;
        private UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;
        private String mCheckValue;

        UpgradeThread(String mUpdateDeviceSoftWareVersion, String mHardWareVersion, byte[] firmware, String mCheckValue, OutputStream mOutputStream,
                      InputStream mInputStream, UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback) {
            this.mUpdateDeviceSoftWareVersion = mUpdateDeviceSoftWareVersion;
            this.mHardWareVersion = mHardWareVersion;
            this.firmware = firmware;
            this.mCheckValue = mCheckValue;
            this.mOutputStream = mOutputStream;
            this.mInputStream = mInputStream;
            this.mUpDateDeviceSoftWareCallback = mUpDateDeviceSoftWareCallback;
        }

        @Override
        public void run() {
            // Thread.run does nothing here since no Runnable was given; the sync upgrade then runs
            // on this thread, so every callback fires on it.
            super.run();
            setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, firmware, mCheckValue, mOutputStream,
                    mInputStream, mUpDateDeviceSoftWareCallback);
        }
    }
}
