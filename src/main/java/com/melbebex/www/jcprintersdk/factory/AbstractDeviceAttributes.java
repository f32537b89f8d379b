/*
 * Defines the contract for a printer link: open a socket, expose its streams, report whether it is
 * live and whether its radio is on, and close it.
 */
package com.melbebex.www.jcprintersdk.factory;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractDeviceAttributes {
    public abstract boolean createSocket();

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    public abstract boolean hasSocket();

    public abstract boolean isEnabled(Context context);

    public abstract void closeSocket();
}
