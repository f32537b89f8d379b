/*
 * Turns a label image into per-row printer packets, either from an Android Bitmap thresholded here
 * or from already packed row data. Each row is reduced to five lists: its dark points, every
 * pixel, and the dark points in three x ranges. It is then encoded as a blank, coordinate or
 * data-pattern frame wrapped in 0x55 0x55 and 0xAA 0xAA with an XOR checksum. Consecutive
 * identical rows are merged into one frame that carries a repeat count, and rows are grouped 200
 * at a time so that no run crosses a group boundary. The Bitmap path keeps its run state in static
 * fields shared across pointProcessing calls, so rows must be fed in ascending order without
 * interleaving; the packed path keeps the same state in locals.
 */
package com.melbebex.www.jcprintersdk.printer.d61;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * D61打印机的处理bitmap
 */
public class D61BitmapUtil {
    /**
     * 行中的最后一个灰度点
     */
    private static List<List<ImageData>> sLastGrayPointInLine;
    /**
     * 上一行数据
     */
    private static List<ImageData> sLastLine;
    /**
     * 相同行数计数
     */
    private static int sReCount = 1;
    /**
     * 标示行的参数
     */
    private static int sRow;
    /**
     * 标示阂值判断的参数
     */
    private static int sBoundAries = 127;
    /**
     * 每组数据包含的行数
     */
    private static final int CHECK_FOR_200 = 200;

    /**
     * <p>外部设置的打印阂值</p>
     *
     * @param boundaries 阂值
     */
    public static void setBoundAries(int boundaries) {
        // Cutoff read by getGrayPointLine(Bitmap): a pixel is dark only when its gray level is
        // strictly below this value, so it affects every later Bitmap conversion; the packed path
        // never reads it.
        sBoundAries = boundaries;
    }

    /**
     * <p>数据处理</p>
     *
     * @param bit    位图
     * @param width  bit宽度
     * @param height bit高度
     * @return 数据
     */
    public static List<List<List<Byte>>> processingBitmapData(Bitmap bit, int width, int height) {
        // Outer list holds one entry per 200-row group, each a list of packets; a height of 0 or
        // below returns an empty list.
        List<List<List<Byte>>> bitData = new ArrayList<>();
        if (height > 0) {
            int circle;
            // Group count is height divided by 200, rounded up: 450 rows give 3 groups (0-199,
            // 200-399, 400-449), while 400 rows give exactly 2.
            if (height % CHECK_FOR_200 == 0) {
                circle = height / CHECK_FOR_200;
            } else {
                circle = height / CHECK_FOR_200 + 1;
            }
            // Full groups are walked first, then the last and possibly short group up to height;
            // with a single group only the else branch runs.
            if (circle != 1) {
                for (int i = 0; i < circle - 1; i++) {
                    List<List<Byte>> bit2D = new ArrayList<>();
                    // Rows i*200 through i*200+199 inclusive, so each full group is exactly 200
                    // rows; pointProcessing may return zero, one or two packets per row.
                    for (int j = i * CHECK_FOR_200; j <= i * CHECK_FOR_200 + 199; j++) {
                        List<List<Byte>> bit1 = pointProcessing(bit, j, width, height);
                        for (int m = 0, len = bit1.size(); m < len; m++) {
                            bit2D.add(bit1.get(m));
                        }
                    }
                    bitData.add(bit2D);
                }
                List<List<Byte>> bit2D = new ArrayList<>();
                // Remaining rows of the last group; pointProcessing flushes and closes the run on
                // row height-1.
                for (int i = (circle - 1) * CHECK_FOR_200; i < height; i++) {
                    List<List<Byte>> bit1 = pointProcessing(bit, i, width, height);
                    for (int j = 0, len = bit1.size(); j < len; j++) {
                        bit2D.add(bit1.get(j));
                    }
                }
                bitData.add(bit2D);
            } else {
                List<List<Byte>> bit2D = new ArrayList<>();
                for (int i = 0; i < height; i++) {
                    List<List<Byte>> bit1 = pointProcessing(bit, i, width, height);
                    for (int m = 0, len = bit1.size(); m < len; m++) {
                        bit2D.add(bit1.get(m));
                    }
                }
                bitData.add(bit2D);
            }
        }
        return bitData;
    }

