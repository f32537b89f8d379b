/*
 * Keeps a raw TCP link to a printer at the given IP address, on port 9100 with a 6000 ms connect
 * timeout and Nagle's algorithm turned off. The socket is static, so all instances share one
 * connection, and setsSocket can replace it from outside. createSocket opens a connection only
 * when none is open. hasSocket and isEnabled then tell callers whether that link is still usable.
 */
package com.melbebex.www.jcprintersdk.factory.connecttype;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.melbebex.www.jcprintersdk.factory.AbstractDeviceAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class WiFiDeviceAttributes extends AbstractDeviceAttributes {

    private static final int DEFAULT_PORT = 9100;
    private static final int DEFAULT_TIMEOUT = 6000;
    private String mDeviceIp;
    private int mPort;
    private int mTimeOut;

    private OutputStream mOutputStream;
    private InputStream mInputStream;

    /**
     * Shared by all instances, so closing it through one instance also closes it for the others.
     */
    private static Socket sSocket;

    public WiFiDeviceAttributes(String deviceIp) {
        mDeviceIp = deviceIp;
        mPort = DEFAULT_PORT;
        mTimeOut = DEFAULT_TIMEOUT;
    }

    public Socket getSocket() {
        return sSocket;
    }

    public void setsSocket(Socket socket) {
        sSocket = socket;
    }

    @Override
    public boolean createSocket() {
        // If a connected, open socket already exists, nothing is opened and false is returned.
        // Callers must use hasSocket to tell this case apart from a failed connect.
        if (sSocket == null || sSocket.isClosed() || !sSocket.isConnected()) {
            sSocket = new Socket();
            try {
                // Binding to null picks an ephemeral local port on any local address before
                // connecting.
                sSocket.bind(null);
                sSocket.setTcpNoDelay(true);
                // A printer that does not answer within mTimeOut ms makes connect throw
                // SocketTimeoutException, which is handled by the IOException catch below. The
                // unconnected socket stays in sSocket, so the next call tries again.
                sSocket.connect(new InetSocketAddress(mDeviceIp, mPort), mTimeOut);
                if (!sSocket.isConnected()) {
                    return false;
                }
                mInputStream = sSocket.getInputStream();
                mOutputStream = sSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                mInputStream = null;
                mOutputStream = null;
            }
            // After an IOException the streams are cleared, so the result is false.
            return mOutputStream != null && mInputStream != null;
        } else {
            return false;
        }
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
        if (sSocket != null && sSocket.isConnected() && mOutputStream != null && mInputStream != null) {
            try {
                // isConnected stays true after a socket is closed. getKeepAlive throws
                // SocketException on a closed socket, so this call is what detects that case.
                sSocket.getKeepAlive();
                return true;
            } catch (SocketException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isEnabled(Context context) {
        Context applicationContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        // Requires both Wi-Fi being on and a live socket, so this returns false before
        // createSocket succeeds even when Wi-Fi is on.
        boolean isWifiEnabled = wifiManager != null && wifiManager.isWifiEnabled();
        boolean hasSocket = hasSocket();
        return isWifiEnabled && hasSocket;
    }


    @Override
    public void closeSocket() {
        // Each field is cleared only after its own close returns.
        try {
            if (null != mOutputStream) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (null != mInputStream) {
                mInputStream.close();
                mInputStream = null;
            }
            if (null != sSocket) {
                sSocket.close();
                sSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
