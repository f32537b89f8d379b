/*
 * Applies settings and firmware upgrades to one printer model over a pair of byte streams. Setter
 * methods range-check their arguments, return -2 for values or features they reject, and otherwise
 * pass the value to DataSend and return what it reports. A firmware upgrade runs on its own
 * thread. A synchronous entry validates the inputs and picks an XOR-checked or CRC-checked
 * transfer by software version; a loop then reads each printer frame, decodes the count it
 * carries, reports progress and sends blocks until the printer gives a verdict. Outcomes reach the
 * caller only through the callback, and a static flag lets another thread stop the loop.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.UpDateDeviceSoftWareCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printerInterface.PrinterInfoSetter;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

public class B3sPrinterInfoSetter implements PrinterInfoSetter {
  /**
   * Threshold compared with printerModelName parsed as a decimal; below it, label type 5 and
   * positioning calibration return -2.
   */
  private static final double ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION = 2.01;

  /**
   * Auto shut-down levels accepted, inclusive: 1 to 4.
   */
  private static final int MAX_AUTO_SHUT_DOWN_TIME_LEVEL = 4;
  private static final int MIN_AUTO_SHUT_DOWN_TIME_LEVEL = 1;

  /**
   * Density levels accepted, inclusive: 1 to 5.
   */
  private static final int MAX_PRINT_DENSITY_LEVEL = 5;
  private static final int MIN_PRINT_DENSITY_LEVEL = 1;

  /**
   * Label types run 1 to 5 inclusive, with 4 always rejected; 5 also needs the version threshold
   * above.
   */
  private static final int MAX_LABEL_TYPE = 5;
  private static final int NO_SUPPORT_LABEL_TYPE = 4;
  private static final int MIN_LABEL_TYPE = 1;

  /**
   * Language values accepted, inclusive: 1 to 2.
   */
  private static final int MAX_LANGUAGE_TYPE = 2;
  private static final int MIN_LANGUAGE_TYPE = 1;

  /**
   * Number of polls, 50 ms apart, that each wait for printer bytes makes before giving up, so
   * about 5 s per wait.
   */
  private static final int TIME_OUT = 100;

  /**
   * Last percentage sent to onUpgradeProgress. It is reset to 0 when an upgrade starts, so a frame
   * giving 0% is not reported, and each later percentage is reported only when it changes.
   */
  private int mLastUpgradeProgress;

  private static final String TAG = "B3sPrinterInfoSetter";

  /**
   * Static, so one cancel stops the upgrade loop of any instance; set by
   * cancelUpdateFirmwareRequest and cleared at the start of each synchronous upgrade.
   */
  private static boolean isCancelUpdate = false;

  @Override
  public int setLabelType(int type,
    String printerModelName, OutputStream outputStream, InputStream inputStream, Callback callback) {
    // Checks run in order, and any failure returns -2 before a byte is written. Example: type 5
    // with printerModelName "1.9" fails the version check; with "2.01" it is sent.
    if (type == NO_SUPPORT_LABEL_TYPE) {
      return -2;
    }
    if (type > MAX_LABEL_TYPE) {
      return -2;
    }
    if (type < MIN_LABEL_TYPE) {
      return -2;
    }
    // printerModelName is parsed as a number here, so a non-numeric value throws
    // NumberFormatException; short-circuit evaluation means the parse runs only for type 5.
    if (type == MAX_LABEL_TYPE && Double.parseDouble(printerModelName) < ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION) {
      return -2;
    }
    return DataSend.printerLabelSetterInstructionSend(type, outputStream, inputStream, callback, false);
  }

  @Override
  public int setPrinterDensity(String printerModelName,
    int density, OutputStream outputStream, InputStream inputStream, Callback callback) {
    // Out-of-range density returns -2 without writing; printerModelName is not used.
    if (density > MAX_PRINT_DENSITY_LEVEL) {
      return -2;
    }
    if (density < MIN_PRINT_DENSITY_LEVEL) {
      return -2;
    }
    return DataSend.printerDensitySetterInstructionSend(density, outputStream, inputStream, callback, false);
  }

  @Override
  public int setPrinterAutoShutDownTime(String printerModelName,
    int time, OutputStream outputStream, InputStream inputStream, Callback callback) {
    // Levels outside 1 to 4 return -2; the level itself is passed to DataSend as given.
    if (time > MAX_AUTO_SHUT_DOWN_TIME_LEVEL) {
      return -2;
    }
    if (time < MIN_AUTO_SHUT_DOWN_TIME_LEVEL) {
      return -2;
    }
    return DataSend.printerAutoShutDownTimeSetterInstructionSend(time, outputStream, inputStream, callback, false);
  }

  @Override
  public int setPrinterLanguage(String printerModelName,
    int language, OutputStream outputStream, InputStream inputStream, Callback callback) {
    if (language > MAX_LANGUAGE_TYPE) {
      return -2;
    }
    if (language < MIN_LANGUAGE_TYPE) {
      return -2;
    }
    // DataSend returns a boolean here, which is mapped to 0 on success and -1 on failure; the
    // other setters pass an int through instead.
    boolean isSuccess = DataSend.printerLanguageSetterInstructionSend(language, outputStream, inputStream, callback, false);
    if (!isSuccess) {
      return -1;
    }
    return 0;
  }

  @Override
  public int setPrinterSpeed(
    String printerModelName, int speed, OutputStream outputStream, InputStream inputStream, Callback callback) {
    // Not supported on this model: always -2, streams untouched.
    return -2;
  }

  @Override
  public int setPrintMode(
    String printerModelName, int printMode, OutputStream outputStream, InputStream inputStream, Callback callback) {
    // Not supported on this model: always -2, streams untouched.
    return -2;
  }

  @Override
  public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
    // No argument to validate; the DataSend result is returned as is.
    return DataSend.printerResetSetterInstructionSend(outputStream, inputStream, callback, false);
  }

  @Override
  public int setPositioningCalibration(int offset, String printerModelName, OutputStream outputStream,
    InputStream inputStream, Callback callback) {

    // Only the version is gated; offset is passed on without a range check, and a non-numeric
    // printerModelName throws NumberFormatException.
    if (Double.parseDouble(printerModelName) < ALLOW_SET_TRANSPARENT_PAPER_SOFTWARE_VERSION) {
      return -2;
    }

    return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(offset, outputStream, inputStream, callback
      , false);
  }

  @Override
  public void setUpdateFirmwareRequest(String printerModelName, String softWareVersion, byte[] firmware, String checkValue,
    OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback) {
    // Reset before the thread starts so progress from an earlier upgrade does not suppress the
    // first report. The method returns at once, and all results arrive on the new thread through
    // callback.
    mLastUpgradeProgress = 0;
    new UpgradeThread(printerModelName, softWareVersion, firmware, checkValue, outputStream, inputStream, callback).start();
  }

  private void setUpdateFirmwareRequestSync(String printerModelName, String softWareVersion, byte[] firmware, String checkValue,
    OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback) {
    // Clears a cancel left from an earlier run; a cancel takes effect only when a transfer loop
    // next checks the flag.
    isCancelUpdate = false;
    // Code 4 marks input problems: no firmware, no request instruction, a missing check value or,
    // later, a check value mismatch.
    if (firmware == null) {
      callback.onUpdateAbnormal(4);
      return;
    }
    byte[] instructionSend = DataGenerator.generateUpdateFirmwareInstruction(printerModelName);
    if (instructionSend == null) {
      callback.onUpdateAbnormal(4);
      return;
    }
    // Software version 2.0 or above uses the CRC transfer, which needs a check value; below 2.0
    // uses the XOR-checked transfer. Example: "1.5" goes to the XOR path, "2.0" to CRC. A
    // non-numeric version throws NumberFormatException on the upgrade thread.
    if (Double.parseDouble(softWareVersion) >= 2.0) {
      if (checkValue == null || checkValue.isEmpty()) {
        callback.onUpdateAbnormal(4);
        return;
      }
      setUpdateFirmwareRequestWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, callback, firmware,
        instructionSend);
    } else {
      LogFileUtils.e(TAG, "SDK-功能测试-进入异或校验升级");
      setUpdateFirmwareRequestWithBlockCheckCharacter(outputStream, inputStream, callback, firmware, instructionSend);
    }
  }

  private void setUpdateFirmwareRequestWithBlockCheckCharacter(OutputStream outputStream, InputStream inputStream,
    UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] instructionSend) {
    // Cancel is checked before the request is sent; the CRC path has no such check.
    if (isCancelUpdate) {
      return;
    }
    byte[] result = DataSend.updateDeviceSoftwareVersionInstructionSend(instructionSend, outputStream, inputStream);
    LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(result));
    // A reply matching pattern 0 starts the transfer, pattern 1 gives code 5, and anything else
    // gives code 6. The reply array is then reused as the frame buffer for the whole transfer.
    if (DataCheck.isContainData(result, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
      LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-进入允许更新固件");
      sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(outputStream, inputStream, callback, firmware, result);
    } else if (DataCheck.isContainData(result, DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
      callback.onUpdateAbnormal(5);
    } else {
      callback.onUpdateAbnormal(6);
    }
  }

  private void sendUpdateDeviceSoftWareDateWithBlockCheckCharacter(
    OutputStream outputStream, InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] result) {
    // state records how the loop ended: 0 running, 1 printer confirmed, 2 cancelled, 3 bad frame
    // or no reply, 4 printer reported failure.
    int state = 0;
    int length = firmware.length;
    try {
      // The first block request is awaited for up to TIME_OUT polls; without it the upgrade ends
      // with code 6.
      DataSend.clearCatchStream(inputStream, result);
      boolean isSuccess = false;
      for (int i = 0; i < TIME_OUT; i++) {
        if (inputStream.available() > 0) {
          isSuccess = true;
          break;
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      if (isSuccess) {
        // Overwrites result in place, so its length, fixed by the earlier request reply, bounds
        // every frame and must hold the 10-byte frame parsed below.
        readFrame(inputStream, result);
        LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(result));
        // Each pass decodes the frame now in result. Flag 0 sends the requested block and reads
        // the next request, flag 1 sends the completion frame and reads the verdict, and -1 ends
        // with state 3.
        for (; ; ) {
          if (isCancelUpdate) {
            state = 2;
            break;
          }
          int flag = updateFirmwareRequestProcessingWithBBC(result, length, callback);
          if (flag == 0) {
            // The block is built from the request frame and the whole firmware, then unboxed into
            // a byte array for a single write.
            List<Byte> list = DataGenerator.generateSendInstructionWithBbc(result, flag,
              firmware, length);
            int s = list.size();
            byte[] b = new byte[s];
            for (int i = 0; i < s; i++) {
              b[i] = list.get(i);
            }
            DataSend.clearCatchStream(inputStream, result);
            outputStream.write(b);
            LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-发送固件数据:" + ByteUtil.toHexLog(b));
            boolean isReceive = false;
            for (int i = 0; i < TIME_OUT; i++) {
              if (inputStream.available() > 0) {
                isReceive = true;
                break;
              }
              try {
                Thread.sleep(50);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            if (isReceive) {
              readFrame(inputStream, result);
              LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(result));
              continue;
            }
            // No reply within about 5 s after a block ends the transfer.
            state = 3;
            break;
          } else if (flag == 1) {
            List<Byte> list = DataGenerator.generateSendInstructionWithBbc(result, flag,
              firmware, length);
            int s = list.size();
            byte[] b = new byte[s];
            for (int i = 0; i < s; i++) {
              b[i] = list.get(i);
            }
            DataSend.clearCatchStream(inputStream, result);
            outputStream.write(b);
            LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-数据完成指令:" + ByteUtil.toHexLog(b));
            boolean isReceive = false;
            for (int i = 0; i < TIME_OUT; i++) {
              if (inputStream.available() > 0) {
                isReceive = true;
                break;
              }
              try {
                Thread.sleep(50);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
            if (isReceive) {
              readFrame(inputStream, result);
              LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-数据完成返回:" + ByteUtil.toHexLog(result));
              // A verdict frame that matches neither pattern falls to continue, so it is parsed
              // again as a block request on the next pass.
              if (DataCheck.isContainData(result, Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS)) {
                state = 1;
                break;
              }
              if (DataCheck.isContainData(result, Constant.UPDATE_DATA_SEND_COMPLETE_FAIL)) {
                state = 4;
                break;
              }
              continue;
            }
            // No verdict arrived within the wait; the check below then leaves the loop.
            state = 3;
          } else {
            state = 3;
          }
          // Only state 0 keeps looping; states set in the flag branches without their own break
          // stop here.
          if (state == 1 || state == 3 || state == 4) {
            break;
          }
        }
        // Cancel (state 2) ends silently with no callback; states 3 and 4 both report code 6.
        switch (state) {
          case 1:
            callback.onUpgradeSuccess();
            break;
          case 2:
            break;
          case 3:
            callback.onUpdateAbnormal(6);
            break;
          case 4:
          default:
            callback.onUpdateAbnormal(6);
            break;
        }
      } else {
        callback.onUpdateAbnormal(6);
      }
    } catch (IOException e) {
      e.printStackTrace();
      callback.onUpdateAbnormal(6);
    }
  }

  private void setUpdateFirmwareRequestWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream,
    InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] instructionSend) {
    // The reply patterns map to the same outcomes as the XOR path: 0 proceeds, 1 gives code 5, and
    // anything else gives 6.
    byte[] result = DataSend.updateDeviceSoftwareVersionInstructionSend(instructionSend, outputStream, inputStream);
    if (DataCheck.isContainData(result, DataGenerator.generateUpdateFirmwareInstructionCheck(0))) {
      sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(checkValue, outputStream, inputStream, callback,
        firmware, result);
    } else if (DataCheck.isContainData(result, DataGenerator.generateUpdateFirmwareInstructionCheck(1))) {
      callback.onUpdateAbnormal(5);
    } else {
      callback.onUpdateAbnormal(6);
    }
  }

  private void sendUpdateDeviceSoftWareDateWithCyclicRedundancyCheck(String checkValue, OutputStream outputStream,
    InputStream inputStream, UpDateDeviceSoftWareCallback callback, byte[] firmware, byte[] result) {
    int state = 0;
    int length = firmware.length;
    // The caller's check value must equal the CRC computed from the firmware, compared ignoring
    // case, or the upgrade stops with code 4 before any more bytes are exchanged.
    String check = DataGenerator.generateCyclicRedundancyCheckValue(firmware);
    boolean isCorrect = checkValue.equalsIgnoreCase(check);
    if (!isCorrect) {
      callback.onUpdateAbnormal(4);
      return;
    }
    try {
      DataSend.clearCatchStream(inputStream, result);
      boolean isSuccess = false;
      for (int i = 0; i < TIME_OUT; i++) {
        if (inputStream.available() > 0) {
          isSuccess = true;
          break;
        }
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      if (isSuccess) {
        readFrame(inputStream, result);
        LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试CRC-获取打印机数据:" + ByteUtil.toHexLog(result));
        // The first frame after the request must match the REQUEST_CRC pattern; the printer then
        // receives the check value frame before any firmware block.
        if (DataCheck.isContainData(result, DataGenerator.generateCyclicRedundancyCheck(Constant.REQUEST_CRC))) {
          DataSend.clearCatchStream(inputStream, result);
          byte[] send = DataGenerator.generateCyclicRedundancyCheckSendInstruction(checkValue);
          outputStream.write(send);
          LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-发送固件包crc校验值帧指令:" + ByteUtil.toHexLog(send));
          DataSend.clearCatchStream(inputStream, result);
          isSuccess = false;
        } else {
          callback.onUpdateAbnormal(6);
          return;

        }
        // A second wait of up to about 5 s, this time for the first block request after the check
        // value was sent.
        for (int i = 0; i < TIME_OUT; i++) {
          if (inputStream.available() > 0) {
            isSuccess = true;
            break;
          }
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        if (isSuccess) {
          readFrame(inputStream, result);
          LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-接收指令:" + ByteUtil.toHexLog(result));
          // Same block loop as the XOR path, but frames are validated with a 4-byte check and a
          // success verdict is acknowledged.
          for (; ; ) {
            if (isCancelUpdate) {
              state = 2;
              break;
            }
            int flag = updateFirmwareRequestProcessingWithCRC(result, length, callback);
            if (flag == 0) {
              List<Byte> list = DataGenerator.generateSendInstructionWithCrc(result, flag,
                firmware, length);
              int s = list.size();
              byte[] b = new byte[s];
              for (int i = 0; i < s; i++) {
                b[i] = list.get(i);
              }
              DataSend.clearCatchStream(inputStream, result);
              outputStream.write(b);
              LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-发送数据:" + ByteUtil.toHexLog(b));
              boolean isReceive = false;
              for (int i = 0; i < TIME_OUT; i++) {
                if (inputStream.available() > 0) {
                  isReceive = true;
                  break;
                }
                try {
                  Thread.sleep(50);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              if (isReceive) {
                readFrame(inputStream, result);
                LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(result));
                continue;
              }
              state = 3;
              break;
            } else if (flag == 1) {
              List<Byte> list = DataGenerator.generateSendInstructionWithCrc(result, flag,
                firmware, length);
              int s = list.size();
              byte[] b = new byte[s];
              for (int i = 0; i < s; i++) {
                b[i] = list.get(i);
              }
              DataSend.clearCatchStream(inputStream, result);
              outputStream.write(b);
              LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-发送数据:" + ByteUtil.toHexLog(b));
              boolean isReceive = false;
              for (int i = 0; i < TIME_OUT; i++) {
                if (inputStream.available() > 0) {
                  isReceive = true;
                  break;
                }
                try {
                  Thread.sleep(50);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              if (isReceive) {
                readFrame(inputStream, result);
                LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-接收数据:" + ByteUtil.toHexLog(result));
                // On the success verdict the printer is sent a confirmation frame before success
                // is reported; a write failure there lands in the IOException handler with code 6.
                if (DataCheck.isContainData(result,
                  DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_SUCCESS_CRC))) {
                  DataSend.clearCatchStream(inputStream, result);
                  byte[] bytes =
                    DataGenerator.generateCyclicRedundancyCheck(Constant.CONFIRM_RECEIVE_DATA_SUCCESS_CRC);
                  outputStream.write(bytes);
                  LogFileUtils.e(TAG, "SDK-功能测试-B3S固件升级测试-发送确认打印机接收完成数据:" + ByteUtil.toHexLog(bytes));
                  state = 1;
                  break;
                }
                if (DataCheck.isContainData(result,
                  DataGenerator.generateCyclicRedundancyCheck(Constant.UPDATE_DATA_SEND_COMPLETE_FAIL_CRC))) {
                  state = 4;
                  break;
                }
                // An unmatched verdict is parsed again as a block request on the next pass.
                continue;
              }
              state = 3;
            } else {
              state = 3;
            }
            if (state == 1 || state == 3 || state == 4) {
              break;
            }
          }
          // Outcome mapping matches the XOR path: cancel is silent, and states 3 and 4 give code
          // 6.
          switch (state) {
            case 1:
              callback.onUpgradeSuccess();
              break;
            case 2:
              break;
            case 3:
              callback.onUpdateAbnormal(6);
              break;
            case 4:
            default:
              callback.onUpdateAbnormal(6);
              break;
          }
        } else {
          callback.onUpdateAbnormal(6);
        }
      } else {
        callback.onUpdateAbnormal(6);
      }
    } catch (IOException e) {
      e.printStackTrace();
      callback.onUpdateAbnormal(6);
    }
  }

  private int updateFirmwareRequestProcessingWithBBC(byte[] result, int length,
    UpDateDeviceSoftWareCallback callback) {
    // Frame layout, 10 bytes: 55 55 9A, count in bytes 3 and 4, bytes 5 and 6, the XOR of bytes 2
    // to 6 in byte 7, and an AA AA tail. The int promotion keeps the XOR comparison exact, since
    // the XOR of sign-extended bytes is the sign extension of their XOR. Any mismatch returns -1.
    if (result[0] != (byte) 0x55 || result[1] != (byte) 0x55 || result[2] != (byte) 0x9A ||
      result[8] != (byte) 0xAA || result[9] != (byte) 0xAA ||
      result[7] != (result[2] ^ result[3] ^ result[4] ^ result[5] ^ result[6])) {
      return -1;
    }
    int state = 0;
    // The count is big-endian, and number, 200 × count, is compared with the firmware length.
    // Example: length 1000 and count 3 give 600, ratio 0.6 and progress "60"; count 5 gives 1000,
    // which is not below length, so 1 (finished) is returned.
    int count = ByteUtil.byte2int(result[3]) * 256 + ByteUtil.byte2int(result[4]);
    int number = 200 * count;
    double progressRatio = (double) number / length;
    DecimalFormat decimalFormat = new DecimalFormat("#.00");
    decimalFormat.format(progressRatio);
    // Truncates to a whole percentage; the callback is called only when it differs from the last
    // value reported.
    int i = (int) (progressRatio * 100);
    if (mLastUpgradeProgress != i) {
      mLastUpgradeProgress = i;
      callback.onUpgradeProgress(String.valueOf(i));
    }
    if (number < length) {
      state = 0;
    } else {
      state = 1;
    }
    return state;
  }

  private int updateFirmwareRequestProcessingWithCRC(byte[] result, int length,
    UpDateDeviceSoftWareCallback callback) {
    // Bytes 2 to 6 go through generateCyclicRedundancyCheckInstruction, and its first four bytes
    // must match bytes 7 to 10. The frame is 13 bytes with AA AA at 11 and 12, so result must hold
    // at least 13.
    byte[] type = new byte[]{result[2], result[3], result[4], result[5], result[6]};
    byte[] bytes = DataGenerator.generateCyclicRedundancyCheckInstruction(type);
    if (result[0] != (byte) 0x55 || result[1] != (byte) 0x55 || result[2] != (byte) 0x9A ||
      result[11] != (byte) 0xAA || result[12] != (byte) 0xAA ||
      result[7] != bytes[0] || result[8] != bytes[1] || result[9] != bytes[2] || result[10] != bytes[3]) {
      return -1;
    }

    int state = 0;
    // Progress and completion use the same arithmetic as the XOR frame parser: 200 × count against
    // the firmware length.
    int count = ByteUtil.byte2int(result[3]) * 256 + ByteUtil.byte2int(result[4]);
    int number = 200 * count;
    double progressRatio = (double) number / length;
    DecimalFormat decimalFormat = new DecimalFormat("#.00");
    decimalFormat.format(progressRatio);
    int i = (int) (progressRatio * 100);
    if (mLastUpgradeProgress != i) {
      mLastUpgradeProgress = i;
      callback.onUpgradeProgress(String.valueOf(i));
    }
    if (number < length) {
      state = 0;
    } else {
      state = 1;
    }
    return state;
  }

  /**
   * Reads a printer frame into result. A frame that arrives in pieces is read on, polling every
   * 50 ms up to TIME_OUT times, until the bytes read end with the AA AA tail or result is full.
   */
  private static void readFrame(InputStream inputStream, byte[] result) throws IOException {
    // End of stream on the first read skips the loop. The count read is not returned, so bytes
    // past it keep the previous frame's contents.
    int readLength = inputStream.read(result);
    // Reading continues only while something was read, the buffer has room, and the last two bytes
    // read are not both AA; fewer than two bytes always continues.
    for (int i = 0; i < TIME_OUT && readLength > 0 && readLength < result.length
      && (readLength < 2 || result[readLength - 2] != (byte) 0xAA || result[readLength - 1] != (byte) 0xAA); i++) {
      if (inputStream.available() > 0) {
        int readCount = inputStream.read(result, readLength, result.length - readLength);
        // End of stream stops reading and keeps what was already collected.
        if (readCount < 0) {
          break;
        }
        readLength += readCount;
      } else {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void cancelUpdateFirmwareRequest() {
    // The flag is static, so this stops whichever upgrade loop checks it next; the transfer then
    // ends with no callback.
    isCancelUpdate = true;
  }

  @Override
  public int setBluetoothDistributionNetwork(
    String ssid, String password, String printerName, OutputStream outputStream, InputStream inputStream, Callback callback) {
    // Not supported on this model: always -2, streams untouched.
    return -2;
  }

  /**
   * Runs the synchronous upgrade so the caller's thread is not blocked by the polling waits.
   */
  class UpgradeThread extends Thread {
    private final String mUpdateDeviceSoftWareVersion;
    private final String mHardWareVersion;
    private byte[] mFirmware;
    private final String mCheckValue;
    private final OutputStream mOutputStream;
    private final InputStream mInputStream;
    private final UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback;

    /**
     * Arguments are stored and passed back in the order received, so the first field holds the
     * printerModelName argument and the second the softWareVersion argument, whatever their names.
     */
    UpgradeThread(String updateDeviceSoftWareVersion, String hardWareVersion, byte[] mFirmware, String mCheckValue,
      OutputStream mOutputStream, InputStream mInputStream, UpDateDeviceSoftWareCallback mUpDateDeviceSoftWareCallback) {
      this.mUpdateDeviceSoftWareVersion = updateDeviceSoftWareVersion;
      this.mHardWareVersion = hardWareVersion;
      this.mFirmware = mFirmware;
      this.mCheckValue = mCheckValue;
      this.mOutputStream = mOutputStream;
      this.mInputStream = mInputStream;
      this.mUpDateDeviceSoftWareCallback = mUpDateDeviceSoftWareCallback;
    }

    @Override
    public void run() {
      super.run();
      setUpdateFirmwareRequestSync(mUpdateDeviceSoftWareVersion, mHardWareVersion, mFirmware, mCheckValue,
        mOutputStream, mInputStream, mUpDateDeviceSoftWareCallback);
    }
  }
}
