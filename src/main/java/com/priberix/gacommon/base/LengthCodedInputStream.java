/*
 * Reads length-prefixed records from a byte stream. Each byte array or string is preceded by a
 * four-byte big-endian int length, as DataInputStream reads it, while ints and longs are read
 * directly. All reads share one DataInputStream, so values must be read in the same order they
 * were written.
 */
package com.priberix.gacommon.base;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LengthCodedInputStream {
    private DataInputStream stream = null;

    public LengthCodedInputStream(InputStream stream) {
        super();
        this.stream = new DataInputStream(stream);
    }

    public byte[] readBytes() throws IOException {
        // A stream that ends before the four length bytes are read throws EOFException.
        int length = stream.readInt();
        byte[] ret = new byte[length];

        // Reads until the array is full; gives null if the stream ends first.
        length = readFull(ret);
        if (length == ret.length) {
            return ret;
        }
        return null;
    }

    public int readInt() throws IOException {
        return stream.readInt();
    }

    public long readLong() throws IOException {
        return stream.readLong();
    }

    // read string with length code
    public String readString() throws IOException {
        int length = stream.readInt();
        if (length < 0) { // null string
            return null;
        } else if (length == 0) {
            return "";
        }
        byte[] buffer = new byte[length];
        length = readFull(buffer);
        if (length == buffer.length) {
            // The bytes are decoded with the platform default charset.
            return new String(buffer);
        }

        return null;
    }

    /**
     * read may return fewer bytes than requested, so this loops until the buffer is full, then
     * returns how many bytes arrived before the end of the stream. Example: a length of 5 with
     * only 3 bytes left returns 3, and the callers then give null.
     */
    private int readFull(byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = stream.read(buf, total, buf.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
