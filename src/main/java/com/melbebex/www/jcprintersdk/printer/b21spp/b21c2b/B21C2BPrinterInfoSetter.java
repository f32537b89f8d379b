/*
 * Applies settings to a B21 C2B printer. Each setter passes its value and the streams to one
 * DataSend instruction call and returns that call's int result. The address argument is never
 * read. Bluetooth network setup and print mode send nothing and return -2.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp.b21c2b;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printer.b21spp.B21PrinterInfoSetter;

import java.io.InputStream;
import java.io.OutputStream;

public class B21C2BPrinterInfoSetter extends B21PrinterInfoSetter {


    @Override
    public int setPrinterDensity(String address, int pd, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The density value pd is sent unchanged, with no range check here.
        return DataSend.printerDensitySetterInstructionSend(pd,outputStream,inputStream,callback,false);
    }

    @Override
    public int setPrinterSpeed(String address, int speed, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerSpeedSetterInstructionSend(speed,outputStream,inputStream,callback,false);
    }

    @Override
    public int setBluetoothDistributionNetwork(String macAddress, String networkName, String password, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // Returned without writing anything to the output stream.
        return -2;
    }

    @Override
    public int setLabelType(int paperType, String address, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The paper type is forwarded as given, and the device reply decides the result.
        return DataSend.printerLabelSetterInstructionSend(paperType,outputStream,inputStream,callback,false);
    }

    @Override
    public int setPrintMode(String address, int mode, OutputStream outputStream, InputStream inputStream, Callback callback) {
        return -2;
    }

    @Override
    public int setPositioningCalibration(int calibration, String address, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The calibration value is sent through unchecked.
        return DataSend.printerLabelPositioningCalibrationSetterInstructionSend(calibration,outputStream,inputStream,callback,false);
    }

    @Override
    public int setPrinterReset(OutputStream outputStream, InputStream inputStream, Callback callback) {
        return DataSend.printerResetSetterInstructionSend(outputStream,inputStream,callback,false);
    }

    @Override
    public int setPrinterAutoShutDownTime(String address, int time, OutputStream outputStream, InputStream inputStream, Callback callback) {
        // The shutdown time is forwarded unchecked, the same way reset forwards only the streams.
        return DataSend.printerAutoShutDownTimeSetterInstructionSend(time,outputStream,inputStream,callback,false);
    }
}