    /**
     * <p>像素点处理</p>
     *
     * @param bit    位图
     * @param i      第几行
     * @param width  bit宽度
     * @param height bit高度
     * @return 数据
     */
    private static List<List<Byte>> pointProcessing(Bitmap bit, int i, int width, int height) {
        // Index 0 of the row's lists holds only the dark points, which are what run detection
        // compares.
        List<List<D61BitmapUtil.ImageData>> line = getGrayPointLine(bit, width, i);
        List<D61BitmapUtil.ImageData> grayPoints = line.get(0);
        List<List<Byte>> bitData = new ArrayList<>();
        // No open run (first row, or the previous row closed a group): this row opens a run and
        // emits nothing yet unless it also ends a group.
        if (sLastLine == null) {
            sLastGrayPointInLine = new ArrayList<>();
            sLastGrayPointInLine = line;
            sLastLine = new ArrayList<>();
            sLastLine = grayPoints;
            sReCount = 1;
            sRow = i;
        } else {
            int size1 = grayPoints.size();
            int size2 = sLastLine.size();
            // Rows match when they have the same number of dark points and every previous dark
            // point appears in this row; ImageData.equals compares x and gray, so this amounts to
            // identical dark x positions.
            if (size1 == size2 && grayPoints.containsAll(sLastLine)) {
                sReCount++;
            } else {
                // The finished run is written before sReCount and sRow are reset, because the
                // frame builders read sReCount directly; with the order swapped, the old run would
                // be stamped with a count of 1.
                List<Byte> curBtPrintData = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                sLastGrayPointInLine = new ArrayList<>();
                sLastGrayPointInLine = line;
                sLastLine = new ArrayList<>();
                sLastLine = grayPoints;
                sReCount = 1;
                sRow = i;
                bitData.add(curBtPrintData);
                boolean isFor200 = false;
                // If the new row is also the last of its group (i%200 == 199) or of the image, it
                // is flushed at once as a one-row run, so this call returns two packets.
                if (i % CHECK_FOR_200 == 199 || i == height - 1) {
                    isFor200 = true;
                }
                if (isFor200) {
                    List<Byte> curBtPrintData2 = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                    // Clearing sLastLine closes the group, so the next row opens a fresh run.
                    sLastLine = null;
                    bitData.add(curBtPrintData2);
                }
                return bitData;
            }
        }
        boolean isFor200 = false;
        // Reached after opening or extending a run: at a group end the open run is flushed with
        // its accumulated count. Example: rows 0-199 all identical give one packet for row 0 with
        // count 200.
        if (i % CHECK_FOR_200 == 199 || i == height - 1) {
            isFor200 = true;
        }
        if (isFor200) {
            List<Byte> curBtPrintData2 = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
            sLastLine = null;
            bitData.add(curBtPrintData2);
        }
        return bitData;
    }

    /**
     * <p>获取图片的灰色点</p>
     *
     * @param bitmap 位图
     * @param width  bit宽度
     * @param row    行
     * @return 灰点
     */
    private static List<List<D61BitmapUtil.ImageData>> getGrayPointLine(Bitmap bitmap, int width, int row) {
        List<D61BitmapUtil.ImageData> grayList = new ArrayList<>();
        List<D61BitmapUtil.ImageData> xList0 = new ArrayList<>();
        List<D61BitmapUtil.ImageData> xList1 = new ArrayList<>();
        List<D61BitmapUtil.ImageData> xList2 = new ArrayList<>();
        List<D61BitmapUtil.ImageData> xList3 = new ArrayList<>();
        List<List<D61BitmapUtil.ImageData>> lineData = new ArrayList<>();
        int[] pixels = new int[width];
        // Bitmap.getPixels throws if the requested span leaves the bitmap, so width must not
        // exceed the bitmap width and row must lie inside it.
        bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
        for (int i = 0; i < width; i++) {
            int color = pixels[i];
            // Alpha bits are masked out, so a transparent pixel is judged by its RGB channels
            // alone.
            int r = (color & 0x00ff0000) >> 16;
            int g = (color & 0x0000ff00) >> 8;
            int b = color & 0x000000ff;
            // Weighted luminance, truncated to an integer: r=200, g=50, b=0 gives about 60+29.5 =
            // 89.5, stored as 89, which is below the default cutoff of 127, so the pixel is dark.
            short iGray = (short) (r * 0.3f + g * 0.59f + b * 0.11f);
            D61BitmapUtil.ImageData imageData;
            // Dark pixels get gray 0 and light ones 255; only dark ones enter the dark list and
            // the x-range lists.
            if (iGray < sBoundAries) {
                imageData = new D61BitmapUtil.ImageData(i, 0);
                grayList.add(imageData);
                // Dark pixels are split by x into 0-31, 32-63 and 64 upward; the three list sizes
                // become the count bytes of the frame.
                if (i < 32) {
                    xList0.add(imageData);
                } else {
                    if (i < 64) {
                        xList1.add(imageData);
                    } else {
                        xList2.add(imageData);
                    }
                }
            } else {
                imageData = new D61BitmapUtil.ImageData(i, 255);
            }
            // Every pixel, dark or light, goes into the full list in x order, which is the list
            // the data-pattern encoder reads.
            xList3.add(imageData);
        }
        lineData.add(grayList);//灰色数据 0
        lineData.add(xList3);//位点全集 1
        lineData.add(xList0);//0-31 2
        lineData.add(xList1);//32-63 3
        lineData.add(xList2);//64-x 4
        return lineData;
    }

