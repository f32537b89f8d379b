/*
 * Byte and stream helpers: DEFLATE compression and decompression of byte arrays, draining an
 * InputStream into bytes or a Bitmap, and quiet closing. The stream conversion methods always
 * close the stream they are given through close, so callers must not reuse it. Failures give an
 * empty array or null instead of throwing, while Errors are still rethrown.
 */
package com.priberix.gacommon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priberix.burycode.CollectionTryCatchInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class IOUtils {
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Closes each non-null argument in turn; a failure on one is collected and printed, and the
     * rest are still closed.
     */
    public static void close(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable c : closeables) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        CollectionTryCatchInfo.collectCatchException(e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 压缩字节数组
     *
     * @param bytes 输入待压缩字节数组
     * @return 压缩结果
     */
    public static byte[] compress(byte[] bytes) {
        if (bytes == null) {
            return EMPTY_BYTES;
        }
        // The capacity is only a starting guess, and the buffer grows as needed. The output is in
        // zlib format, which uncompress reads back. Null input or any failure gives an empty
        // array, while an empty input still yields a small non-empty stream.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length / 4);
        DeflaterOutputStream zos = new DeflaterOutputStream(bos);
        try {
            zos.write(bytes);
            zos.finish();
            zos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            return EMPTY_BYTES;
        } catch (Throwable t) {
            CollectionTryCatchInfo.collectCatchException(t);
            throw t;
        } finally {
            close(zos);
        }
    }


    /**
     * InputStream to bitmap
     */
    public static Bitmap inputStream2Bitmap(InputStream inputStream) {
        Bitmap bitmap = null;
        try {
            // decodeStream returns null when the data is not a decodable image.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            CollectionTryCatchInfo.collectCatchException(th);
            throw th;
        } finally {
            close(inputStream);
        }
        return bitmap;
    }

    /**
     * InputStream to byte[]
     */
    public static byte[] inputStream2Byte(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            // Copies in 4096-byte chunks until read returns -1; on an IOException, the bytes read
            // before it are returned.
            while (-1 != (n = inputStream.read(buffer))) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            CollectionTryCatchInfo.collectCatchException(th);
            throw th;
        } finally {
            close(inputStream);
        }
        return out.toByteArray();
    }

    /**
     * 解压字节数组，如果输入数据为空，则返回空数组
     *
     * @param bytes 输入数据
     * @return 解压结果
     */
    public static byte[] uncompress(byte[] bytes) {
        if (bytes == null) {
            return EMPTY_BYTES;
        }
        InflaterInputStream zis = new InflaterInputStream(new ByteArrayInputStream(bytes));
        // The capacity assumes about fourfold expansion and grows as needed. Corrupt or truncated
        // data throws inside the loop and yields an empty array.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length * 4);
        byte[] buff = new byte[1024];
        int len;
        try {
            while ((len = zis.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception ex) {
            return EMPTY_BYTES;
        } catch (Throwable t) {
            CollectionTryCatchInfo.collectCatchException(t);
            throw t;
        } finally {
            close(zis);
        }
    }
}
