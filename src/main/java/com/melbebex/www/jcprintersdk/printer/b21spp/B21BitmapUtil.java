/*
 * Turns a monochrome rendering of an image into framed printer packets, with one packet per run of
 * identical rows and the rows split into blocks of 200. processingBitmapData thresholds the
 * luminance of each Bitmap pixel against sBoundAries. getPacketData instead reads rows from a byte
 * array whose decompressed elements equal to 1 are black. Both paths describe a row as five
 * ImageData lists and then pick a blank (0x84), coordinate (0x83, under 24 black points) or data
 * (0x85) packet, each framed as 0x55 0x55, command, length, fields, payload, XOR checksum, 0xAA
 * 0xAA. The Bitmap path keeps its open run in static fields across pointProcessing calls, so rows
 * must be fed in ascending order from row 0 and calls must not overlap, while getPacketData passes
 * the repeat count as an argument.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class B21BitmapUtil {
    private static final String TAG = B21BitmapUtil.class.getSimpleName();

    /**
     * Luminance threshold for the Bitmap path: a pixel whose computed gray is below it becomes
     * black, otherwise white. It defaults to 127 and, being static, applies to every later call.
     */
    private static int sBoundAries = 127;

    /**
     * First row of the run currently being merged in the Bitmap path; it becomes the packet's row
     * field when the run is flushed.
     */
    private static int sRow;
    /**
     * Number of consecutive identical rows in the open run; the single-count packet builders read
     * it directly, so it must still hold the old run's count at the moment that run is encoded.
     */
    private static int sReCount = 1;
    /**
     * Black points of the run's first row, compared against each new row; null means no run is
     * open, as at the start and right after a block's last row.
     */
    private static List<ImageData> sLastLine;
    /**
     * Full five-list description of the run's first row, from which the packet is built on flush.
     */
    private static List<List<ImageData>> sLastGrayPointInLine;
    /**
     * Rows per block; every run is closed at the last row of a block, so no repeat count crosses a
     * block boundary.
     */
    private static int CHECK_FOR_200 = 200;

    /*
     * 预处理黑白值 走坐标值路线
     * 作为界限值 小于该值设为黑色 大于设为白色
     */
    public static void setBoundAries(int mBoundAries) {
        // Takes effect on the next Bitmap row read; the byte-array path does not use it.
        sBoundAries = mBoundAries;
    }

    /**
     * 处理位图信息，转化为打印机可识别的
     *
     * @param bitmap 要处理的位图
     */
    public static List<List<List<Byte>>> processingBitmapData(Bitmap bitmap, int mbperWidth, int highestHigh) {
        // One entry per block of up to 200 rows, each holding the packets that block produced; the
        // result is empty when highestHigh is not positive.
        List<List<List<Byte>>> printerDataList = new ArrayList<>();
        int maxHigh = highestHigh;
        // 每200行分为一组
        int sumCount;
        if (maxHigh > 0) {
            // Ceiling division: 450 rows gives 450 % 200 = 50, so 2 + 1 = 3 blocks, while 400 rows
            // gives exactly 2.
            sumCount = maxHigh % CHECK_FOR_200 == 0 ? maxHigh / CHECK_FOR_200 :(maxHigh / CHECK_FOR_200 + 1);
            if (sumCount != 1) {
                int cmdI = 0;
                // Every block but the last spans exactly 200 rows; the last block takes the
                // remainder so no row at or past maxHigh is read.
                while (cmdI < sumCount - 1) {
                    List<List<Byte>> rowList = new ArrayList<>();
                    // The bound uses the literal 199, one less than CHECK_FOR_200, so both must
                    // change together; for cmdI = 1 this covers rows 200 to 399.
                    for (int k = CHECK_FOR_200 *cmdI; k <= (CHECK_FOR_200 *cmdI + 199); k++) {
                        int j = k;
                        // A row that only extends a run emits nothing, so this list can hold zero,
                        // one or two packets.
                        List<List<Byte>> dataRowList = pointProcessing(bitmap, j, mbperWidth, maxHigh);
                        int extraz = dataRowList.size();
                        for (int a = 0; a < extraz; a++) {
                            rowList.add(dataRowList.get(a));
                        }
                    }
                    printerDataList.add(rowList);
                    cmdI++;
                }
                List<List<Byte>> rowList = new ArrayList<>();
                // With 450 rows this last block starts at (3 - 1) * 200 = 400 and ends at row 449.
                for (int i = (sumCount - 1) * CHECK_FOR_200; i < (maxHigh); i++) {
                    List<List<Byte>> dataRowList = pointProcessing(bitmap, i, mbperWidth, maxHigh);
                    int extraz = dataRowList.size();
                    for (int j = 0; j < extraz; j++) {
                        rowList.add(dataRowList.get(j));
                    }
                }
                printerDataList.add(rowList);
            } else {
                List<List<Byte>> rowList = new ArrayList<>();
                // A height of 1 to 200 rows is processed straight through as a single block.
                for (int i = 0; i < (maxHigh); i++) {
                    List<List<Byte>> dataRowList = pointProcessing(bitmap, i, mbperWidth, maxHigh);
                    int extraz = dataRowList.size();
                    for (int j = 0; j < extraz; j++) {
                        rowList.add(dataRowList.get(j));
                    }
                }
                printerDataList.add(rowList);
            }
        }
        return printerDataList;
    }

    /**
     * Feeds one row into the run state: it emits the previous run when this row's black points
     * differ, and it closes the open run at a block's last row or the image's last row. Rows must
     * arrive in order because each is compared only with the stored run.
     */
    private static List<List<Byte>> pointProcessing(Bitmap bitmap, int cmdJ, int mbperWidth, int maxHigh) {
        int j = cmdJ;
        List<List<ImageData>> grayPointInLine = getGrayPointLine(bitmap, mbperWidth, j);

        // Index 0 holds only the black points, which is all the comparison needs.
        List<ImageData> thisLine = grayPointInLine.get(0);

        List<List<Byte>> rowList = new ArrayList<>();

        /*
         * 每一行处理数据，判断每一行黑点的坐标是否和上一行一致 若一致(reCount)++ 若不一致 上一行终止 开启新的一行 只需要对黑点坐标进行比较 其余保持不变
         */
        if (sLastLine == null) {
            // 第一次只记录当前行
            sLastGrayPointInLine = new ArrayList<>();
            // Opens a run at this row; nothing is emitted yet unless this row is also a block end,
            // which is handled at the bottom.
            sLastGrayPointInLine = grayPointInLine;

            sLastLine = new ArrayList<>();
            sLastLine = thisLine;

            sReCount = 1;
            sRow = j;

        } else {
            // Equal sizes plus containsAll mean the same set of black x positions, because
            // ImageData.equals compares x and gray. For example, black at {3, 7} against {3, 8}
            // differs and flushes the old run.
            if (thisLine.size() != sLastLine.size() || !thisLine.containsAll(sLastLine)) {

                // 相同是拼接每一个点 不同先处理上一个
                List<Byte> needPostData = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);

                // The state switches to this row only after the old run was encoded above;
                // reversing the order would send the old row's data with a count of 1.
                sLastGrayPointInLine = new ArrayList<>();
                sLastGrayPointInLine = grayPointInLine;

                sLastLine = new ArrayList<>();
                sLastLine = thisLine;

                sReCount = 1;
                sRow = j;

                // The flushed old run goes first so that packets stay in row order.
                rowList.add(needPostData);
                //处理这一行的数据
                if (j % CHECK_FOR_200 == (CHECK_FOR_200 -1) || j == maxHigh - 1) {
                    // A differing row that also ends a block forms a one-row run and is sent at
                    // once, so this call returns two packets.
                    List<Byte> lastRowData = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                    // Clearing sLastLine makes the next row open a fresh run, which keeps runs
                    // inside one block.
                    sLastLine = null;
                    rowList.add(lastRowData);
                }
                return rowList;
            } else {
                // Same black points as the run, so the run is only lengthened; this row is sent
                // solely through the run's count.
                sReCount++;
            }
        }
        // Reached for a row that opened a run or extended one; at a block end the run is flushed
        // with its full count. For example, if rows 197 to 199 are identical, sReCount reaches 3
        // and one packet for row 197 with count 3 is sent at row 199.
        if (j % CHECK_FOR_200 == (CHECK_FOR_200 - 1) || j == maxHigh - 1) {
            List<Byte> needPostData = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
            sLastLine = null;
            rowList.add(needPostData);
        }
        return rowList;
    }

    /**
     * 获取位图每行的灰度值 并根据指定的boundAries重新赋值 大于为白 小于为黑
     */
    private static List<List<ImageData>> getGrayPointLine(Bitmap bitmap, int mbperWidth, int j) {
        // Five lists are returned: [0] all black points, [1] every pixel, [2] black points with x
        // below 128, [3] black with 128 ≤ x < 256, and [4] black with x ≥ 256.
        List<ImageData> blackThisLine = new ArrayList<>();
        List<ImageData> blackThisLine320 = new ArrayList<>();
        List<ImageData> blackThisLine320360 = new ArrayList<>();
        List<ImageData> blackThisLine360 = new ArrayList<>();
        List<ImageData> blackThisLinePixel = new ArrayList<>();
        List<List<ImageData>> listGrayOfLine = new ArrayList<>();
        int[] mPixels = new int[mbperWidth];
        // Reads row y = j from x = 0 with stride equal to the width, so the bitmap needs at least
        // mbperWidth columns and a row j.
        bitmap.getPixels(mPixels, 0, mbperWidth, 0, j, mbperWidth, 1);
        for (int i = 0; i < mbperWidth; i++) {

            int grey = mPixels[i];

            // Alpha is masked away, so a pixel is judged only by its color bits.
            int red = ((grey & 0x00FF0000) >> 16);// 获取ARGB中的R值
            int green = ((grey & 0x0000FF00) >> 8);// 获取ARGB中的G值
            int blue = (grey & 0x000000FF);// 获取ARGB中的B值

            // 计算灰度值
            short gray = (short) (red * 0.3F + green * 0.59F + blue * 0.11F);
            ImageData imageData;

            // Luma weights 0.3, 0.59 and 0.11, truncated to short: pure red 0xFFFF0000 gives 255 *
            // 0.3 = 76.5, truncated to 76, which is below the default 127 and so prints black.
            if (gray < sBoundAries) {
                // 小于为黑
                imageData = new ImageData(i, 0);
                // 将x和灰度值封装并记录灰度为0
                blackThisLine.add(imageData);
                // The splits at 128 and 256 feed the three per-range counts in the packet header.
                if (i < 128) {
                    blackThisLine320.add(imageData);
                } else if (i < 256) {
                    blackThisLine320360.add(imageData);
                } else {
                    blackThisLine360.add(imageData);
                }
            } else {
                // 大于为白
                imageData = new ImageData(i, 255);
            }

            // 每一个点的记录
            blackThisLinePixel.add(imageData);

        }
        // The order matters: dealRowBtPostData reads indexes 0, 2, 3 and 4, and
        // generateDataPatternData reads index 1.
        listGrayOfLine.add(blackThisLine);
        listGrayOfLine.add(blackThisLinePixel);
        listGrayOfLine.add(blackThisLine320);
        listGrayOfLine.add(blackThisLine320360);
        listGrayOfLine.add(blackThisLine360);
        return listGrayOfLine;
    }

    /*
     * 处理每一行要发送的数据
     */
    private static List<Byte> dealRowBtPostData(int row, List<List<ImageData>> currentRowGrayList, List<ImageData> thisLine) {

        // Header counts come from the three range lists; rows share a packet only when their black
        // points match, so the first row's counts hold for the whole run.
        int width320 = currentRowGrayList.get(2).size();
        int width320_360 = currentRowGrayList.get(3).size();
        int width360 = currentRowGrayList.get(4).size();

        // The row number is sent as two bytes, high then low: row 300 gives 1 and 44.
        byte rowHight = (byte) (row / 256);
        byte rowLow = (byte) (row % 256);

        // The choice depends on the black-point count: none gives a blank packet, 1 to 23 a
        // coordinate packet with two bytes per point, and 24 or more a data packet.
        if (thisLine.size() == 0) {
            // 空行类型
            return generateBlankLineData(rowHight, rowLow);

        } else if (thisLine.size() < 0x18) {
            // 点少，插入坐标方式类型
            return generateCoordinateData(thisLine, width320, width320_360, width360, rowHight, rowLow);

        } else {
            // 普通数据方式类型
            return generateDataPatternData(currentRowGrayList, width320, width320_360, width360, rowHight, rowLow);

        }
    }

    /**
     * Builds an 0x85 packet for the Bitmap path, reading the repeat count from sReCount, with the
     * payload derived from the per-pixel list at index 1.
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> currentRowGrayList, int width320, int width320_360, int width360, byte rowHight,
                                                      byte rowLow) {
        // 生成数据
        byte[] mData1 = B21DataUtil.getPointByData(currentRowGrayList.get(1));

        int dataz = B21BitmapUtil.sReCount;
        // ByteUtil turns the 0/1 bytes from getPointByData into the payload, and the payload's
        // size sets the length field.
        List<Byte> needPost = ByteUtil.getBytesSpotToIntList(mData1);

        // The length counts the six header bytes after it (row high, row low, three range counts,
        // repeat count) plus the payload.
        int no = needPost.size() + 0x6;

        //0x85是【打印数据包】命令补码
        // 所以走数据模式 上述信息分别与之进行异或
        int bcc = 0x85 ^ no ^ rowHight ^ rowLow ^ width320 ^ width320_360 ^ width360 ^ dataz;

        // 算校验码
        List<Byte> postData = new ArrayList<>();
        // The checksum seed XORs the command, the length and the six header fields, then each
        // payload byte in the loop. Only the low 8 bits are sent, so sign extension of negative
        // bytes does not change the result.
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);

        postData.add((byte) 0x85);
        postData.add((byte) no);
        postData.add(rowHight);
        postData.add(rowLow);
        // Each count is cast to one byte, so only its low 8 bits are sent.
        postData.add((byte) width320);
        postData.add((byte) width320_360);
        postData.add((byte) width360);
        postData.add((byte) dataz);

        for (Byte byteItem : needPost) {
            postData.add(byteItem);
            bcc ^= byteItem;
        }
        postData.add((byte) bcc);

        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /**
     * Builds an 0x83 packet listing the black x positions, two bytes each, with the repeat count
     * read from sReCount.
     */
    private static List<Byte> generateCoordinateData(List<ImageData> currentRowGrayList, int width320, int width320_360, int width360, byte rowHight,
                                                     byte rowLow) {
        // 生成数据
        byte[] mData = B21DataUtil.getPointByCoordinates(currentRowGrayList);

        int dataz = B21BitmapUtil.sReCount;
        // For example, 5 black points give 10 payload bytes and a length of 16.
        int no = mData.length + 0x6;

        //0x83是【坐标包】命令补码
        // 所以走坐标模式 上述信息分别与之进行异或
        int bcc = 0x83 ^ no ^ rowHight ^ rowLow ^ width320 ^ width320_360 ^ width360 ^ dataz;

        // 算校验码
        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);

        postData.add((byte) 0x83);
        postData.add((byte) no);
        postData.add(rowHight);
        postData.add(rowLow);
        postData.add((byte) width320);
        postData.add((byte) width320_360);
        postData.add((byte) width360);
        postData.add((byte) dataz);

        for (byte byteItem : mData) {
            postData.add(byteItem);
            bcc ^= byteItem;
        }
        postData.add((byte) bcc);

        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /**
     * Blank packet with no payload and no range counts, so length 3 covers row high, row low and
     * the repeat count.
     */
    private static List<Byte> generateBlankLineData(byte rowHight, byte rowLow) {
        int dataz = B21BitmapUtil.sReCount;
        int no = 0x03;

        // 算校验码 0x87是【空白包】的补码
        int byteChecksum = 0x87 ^ rowHight ^ rowLow ^ dataz;
        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);

        postData.add((byte) 0x84);
        postData.add((byte) no);
        postData.add(rowHight);
        postData.add(rowLow);
        postData.add((byte) dataz);
        postData.add((byte) byteChecksum);

        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);

        return postData;
    }

    /*
     * 处理每一行要发送的数据 新的
     */
    private static List<Byte> GenerateRowData(int zCount, int j, byte[] rowData) {
        // Counts decompressed elements equal to 1 in three ranges: x below 192, 192 to 383, and
        // 384 upward. A repeat count of 1 always gives a data packet; otherwise any such element
        // gives a data packet and an empty row a blank packet.
        byte[] mData = ByteUtil.bytesToDecompression(rowData);
        int whiteLength320 = 0;
        int whiteLength330_28360 = 0;
        int whiteLength360 = 0;

        // 打印数据
        for (int i = 0; i < mData.length; i++) {
            if (i < 192 && mData[i] == 1) {
                whiteLength320++;
            } else if (i < 192 * 2 && mData[i] == 1) {
                whiteLength330_28360++;
            } else if (mData[i] == 1) {
                whiteLength360++;
            }
        }

        int whiteLengthNumber = whiteLength320 + whiteLength330_28360 + whiteLength360;
        byte rowHigh = (byte) (j / 256);
        byte rowLow = (byte) (j % 256);
        //走纯数据
        if (zCount == 1) {
            // With zCount 1 the data packet is built even when no element is 1.
            return generateCanBeSentLineData(zCount, rowData, whiteLength320, whiteLength330_28360, whiteLength360, rowHigh, rowLow);
        }
        //纯数据的长度大于0时
        if (whiteLengthNumber > 0) {
            return generateCanBeSentLineData(zCount, rowData, whiteLength320, whiteLength330_28360, whiteLength360, rowHigh, rowLow);
        } else {
            return generateBlankLineDataNew(zCount,rowHigh,rowLow);
        }
    }

    /*
     * 统计一行中各区间的黑点数量并生成数据包
     */
    private static List<Byte> generateLineData(int zCount, byte[] rowData, int j) {
        // Uses the same range counting as GenerateRowData but always produces a data packet.
        byte[] mData = ByteUtil.bytesToDecompression(rowData);
        int whiteLength320 = 0;
        int whiteLength330_28360 = 0;
        int whiteLength360 = 0;

        for (int i = 0; i < mData.length; i++) {
            if (i < 192 && mData[i] == 1) {
                whiteLength320++;
            } else if (i < 192 * 2 && mData[i] == 1) {
                whiteLength330_28360++;
            } else if (mData[i] == 1) {
                whiteLength360++;
            }
        }
        return generateCanBeSentLineData(zCount, rowData, whiteLength320, whiteLength330_28360, whiteLength360, (byte) (j / 256), (byte) (j % 256));
    }

    /*
    * 生成不用分包发送的数据
    * */
    private static List<Byte> generateCanBeSentLineData(int zCount,byte[] mData, int whiteLength320, int whiteLength330_28360, int whiteLength360, byte rowHigh, byte rowLow) {
        // 校验码
        int byteChecksum;

        // Length 6 covers row high, row low, the three counts and zCount. mData here is the row
        // bytes exactly as passed in, not the decompressed array, and it is sent unchanged as the
        // payload.
        int noData = 0x6;
        //总的字节数据长度
        int dataSize = mData.length + noData;
        byte byteNo = (byte) dataSize;

        //生成校验码
        //0x85 是【新打印数据包】的补码
        byteChecksum = 0x85 ^ byteNo ^ rowHigh ^ rowLow ^ whiteLength320 ^ whiteLength330_28360 ^ whiteLength360 ^ zCount;
        //生成字节数据头三个开始字节0x55,0x55,0x85
        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);
        postData.add((byte) 0x85);
        //数据字节
        postData.add(byteNo);
        //行的坐标
        postData.add(rowHigh);
        postData.add(rowLow);
        //0-192范围内黑色像点的数量
        postData.add((byte) whiteLength320);
        //192-384范围内黑色像点的数量
        postData.add((byte) whiteLength330_28360);
        //384之后黑色像点的数量
        postData.add((byte) whiteLength360);
        //紧随数之后数据包的数量
        postData.add((byte) zCount);

        // 生成所有打印数据
        for (Byte byteItem : mData) {
            postData.add(byteItem);
            // 计算byteChecksum
            byteChecksum ^= byteItem;
        }
        //将生成的校验添加到打印数据包中
        postData.add((byte) byteChecksum);

        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }


    /*
     * 处理每一行要发送的数据 新的
     */
    private static List<Byte> generateCoordinateDataNew(int zCount,byte[] mData, int whiteLength10,int whiteLength10to20,int whiteLength20to30, byte rowHigh, byte rowLow) {
        // 算校验码
        //先生成数据的字节，把数据加入校验，之后再把校验是加在行数据的末尾
        int lineNo = mData.length + 0x6;
        // The header is written before the checksum is computed, but the result matches the other
        // builders because XOR order does not matter.
        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);
        postData.add((byte) 0x83);
        postData.add((byte) lineNo);
        postData.add(rowHigh);
        postData.add(rowLow);
        postData.add((byte) whiteLength10);
        postData.add((byte) whiteLength10to20);
        postData.add((byte) whiteLength20to30);
        postData.add((byte) zCount);

        //补码
        int byteCheckNew = 0x83 ^ lineNo ^ rowHigh ^ rowLow ^ whiteLength10 ^ whiteLength10to20 ^ whiteLength20to30 ^ zCount;

        // 生成打印数据
        for (Byte byteItem : mData) {
            postData.add(byteItem);
            // 计算byteChecksum(数据模式) 只计算后面的数据+ 站位符byte
            byteCheckNew ^= byteItem;
        }

        // 校验
        postData.add((byte) byteCheckNew);

        // 结束符
        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    private static List<Byte> generateBlankLineDataNew(int zCount, byte rowHigh, byte rowLow) {
        //结束的时候走空行
        int byteChecksum;
        // Same blank layout as generateBlankLineData, with the count passed in.
        int lineNo = 0x03;
        // 算校验码 0x87是空行包的补码
        byteChecksum = 0x87 ^ rowHigh ^ rowLow ^ zCount;
        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);

        postData.add((byte) 0x84);
        postData.add((byte) lineNo);
        postData.add(rowHigh);
        postData.add(rowLow);
        postData.add((byte) zCount);
        postData.add((byte) byteChecksum);

        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }
    /*
     * 数据比较 验证两个数据的坐标值是否一致
     */
    private static boolean comparisonArray(int mbperWidth, byte[] lastRowByte, byte[] thisRowByte) {
        // True only when the first mbperWidth bytes match; both arrays must hold at least that
        // many.
        for (int x = 0; x < mbperWidth; x++) {
            if (lastRowByte[x] != thisRowByte[x]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Byte-array path in which bytes holds maxHigh rows of mbperWithe bytes each, with row j at
     * offset j * mbperWithe. Identical consecutive rows are merged into one packet whose count is
     * the run length, and each block of up to 200 rows becomes one entry of the result. The run
     * lives in locals, so this method neither reads nor changes the static run fields.
     */
    public static List<List<List<Byte>>> getPacketData(byte[] bytes, int mbperWithe, int maxHigh) {
        int y = maxHigh;
        // 存放最终的结果 多个SW
        List<List<List<Byte>>> printerDataList = new ArrayList<>();

        List<List<Byte>> rowList = new ArrayList<>();

        // sumCount is the number of rows in the open run ending at row j - 1, so j - sumCount is
        // that run's first row.
        int sumCount = 1;
        // All zero before row 0; row 0 is never compared against it.
        byte[] lastRowByte = new byte[mbperWithe];
        byte[] thisRowByte;
        for (int j = 0; j < y; j++) {

            thisRowByte = new byte[mbperWithe];
            // The last row of a 200-row block or of the image; at such a row the open run and the
            // block are closed.
            boolean isBottom = j % CHECK_FOR_200 == (CHECK_FOR_200 -1) || j == y - 1;

            // 每一行的数据
            //字节数据 = 行数 * 每一行的字节长度（mbperWidth）
            System.arraycopy(bytes, j * mbperWithe, thisRowByte, 0, mbperWithe);

            if (j != 0) {
                // The previous row ended a block, which was already closed, so row j starts a new
                // run of one.
                if (j % 200 == 0) {
                    sumCount = 1;
                } else {
                    // For example, with 5 rows where rows 0 to 2 are identical and rows 3 and 4
                    // differ, sumCount grows to 3. Row 3 then sends row 0 with count 3, and row 4,
                    // the bottom row, sends row 3 with count 1 and row 4 with count 1 before
                    // closing the block.
                    if (comparisonArray(mbperWithe, lastRowByte, thisRowByte)) {
                        if (!isBottom) {
                            sumCount++;
                        } else {
                            // A bottom row equal to the run is sent once as part of the run, with
                            // count sumCount + 1 so that row j is included.
                            int lastRow = j - sumCount;
                            List<List<ImageData>> currentRowGrayList = getGrayPointLine(bytes, mbperWithe, lastRow);
                            List<ImageData> thisLine = currentRowGrayList.get(0);

                            List<Byte> rowData = dealRowBtPostData(lastRow, sumCount + 1, currentRowGrayList, thisLine);
                            rowList.add(rowData);

                            printerDataList.add(rowList);

                            rowList = new ArrayList<>();

                            // Zero because the run is closed; the next row is either a block
                            // start, which sets it to 1, or past the end.
                            sumCount = 0;
                        }
                    } else {
                        if (!isBottom) {

                            // Row j differs, so the run ending at j - 1 is sent with its count and
                            // row j opens a new run.
                            int lastRow = j - sumCount;
                            List<List<ImageData>> currentRowGrayList = getGrayPointLine(bytes, mbperWithe, lastRow);
                            List<ImageData> thisLine = currentRowGrayList.get(0);

                            List<Byte> rowData = dealRowBtPostData(lastRow, sumCount, currentRowGrayList, thisLine);
                            rowList.add(rowData);

                            sumCount = 1;
                        } else {
                            // A bottom row that differs: both the old run and row j on its own are
                            // sent, then the block is closed.
                            int lastRow = j - sumCount;
                            List<List<ImageData>> currentRowGrayList = getGrayPointLine(bytes, mbperWithe, lastRow);
                            List<ImageData> thisLine = currentRowGrayList.get(0);

                            List<Byte> rowData = dealRowBtPostData(lastRow, sumCount, currentRowGrayList, thisLine);
                            rowList.add(rowData);

                            List<List<ImageData>> currentRowGrayList2 = getGrayPointLine(bytes, mbperWithe, j);
                            List<ImageData> thisLine2 = currentRowGrayList2.get(0);

                            List<Byte> rowData2 = dealRowBtPostData(j, 1, currentRowGrayList2, thisLine2);
                            rowList.add(rowData2);

                            printerDataList.add(rowList);

                            rowList = new ArrayList<>();

                            sumCount = 0;
                        }
                    }
                }
            }

            // Covers a bottom row that is also a block's first row, as with a height of 1 (row 0)
            // or 201 (row 200); the branches above were skipped, so that row is sent alone with
            // count 1.
            if (isBottom && j % CHECK_FOR_200 == 0) {
                List<List<ImageData>> currentRowGrayList = getGrayPointLine(bytes, mbperWithe, j);
                rowList.add(dealRowBtPostData(j, 1, currentRowGrayList, currentRowGrayList.get(0)));
                printerDataList.add(rowList);
                rowList = new ArrayList<>();
            }
            // Kept for the next row's comparison.
            lastRowByte = thisRowByte;
        }
        return printerDataList;
    }

    /**
     * Byte-array counterpart of the Bitmap version: it copies row thisRow, decompresses it with
     * ByteUtil and treats an element equal to 1 as black. The five lists keep the same order and
     * the same 128/256 split.
     */
    private static List<List<ImageData>> getGrayPointLine(byte[] mGrayImgData, int mbperWidth, int thisRow) {
        List<ImageData> blackThisLine = new ArrayList<>();
        List<ImageData> blackThisLine320 = new ArrayList<>();
        List<ImageData> blackThisLine320360 = new ArrayList<>();
        List<ImageData> blackThisLine360 = new ArrayList<>();
        List<ImageData> blackThisLinePixel = new ArrayList<>();
        List<List<ImageData>> listGrayOfLine = new ArrayList<>();

        byte[] currentRowByte = new byte[mbperWidth];
        int index = thisRow * mbperWidth;
        System.arraycopy(mGrayImgData, index, currentRowByte, 0, mbperWidth);
        // The index i below is a position in the decompressed row, so the list sizes follow the
        // decompressed length, not mbperWidth.
        byte[] mData = ByteUtil.bytesToDecompression(currentRowByte);

        for (int i = 0; i < mData.length; i++) {
            ImageData item;
            if (mData[i] == 1) {

                item = new ImageData(i, 0);

                blackThisLine.add(item);

                if (i < 128) {
                    blackThisLine320.add(item);
                } else if (i < 256) {
                    blackThisLine320360.add(item);
                } else {
                    blackThisLine360.add(item);
                }

            } else {
                item = new ImageData(i, 255);
            }
            blackThisLinePixel.add(item);
        }
        listGrayOfLine.add(blackThisLine);
        listGrayOfLine.add(blackThisLinePixel);
        listGrayOfLine.add(blackThisLine320);
        listGrayOfLine.add(blackThisLine320360);
        listGrayOfLine.add(blackThisLine360);

        return listGrayOfLine;
    }

    /**
     * Same packet choice as the other overload, with the repeat count passed in instead of read
     * from sReCount.
     */
    private static List<Byte> dealRowBtPostData(int row, int reCount, List<List<ImageData>> currentRowGrayList, List<ImageData> thisLine) {

        int width320 = currentRowGrayList.get(2).size();
        int width320_360 = currentRowGrayList.get(3).size();
        int width360 = currentRowGrayList.get(4).size();

        byte rowHight = (byte) (row / 256);
        byte rowLow = (byte) (row % 256);

        if (thisLine.size() == 0) {
            return generateBlankLineData(reCount, rowHight, rowLow);

        } else if (thisLine.size() < 0x18) {
            // 点少，插入坐标方式
            return generateCoordinateData(thisLine, reCount, width320, width320_360, width360, rowHight, rowLow);

        } else {
            return generateDataPatternData(currentRowGrayList, reCount, width320, width320_360, width360, rowHight, rowLow);

        }
    }

    /**
     * Same blank layout as the sReCount version, with the count taken from reCount.
     */
    private static List<Byte> generateBlankLineData(int reCount, byte rowHight, byte rowLow) {
        int dataz;
        dataz = reCount;
        int no = 0x03;

        // 算校验码 0x87是空行包的补码
        int byteChecksum = 0x87 ^ rowHight ^ rowLow ^ dataz;

        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);

        postData.add((byte) 0x84);
        postData.add((byte) no);
        postData.add(rowHight);
        postData.add(rowLow);
        postData.add((byte) dataz);
        postData.add((byte) byteChecksum);

        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);

        return postData;
    }

    /**
     * Same coordinate layout as the sReCount version, with the count taken from reCount.
     */
    private static List<Byte> generateCoordinateData(List<ImageData> thisLine, int reCount, int width320, int width320_360, int width360, byte rowHight, byte rowLow) {
        int dataz;
        // 生成数据
        byte[] mData = B21DataUtil.getPointByCoordinates(thisLine);
        dataz = reCount;
        int no = mData.length + 0x6;

        //0x83是【坐标包】命令码补码
        // 所以走坐标模式 上述信息分别与之进行异或
        int byteChecksum = 0x83 ^ no ^ rowHight ^ rowLow ^ width320 ^ width320_360 ^ width360 ^ dataz;

        // 算校验码
        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);

        postData.add((byte) 0x83);
        postData.add((byte) no);
        postData.add(rowHight);
        postData.add(rowLow);
        postData.add((byte) width320);
        postData.add((byte) width320_360);
        postData.add((byte) width360);
        postData.add((byte) dataz);

        for (byte byte_Item : mData) {
            postData.add(byte_Item);
            // 计算byteChecksum(坐标模式)
            byteChecksum ^= byte_Item;
        }
        postData.add((byte) byteChecksum);

        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /**
     * Matches the sReCount version except for where the count comes from.
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> currentRowGrayList, int reCount, int width320, int width320_360, int width360, byte rowHight, byte rowLow) {
        int dataz;
        // 生成数据
        byte[] mData1 = B21DataUtil.getPointByData(currentRowGrayList.get(1));

        dataz = reCount;
        List<Byte> needPost = ByteUtil.getBytesSpotToIntList(mData1);

        int no = needPost.size() + 0x6;

        //0x85是【新的打印数据包】命令码补码
        // 所以走数据模式 上述信息分别与之进行异或
        int byteChecksum = 0x85 ^ no ^ rowHight ^ rowLow ^ width320 ^ width320_360 ^ width360 ^ dataz;

        // 算校验码(数据模式)
        List<Byte> postData = new ArrayList<>();
        postData.add((byte) 0x55);
        postData.add((byte) 0x55);

        postData.add((byte) 0x85);
        postData.add((byte) no);
        postData.add(rowHight);
        postData.add(rowLow);
        postData.add((byte) width320);
        postData.add((byte) width320_360);
        postData.add((byte) width360);
        postData.add((byte) dataz);

        for (Byte aNeedPost : needPost) {
            postData.add(aNeedPost);
            // 计算byteChecksum(数据模式)
            byteChecksum ^= aNeedPost;
        }
        postData.add((byte) byteChecksum);

        postData.add((byte) 0xAA);
        postData.add((byte) 0xAA);
        return postData;
    }

    /*
     * imageData 表示每一个点
     */
    public static class ImageData {
        /**
         * x is the pixel column; every object built in this class has gray 0 for black or 255 for
         * white.
         */
        private int x;
        private int gray;

        /**
         * @param x    当前点的x坐标
         * @param gray 当前坐标的灰度
         */
        ImageData(int x, int gray) {
            this.x = x;
            this.gray = gray;
        }

        /**
         * 获得当前点的x坐标
         */
        int getX() {
            return x;
        }

        /**
         * 获得当前点的灰度值
         */
        int getGray() {
            return gray;
        }

        /**
         * equals and hashCode compare x and gray so that containsAll in pointProcessing matches
         * points by value; for example, x 3 with gray 0 hashes to (31 * 17 + 3) * 31 = 16430.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ImageData) {
                ImageData i = (ImageData) o;
                return i.x == x && i.gray == gray;
            }
            // Any other object is compared by identity, which gives false because o is not an
            // ImageData.
            return super.equals(o);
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