    /**
     * <p>处理行数据</p>
     *
     * @param row     行数
     * @param line    行的位点
     * @param curGray 当前点的灰点
     * @return 数据
     */
    private static List<Byte> dealRowBtPostData(int row, List<List<D61BitmapUtil.ImageData>> line, List<D61BitmapUtil.ImageData> curGray) {
        // Indexes 2-4 are the three x-range lists laid out by getGrayPointLine; curGray is the
        // dark list of the same row.
        List<D61BitmapUtil.ImageData> xList_2 = line.get(2);
        List<D61BitmapUtil.ImageData> xList_3 = line.get(3);
        List<D61BitmapUtil.ImageData> xList_4 = line.get(4);
        int iSec1;
        int iSec2;
        int iSec3;
        byte byteXH;
        byte byteXL;
        // Row number split into high and low bytes: row 300 gives high 1 and low 44.
        byteXH = (byte) (row / 256);
        byteXL = (byte) (row % 256);
        iSec1 = xList_2.size();
        iSec2 = xList_3.size();
        iSec3 = xList_4.size();
        // Frame choice by dark-point count: none gives the blank frame, 1-5 give the coordinate
        // frame with two bytes per point, and 6 or more give the data-pattern frame over the whole
        // row.
        if (curGray.size() == 0) {
            return generateBlankLineData(byteXH, byteXL);
        } else if (curGray.size() < 6) {
            return generateCoordinateData(curGray, iSec1, iSec2, iSec3, byteXH, byteXL);
        } else {
            return generateDataPatternData(line, iSec1, iSec2, iSec3, byteXH, byteXL);
        }
    }

