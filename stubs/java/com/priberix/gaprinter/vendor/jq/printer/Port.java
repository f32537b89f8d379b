/*
 * Stand-in for the JQ printer SDK's port (not served): the open Bluetooth serial link.
 */
package com.priberix.gaprinter.vendor.jq.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Port {
    private final InputStream in;
    private final OutputStream out;

    Port(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public boolean write(byte[] data, int offset, int length) {
        try {
            out.write(data, offset, length);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads one byte, waiting at most timeoutMs; -1 when nothing came.
     */
    int read(int timeoutMs) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (in.available() <= 0) {
            if (System.currentTimeMillis() >= end) {
                return -1;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return in.read();
    }
}
