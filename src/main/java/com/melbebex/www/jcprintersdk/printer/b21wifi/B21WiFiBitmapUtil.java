/*
 * Converts a monochrome image into printer row packets. Rows are grouped into blocks of 200, and
 * each run of identical consecutive rows becomes one packet with a repeat count. There are two
 * entry points that share the same packet encoders. processingBitmapData reads an Android Bitmap
 * row by row, thresholds luminance, and keeps the open run in static fields across calls to
 * pointProcessing. getPacketData walks rows of pre-packed bytes and keeps the run in a local
 * counter. Because the bitmap path's run state is static, bitmap conversions must not overlap.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.data.InstructionSetWiFi;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * b21WiFi位图处理工具类
 */
public class B21WiFiBitmapUtil {

    /**
     * Row index where the open run of identical rows began; it is written into the packet header
     * when that run is flushed.
     */
    private static int sRow = 0;
    /**
     * Classified lists for the first row of the open run; the encoder reads the bucket counts and
     * the full-row list from it.
     */
    private static List<List<ImageData>> sLastGrayPointInLine;
    /**
     * Black points of the open run's first row. Null means no run is open, which is the case at
     * start and after each block end or the image's last row has been flushed.
     */
    private static List<ImageData> sLastLine;
    /**
     * Luminance threshold; pixels strictly below it count as black.
     */
    private static int sBoundAries = 127;
    /**
     * Number of rows in the open run. The encoders without a count parameter read it directly, so
     * it must still hold the old run's count when that run is flushed.
     */
    private static int sReCount = 1;
    /**
     * Rows per block; each block becomes one inner list of packets, and no run crosses a block
     * boundary.
     */
    private static int CHECK_FOR_200 = 200;

    /**
     * Changes the threshold for every later bitmap conversion, not just the next one; for example,
     * a lower value makes only darker pixels print.
     */
    public static void setBoundAries(int boundAries) {
        sBoundAries = boundAries;
    }

    /**
     * Returns one list per 200-row block, each holding that block's packets in row order. For
     * example, height 450 gives 3 blocks covering rows 0-199, 200-399 and 400-449. A zero or
     * negative height yields an empty list. Rows and maxWidth must lie within the bitmap, since
     * getPixels reads them directly.
     */
    public static List<List<List<Byte>>> processingBitmapData(Bitmap bitmap, int maxWidth, int height) {
        List<List<List<Byte>>> listAll = new ArrayList<>();

        if (height <= 0) {
            return listAll;
        }

        int intCount;
        // Ceiling division, so a partial last block still gets its own list.
        if (height % CHECK_FOR_200 == 0) {
            intCount = height / CHECK_FOR_200;
        } else {
            intCount = height / CHECK_FOR_200 + 1;
        }
        // With a single block, every row from 0 to height-1 goes into one list.
        if (intCount == 1) {
            List<List<Byte>> rowBtPostData = new ArrayList<>();
            for (int j = 0; j < height; j++) {
                List<List<Byte>> byteList = pointProcessing(bitmap, j, maxWidth, height);
                int size = byteList.size();
                for (int k = 0; k < size; k++) {
                    rowBtPostData.add(byteList.get(k));
                }
            }
            listAll.add(rowBtPostData);
            return listAll;
        }

        // Every block except the last holds exactly 200 rows; the last block runs on to height-1
        // below.
        for (int i = 0; i < intCount - 1; i++) {
            List<List<Byte>> rowBtPostData = new ArrayList<>();
            for (int j = i * CHECK_FOR_200; j <= i * CHECK_FOR_200 + CHECK_FOR_200 - 1; j++) {
                List<List<Byte>> byteList = pointProcessing(bitmap, j, maxWidth, height);
                int size = byteList.size();
                for (int k = 0; k < size; k++) {
                    rowBtPostData.add(byteList.get(k));
                }
            }
            listAll.add(rowBtPostData);
        }

        List<List<Byte>> rowBtPostData = new ArrayList<>();
        for (int j = (intCount - 1) * CHECK_FOR_200; j < height; j++) {
            List<List<Byte>> byteList = pointProcessing(bitmap, j, maxWidth, height);
            int size = byteList.size();
            for (int k = 0; k < size; k++) {
                rowBtPostData.add(byteList.get(k));
            }
        }
        listAll.add(rowBtPostData);

        return listAll;
    }