    /**
     * <p>生成数据模式的数据</p>
     *
     * @param line        构成行的数据
     * @param countXList1 0到31的点的数量
     * @param countXList2 32到63的点的数量
     * @param countXList3 64以后的点的数量
     * @param byteXH      行数高位
     * @param byteXL      行数低位
     * @return 数据模式的数据包
     */
    private static List<Byte> generateDataPatternData(List<List<D61BitmapUtil.ImageData>> line, int countXList1, int countXList2, int countXList3, byte byteXH, byte byteXL) {
        // Index 1 is the full pixel list, so this payload also describes the light pixels, not
        // only the dark ones.
        List<D61BitmapUtil.ImageData> xList_1 = line.get(1);
        List<Byte> postData = new ArrayList<>();
        // getPointByData turns at most the first 120 pixels into 0x01 (dark) or 0x00 bytes, which
        // ByteUtil.getBytesSpotToIntList then converts into the payload list.
        byte[] bytesPoint = D61DataUtil.getPointByData(xList_1);
        List<Byte> list = ByteUtil.getBytesSpotToIntList(bytesPoint);
        // Length counts the six bytes from row high through repeat count, plus the payload; the
        // 0x55 header, command, length itself, checksum and 0xAA trailer are excluded.
        int length = 6;
        length += list.size();
        // Checksum is the XOR of the command, the length and every later byte up to the end of the
        // payload; the low eight bits of an int XOR equal the XOR of the bytes, so the sign
        // extension of byteXH and byteXL does not change it.
        byte checkTotal = (byte) (0x85 ^ length ^ byteXH ^ byteXL ^ countXList1 ^ countXList2 ^ countXList3 ^ sReCount);
        // Frame layout: 0x55 0x55, command, length, row high, row low, three x-range counts,
        // repeat count, payload, checksum, 0xAA 0xAA.
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);
        postData.add((byte) 0x85);
        postData.add((byte) length);
        postData.add(byteXH);
        postData.add(byteXL);
        postData.add((byte) countXList1);
        postData.add((byte) countXList2);
        postData.add((byte) countXList3);
        // Repeat count comes from the shared sReCount, so this must run while the run being
        // written is still the current one.
        postData.add((byte) sReCount);
        for (Byte ll : list) {
            postData.add(ll);
            checkTotal = (byte) (checkTotal ^ ll);
        }
        postData.add(checkTotal);
        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /**
     * <p>生成坐标模式的数据</p>
     *
     * @param listPoint   灰色点
     * @param countXList1 0到31的点的数量
     * @param countXList2 32到63的点的数量
     * @param countXList3 64以后的点的数量
     * @param byteXH      行数高位
     * @param byteXL      行数低位
     * @return 坐标模式的数据包
     */
    private static List<Byte> generateCoordinateData(List<D61BitmapUtil.ImageData> listPoint, int countXList1, int countXList2, int countXList3, byte byteXH, byte byteXL) {
        // Only rows with one to five dark points arrive here, so the payload is at most 10 bytes:
        // three points give 6 payload bytes and a length of 12.
        byte[] bytesPoint = D61DataUtil.getPointByCoordinates(listPoint);
        int length = 6;
        length += bytesPoint.length;
        // Same layout and checksum rule as the data-pattern frame, with command 0x83 and
        // coordinate pairs as payload.
        byte checkTotal = (byte) (0x83 ^ length ^ byteXH ^ byteXL ^ countXList1 ^ countXList2 ^ countXList3 ^ sReCount);
        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);
        postData.add((byte) 0x83);
        postData.add((byte) length);
        postData.add(byteXH);
        postData.add(byteXL);
        postData.add((byte) countXList1);
        postData.add((byte) countXList2);
        postData.add((byte) countXList3);
        postData.add((byte) sReCount);
        // Each coordinate byte is folded into the checksum as it is appended.
        for (int i = 0, len = bytesPoint.length; i < len; i++) {
            postData.add(bytesPoint[i]);
            checkTotal = (byte) (checkTotal ^ bytesPoint[i]);
        }
        postData.add(checkTotal);
        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /**
     * <p>生成空白行数据</p>
     *
     * @param byteXH 行数高位
     * @param byteXL 行数低位
     * @return 空白行数据
     */
    private static List<Byte> generateBlankLineData(byte byteXH, byte byteXL) {
        List<Byte> postData;
        postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);
        // A blank frame carries no counts or payload: length 3 covers row high, row low and repeat
        // count, for 9 bytes in all.
        postData.add((byte) 0x84);
        postData.add((byte) 0x03);
        postData.add(byteXH);
        postData.add(byteXL);
        postData.add((byte) sReCount);
        // Example: blank row 0 repeated once gives 0x84^0x03^0x00^0x00^0x01 = 0x86.
        byte checkTotal = (byte) (0x84 ^ 0x03 ^ byteXH ^ byteXL ^ sReCount);
        postData.add(checkTotal);
        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /**
     * <p>比较两个byte数组</p>
     *
     * @param length 需要比较的长度
     * @param a      数组1
     * @param b      数组2
     * @return 是否相等
     */
    private static boolean comparisonArray(int length, byte[] a, byte[] b) {
        // Compares the first length bytes; both arrays must be at least that long, or an index
        // exception is thrown.
        for (int j = 0; j < length; j++) {
            if (a[j] != b[j]) {
                return false;
            }
        }
        return true;
    }

