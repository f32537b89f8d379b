/*
 * Turns a monochrome image into framed row packets, grouped into lists of at most 200 rows each.
 * There are two entry points: processingBitmapData thresholds Bitmap pixels to black or white, and
 * getPacketData reads rows of w bytes from an already binarized buffer. Both merge runs of
 * identical consecutive rows into one packet that carries the run's first row index and its repeat
 * count, and neither lets a run cross a 200-row boundary. Each row is classed by its black pixels
 * as blank (none), a coordinate list (1 to 5) or a bit pattern (6 or more), then framed as 55 55,
 * type, length, fields, body, an XOR check byte and AA AA. The Bitmap path keeps its pending run
 * in static fields between rows, so rows must be fed in order from row 0.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The static fields hold the Bitmap path's pending run: sRow is its first row, sLastLine that
 * row's black pixels, sLastGrayPointInLine its five point lists and sReCount the number of rows it
 * covers. sLastLine being null means no run is pending.
 */
public class D11BitmapUtil {

    private static final String TAG = "D11BitmapUtil";

    /**
     * A pixel is black when its weighted gray value is strictly below this threshold. It is read
     * on every later Bitmap conversion, and the binary-buffer path does not use it.
     */
    private static int sBoundAries = 127;


    /**
     * 当行
     */
    private static int sRow;
    /**
     * 上一行 black点
     */
    private static List<ImageData> sLastLine;
    /**
     * 上一行的集合信息
     */
    private static List<List<ImageData>> sLastGrayPointInLine;
    /**
     * 当行重复次数
     */
    private static int sReCount = 1;


    /**
     * 全数据最大发送行数
     */
    private final static int CHECK_FOR_200 = 200;


    /**
     * Gray values lie in 0..255, so a threshold of 0 or less makes every pixel white and one above
     * 255 makes every pixel black.
     */
    public static void setBoundAries(int boundAries) {
        sBoundAries = boundAries;
    }

    /**
     * 处理图片数据
     */
    public static List<List<List<Byte>>> processingBitmapData(Bitmap bmp, int w, int h) {
        // Each inner list is one block of up to 200 rows, and each packet in it stands for one run
        // of identical rows; a single row adds zero, one or two packets.
        List<List<List<Byte>>> allPostData = new ArrayList<>();
        // A zero or negative height yields no blocks and leaves the static run state untouched.
        if (h <= 0) {
            return allPostData;
        }

        int block3Num;
        // The block count is the height divided by 200 and rounded up, e.g. h = 450 gives 3 blocks
        // covering rows 0-199, 200-399 and 400-449.
        if (h % 200 == 0) {
            block3Num = h / 200;
        } else {
            block3Num = h / 200 + 1;
        }
        // A single block spans rows 0 to h-1; pointProcessing flushes at h-1, so all packets land
        // in this one list.
        if (block3Num == 1) {
            List<List<Byte>> currentData = new ArrayList<>();
            for (int y = 0; y < h; y++) {
                currentData.addAll(pointProcessing(bmp, y, w, h));
            }
            allPostData.add(currentData);
        } else {
            // Full blocks cover rows b*200 to b*200+199. Their last row makes pointProcessing
            // flush and clear sLastLine, so the next block starts a fresh run.
            for (int b = 0; b < block3Num - 1; b++) {//默认按200一段处理
                List<List<Byte>> currentData = new ArrayList<>();
                for (int y = b * 200; y <= b * 200 + 199; y++) {
                    currentData.addAll(pointProcessing(bmp, y, w, h));
                }
                allPostData.add(currentData);
            }
            List<List<Byte>> currentData = new ArrayList<>();
            // The final block takes the remaining rows and ends at h-1, where the pending run is
            // flushed.
            for (int y = (block3Num - 1) * 200; y < h; y++) {//默认按200一段处理
                List<List<Byte>> result = pointProcessing(bmp, y, w, h);
                currentData.addAll(result);
            }
            allPostData.add(currentData);
        }
        return allPostData;
    }

