/*
 * Turns a monochrome image, given as an Android Bitmap or as packed row bytes, into printer
 * packets grouped into pages of 200 rows. Each row is reduced to its dark pixels, which are also
 * split by column into x below 224, x below 448, and the rest. Consecutive identical rows within a
 * page collapse into one packet carrying the run's first row and its repeat count.
 * dealRowBtPostData picks a blank, coordinate or dot-pattern packet, which the generate methods
 * frame and checksum. The Bitmap path keeps its open run in static fields across pointProcessing
 * calls, so rows must arrive in ascending order from one caller at a time; getPacketData keeps its
 * run in locals.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class P1BitmapUtil {

    private static final String TAG = "P1BitmapUtil";

    /**
     * Luminance threshold used only by the Bitmap path: a pixel whose computed grey is strictly
     * below it counts as dark, so with the default 127 a grey of 126 prints and 127 does not.
     * setBoundAries changes it for every later conversion.
     */
    private static int sBoundAries = 127;
    /**
     * Length of the open run of identical rows on the Bitmap path; the Bitmap-path generate
     * methods write it as the repeat count, and it restarts at 1 whenever a new run begins.
     */
    private static int sReCount = 1;

    /**
     * Dark points of the first row of the open run; null means no run is open, which
     * pointProcessing treats as the signal to start one at the current row.
     */
    private static List<ImageData> sLastLine;
    /**
     * Full five-list result of getGrayPointLine for that same first row, kept because the packet
     * needs its region counts and, for dot patterns, every pixel.
     */
    private static List<List<ImageData>> sLastGrayPointInLine;
    /**
     * Row index of the run's first row, written into the packet as its y bytes.
     */
    private static int sRow;

    public static void setBoundAries(int boundAries) {
        sBoundAries = boundAries;
    }

    /**
     * One pixel of a row: its column x and a gray of 0 for dark or 255 for light, the only two
     * values the converters produce.
     */
    public static class ImageData {

        private int x;
        private int gray;

        ImageData(int x, int gray) {
            this.x = x;
            this.gray = gray;
        }

        int getX() {
            return x;
        }

        int getGray() {
            return gray;
        }

        /**
         * Matches on x and gray so that List.containsAll in pointProcessing compares rows by
         * value; objects of any other type fall through to identity. hashCode folds the same two
         * fields, keeping the pair consistent.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ImageData) {
                ImageData imageData = (ImageData) obj;
                if (imageData.x == this.x && imageData.gray == this.gray) {
                    return true;
                }
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            int result = 17;
            result = 31 * result + x;
            result = 31 * result + gray;
            return result;
        }
    }

    /**
     * Rows per page; both paths close a page after rows 199, 399 and so on.
     */
    private static final int CHECK_FOR_200 = 200;

    /**
     * Computes count as height divided by 200 rounded up and calls pointProcessing for every row
     * of each page, appending that row's zero to two packets to the page's list. For height 450,
     * count is 3, giving pages of rows 0–199, 200–399 and 400–449; a height of 0 or less yields an
     * empty list. Rows go in ascending order, which the static run state in pointProcessing needs.
     */
    public static List<List<List<Byte>>> processingBitmapData(Bitmap bitmap, int width, int height) {
        List<List<List<Byte>>> listData = new ArrayList<>();

        if (height > 0) {

            int count;
            if (height % CHECK_FOR_200 == 0) {
                count = height / CHECK_FOR_200;
            } else {
                count = height / CHECK_FOR_200 + 1;
            }

            if (count != 1) {
                for (int i = 0; i < count - 1; i++) {
                    List<List<Byte>> bytesLine = new ArrayList<>();
                    final int indexLine = i * CHECK_FOR_200;
                    for (int j = indexLine; j <= indexLine + CHECK_FOR_200 - 1; j++) {
                        List<List<Byte>> dataListByte = pointProcessing(bitmap, j, width, height);
                        int size = dataListByte.size();
                        for (int k = 0; k < size; k++) {
                            bytesLine.add(dataListByte.get(k));
                        }
                    }
                    listData.add(bytesLine);
                }

                List<List<Byte>> bytes = new ArrayList<>();
                // The last page starts at (count − 1) × 200 and stops at height, so it may be
                // shorter than 200 rows.
                for (int i = (count - 1) * CHECK_FOR_200; i < height; i++) {
                    List<List<Byte>> dataListByte = pointProcessing(bitmap, i, width, height);

                    int size = dataListByte.size();
                    for (int k = 0; k < size; k++) {
                        bytes.add(dataListByte.get(k));
                    }
                }
                listData.add(bytes);
            } else {
                List<List<Byte>> bytesLine = new ArrayList<>();
                for (int i = 0; i < height; i++) {
                    List<List<Byte>> dataListByte = pointProcessing(bitmap, i, width, height);
                    int size = dataListByte.size();
                    for (int k = 0; k < size; k++) {
                        bytesLine.add(dataListByte.get(k));
                    }
                }
                listData.add(bytesLine);
            }
        }
        return listData;
    }


    /**
     * Returns zero, one or two packets for row y: one when this row breaks the open run, and one
     * more when y ends a page or the image.
     */
    private static List<List<Byte>> pointProcessing(Bitmap bitmap, int y, int width, int height) {
        //灰度图 分页
        List<List<ImageData>> grayPointLine = getGrayPointLine(bitmap, width, y);
        // 计算灰度点
        List<ImageData> grayPoint = grayPointLine.get(0);
        // 处理数据
        List<List<Byte>> listData = new ArrayList<>();

        // 初始化
        if (sLastLine == null) {
            // 存储上一行的数据
            sLastGrayPointInLine = new ArrayList<>();
            // No open run (first row, or first row after a page was flushed), so this row opens a
            // run of one at y without emitting anything.
            sLastGrayPointInLine = grayPointLine;

            sLastLine = new ArrayList<>();
            sLastLine = grayPoint;

            sReCount = 1;
            sRow = y;

        } else {
            // 对比是否相同
            if (grayPoint.size() == sLastLine.size() && grayPoint.containsAll(sLastLine)) {
                // Dark points come from a left-to-right scan with one entry per x, so equal sizes
                // plus containsAll means exactly the same dark columns; the row then only extends
                // the run.
                sReCount++;
            } else {
                // The row differs, so the old run is flushed first from the still-unchanged state
                // (its first row, lists and count), and only afterwards replaced by a run of one
                // starting at y.
                List<Byte> bytes = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);

                sLastGrayPointInLine = new ArrayList<>();
                sLastGrayPointInLine = grayPointLine;

                sLastLine = new ArrayList<>();
                sLastLine = grayPoint;

                sReCount = 1;
                sRow = y;
                listData.add(bytes);
            }
            //最后一次打印, 确保打印最后一次
        }

        // At y 199, 399 and so on, or at the final row, the open run, possibly just this row, is
        // flushed and sLastLine cleared, so no run crosses a page and the next call starts afresh.
        // Example: rows 197–199 identical give one packet with y 197 and count 3.
        if (y % 200 == CHECK_FOR_200 - 1 || y == height - 1) {
            List<Byte> bytes = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
            sLastLine = null;
            listData.add(bytes);
        }

        return listData;
    }

    /**
     * Reads row y of the Bitmap and returns five lists in a fixed order that dealRowBtPostData
     * indexes: dark points, every pixel, then dark points with x below 224, below 448, and from
     * 448 on.
     */
    private static List<List<ImageData>> getGrayPointLine(Bitmap image, int w, int y) {
        List<ImageData> grayPoint = new ArrayList<>();
        List<ImageData> grayPointLeft = new ArrayList<>();
        List<ImageData> grayPointCenter = new ArrayList<>();
        List<ImageData> grayPointRight = new ArrayList<>();
        List<ImageData> allPoint = new ArrayList<>();
        List<List<ImageData>> resultImageData = new ArrayList<>();

        int[] pixels = new int[w];

        image.getPixels(pixels, 0, w, 0, y, w, 1);
        for (int x = 0; x < w; x++) {

            int pixel = pixels[x];
            // Alpha is masked off; only the red, green and blue channels feed the grey value.
            int redValue = (pixel & 0x00ff0000) >> 16;
            int greenValue = (pixel & 0x0000ff00) >> 8;
            int blueValue = pixel & 0x000000ff;

            ImageData imageData;

            // Weighted luminance truncated toward zero by the cast; for red 200, green 100, blue
            // 50 it is 60 + 59 + 5.5 = 124.5, stored as 124, which is dark under the default
            // threshold.
            short grey = (short) (redValue * 0.3f +
                    greenValue * 0.59f +
                    blueValue * 0.11f);

            if (grey < sBoundAries) {
                imageData = new ImageData(x, 0);

                grayPoint.add(imageData);
                if (x < 224) {
                    grayPointLeft.add(imageData);

                } else if (x < 448) {
                    grayPointCenter.add(imageData);

                } else {
                    grayPointRight.add(imageData);
                }
            } else {
                // Light pixels go only into the every-pixel list, which the dot-pattern payload
                // uses.
                imageData = new ImageData(x, 255);
            }
            allPoint.add(imageData);
        }
        resultImageData.add(grayPoint);
        resultImageData.add(allPoint);
        resultImageData.add(grayPointLeft);
        resultImageData.add(grayPointCenter);
        resultImageData.add(grayPointRight);
        return resultImageData;
    }

    /**
     * Chooses the packet type from the number of dark points in the run's first row: none gives a
     * blank packet, 1 to 41 a coordinate packet, and 42 or more a dot-pattern packet. Region
     * counts come from lists 2 to 4.
     */
    private static List<Byte> dealRowBtPostData(int y, List<List<ImageData>> grayPointLineAll, List<ImageData> lineGrayList) {
        int leftGrayCount = grayPointLineAll.get(2).size();
        int centerGrayCount = grayPointLineAll.get(3).size();
        int rightGrayCount = grayPointLineAll.get(4).size();

        // 行高低字节
        byte yHiByte = (byte) (y / 256);
        // Row index split into two bytes; y 300 becomes high 1 and low 44.
        byte yLowByte = (byte) (y % 256);

        if (lineGrayList.size() == 0) {
            return generateBlankLineData(yHiByte, yLowByte);
        } else if (lineGrayList.size() < 42) {
            return generateCoordinateData(lineGrayList, leftGrayCount, centerGrayCount, rightGrayCount, yHiByte, yLowByte);
        } else {
            return generateDataPatternData(grayPointLineAll, leftGrayCount, centerGrayCount, rightGrayCount, yHiByte, yLowByte);
        }
    }

    /**
     *  点阵数据
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> grayPointLineAll, int leftGrayCount, int centerGrayCount, int rightGrayCount, byte yHiByte, byte yLowByte) {
        // Payload is one byte per pixel from P1DataUtil.getPointByData (1 dark, 0 light, at most
        // 672 pixels), then reshaped by ByteUtil.getBytesSpotToIntList; the payload length is that
        // list's size.
        byte[] bytes = P1DataUtil.getPointByData(grayPointLineAll.get(1));
        List<Byte> bitList = ByteUtil.getBytesSpotToIntList(bytes);

        // The repeat count is read from sReCount rather than passed in, so pointProcessing calls
        // these builders before it resets the run.
        int count = sReCount;

        byte headCmdByte = (byte) 0x85;
        // Length counts the six fixed bytes after it (y high, y low, three region counts, repeat
        // count) plus the payload; the byte cast keeps only its low 8 bits.
        byte crcCount = (byte) (bitList.size() + 6);
        // 异或
        int crc = crcCount ^ headCmdByte ^ yHiByte ^ yLowByte ^ leftGrayCount ^ centerGrayCount ^ rightGrayCount ^ count;
        // 数据段以及异或结果
        List<Byte> postBytes = new ArrayList<>();
        // 头
        postBytes.add((byte) 0x55);
        // Frame: two 0x55 bytes, command, length, y high, y low, three region counts, repeat
        // count, payload, checksum, two 0xAA bytes; the checksum covers the command through the
        // payload end, not the headers or trailers.
        postBytes.add((byte) 0x55);
        //head
        postBytes.add(headCmdByte);
        //长度
        postBytes.add(crcCount);
        // 当前页y坐标 高字节
        postBytes.add(yHiByte);
        postBytes.add(yLowByte);
        //左边有效数据长度
        postBytes.add((byte) leftGrayCount);
        //中间有效数据长度
        postBytes.add((byte) centerGrayCount);
        //右边有效数据长度
        postBytes.add((byte) rightGrayCount);
        //重复次数
        postBytes.add((byte) count);

        // 内容段
        for (Byte aBitList : bitList) {
            // Each payload byte is folded into the XOR; bytes widen with sign extension, but only
            // the low 8 bits are sent, and those match a plain byte-wise XOR.
            postBytes.add(aBitList);
            // 内容段和crc异或的值
            crc ^= aBitList;
        }
        // crc
        postBytes.add((byte) crc);
        // 尾
        postBytes.add((byte) 0xAA);
        postBytes.add((byte) 0xAA);

        return postBytes;
    }

    /**
     *  坐标数据
     */
    private static List<Byte> generateCoordinateData(List<ImageData> imageData, int leftGrayCount, int centerGrayCount, int rightGrayCount, byte yHiByte, byte yLowByte) {
        // Coordinate payload: two bytes per dark point carrying its x, so 41 points give 82 bytes
        // and a length of 88.
        byte[] bytes = P1DataUtil.getPointByCoordinates(imageData);
        int count = sReCount;
        // 长度
        byte crcCount = (byte) (bytes.length + 6);
        // Same frame as the dot-pattern packet, with command 0x83.
        byte headCmdByte = (byte) 0x83;
        // 异或开始
        int crc = crcCount ^ headCmdByte ^ yHiByte ^ yLowByte ^ leftGrayCount ^ centerGrayCount ^ rightGrayCount ^ count;
        // 数据段以及异或结果
        List<Byte> postBytes = new ArrayList<>();
        // 头
        postBytes.add((byte) 0x55);
        postBytes.add((byte) 0x55);
        //head
        postBytes.add(headCmdByte);
        //长度
        postBytes.add(crcCount);
        // 当前页y坐标 高字节
        postBytes.add(yHiByte);
        postBytes.add(yLowByte);
        //左边有效数据长度
        postBytes.add((byte) leftGrayCount);
        //中间有效数据长度
        postBytes.add((byte) centerGrayCount);
        //右边有效数据长度
        postBytes.add((byte) rightGrayCount);
        //重复次数
        postBytes.add((byte) count);

        // 内容段
        for (byte aByte : bytes) {
            postBytes.add(aByte);
            // 内容段和crc异或的值
            crc ^= aByte;

        }
        // crc
        postBytes.add((byte) crc);
        // 尾
        postBytes.add((byte) 0xAA);
        postBytes.add((byte) 0xAA);

        return postBytes;
    }

    /**
     * 空行 数据
     */
    private static List<Byte> generateBlankLineData(byte yHiByte, byte yLowByte) {
        int count = sReCount;
        // Blank packet has a fixed length of 3 (y high, y low, repeat count), no region counts and
        // no payload. For y 0 and count 1 the checksum is 0x84 ^ 0x03 ^ 0 ^ 0 ^ 1 = 0x86.
        byte headCmdByte = (byte) 0x84;
        // 异或开始
        int crc = headCmdByte ^ 0x03 ^ yHiByte ^ yLowByte ^ count;
        // 数据段以及异或结果
        List<Byte> postBytes = new ArrayList<>();
        // 头
        postBytes.add((byte) 0x55);
        postBytes.add((byte) 0x55);
        //head
        postBytes.add(headCmdByte);
        //长度
        postBytes.add((byte) 0x03);
        // 当前页y坐标 高字节
        postBytes.add(yHiByte);
        postBytes.add(yLowByte);
        //重复次数
        postBytes.add((byte) count);
        // crc
        postBytes.add((byte) crc);
        // 尾
        postBytes.add((byte) 0xAA);
        postBytes.add((byte) 0xAA);

        return postBytes;
    }


    /**
     * True when the first count bytes match; both arrays must hold at least count bytes or
     * indexing throws.
     */
    private static boolean comparisonArray(int count, byte[] arr1, byte[] arr2) {
        for (int i = 0; i < count; i++) {
            if (arr1[i] != arr2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits bytes into bytes.length / w rows of w packed bytes, ignoring any remainder, and emits
     * packets per 200-row page like processingBitmapData, but tracks the run in local variables
     * and passes its count explicitly. Rows are compared as packed bytes, and each packet is
     * rebuilt from its run's first row. A page list is added to the result only when its closing
     * row is reached.
     */
    public static List<List<List<Byte>>> getPacketData(byte[] bytes, int w, int h) {

        int index = bytes.length / w;

        List<List<List<Byte>>> listData = new ArrayList<>();
        List<List<Byte>> strings = new ArrayList<>();

        byte[] lastBytes = new byte[w];
        // Rows counted so far in the open run; when row i is examined, the run's first row is i −
        // reCount.
        int reCount = 1;

        for (int i = 0; i < index; i++) {

            byte[] arr = new byte[w];

            // True for every row except the final one.
            boolean isLastRow = i != index - 1;

            // True on rows 199, 399 and so on, and on the final row: the rows that must close a
            // page.
            boolean isEndLine = i % 200 == 199 || !isLastRow;

            System.arraycopy(bytes, i * w, arr, 0, w);

            if (i != 0) {
                // Rows 200, 400 and so on start a new page with a fresh run, so they are never
                // compared with the row before.
                if (i % 200 != 0) {
                    //比较最新一行图片和上一行图片的差异
                    if (comparisonArray(w, lastBytes, arr)) {
                        //相等reCount加一
                        if (!isEndLine) {
                            reCount++;
                        } else {
                            //最后一行并且和上一行内容相同
                            int row = i - reCount;
                            // Page end on a matching row: the run including row i is flushed from
                            // its first row, hence the count reCount + 1.
                            List<List<ImageData>> grayPointLineAll = getGrayPointLine(bytes, w, row);
                            List<ImageData> lineGrayList = grayPointLineAll.get(0);

                            reCount += 1;

                            strings.add(dealRowBtPostData(row, reCount, grayPointLineAll, lineGrayList));
                            listData.add(strings);

                            // Zero is never sent as a count: the next row opens a page and resets
                            // reCount to 1.
                            reCount = 0;
                            strings = new ArrayList<>();
                        }
                    } else {
                        //发现最新一行和上一行内容不相等，打印上一行处理的数据
                        if (!isEndLine) {
                            // Example: rows 0–2 identical and row 3 different. Rows 1 and 2 raise
                            // reCount to 3, so at row 3 the run is flushed as row 3 − 3 = 0 with
                            // count 3 and a new run of one starts.
                            int tempRow = i - reCount;
                            // 生成图像数据打印指令
                            List<List<ImageData>> grayPointLineAll = getGrayPointLine(bytes, w, tempRow);
                            List<ImageData> lineGrayList = grayPointLineAll.get(0);
                            strings.add(dealRowBtPostData(tempRow, reCount, grayPointLineAll, lineGrayList));
                            reCount = 1;
                        } else {
                            // 不是相同行且到达这行的尽头, 则打印两份
                            int tempRow = i - reCount;
                            // 生成图像数据打印指令
                            List<List<ImageData>> grayPointLineAll = getGrayPointLine(bytes, w, tempRow);
                            List<ImageData> lineGrayList = grayPointLineAll.get(0);
                            strings.add(dealRowBtPostData(tempRow, reCount, grayPointLineAll, lineGrayList));

                            // Page end on a differing row: after the previous run, row i is sent
                            // on its own with count 1, so a page end can yield two packets.
                            List<List<ImageData>> grayPointLineAllLast = getGrayPointLine(bytes, w, i);
                            List<ImageData> lineEndGrayList = grayPointLineAllLast.get(0);

                            strings.add(dealRowBtPostData(i, 1, grayPointLineAllLast, lineEndGrayList));
                            listData.add(strings);

                            reCount = 0;
                            strings = new ArrayList<>();
                        }
                    }
                } else {
                    // 新的一页从1开始计数
                    reCount = 1;
                }
            }
            // A final row that also opens a page forms a page of its own with count 1.
            if (i % 200 == 0 && !isLastRow) {
                // Also covers a single-row input, where row 0 is both the first and the final row.
                List<List<ImageData>> grayPointLineAllOnly = getGrayPointLine(bytes, w, i);
                strings.add(dealRowBtPostData(i, 1, grayPointLineAllOnly, grayPointLineAllOnly.get(0)));
                listData.add(strings);
            }
            // The saved packed row is what the next iteration compares against.
            lastBytes = arr;
        }
        return listData;
    }

    /**
     * Builds the same five lists as the Bitmap version, taking the row at the given index from the
     * packed data.
     */
    private static List<List<ImageData>> getGrayPointLine(byte[] bytes, int w, int index) {
        List<ImageData> grayPoint = new ArrayList<>();
        List<ImageData> grayPointLeft = new ArrayList<>();
        List<ImageData> grayPointCenter = new ArrayList<>();
        List<ImageData> grayPointRight = new ArrayList<>();
        List<ImageData> allPoint = new ArrayList<>();
        List<List<ImageData>> resultImageData = new ArrayList<>();

        byte[] arr = new byte[w];

        System.arraycopy(bytes, index * w, arr, 0, w);

        // The row is converted by ByteUtil.bytesToDecompression; each resulting element equal to
        // 0x01 is a dark pixel at that x, so the region split follows the converted length, not w.
        byte[] bytesOtsu = ByteUtil.bytesToDecompression(arr);
        ImageData imageData;
        for (int x = 0; x < bytesOtsu.length; x++) {
            if (bytesOtsu[x] == 0x01) {
                imageData = new ImageData(x, 0);
                grayPoint.add(imageData);
                if (x < 224) {
                    grayPointLeft.add(imageData);
                } else if (x < 448) {
                    grayPointCenter.add(imageData);
                } else {
                    grayPointRight.add(imageData);
                }
            } else {
                imageData = new ImageData(x, 255);
            }
            allPoint.add(imageData);
        }

        resultImageData.add(grayPoint);
        resultImageData.add(allPoint);
        resultImageData.add(grayPointLeft);
        resultImageData.add(grayPointCenter);
        resultImageData.add(grayPointRight);

        return resultImageData;
    }

    /**
     * Same choice as the other dealRowBtPostData, but the repeat count comes from rowCount instead
     * of sReCount.
     */
    private static List<Byte> dealRowBtPostData(int row, int rowCount, List<List<ImageData>> grayPointLineAll, List<ImageData> lineGrayList) {
        int leftGrayCount = grayPointLineAll.get(2).size();
        int centerGrayCount = grayPointLineAll.get(3).size();
        int rightGrayCount = grayPointLineAll.get(4).size();

        // 行高低字节
        byte rowHigh = (byte) (row / 256);
        byte rowLow = (byte) (row % 256);

        if (lineGrayList.size() == 0) {
            return generateBlankLineData(rowCount, rowHigh, rowLow);
        } else if (lineGrayList.size() < 42) {
            return generateCoordinateData(lineGrayList, rowCount, leftGrayCount, centerGrayCount, rightGrayCount, rowHigh, rowLow);
        } else {
            return generateDataPatternData(grayPointLineAll, rowCount, leftGrayCount, centerGrayCount, rightGrayCount, rowHigh, rowLow);
        }
    }

    /**
     * 空行 数据
     */
    public static List<Byte> generateBlankLineData(int reCount, byte rowHigh, byte rowLow) {
        byte headCmdByte = (byte) 0x84;
        // 异或开始
        int xor = headCmdByte ^ 0x03 ^ rowHigh ^ rowLow ^ reCount;
        // 数据段以及异或结果
        List<Byte> postBytes = new ArrayList<>();
        // 头
        postBytes.add((byte) 0x55);
        postBytes.add((byte) 0x55);
        //head
        postBytes.add(headCmdByte);
        //长度
        postBytes.add((byte) 0x03);
        // 当前页y坐标 高字节
        postBytes.add(rowHigh);
        postBytes.add(rowLow);
        //重复次数
        postBytes.add((byte) reCount);
        // crc
        postBytes.add((byte) xor);
        // 尾
        postBytes.add((byte) 0xAA);
        postBytes.add((byte) 0xAA);

        return postBytes;
    }


    /**
     * 坐标数据
     */
    private static List<Byte> generateCoordinateData(List<ImageData> imageData, int reCount, int leftGrayCount, int centerGrayCount, int rightGrayCount, byte rowHigh, byte rowLow) {
        // Same coordinate frame as the Bitmap version, with reCount as the count.
        byte[] bytes = P1DataUtil.getPointByCoordinates(imageData);
        // 长度
        byte dataLength = (byte) (bytes.length + 6);

        byte headCmdByte = (byte) 0x83;
        // 计算异或
        int xor = dataLength ^ headCmdByte ^ rowHigh ^ rowLow ^ leftGrayCount ^ centerGrayCount ^ rightGrayCount ^ reCount;
        // 数据段以及异或结果
        List<Byte> postBytes = new ArrayList<>();
        // 头
        postBytes.add((byte) 0x55);
        postBytes.add((byte) 0x55);
        //head
        postBytes.add(headCmdByte);
        //长度
        postBytes.add(dataLength);
        // 当前页y坐标 高字节
        postBytes.add(rowHigh);
        postBytes.add(rowLow);
        //左边有效数据长度
        postBytes.add((byte) leftGrayCount);
        //中间有效数据长度
        postBytes.add((byte) centerGrayCount);
        //右边有效数据长度
        postBytes.add((byte) rightGrayCount);
        //重复次数
        postBytes.add((byte) reCount);

        // 内容段
        for (byte aByte : bytes) {
            postBytes.add(aByte);
            // 内容段和crc异或的值
            xor ^= aByte;
        }
        // crc
        postBytes.add((byte) xor);
        // 尾
        postBytes.add((byte) 0xAA);
        postBytes.add((byte) 0xAA);

        return postBytes;
    }

    /**
     * 点阵数据
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> grayPointLineAll, int reCount, int leftGrayCount, int centerGrayCount, int rightGrayCount, byte rowHigh, byte rowLow) {
        // Same dot-pattern frame as the Bitmap version, with reCount as the count.
        byte[] bytes = P1DataUtil.getPointByData(grayPointLineAll.get(1));
        List<Byte> bitList = ByteUtil.getBytesSpotToIntList(bytes);

        byte headCmdByte = (byte) 0x85;
        byte dataLength = (byte) (bitList.size() + 6);

        // 计算异或
        int xor = dataLength ^ headCmdByte ^ rowHigh ^ rowLow ^ leftGrayCount ^ centerGrayCount ^ rightGrayCount ^ reCount;
        // 数据段以及异或结果
        List<Byte> postBytes = new ArrayList<>();
        // 头
        postBytes.add((byte) 0x55);
        postBytes.add((byte) 0x55);
        //head
        postBytes.add(headCmdByte);
        //长度
        postBytes.add(dataLength);
        // 当前页y坐标 高字节
        postBytes.add(rowHigh);
        postBytes.add(rowLow);
        //左边有效数据长度
        postBytes.add((byte) leftGrayCount);

        //中间有效数据长度
        postBytes.add((byte) centerGrayCount);
        //右边有效数据长度
        postBytes.add((byte) rightGrayCount);

        //重复次数
        postBytes.add((byte) reCount);

        // 内容段
        for (byte aBitList : bitList) {
            postBytes.add(aBitList);
            // 内容段和crc异或的值
            xor ^= aBitList;
        }
        // crc
        postBytes.add((byte) xor);
        // 尾
        postBytes.add((byte) 0xAA);
        postBytes.add((byte) 0xAA);

        return postBytes;
    }


}