    /**
     * Feeds row j into the run-length state and returns the packets that become ready. It returns
     * none while a run continues, one when a run ends, and one more when j closes a block. Example
     * with height 4, where rows 0-2 match and row 3 differs: rows 0-2 return nothing. Row 3
     * returns a packet for row 0 with count 3, then, being the last row, a packet for row 3 with
     * count 1.
     */
    private static List<List<Byte>> pointProcessing(Bitmap bitmap, int j, int maxWidth, int height) {
        List<List<ImageData>> sGrayPointInLine = getGrayPointLine(bitmap, maxWidth, j);

        // Rows are compared by their black-point list alone (index 0), not by the full pixel list.
        List<ImageData> imageDataInLine = sGrayPointInLine.get(0);

        List<List<Byte>> rowBtPostData = new ArrayList<>();
        // No open run, so row j starts one. A block's first row always lands here, because the
        // previous block's last row cleared sLastLine.
        if (sLastLine == null) {
            sLastGrayPointInLine = new ArrayList<>();
            sLastGrayPointInLine = sGrayPointInLine;

            sLastLine = new ArrayList<>();
            sLastLine = imageDataInLine;

            sReCount = 1;
            sRow = j;
        } else {
            // Rows match when both hold the same black x positions. Equal size plus containsAll
            // suffices because ImageData equality checks x and gray, and x is unique within a row.
            if (imageDataInLine.size() == sLastLine.size() && imageDataInLine.containsAll(sLastLine)) {
                sReCount++;
            } else {
                // Flushes the previous run before the fields are overwritten. The packet builder
                // reads sReCount, so it must still hold the old count at this point.
                List<Byte> post_data = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);

                sLastGrayPointInLine = new ArrayList<>();
                sLastGrayPointInLine = sGrayPointInLine;

                sLastLine = new ArrayList<>();
                sLastLine = imageDataInLine;

                sReCount = 1;
                sRow = j;

                rowBtPostData.add(post_data);

                // If the new row also ends a block or the image, it is flushed at once as a
                // one-row run, and the state is cleared so the next block starts fresh.
                boolean isLast = (j % CHECK_FOR_200) == CHECK_FOR_200 - 1 || j == (height - 1);
                if (isLast) {
                    List<Byte> post_data_last = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                    sLastLine = null;
                    rowBtPostData.add(post_data_last);
                }
                return rowBtPostData;
            }
        }