    /**
     * <p>将二值化后的byte数组处理为数据包</p>
     *
     * @param grayData 二值化数据
     * @param rowBytes 一行所占的byte数
     * @param rows     多少行
     * @return 处理后的数据
     */
    public static List<List<List<Byte>>> getPacketData(byte[] grayData, int rowBytes, int rows) {
        // Same group and frame structure as processingBitmapData, but rows arrive packed (rowBytes
        // bytes each, rows*rowBytes in all) and runs are found by comparing raw row bytes in local
        // state, so the static run fields are untouched.
        List<List<List<Byte>>> bitData = new ArrayList<>();
        List<List<Byte>> bit2D = new ArrayList<>();
        // Previous row's bytes; the initial array is never compared, since row 0 skips the
        // comparison.
        byte[] lastBytes = new byte[rowBytes];
        // Length of the open run ending at the previous row; each frame emitted for that run
        // carries it as the repeat count.
        int reCount = 1;
        for (int i = 0; i < rows; i++) {
            byte[] bytes = new byte[rowBytes];
            boolean isFor200 = false;
            // A group end is row 199 of a 200-row group or the image's last row; a frame must be
            // emitted there so the group can be closed.
            if (i % CHECK_FOR_200 == 199 || i == rows - 1) {
                isFor200 = true;
            }
            // Copy of row i; grayData must hold at least rows*rowBytes bytes.
            System.arraycopy(grayData, i * rowBytes, bytes, 0, rowBytes);
            if (i != 0) {
                // The first row of each group never compares with the row before it, which belongs
                // to the closed group; it only starts a run of 1.
                if (i % CHECK_FOR_200 != 0) {
                    // Identical bytes extend the run; at a group end the run, now including row i,
                    // is written from its first row, i-reCount+1.
                    if (comparisonArray(rowBytes, lastBytes, bytes)) {
                        if (!isFor200) {
                            reCount++;
                        } else {
                            reCount++;
                            // Example: rows 0-4 identical with rows=5 give reCount 5 at i=4 and
                            // one frame for row 0 with count 5.
                            int openRow2 = i - reCount + 1;
                            List<List<D61BitmapUtil.ImageData>> line = getGrayPointLine(grayData, rowBytes, openRow2);
                            List<D61BitmapUtil.ImageData> grayPoints = line.get(0);
                            List<Byte> curBtPrintData = dealRowBtPostData(openRow2, reCount, line, grayPoints);
                            bit2D.add(curBtPrintData);
                            bitData.add(bit2D);
                            bit2D = new ArrayList<>();
                            // The reset has no effect on output: the next row either starts a new
                            // group, where reCount is set to 1, or does not exist.
                            reCount = 0;
                        }
                    } else {
                        if (!isFor200) {
                            // A changed row ends the run at i-1, so the run's first row is
                            // i-reCount: rows 0-1 equal and row 2 different give a frame for row 0
                            // with count 2, and row 2 opens a run of 1.
                            int openRow2 = i - reCount;
                            List<List<D61BitmapUtil.ImageData>> line = getGrayPointLine(grayData, rowBytes, openRow2);
                            List<D61BitmapUtil.ImageData> grayPoints = line.get(0);
                            List<Byte> curBtPrintData2 = dealRowBtPostData(openRow2, reCount, line, grayPoints);
                            bit2D.add(curBtPrintData2);
                            reCount = 1;
                        } else {
                            // At a group end a changed row needs two frames: the finished run,
                            // then row i alone with count 1.
                            int openRow2 = i - reCount;
                            List<List<D61BitmapUtil.ImageData>> line2 = getGrayPointLine(grayData, rowBytes, openRow2);
                            List<D61BitmapUtil.ImageData> grayPoints2 = line2.get(0);
                            List<Byte> curBtPrintData2 = dealRowBtPostData(openRow2, reCount, line2, grayPoints2);
                            bit2D.add(curBtPrintData2);
                            int openRow3 = i;
                            List<List<D61BitmapUtil.ImageData>> line3 = getGrayPointLine(grayData, rowBytes, openRow3);
                            List<D61BitmapUtil.ImageData> grayPoints3 = line3.get(0);
                            List<Byte> curBtPrintData3 = dealRowBtPostData(openRow3, 1, line3, grayPoints3);
                            bit2D.add(curBtPrintData3);
                            bitData.add(bit2D);
                            bit2D = new ArrayList<>();
                            reCount = 0;
                        }
                    }
                } else {
                    reCount = 1;
                }
            }
            // A group whose first row is also its last (rows is 1, or the image ends one row past
            // a multiple of 200) never reaches the emitting branches above, so that row is written
            // alone here and the group is closed.
            if (i % CHECK_FOR_200 == 0 && isFor200) {
                List<List<D61BitmapUtil.ImageData>> line = getGrayPointLine(grayData, rowBytes, i);
                bit2D.add(dealRowBtPostData(i, 1, line, line.get(0)));
                bitData.add(bit2D);
                bit2D = new ArrayList<>();
            }
            // Each iteration allocates a fresh row array, so keeping the reference is enough for
            // the next comparison.
            lastBytes = bytes;
        }
        return bitData;
    }

