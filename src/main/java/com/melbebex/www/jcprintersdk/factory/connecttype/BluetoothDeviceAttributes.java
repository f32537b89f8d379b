/*
 * Opens a Bluetooth RFCOMM link to one remote device, using the standard Serial Port Profile UUID.
 * The device and socket are static, so each constructor call replaces the device that every
 * instance uses, while the streams belong to each instance. createSocket must succeed before the
 * getters return streams, and closeSocket clears them again.
 */
package com.melbebex.www.jcprintersdk.factory.connecttype;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothDeviceAttributes extends AbstractDeviceAttributes {
    private static final String TAG = "BluetoothDeviceAttribut";
    private static BluetoothDevice mBluetoothDevice;
    private static BluetoothSocket mBluetoothSocket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    /**
     * The string goes to getRemoteDevice, which expects a hardware address such as
     * 00:11:22:33:AA:BB rather than a display name.
     */
    public BluetoothDeviceAttributes(String strDeviceName) {
        BluetoothAdapter mBluetoothAdapter;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(strDeviceName);
    }

    private static UUID getUuid() {
        return UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    @Override
    public boolean createSocket() {
        try {
            mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(getUuid());
            Thread.sleep(200);
            mBluetoothSocket.connect();
            if (!mBluetoothSocket.isConnected()) {
                return false;
            }
            mOutputStream = mBluetoothSocket.getOutputStream();
            mInputStream = mBluetoothSocket.getInputStream();
        } catch (Exception e) {
            try {
                Thread.sleep(200);
                mBluetoothSocket.connect();
                if (!mBluetoothSocket.isConnected()) {
                    return false;
                }
                mOutputStream = mBluetoothSocket.getOutputStream();
                mInputStream = mBluetoothSocket.getInputStream();
            } catch (Exception ee) {
                ee.printStackTrace();
                return false;
            }
        }
        return mOutputStream != null && mInputStream != null;
    }

    @Override
    public InputStream getInputStream() {
        return mInputStream;
    }

    @Override
    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    @Override
    public boolean hasSocket() {
        // Reports true only when the socket reports itself connected and both streams were
        // obtained by createSocket.
        return mBluetoothSocket != null && mBluetoothSocket.isConnected() && mOutputStream != null && mInputStream != null;
    }

    @Override
    public boolean isEnabled(Context context) {
        // The context is not used; only the default adapter's on/off state is checked.
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @Override
    public void closeSocket() {
        // The streams are closed before the socket. The finally block clears all three fields even
        // if a close throws, so hasSocket reports false afterwards.
        try {
            if (null != mOutputStream) {
                mOutputStream.close();
            }
            if (null != mInputStream) {
                mInputStream.close();
            }
            if (null != mBluetoothSocket) {
                mBluetoothSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mOutputStream = null;
            mInputStream = null;
            mBluetoothSocket = null;
        }
    }
}