    /**
     * 点处理
     *
     * @return list(list, byte list)
     */
    private static List<List<Byte>> pointProcessing(Bitmap bmp, int index, int w, int h) {

        // Only element 0, the black pixels, is compared between rows. The full five-list set is
        // kept so that the run can later be encoded from its first row.
        List<List<ImageData>> arrGrayPointLine = getGrayPointLine(bmp, w, index);
        List<ImageData> arrPointLine = arrGrayPointLine.get(0);
        List<List<Byte>> retArr = new ArrayList<>();

        // With no pending run (the first row, or the first row after a block end), this row opens
        // a run with count 1, and nothing is emitted unless it also ends a block.
        if (sLastLine == null) {
            sLastGrayPointInLine = new ArrayList<>();
            sLastGrayPointInLine = arrGrayPointLine;
            sLastLine = new ArrayList<>();
            sLastLine = arrPointLine;
            sReCount = 1;
            sRow = index;
        } else {
            // Rows match when they have the same black pixel set: equal size plus containsAll
            // using ImageData.equals. Since x values within a row are distinct, this means
            // identical black positions.
            if (arrPointLine.size() == sLastLine.size() && arrPointLine.containsAll(sLastLine)) {
                // For a matching row only the count grows; its own lists are dropped, because the
                // run is encoded from its first row.
                sReCount++;
            } else {
                //处理之前 组装上一次数据
                List<Byte> tmpArr = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                // The previous run's packet has just been built while sRow, sLastGrayPointInLine
                // and sReCount still described it. Resetting them before that call would encode
                // the new row instead. From here the current row opens a run of 1.
                sLastGrayPointInLine = new ArrayList<>();
                sLastGrayPointInLine = arrGrayPointLine;
                sLastLine = new ArrayList<>();
                sLastLine = arrPointLine;
                sReCount = 1;
                sRow = index;
                retArr.add(tmpArr);

                boolean bSendToPrint = false;
                // If this differing row also ends a block, it is flushed at once with count 1. For
                // example, at row 199 after a run of rows 196-198, the call returns row 196 with
                // count 3 and row 199 with count 1.
                if (index % 200 == 199 || index == h - 1) {
                    bSendToPrint = true;
                }
                if (bSendToPrint) {
                    //本行处理后 组装并发送数据
                    List<Byte> list = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);//本行数据组装
                    // Cleared so that the next block's first row opens a new run instead of being
                    // compared with this one.
                    sLastLine = null;
                    retArr.add(list);//输出循环数据
                }
                // Returns here so that the block-end check below, which serves the matching and
                // new-run paths, is not applied a second time to this row.
                return retArr;
            }
        }