    /**
     * <p>获取图片的灰色点</p>
     *
     * @param grayData 二值化数据
     * @param rowBytes 一行所占的byte数
     * @param row      行
     * @return 灰点
     */
    private static List<List<D61BitmapUtil.ImageData>> getGrayPointLine(byte[] grayData, int rowBytes, int row) {
        List<D61BitmapUtil.ImageData> grayList = new ArrayList<>();
        List<D61BitmapUtil.ImageData> xList0 = new ArrayList<>();
        List<D61BitmapUtil.ImageData> xList1 = new ArrayList<>();
        List<D61BitmapUtil.ImageData> xList2 = new ArrayList<>();
        List<D61BitmapUtil.ImageData> xList3 = new ArrayList<>();
        List<List<D61BitmapUtil.ImageData>> lineData = new ArrayList<>();

        byte[] bytes = new byte[rowBytes];
        // The row is read again from grayData, so frames for a run are built from the source bytes
        // of its first row.
        System.arraycopy(grayData, row * rowBytes, bytes, 0, rowBytes);
        // The row is passed through ByteUtil.bytesToDecompression, and the result is read one
        // element per x position: 1 marks a dark point, anything else is light.
        byte[] newBytes = ByteUtil.bytesToDecompression(bytes);

        for (int i = 0; i < newBytes.length; i++) {
            D61BitmapUtil.ImageData imageData;
            byte px = newBytes[i];
            if (px == 1) {
                imageData = new D61BitmapUtil.ImageData(i, 0);
                grayList.add(imageData);
                // Ranges here are 0-191, 192-385 and 386 upward, unlike the 32/64 split of the
                // Bitmap path.
                if (i < 192) {
                    xList0.add(imageData);
                } else {
                    if (i < 386) {
                        xList1.add(imageData);
                    } else {
                        xList2.add(imageData);
                    }
                }
            } else {
                imageData = new D61BitmapUtil.ImageData(i, 255);
            }
            xList3.add(imageData);
        }
        lineData.add(grayList);//灰色数据 0
        lineData.add(xList3);//位点全集 1
        lineData.add(xList0);//0-191 2
        lineData.add(xList1);//192-385 3
        lineData.add(xList2);//386-x 4
        return lineData;
    }

    /**
     * <p>处理行数据</p>
     *
     * @param row     行数
     * @param iCount  此行数据的重复次
     * @param line    行的位点
     * @param curGray 当前点的灰点
     * @return 数据
     */
    private static List<Byte> dealRowBtPostData(int row, int iCount, List<List<D61BitmapUtil.ImageData>> line, List<D61BitmapUtil.ImageData> curGray) {
        List<D61BitmapUtil.ImageData> xList_2 = line.get(2);
        List<D61BitmapUtil.ImageData> xList_3 = line.get(3);
        List<D61BitmapUtil.ImageData> xList_4 = line.get(4);
        int iSec1;
        int iSec2;
        int iSec3;
        byte byteXH;
        byte byteXL;
        // Same selection as the Bitmap overload, except the repeat count arrives as iCount instead
        // of being read from sReCount.
        byteXH = (byte) (row / 256);
        byteXL = (byte) (row % 256);
        iSec1 = xList_2.size();
        iSec2 = xList_3.size();
        iSec3 = xList_4.size();
        if (curGray.size() == 0) {
            return generateBlankLineData(iCount, byteXH, byteXL);
        } else if (curGray.size() < 6) {
            return generateCoordinateData(curGray, iCount, iSec1, iSec2, iSec3, byteXH, byteXL);
        } else {
            return generateDataPatternData(iCount, line, iSec1, iSec2, iSec3, byteXH, byteXL);
        }
    }