        // A continuing or just-started run is flushed when its row ends the block or the image,
        // e.g. j=199 or j=height-1.
        boolean isLast = (j % CHECK_FOR_200) == CHECK_FOR_200 - 1 || j == (height - 1);
        if (isLast) {
            List<Byte> post_data = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
            sLastLine = null;
            rowBtPostData.add(post_data);
        }
        return rowBtPostData;
    }

    /**
     * 将所有点进行分类：黑点/全部/左段/中段/右段
     * @param bitmap
     * @param maxWidth
     * @param j
     * @return
     */
    private static List<List<ImageData>> getGrayPointLine(Bitmap bitmap, int maxWidth, int j) {

        // Fills five lists returned in fixed order, which callers index 0 to 4: black points,
        // every pixel, black with x below 128, black with x from 128 to 255, and black with x of
        // 256 or more.
        List<ImageData> blackList = new ArrayList<>();
        List<ImageData> onelineList = new ArrayList<>();
        List<ImageData> onelineListLeft =new ArrayList< >();
        List<ImageData> onelineListMiddle = new ArrayList<>();
        List<ImageData> onelineListRight = new ArrayList<>();
        List<List<ImageData>> listStair = new ArrayList<>();

        // 获取每一行的数据
        int[] pixelArray = new int[maxWidth];
        // Reads exactly one pixel row, row j, maxWidth pixels wide.
        bitmap.getPixels(pixelArray, 0, maxWidth, 0, j, maxWidth, 1);
        // 处理每一行的数据
        for (int k = 0; k < maxWidth; k++) {
            int grey = pixelArray[k];

            // The alpha byte is masked off, so a pixel with zero RGB counts as black whatever its
            // alpha.
            int red = (grey & 0x00FF0000) >> 16;
            int green = (grey & 0x0000FF00) >> 8;
            int blue = (grey & 0x000000FF);

            // Weighted luminance 0.3R+0.59G+0.11B, truncated; e.g. pure red gives 76, which is
            // black under the default threshold 127.
            int sumRGB = (short) (((float) red) * 0.3f + ((float) green) * 0.59f + ((float) blue) * 0.11f);

            ImageData imageData;
            if (sumRGB < sBoundAries) {
                imageData = new ImageData(k, 0);
                blackList.add(imageData);

                // Black points are also bucketed by x; only the bucket sizes go into packets.
                if (k < 128) {
                    onelineListLeft.add(imageData);
                } else if (k < 256) {
                    onelineListMiddle.add(imageData);
                } else {
                    onelineListRight.add(imageData);
                }
            } else {
                imageData = new ImageData(k, 255);
            }

            onelineList.add(imageData);
        }
        listStair.add(blackList);
        listStair.add(onelineList);
        listStair.add(onelineListLeft);
        listStair.add(onelineListMiddle);
        listStair.add(onelineListRight);

        return listStair;
    }

    /**
     * 处理上下两行一致的数据
     * @param row
     * @param listStair
     * @param onelineList
     * @return
     */
    private static List<Byte> dealRowBtPostData(int row, List<List<ImageData>> listStair, List<ImageData> onelineList) {

        // Callers pass the run's black-point list as onelineList, so its size picks the packet
        // type: none gives a blank-line packet, 1 to 23 give a coordinate packet, and 24 or more
        // give a full bit row.
        int leftNum = listStair.get(2).size();
        int middleNum = listStair.get(3).size();
        int rightNum = listStair.get(4).size();

        // Row index split into two bytes, e.g. row 300 gives high 1 and low 44; the pair covers
        // rows 0 to 65535.
        byte rowHigh = (byte) (row / 0x100);
        byte rowLow = (byte) (row % 0x100);

        // 该行无黑色点，不打印
        if (onelineList.size() == 0) {
            return generateBlankLineData(rowHigh, rowLow);
        }

        // 黑色点少于24个时使用坐标模式
        if (onelineList.size() < 24) {
            return generateCoordinateData(onelineList, leftNum, middleNum, rightNum, rowHigh, rowLow);
        }

        return generateDataPatternData(listStair, leftNum, middleNum, rightNum, rowHigh, rowLow);
    }

    /**
     * 生成坐标数据
     * @param onelineList
     * @param leftNum
     * @param middleNum
     * @param rightNum
     * @param rowHigh
     * @param rowLow
     * @return
     */
    private static List<Byte> generateCoordinateData(List<ImageData> onelineList, int leftNum, int middleNum, int rightNum, byte rowHigh, byte rowLow) {
        // 将坐标转为数据包数据
        byte[] coordinateToByte = B21WiFiDataUtil.getPointByCoordinates(onelineList);
        // Six fixed content bytes precede the coordinates: row high, row low, three bucket counts
        // and the repeat count. With 5 black points the coordinates take 10 bytes and the length
        // byte is 16; below 24 points the length stays at most 52.
        int lenData = 6;

        // 内容部分长度
        int lenConByte = coordinateToByte.length + lenData;

        // Frame layout: two header bytes, the IP byte, the command, the length, the content, one
        // checksum byte, then two 0xAA tail bytes.
        List<Byte> postBtData = new ArrayList<>();
        postBtData.add((byte) 0x57);
        postBtData.add((byte) 0x46);// 头部标志
        postBtData.add(InstructionSetWiFi.getInstance().getIpByte());// ip地址
        postBtData.add((byte) 0x83);// 命令码
        postBtData.add((byte) lenConByte);// 内容部分长度

        postBtData.add(rowHigh);// 1
        postBtData.add(rowLow);
        postBtData.add((byte) leftNum);// 1
        postBtData.add((byte) middleNum);// 1
        postBtData.add((byte) rightNum);// 1
        int rCount = (int) sReCount;
        postBtData.add((byte) rCount);// 1

        // The checksum XORs the command, the length, every content byte and the IP byte, but not
        // the header or tail bytes. Bytes widen to int with their sign, but only the low 8 bits
        // survive the final cast, so the result equals a plain byte XOR.
        int cmdAlg = 0x83 ^ lenConByte ^ rowHigh ^ rowLow ^ leftNum ^ middleNum ^ rightNum ^ rCount ^
                InstructionSetWiFi.getInstance().getIpByte();
        for (byte aConBtData : coordinateToByte) {
            postBtData.add(aConBtData);
            cmdAlg = cmdAlg ^ aConBtData;
        }
        postBtData.add((byte) cmdAlg);// 1 校验位
        postBtData.add((byte) 0xAA);// 包尾
        postBtData.add((byte) 0xAA);
        return postBtData;
    }

    /**
     * 生成数据模式数据
     * @param listStair
     * @param leftNum
     * @param middleNum
     * @param rightNum
     * @param rowHigh
     * @param rowLow
     * @return
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> listStair, int leftNum, int middleNum, int rightNum, byte rowHigh, byte rowLow) {
        // Encodes the full pixel list (index 1) as 1 for black and 0 for white, capped at 384
        // pixels, then packs it with ByteUtil. The content length is the packed size plus the same
        // six fixed bytes.
        byte[] onelineData = B21WiFiDataUtil.getPointByData(listStair.get(1));
        List<Byte> detailData = ByteUtil.getBytesSpotToIntList(onelineData);

        int lenData = 6;
        int lenConByte = detailData.size() + lenData;

        // Same XOR checksum as the coordinate packet, using command 0x85 and the static run count.
        int cmdAlg = 0x85 ^ lenConByte ^ rowHigh ^ rowLow ^ leftNum ^ middleNum ^ rightNum ^ sReCount ^ InstructionSetWiFi.getInstance().getIpByte();

        List<Byte> postBtData = new ArrayList<>();
        postBtData.add((byte) 0x57);
        postBtData.add((byte) 0x46);// 头部标志
        postBtData.add(InstructionSetWiFi.getInstance().getIpByte());// ip地址
        postBtData.add((byte) 0x85);// 命令码
        postBtData.add((byte) lenConByte);// 内容部分长度

        postBtData.add(rowHigh);// 1
        postBtData.add(rowLow);
        postBtData.add((byte) leftNum);// 1
        postBtData.add((byte) middleNum);// 1
        postBtData.add((byte) rightNum);// 1
        postBtData.add((byte) sReCount);// 1

        for (Byte aByte : detailData) {
            postBtData.add(aByte);// 8个点合成一个字节
            cmdAlg = cmdAlg ^ aByte;
        }
        postBtData.add((byte) cmdAlg);// 1 校验位
        postBtData.add((byte) 0xAA);// 包尾
        postBtData.add((byte) 0xAA);
        return postBtData;
    }

    /**
     * 生成空行数据
     * @param rowHigh
     * @param rowLow
     * @return
     */
    private static List<Byte> generateBlankLineData(byte rowHigh, byte rowLow) {
        // A blank run carries only row high, row low and the repeat count, hence length 3 and no
        // bucket counts.
        List<Byte> postBtData = new ArrayList<>();
        postBtData.add((byte) 0x57);
        postBtData.add((byte) 0x46);// 头部标志
        postBtData.add((byte) InstructionSetWiFi.getInstance().getIpByte());// ip地址
        postBtData.add((byte) 0x84);// 命令码
        postBtData.add((byte) 3);// 内容部分长度
        postBtData.add(rowHigh);// 1
        postBtData.add(rowLow);
        postBtData.add((byte) sReCount);// 1
        int cmdAlg = 0x84 ^ 3 ^ rowHigh ^ rowLow ^ sReCount ^ InstructionSetWiFi.getInstance().getIpByte();
        postBtData.add((byte) cmdAlg);// 1 校验和
        postBtData.add((byte) 0xAA);// 包尾
        postBtData.add((byte) 0xAA);
        return postBtData;
    }

    /**
     * True when the first len bytes of both arrays match; both arrays must hold at least len
     * bytes.
     */
    private static boolean comparisonArray(int len, byte[] first, byte[] last) {
        for (int i = 0; i < len; i++) {
            if (first[i] != last[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Produces the same output shape as processingBitmapData, from data holding lenW rows of lenB
     * packed bytes each. The run count lives in the local reCount, and a run's first row is
     * recovered as m - reCount. Trace for 4 rows where rows 0 and 1 match and rows 2 and 3 differ:
     * m=1 raises reCount to 2, and m=2 emits row 0 with count 2. Then m=3 is last and emits row 2
     * with count 1 and row 3 with count 1, closing the block. A lenW of 0 returns an empty list.
     */
    public static List<List<List<Byte>>> getPacketData(byte[] data, int lenB, int lenW) {
        List<List<List<Byte>>> picDataTotal = new ArrayList<>();
        List<List<Byte>> picRowTotal;

        int reCount = 1;

        picRowTotal = new ArrayList<>();
        boolean isLast;

        // Previous row's bytes; reassigned at the end of each pass so that the comparison sees row
        // m-1.
        byte[] cmpByte = new byte[lenB];
        for (int m = 0; m < lenW; m++) {
            byte[] dataByte = new byte[lenB];
            // 每段的最后一行或整张图的最后一行
            isLast = m % CHECK_FOR_200 == 199 || m == (lenW - 1);
            System.arraycopy(data, m * lenB, dataByte, 0, lenB);
            // Row 0 only starts a run, unless it is also the last row.
            if (m != 0 || isLast) {
                // Inside a block, row m is compared with the previous row. A block's first row
                // skips the comparison, so runs stay inside one block.
                if (m % 200 != 0) {
                    boolean result = comparisonArray(lenB, cmpByte, dataByte);
                    if (result) {
                        if (!isLast) {
                            reCount++;
                        } else {
                            // The reCount rows before m belong to the run, so it started at m -
                            // reCount. Row m extends it, hence the increment before encoding.
                            int rowData = m - reCount;
                            List<List<ImageData>> listStair = getGrayPointLine(data, lenB, rowData);
                            List<ImageData> onelineList = listStair.get(0);
                            reCount++;
                            List<Byte> rowData1 = dealRowBtPostData(rowData, reCount, listStair, onelineList);
                            picRowTotal.add(rowData1);
                            picDataTotal.add(picRowTotal);
                            picRowTotal = new ArrayList<>();
                            // Cleared after closing a block; the next row is a block start, which
                            // sets it back to 1.
                            reCount = 0;
                        }

                    } else {
                        // Row m differs and ends the block, so the pending run is flushed first,
                        // then row m goes out alone with count 1.
                        if (isLast) {
                            int rows = m - reCount;
                            List<List<ImageData>> listStair = getGrayPointLine(data, lenB, rows);
                            List<ImageData> onelineList = listStair.get(0);
                            List<Byte> rowData = dealRowBtPostData(rows, reCount, listStair, onelineList);
                            picRowTotal.add(rowData);
                            List<List<ImageData>> listStairLast = getGrayPointLine(data, lenB, m);
                            List<ImageData> onelineListLast = listStairLast.get(0);
                            reCount = 1;
                            List<Byte> rowDataElse = dealRowBtPostData(m, reCount, listStairLast, onelineListLast);
                            picRowTotal.add(rowDataElse);
                            picDataTotal.add(picRowTotal);
                            picRowTotal = new ArrayList<>();
                            reCount = 0;
                        } else {
                            // Flushes the run that row m ended and starts a new run at m.
                            int rows = m - reCount;
                            List<List<ImageData>> listStair = getGrayPointLine(data, lenB, rows);
                            List<ImageData> onelineList = listStair.get(0);
                            List<Byte> rowData = dealRowBtPostData(rows, reCount, listStair, onelineList);
                            picRowTotal.add(rowData);
                            reCount = 1;
                        }
                    }

                } else {
                    // A block's first row starts a new run. It is flushed here only when the image
                    // ends on it, e.g. lenW 201 gives a one-row final block at m=200.
                    reCount = 1;
                    if (isLast) {
                        List<List<ImageData>> listStair = getGrayPointLine(data, lenB, m);
                        List<Byte> rowData = dealRowBtPostData(m, reCount, listStair, listStair.get(0));
                        picRowTotal.add(rowData);
                        picDataTotal.add(picRowTotal);
                        picRowTotal = new ArrayList<>();
                    }
                }
            }
            cmpByte = dataByte;
        }
        return picDataTotal;
    }

    /**
     * Produces the same five-list split as the bitmap version, for row m of the packed data. The
     * row's lenB bytes are expanded by ByteUtil.bytesToDecompression, and an entry of 1 marks
     * black. The list length follows the expanded array, not a width argument.
     */
    private static List<List<ImageData>> getGrayPointLine(byte[] data, int lenB, int m) {
        // 获取每一行的数据
        byte[]dataByte = new byte[lenB];
        System.arraycopy(data, m * lenB, dataByte, 0, lenB);
        byte[]dataAim = ByteUtil.bytesToDecompression(dataByte);
        List<ImageData> blackList = new ArrayList<>();
        List<ImageData> onelineList = new ArrayList<>();
        List<ImageData> onelineListLeft = new ArrayList<>();
        List<ImageData> onelineListMiddle = new ArrayList<>();
        List<ImageData> onelineListRight = new ArrayList<>();
        List<List<ImageData>> listStair = new ArrayList<>();
        for (int i = 0; i < dataAim.length; i++) {
            ImageData imageData;
            if (dataAim[i] == 1) {
                imageData = new ImageData(i, 0);
                blackList.add(imageData);
                if (i < 128) {
                    onelineListLeft.add(imageData);
                } else if (i < 256) {
                    onelineListMiddle.add(imageData);
                } else {
                    onelineListRight.add(imageData);
                }
            } else {
                imageData = new ImageData(i, 255);
            }
            onelineList.add(imageData);
        }
        listStair.add(blackList);
        listStair.add(onelineList);
        listStair.add(onelineListLeft);
        listStair.add(onelineListMiddle);
        listStair.add(onelineListRight);
        return listStair;
    }

    /**
     * Makes the same packet choice as the bitmap version, but takes the repeat count as a
     * parameter instead of reading sReCount.
     */
    private static List<Byte> dealRowBtPostData(int row, int reCount, List<List<ImageData>> listStair, List<ImageData> onelineList) {
        int leftNum = listStair.get(2).size();
        int middleNum = listStair.get(3).size();
        int rightNum = listStair.get(4).size();
        byte rowHigh = (byte) (row / 0x100);
        byte rowLow = (byte) (row % 0x100);
        // 该行无黑色点，不打印
        if (onelineList.size() == 0) {
            return generateBlankLineData(reCount, rowHigh, rowLow);
        }
        // 黑色点少于24个时使用坐标模式
        if (onelineList.size() < 24) {
            return generateCoordinateData(onelineList, reCount, leftNum, middleNum, rightNum, rowHigh, rowLow);
        }

        return generateDataPatternData(listStair, reCount, leftNum, middleNum, rightNum, rowHigh, rowLow);
    }

    /**
     * Builds the same blank-line packet as above, with the count taken from the parameter.
     */
    private static List<Byte> generateBlankLineData(int reCount, byte rowHigh, byte rowLow) {
        List<Byte> postBtData = new ArrayList<>();
        postBtData.add((byte) 0x57);
        postBtData.add((byte) 0x46);// 头部标志
        postBtData.add((byte) InstructionSetWiFi.getInstance().getIpByte());// ip地址
        postBtData.add((byte) 0x84);// 命令码
        postBtData.add((byte) 3);// 内容部分长度
        postBtData.add(rowHigh);// 1
        postBtData.add(rowLow);
        postBtData.add((byte) reCount);// 1
        int rCount = (int) reCount;
        int cmdAlg = 0x84 ^ 3 ^ rowHigh ^ rowLow ^ rCount ^ InstructionSetWiFi.getInstance().getIpByte();
        postBtData.add((byte) cmdAlg);// 1 校验和
        postBtData.add((byte) 0xAA);// 包尾
        postBtData.add((byte) 0xAA);
        return postBtData;
    }

    /**
     * Builds the same coordinate packet as above with an explicit count; a run never exceeds 200
     * rows, so the count fits its byte.
     */
    private static List<Byte> generateCoordinateData(List<ImageData> onelineList, int reCount, int leftNum, int middleNum, int rightNum, byte rowHigh, byte rowLow) {
        // 将坐标转为数据包数据
        byte[] coordinateToByte = B21WiFiDataUtil.getPointByCoordinates(onelineList);
        int lenData = 6;
        // 内容部分长度
        int lenConByte = coordinateToByte.length + lenData;
        List<Byte> postBtData = new ArrayList<>();
        postBtData.add((byte) 0x57);
        postBtData.add((byte) 0x46);// 头部标志
        postBtData.add((byte) InstructionSetWiFi.getInstance().getIpByte());// ip地址
        postBtData.add((byte) 0x83);// 命令码
        postBtData.add((byte) lenConByte);// 内容部分长度
        postBtData.add(rowHigh);// 1
        postBtData.add(rowLow);
        postBtData.add((byte) leftNum);// 1
        postBtData.add((byte) middleNum);// 1
        postBtData.add((byte) rightNum);// 1
        int rCount = (int) reCount;
        postBtData.add((byte) rCount);// 1
        int cmdAlg = 0x83 ^ lenConByte ^ rowHigh ^ rowLow ^ leftNum ^ middleNum ^ rightNum ^ rCount ^
                InstructionSetWiFi.getInstance().getIpByte();
        for (byte aConBtData : coordinateToByte) {
            postBtData.add(aConBtData);
            cmdAlg = cmdAlg ^ aConBtData;
        }
        postBtData.add((byte) cmdAlg);// 1 校验位
        postBtData.add((byte) 0xAA);// 包尾
        postBtData.add((byte) 0xAA);
        return postBtData;
    }

    /**
     * Builds the same full-row packet as above with an explicit count.
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> listStair, int reCount, int leftNum, int middleNum, int rightNum, byte rowHigh, byte rowLow) {
        byte[] onelineData = B21WiFiDataUtil.getPointByData(listStair.get(1));
        List<Byte> detailData = ByteUtil.getBytesSpotToIntList(onelineData);
        int lenData = 6;
        int lenConByte = detailData.size() + lenData;
        int rCount = (int) reCount;
        int cmdAlg = 0x85 ^ lenConByte ^ rowHigh ^ rowLow ^ leftNum ^ middleNum ^ rightNum ^ rCount ^ InstructionSetWiFi.getInstance().getIpByte();
        List<Byte> postBtData = new ArrayList<>();
        postBtData.add((byte) 0x57);
        postBtData.add((byte) 0x46);// 头部标志
        postBtData.add((byte) InstructionSetWiFi.getInstance().getIpByte());// ip地址
        postBtData.add((byte) 0x85);// 命令码
        postBtData.add((byte) lenConByte);// 内容部分长度
        postBtData.add(rowHigh);// 1
        postBtData.add(rowLow);
        postBtData.add((byte) leftNum);// 1
        postBtData.add((byte) middleNum);// 1
        postBtData.add((byte) rightNum);// 1
        postBtData.add((byte) rCount);// 1
        for (Byte aByte : detailData) {
            postBtData.add(aByte);// 8个点合成一个字节
            cmdAlg = cmdAlg ^ aByte;
        }
        postBtData.add((byte) cmdAlg);// 1 校验位
        postBtData.add((byte) 0xAA);// 包尾
        postBtData.add((byte) 0xAA);
        return postBtData;
    }

    /**
     * One pixel of a row: its x position and a gray value of 0 for black or 255 for white.
     */
    public static class ImageData {
        private int x; //横坐标
        private int gray; //灰度值: 0(黑点)/255(白点)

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

        @Override
        public boolean equals(Object obj) {
            // Value equality on x and gray, which the row comparison's containsAll relies on;
            // hashCode below combines the same two fields.
            if (obj instanceof ImageData) {
                ImageData imageData = (ImageData) obj;
                return imageData.x == x && imageData.gray == gray;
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
}
