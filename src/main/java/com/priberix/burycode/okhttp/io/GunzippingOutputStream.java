/*
 * Buffers everything written as compressed gzip bytes, and only on close decompresses the whole
 * buffer into the wrapped stream, 8 KB at a time. No data reaches the wrapped stream before close.
 */
package com.priberix.burycode.okhttp.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Takes gzip data and writes it, uncompressed, to the stream it wraps when closed.
 */
public class GunzippingOutputStream extends FilterOutputStream {

    private final ByteArrayOutputStream compressed = new ByteArrayOutputStream();

    private GunzippingOutputStream(OutputStream out) {
        super(out);
    }

    public static OutputStream create(OutputStream out) {
        return new GunzippingOutputStream(out);
    }

    @Override
    public void write(int b) {
        compressed.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        compressed.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        // If the buffer is not valid gzip, the IOException propagates to the caller.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed.toByteArray()))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Runs even when decompression fails, so the wrapped stream is closed in every case.
            super.close();
        }
    }
}