    /**
     * <p>生成数据模式的数据</p>
     *
     * @param counts      此行数据的重复次
     * @param line        构成行的数据
     * @param countXList1 0到191的点的数量
     * @param countXList2 192到385的点的数量
     * @param countXList3 386以后的点的数量
     * @param byteXH      行数高位
     * @param byteXL      行数低位
     * @return 数据模式的数据包
     */
    private static List<Byte> generateDataPatternData(int counts, List<List<D61BitmapUtil.ImageData>> line, int countXList1, int countXList2, int countXList3, byte byteXH, byte byteXL) {
        List<D61BitmapUtil.ImageData> xList_1 = line.get(1);
        List<Byte> postData = new ArrayList<>();
        byte[] bytesPoint = D61DataUtil.getPointByData(xList_1);
        List<Byte> list = ByteUtil.getBytesSpotToIntList(bytesPoint);
        int length = 6;
        length += list.size();
        // Same layout and checksum as the other data-pattern frame; counts takes the place of
        // sReCount.
        byte checkTotal = (byte) (0x85 ^ length ^ byteXH ^ byteXL ^ countXList1 ^ countXList2 ^ countXList3 ^ counts);
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);
        postData.add((byte) 0x85);
        postData.add((byte) length);
        postData.add(byteXH);
        postData.add(byteXL);
        postData.add((byte) countXList1);
        postData.add((byte) countXList2);
        postData.add((byte) countXList3);
        postData.add((byte) counts);
        for (Byte ll : list) {
            postData.add(ll);
            checkTotal = (byte) (checkTotal ^ ll);
        }
        postData.add(checkTotal);
        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /**
     * <p>生成坐标模式的数据</p>
     *
     * @param counts      此行数据的重复次数
     * @param listPoint   灰色点
     * @param countXList1 0到191的点的数量
     * @param countXList2 192到385的点的数量
     * @param countXList3 386以后的点的数量
     * @param byteXH      行数高位
     * @param byteXL      行数低位
     * @return 坐标模式的数据包
     */
    private static List<Byte> generateCoordinateData(List<D61BitmapUtil.ImageData> listPoint, int counts, int countXList1, int countXList2, int countXList3, byte byteXH, byte byteXL) {
        byte[] bytesPoint = D61DataUtil.getPointByCoordinates(listPoint);
        int length = 6;
        length += bytesPoint.length;
        // counts is folded into the checksum at the same position that sReCount holds in the
        // Bitmap version.
        byte checkTotal = (byte) (0x83 ^ length ^ byteXH ^ byteXL ^ countXList1 ^ countXList2 ^ countXList3 ^ counts);
        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);
        postData.add((byte) 0x83);
        postData.add((byte) length);
        postData.add(byteXH);
        postData.add(byteXL);
        postData.add((byte) countXList1);
        postData.add((byte) countXList2);
        postData.add((byte) countXList3);
        postData.add((byte) counts);
        for (int i = 0, len = bytesPoint.length; i < len; i++) {
            postData.add(bytesPoint[i]);
            checkTotal = (byte) (checkTotal ^ bytesPoint[i]);
        }
        postData.add(checkTotal);
        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /**
     * <p>生成空白行数据</p>
     *
     * @param counts 此行数据的重复次数
     * @param byteXH 行数高位
     * @param byteXL 行数低位
     * @return 空白行数据
     */
    private static List<Byte> generateBlankLineData(int counts, byte byteXH, byte byteXL) {
        List<Byte> postData;
        postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);
        postData.add((byte) 0x84);
        postData.add((byte) 0x03);
        postData.add(byteXH);
        postData.add(byteXL);
        postData.add((byte) counts);
        // Example: blank row 300 repeated 2 times gives 0x84^0x03^0x01^0x2C^0x02.
        byte checkTotal = (byte) (0x84 ^ 0x03 ^ byteXH ^ byteXL ^ counts);
        postData.add(checkTotal);
        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /**
     * <p>图片灰色点映射类</p>
     */
    public static class ImageData {
        /**
         * 点的x坐标
         */
        private int x;
        /**
         * 点的灰度
         */
        private int gray;

        /**
         * <p>图片构造函数</p>
         *
         * @param x 点的x坐标
         * @param gray 灰度值
         */
        ImageData(int x, int gray) {
            this.x = x;
            this.gray = gray;
        }

        /**
         * <p>获取x坐标值</p>
         *
         * @return x坐标值
         */
        int getX() {
            return x;
        }

        /**
         * <p>获取灰度</p>
         *
         * @return 灰度值
         */
        int getGray() {
            return gray;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal only when both x and gray match, which is the rule containsAll relies on in
            // pointProcessing.
            if (obj instanceof D61BitmapUtil.ImageData) {
                D61BitmapUtil.ImageData data = (D61BitmapUtil.ImageData) obj;
                return data.x == this.x && data.gray == this.gray;
            }
            // For any other type this falls back to Object identity, which is false, since obj is
            // not an ImageData.
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            // Hash built from the same two fields as equals: x=5 and gray=0 give (17*31+5)*31+0 =
            // 16492.
            int hash = 17;
            hash = hash * 31 + x;
            hash = hash * 31 + gray;
            return hash;
        }
    }
}