        boolean bSendToPrint = false;
        // Row 199, 399, ... or the last row flushes the pending run with its full count, e.g.
        // identical rows 195-199 give one packet for row 195 with count 5.
        if (index % CHECK_FOR_200 == CHECK_FOR_200 - 1 ||
                index == h - 1) {
            bSendToPrint = true;
        }
        if (bSendToPrint) {
            //本行处理后 组装并发送数据
            List<Byte> strtmp = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);//本行数据组装
            // Null marks that no run is pending, so the next call starts a fresh run.
            sLastLine = null;
            retArr.add(strtmp);//输出循环数据
        }
        return retArr;
    }


    /**
     * 获取灰度值,符合范围,该为黑色，否则为白色并重置为255
     *
     * @return list<list<ImageData>> 各位置黑点信息 0:黑点集合; 1:总点集合; 2:左部分点集合; 3:中部分点集合; 4:右部分点集合
     */
    private static List<List<ImageData>> getGrayPointLine(Bitmap bmp, int w, int index) {
        // Returns five lists in fixed order: black pixels, every pixel, then black pixels with x
        // below 32, x from 32 to 63, and x of 64 or more. The last three only supply counts for
        // packet headers.
        List<ImageData> arrBlackPoint = new ArrayList<>();
        List<ImageData> arrLeft = new ArrayList<>();
        List<ImageData> arrCenter = new ArrayList<>();
        List<ImageData> arrRight = new ArrayList<>();
        List<ImageData> arrAllPoint = new ArrayList<>();

        List<List<ImageData>> retArr = new ArrayList<>();
        int[] bmpPointArr = new int[w];
        // Reads the single row at index into the array. w must not exceed the bitmap width and
        // index must be a valid row, or getPixels throws.
        bmp.getPixels(bmpPointArr, 0, w, 0, index, w, 1);

        for (int j = 0; j < w; j++) {
            int pointVal = bmpPointArr[j];
            // Weighted gray from the red, green and blue channels, with alpha ignored and the
            // fraction truncated. For example, pure red 0xFFFF0000 gives 76, which is black under
            // the default 127, and pure green gives 150, which is white.
            short grayVal = (short) (((pointVal & 0x00ff0000) >> 16) * 0.3F + ((pointVal & 0x0000ff00) >> 8) * 0.59F + (pointVal & 0x000000ff) * 0.11F);//加权平均值法
            ImageData imageData;
            // Black pixels store gray 0 and go into the black list and one region list; white ones
            // store 255 and appear only in the all-pixels list.
            if (grayVal < sBoundAries) {
                imageData = new ImageData(j, 0);
                arrBlackPoint.add(imageData);
                if (j < 32) {
                    arrLeft.add(imageData);
                } else if (j < 64) {
                    arrCenter.add(imageData);
                } else {
                    arrRight.add(imageData);
                }
            } else {
                grayVal = (short) 255;
                imageData = new ImageData(j, grayVal);
            }
            arrAllPoint.add(imageData);
        }
        retArr.add(arrBlackPoint);
        retArr.add(arrAllPoint);
        retArr.add(arrLeft);
        retArr.add(arrCenter);
        retArr.add(arrRight);
        return retArr;
    }

    /**
     * 组装行数据
     */
    private static List<Byte> dealRowBtPostData(int index, List<List<ImageData>> arrGrayPointInLine, List<ImageData> arrPoint) {

        List<Byte> strResult;

        // Region counts come from the run's first row, and only the low 8 bits of each reach the
        // header.
        int leftCount = arrGrayPointInLine.get(2).size();
        int centerCount = arrGrayPointInLine.get(3).size();
        int rightCount = arrGrayPointInLine.get(4).size();

        // Splits the row index into two bytes, e.g. row 300 gives high 1 and low 44; rows above
        // 65535 lose their upper bits.
        byte lineHigh = (byte) (index / 256);
        byte lineLow = (byte) (index % 256);

        // The format is chosen by black pixel count: none gives a blank packet with no body, 1 to
        // 5 give x coordinates, and 6 or more give a per-pixel pattern.
        if (arrPoint.size() == 0) {
            //空白行格式 55 55 84 03 00 00 01 CRC AA AA
            strResult = generateBlankLineData(lineHigh, lineLow);
        } else if (arrPoint.size() < 6) {
            //坐标格式
            strResult = generateCoordinateData(arrPoint, leftCount, centerCount, rightCount, lineHigh, lineLow);
        } else {
            //0 or 1 格式
            strResult = generateDataPatternData(arrGrayPointInLine, leftCount, centerCount, rightCount, lineHigh, lineLow);
        }
        return strResult;
    }

    /**
     * //0 or 1 格式
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> arrGrayPointInLine, int leftCount, int centerCount, int rightCount, byte lineHigh, byte lineLow) {
        // The body is the pattern of up to the first 120 pixels from D11DataUtil.getPointByData,
        // passed through ByteUtil.getBytesSpotToIntList.
        List<Byte> dataBody = ByteUtil.getBytesSpotToIntList(D11DataUtil.getPointByData(arrGrayPointInLine.get(1)));
        // The repeat count is read from the static run counter, so the counter must still hold the
        // run's length when this is called.
        int tmp = sReCount;
        // The length covers the six header fields that follow it (two row bytes, three region
        // counts and the repeat) plus the body.
        int len = 6 + dataBody.size();
        // 0xffffff85 is the type byte 0x85 sign-extended. The low byte of crc ends up as the XOR
        // of type, length, row bytes, counts, repeat and every body byte, and only that byte is
        // sent.
        int crc = (len ^ (0xffffff85)) ^ lineHigh ^ lineLow ^ leftCount ^ centerCount ^ rightCount ^ tmp;

        List<Byte> byteList = new ArrayList<>();
        Byte head = 0x55;
        byteList.add(head);
        byteList.add(head);
        byteList.add((byte) 0x85);
        // Only the low 8 bits are kept, so a body longer than 249 bytes wraps the length byte.
        byteList.add((byte) len);
        byteList.add(lineHigh);
        byteList.add(lineLow);
        byteList.add((byte) leftCount);
        byteList.add((byte) centerCount);
        byteList.add((byte) rightCount);
        byteList.add((byte) tmp);

        for (int i = 0; i < dataBody.size(); i++) {
            byteList.add(dataBody.get(i));
            crc ^= dataBody.get(i);
        }
        byteList.add((byte) crc);
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);
        return byteList;
    }

    /**
     * //坐标格式
     */
    private static List<Byte> generateCoordinateData(List<ImageData> arrPoint, int leftCount, int centerCount, int rightCount, byte lineHigh, byte lineLow) {
        // The body has two bytes per black pixel. Apart from that and type 0x83, the framing and
        // check byte match the pattern packet.
        byte[] dataBody = D11DataUtil.getPointByCoordinates(arrPoint);
        int len = 6 + dataBody.length;
        int tmp = sReCount;

        int crc = (len ^ (0xffffff83)) ^ lineHigh ^ lineLow ^ leftCount ^ centerCount ^ rightCount ^ tmp;

        List<Byte> byteList = new ArrayList<>();
        Byte head = 0x55;
        byteList.add(head);
        byteList.add(head);
        byteList.add((byte) 0x83);
        byteList.add((byte) len);
        byteList.add(lineHigh);
        byteList.add(lineLow);
        byteList.add((byte) leftCount);
        byteList.add((byte) centerCount);
        byteList.add((byte) rightCount);
        byteList.add((byte) tmp);

        for (byte aDataBody : dataBody) {
            byteList.add(aDataBody);
            crc ^= aDataBody;
        }
        byteList.add((byte) crc);
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);
        return byteList;
    }

    /**
     * 空白行格式
     * 空白行格式 55 55 84 03 00 00 01 CRC AA AA
     */
    private static List<Byte> generateBlankLineData(byte lineHigh, byte lineLow) {
        // The repeat count again comes from the static run counter.
        int tmp = sReCount;
        List<Byte> byteList = new ArrayList<>();
        Byte head = 0x55;
        byteList.add(head);
        byteList.add(head);
        byteList.add((byte) 0x84);
        // A length of 3 covers the two row bytes and the repeat count, because a blank row has no
        // body.
        byteList.add((byte) 0x03);
        byteList.add(lineHigh);
        byteList.add(lineLow);
        byteList.add((byte) tmp);
        // 0xffffff87 is the type 0x84 XOR the fixed length 0x03, sign-extended; XOR with the row
        // bytes and the repeat count gives the check byte.
        int crc = ((0xffffff87) ^ lineHigh ^ lineLow) ^ tmp;
        byteList.add((byte) crc);
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);
        return byteList;
    }


    /**
     * 处理整个 bytes 图片数据
     */
    private static List<List<List<Byte>>> processingAllLineData(List<byte[]> bitArray, int w) {

        List<List<List<Byte>>> allPostData = new ArrayList<>();

        // The row index of the last entry; reaching it closes the final group.
        int rowIndex = bitArray.size() - 1;

        List<List<Byte>> tmpData = new ArrayList<>();
        for (int i = 0; i < bitArray.size(); i++) {
            // Every row is packed with repeat count 1 and no merging. Groups close at rows 199,
            // 399, ... and at the last row, and an empty input gives no groups.
            int checkValue = i % 200;
            boolean bSend = checkValue == 199 || i == rowIndex;
            if (bSend) {
                tmpData.add(generateLineData(1, bitArray.get(i), i));
                allPostData.add(tmpData);
                tmpData = new ArrayList<>();
            } else {
                tmpData.add(generateLineData(1, bitArray.get(i), i));
            }
        }
        if (tmpData.size() > 0) {
            allPostData.add(tmpData);
        }
        return allPostData;
    }

    /**
     * 生成行数据
     */
    private static List<Byte> generateLineData(int resendCount, byte[] arrayContainsObject, int index) {
        // Region counts come from the decompressed values, while the packet body is the input
        // bytes unchanged.
        byte[] decompressionByte = ByteUtil.bytesToDecompression(arrayContainsObject);
        int leftCount = 0;
        int centerCount = 0;
        int rightCount = 0;
        for (int i = 0; i < decompressionByte.length; i++) {
            // Positions 0-191 count as left, 192-385 as center and the rest as right; only values
            // equal to 1 are counted.
            if (i < 192 && decompressionByte[i] == 1) {
                leftCount++;
            } else if (i < 386 && decompressionByte[i] == 1) {
                centerCount++;
            } else if (decompressionByte[i] == 1) {
                rightCount++;
            }
        }

        // The row index is split as in dealRowBtPostData, e.g. row 300 gives 1 and 44.
        byte lineHigh = (byte) (index / 256);
        byte lineLow = (byte) (index % 256);
        return generateCanBeSentLineData(resendCount, arrayContainsObject, leftCount, centerCount, rightCount, lineHigh, lineLow);
    }

    /**
     * 生成行数据
     */
    private static List<Byte> generateCanBeSentLineData(int resendCount, byte[] arrayContainsObject, int leftCount, int centerCount, int rightCount, byte lineHigh, byte lineLow) {
        // Uses the same 0x85 framing and check byte as generateDataPatternData, but the repeat
        // count is passed in and the given bytes form the body.
        int len = 6 + arrayContainsObject.length;
        int tmp = resendCount;
        int crc = (len ^ (0xffffff85)) ^ lineHigh ^ lineLow ^ leftCount ^ centerCount ^ rightCount ^ tmp;

        List<Byte> byteList = new ArrayList<>();
        Byte head = 0x55;
        byteList.add(head);
        byteList.add(head);
        byteList.add((byte) 0x85);
        byteList.add((byte) len);
        byteList.add(lineHigh);
        byteList.add(lineLow);
        byteList.add((byte) leftCount);
        byteList.add((byte) centerCount);
        byteList.add((byte) rightCount);
        byteList.add((byte) tmp);

        for (byte aDataBody : arrayContainsObject) {
            byteList.add(aDataBody);
            crc ^= aDataBody;
        }
        byteList.add((byte) crc);
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);
        return byteList;
    }

    /**
     * 对比数组内容
     */
    private static boolean comparisonArray(int w, byte[] lastLineData, byte[] currentLineData) {
        // Returns true when the first w bytes of both rows match; both arrays must hold at least w
        // bytes.
        for (int j = 0; j < w; j++) {
            byte lastByte = lastLineData[j];
            byte currentByte = currentLineData[j];
            if (lastByte != currentByte) {
                {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 处理bytes
     */
    public static List<List<List<Byte>>> getPacketData(byte[] imgBinaryCodes, int w, int h) {
        List<List<List<Byte>>> result = new ArrayList<>();
        List<List<Byte>> currentData = new ArrayList<>();
        // Holds the previous row. Its initial zeros are never compared, because row 0 has num 0.
        byte[] lastLineData = new byte[w];
        // The length of the pending run. When row i breaks it, i - reCount is its first row: rows
        // 5-7 equal and row 8 different give a packet for row 5 with count 3.
        int reCount = 1;// 重复数
        for (int i = 0; i < h; i++) {
            byte[] currentLineData = new byte[w];
            int num = i % 200;
            // True at rows 199, 399, ... and at the last row, where the current block's list is
            // closed.
            boolean bSend = num == 199 || i == h - 1;
            // Copies row i out of the buffer, which must hold at least w*h bytes or arraycopy
            // throws.
            System.arraycopy(imgBinaryCodes, w * i, currentLineData, 0, w);
            // Row 0 is only stored as the previous row, unless it is also the last row.
            if (i != 0 || bSend) {
                // The first row of each 200-row block is never compared with the row before it; it
                // opens a new run, sent at once when it is the last row, so runs stay inside a block.
                if (num != 0) {
                    // An equal row either extends the run or, at a block end, is sent together
                    // with it.
                    if (comparisonArray(w, lastLineData, currentLineData)) {
                        // 重复行不合并到200行
                        if (!bSend) {
                            reCount += 1;
                        } else {
                            // 当重复行(200整数倍数)
                            int lastIndex = (i - reCount);
                            // lastIndex is taken before the increment, so it still names the run's
                            // first row while the count then includes row i: rows 197-199 equal
                            // give row 197 with count 3.
                            List<List<ImageData>> arrGrayPointInLine = getGrayPointLine(imgBinaryCodes, w, lastIndex);
                            List<ImageData> arrPoint = arrGrayPointInLine.get(0);

                            // 处理boby
                            reCount += 1;
                            List<Byte> strtmp = dealRowBtPostData(lastIndex, reCount, arrGrayPointInLine, arrPoint);
                            currentData.add(strtmp);
                            result.add(currentData);

                            currentData = new ArrayList<>();
                            // Zero is overwritten by the next row, which starts a block and resets
                            // reCount to 1.
                            reCount = 0;
                        }
                    } else {
                        if (!bSend) {
                            // A different row inside a block sends the pending run from its first
                            // row, and row i opens a new run of 1.
                            int lastIndex = (i - reCount);
                            List<List<ImageData>> arrGrayPointInLine = getGrayPointLine(imgBinaryCodes, w, lastIndex);
                            List<ImageData> arrPoint = arrGrayPointInLine.get(0);
                            List<Byte> strtmp = dealRowBtPostData(lastIndex, reCount, arrGrayPointInLine, arrPoint);
                            currentData.add(strtmp);

                            reCount = 1;
                        } else {
                            // 当上一行重复最后一行不重复
                            // 处理和不重复的行boby
                            int lastIndex = (i - reCount);
                            List<List<ImageData>> arrGrayPointInLine = getGrayPointLine(imgBinaryCodes, w, lastIndex);
                            List<ImageData> arrPoint = arrGrayPointInLine.get(0);
                            List<Byte> strtmp = dealRowBtPostData(lastIndex, reCount, arrGrayPointInLine, arrPoint);
                            currentData.add(strtmp);

                            // 处理不重复行boby`
                            List<List<ImageData>> arrGrayPointInLine_2 = getGrayPointLine(imgBinaryCodes, w, i);
                            List<ImageData> arrPoint_2 = arrGrayPointInLine_2.get(0);
                            List<Byte> strtmpCurrent = dealRowBtPostData(i, 1, arrGrayPointInLine_2, arrPoint_2);
                            currentData.add(strtmpCurrent);
                            result.add(currentData);

                            currentData = new ArrayList<>();
                            reCount = 0;
                        }
                    }
                } else {
                    reCount = 1;
                    // A block start that is also the last row, e.g. row 400 of a 401-row image, is
                    // sent alone with count 1.
                    if (bSend) {
                        List<List<ImageData>> arrGrayPointInLine = getGrayPointLine(imgBinaryCodes, w, i);
                        List<ImageData> arrPoint = arrGrayPointInLine.get(0);
                        currentData.add(dealRowBtPostData(i, 1, arrGrayPointInLine, arrPoint));
                        result.add(currentData);
                        currentData = new ArrayList<>();
                    }
                }
            }
            // Saved for the next comparison in every case, including rows that only opened or
            // extended a run.
            lastLineData = currentLineData;
        }
        return result;
    }

    /**
     * 从二值数据中取出一行并解压,值为1该为黑色，否则为白色(255)
     *
     * @return list<list<ImageData>> 0:黑点集合; 1:总点集合; 2:左部分点集合; 3:中部分点集合; 4:右部分点集合
     */
    private static List<List<ImageData>> getGrayPointLine(byte[] imgBinaryCodes, int w, int index) {
        List<ImageData> arrBlackPoint = new ArrayList<>();
        List<ImageData> arrLeft = new ArrayList<>();
        List<ImageData> arrCenter = new ArrayList<>();
        List<ImageData> arrRight = new ArrayList<>();
        List<ImageData> arrAllPoint = new ArrayList<>();

        List<List<ImageData>> retArr = new ArrayList<>();
        byte[] lineData = new byte[w];
        System.arraycopy(imgBinaryCodes, index * w, lineData, 0, w);
        // Each row is w stored bytes expanded by ByteUtil.bytesToDecompression, and region splits
        // use the expanded index.
        byte[] decompressionByte = ByteUtil.bytesToDecompression(lineData);

        for (int j = 0; j < decompressionByte.length; j++) {
            ImageData imageData;
            // A value of 1 is a black pixel with gray 0 and any other value is white with 255, so
            // the same five lists as the Bitmap version result.
            if (decompressionByte[j] == 1) {
                imageData = new ImageData(j, 0);
                arrBlackPoint.add(imageData);
                if (j < 32) {
                    arrLeft.add(imageData);
                } else if (j < 64) {
                    arrCenter.add(imageData);
                } else {
                    arrRight.add(imageData);
                }
            } else {
                imageData = new ImageData(j, 255);
            }
            arrAllPoint.add(imageData);
        }
        retArr.add(arrBlackPoint);
        retArr.add(arrAllPoint);
        retArr.add(arrLeft);
        retArr.add(arrCenter);
        retArr.add(arrRight);
        return retArr;
    }

    /**
     * 组装行数据
     */
    private static List<Byte> dealRowBtPostData(int index, int currentIndex, List<List<ImageData>> arrGrayPointInLine, List<ImageData> arrPoint) {
        // Makes the same format choice as the Bitmap overload, but takes the repeat count as
        // currentIndex, so getPacketData never reads or changes the static run state.
        List<Byte> strResult;

        int leftCount = arrGrayPointInLine.get(2).size();
        int centerCount = arrGrayPointInLine.get(3).size();
        int rightCount = arrGrayPointInLine.get(4).size();

        byte lineHigh = (byte) (index / 256);
        byte lineLow = (byte) (index % 256);


        if (arrPoint.size() == 0) {
            // 空白行格式 55 55 84 03 00 00 01 CRC AA AA
            strResult = generateBlankLineData(currentIndex, lineHigh, lineLow);
        } else if (arrPoint.size() < 6) {
            // 坐标格式
            strResult = generateCoordinateData(arrPoint, currentIndex, leftCount, centerCount, rightCount, lineHigh, lineLow);
        } else {
            // 0 or 1 格式
            strResult = generateDataPatternData(arrGrayPointInLine, currentIndex, leftCount, centerCount, rightCount, lineHigh, lineLow);
        }
        return strResult;
    }

    /**
     * 0 or 1 格式
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> arrGrayPointInLine, int tmp, int leftCount, int centerCount, int rightCount, byte lineHigh, byte lineLow) {
        // tmp is the repeat count given by the caller; the body again covers at most the first 120
        // pixels.
        List<Byte> dataBody = ByteUtil.getBytesSpotToIntList(D11DataUtil.getPointByData(arrGrayPointInLine.get(1)));
        int len = 6 + dataBody.size();
        int crc = (len ^ (0xffffff85)) ^ lineHigh ^ lineLow ^ leftCount ^ centerCount ^ rightCount ^ tmp;

        List<Byte> byteList = new ArrayList<>();
        Byte head = 0x55;
        byteList.add(head);
        byteList.add(head);
        byteList.add((byte) 0x85);
        byteList.add((byte) len);
        byteList.add(lineHigh);
        byteList.add(lineLow);
        byteList.add((byte) leftCount);
        byteList.add((byte) centerCount);
        byteList.add((byte) rightCount);
        byteList.add((byte) tmp);

        for (int i = 0; i < dataBody.size(); i++) {
            byteList.add(dataBody.get(i));
            crc ^= dataBody.get(i);
        }
        byteList.add((byte) crc);
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);
        return byteList;
    }

    /**
     * 坐标格式
     * - (byte list)
     */
    private static List<Byte> generateCoordinateData(List<ImageData> arrPoint, int tmp, int leftCount, int centerCount, int rightCount, byte lineHigh, byte lineLow) {
        // Type 0x83 appears both in the frame and in the check seed.
        byte[] dataBody = D11DataUtil.getPointByCoordinates(arrPoint);
        int len = 6 + dataBody.length;

        int crc = (len ^ (0xffffff83)) ^ lineHigh ^ lineLow ^ leftCount ^ centerCount ^ rightCount ^ tmp;

        List<Byte> byteList = new ArrayList<>();
        Byte head = 0x55;
        byteList.add(head);
        byteList.add(head);
        byteList.add((byte) 0x83);
        byteList.add((byte) len);
        byteList.add(lineHigh);
        byteList.add(lineLow);
        byteList.add((byte) leftCount);
        byteList.add((byte) centerCount);
        byteList.add((byte) rightCount);
        byteList.add((byte) tmp);

        for (byte aDataBody : dataBody) {
            byteList.add(aDataBody);
            crc ^= aDataBody;
        }
        byteList.add((byte) crc);
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);
        return byteList;
    }

    /**
     * 空白行格式
     * <p>
     * - (byte list)
     */
    private static List<Byte> generateBlankLineData(int tmp, byte lineHigh, byte lineLow) {
        List<Byte> byteList = new ArrayList<>();
        Byte head = 0x55;
        byteList.add(head);
        byteList.add(head);
        byteList.add((byte) 0x84);
        byteList.add((byte) 0x03);
        byteList.add(lineHigh);
        byteList.add(lineLow);
        byteList.add((byte) tmp);
        // 0xffffff87 is 0x84 XOR 0x03 sign-extended, as in the Bitmap overload.
        int crc = ((0xffffff87) ^ lineHigh ^ lineLow) ^ tmp;
        byteList.add((byte) crc);
        byteList.add((byte) 0xaa);
        byteList.add((byte) 0xaa);
        return byteList;
    }

    /**
     * 提取坐标类
     */
    public static class ImageData {

        /**
         * The pixel's column within its row.
         */
        private int x;

        /**
         * 0 for black and 255 for white in every instance created here.
         */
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

        @Override
        public boolean equals(Object obj) {
            // Points are equal when x and gray both match, otherwise identity decides;
            // pointProcessing's row comparison depends on this through containsAll.
            if (obj instanceof ImageData) {
                ImageData imageData = (ImageData) obj;
                if (imageData.x == x && imageData.gray == gray) {
                    return true;
                }
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields as equals, so equal points hash alike.
            int result = 17;
            result = 31 * result + x;
            result = 31 * result + gray;
            return result;
        }
    }
}
