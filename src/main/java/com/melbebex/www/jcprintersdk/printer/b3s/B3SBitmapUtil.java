/*
 * Turns an image into lists of printer command packets, grouped into pages of 200 rows. There are
 * two entry paths. processingBitmapData thresholds Bitmap pixels into black or white, while
 * getPacketData reads rows from a byte array and decompresses each row. Both merge runs of
 * identical consecutive rows into one packet that carries the run's first row and its length, and
 * no run ever crosses a 200-row page boundary. dealRowBtPostData then picks a blank, coordinate or
 * data-pattern packet by the number of black points in the row. The Bitmap path keeps its open run
 * in static fields, so calls to it must not overlap.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;

import java.util.ArrayList;
import java.util.List;

public class B3SBitmapUtil {

    private static final String TAG = "B3SBitmapUtil";

    /**
     * define boundary conditions.
     * 设置一个灰度值，高于标准认为是白色，低于标准认为是黑色。
     */
    private static int sBoundAries = 127;

    /**
     * 设置图片边界值
     *
     * @param boundAries 图片边界值
     */
    public static void setBoundAries(int boundAries) {
        // Only the Bitmap path's getGrayPointLine reads this bound; the byte-array path ignores
        // it. The field is static, so a new value applies to every later call.
        B3SBitmapUtil.sBoundAries = boundAries;
    }

    /**
     * 每页的行数
     */
    private static final int CHECK_FOR_200 = 200;

    /**
     * 当前合并行的起始行
     */
    private static int sRow = 0;

    /**
     * 上一行的分组灰度点
     */
    private static List<List<ImageData>> sLastGrayPointInLine;

    /**
     * 上一行的黑点
     */
    private static List<ImageData> sLastLine;

    /**
     * 重复块数量
     */
    private static int sReCount = 1;

    /**
     * 将图片按打印数据指令封装为打印数据
     *
     * @param bitmap      原始图片
     * @param imageWidth  图片宽度
     * @param imageHeight 图片长度
     * @return 打印数据
     */
    public static List<List<List<Byte>>> processingBitmapData(Bitmap bitmap, int imageWidth, int imageHeight) {
        // The result holds one list per page, and each page holds one byte list per packet.
        List<List<List<Byte>>> lineToBt = new ArrayList<>();
        if (imageHeight > 0) {
            //获取总共打印页数
            int pageCount;
            // Pages are 200 rows each, e.g. a height of 450 gives 450/200+1 = 3 pages of 200, 200
            // and 50 rows.
            if (imageHeight % 200 == 0) {
                pageCount = imageHeight / 200;
            } else {
                pageCount = imageHeight / 200 + 1;
            }

            // This branch does the same work as the general loop for rows 0 to imageHeight-1.
            // pointProcessing flushes its run at the last row, so the page's packets are complete
            // before the page is added.
            if (pageCount == 1) {
                //不超过200行，一页打印
                List<List<Byte>> lineList = new ArrayList<>();
                for (int i = 0; i < imageHeight; i++) {
                    List<List<Byte>> lists = pointProcessing(bitmap, i, imageWidth, imageHeight);
                    for (int j = 0, size = lists.size(); j < size; j++) {
                        lineList.add(lists.get(j));
                    }
                }
                lineToBt.add(lineList);

            } else {
                //超过200行在200行处按页打印
                for (int page = 0; page < pageCount - 1; page++) {
                    List<List<Byte>> lineList = new ArrayList<>();
                    // Full pages cover rows page*200 to page*200+199; row 199 of each page makes
                    // pointProcessing flush the open run.
                    for (int each = page * 200; each <= page * 200 + 199; each++) {
                        List<List<Byte>> lists = pointProcessing(bitmap, each, imageWidth, imageHeight);
                        for (int i = 0, size = lists.size(); i < size; i++) {
                            lineList.add(lists.get(i));
                        }
                    }
                    lineToBt.add(lineList);
                }
                List<List<Byte>> lineList = new ArrayList<>();
                // The last page takes the remaining rows, e.g. rows 400 to 449 for a height of
                // 450.
                for (int last = (pageCount - 1) * 200; last < imageHeight; last++) {
                    List<List<Byte>> lists = pointProcessing(bitmap, last, imageWidth, imageHeight);
                    for (int i = 0, size = lists.size(); i < size; i++) {
                        lineList.add(lists.get(i));
                    }
                }
                lineToBt.add(lineList);
            }
        }
        return lineToBt;
    }

    /**
     * 像素点处理函数,将每一行图片处理成指令
     *
     * @param bitmap 原始图片
     * @param row 行
     * @param imageWidth 图片宽度
     * @param imageHeight 图片长度
     * @return 指令
     */
    private static List<List<Byte>> pointProcessing(Bitmap bitmap, int row, int imageWidth, int imageHeight) {
        // Index 0 of the result holds only the black points, and two rows count as equal when
        // those lists match.
        List<List<ImageData>> grayPointInLine = getGrayPointLine(bitmap, imageWidth, row);
        List<ImageData> grayPointLine = grayPointInLine.get(0);
        List<List<Byte>> dataList = new ArrayList<>();
        // A null sLastLine marks the start of a page, so the first row opens a new run without
        // emitting anything.
        if (sLastLine == null) {
            sLastGrayPointInLine = new ArrayList<>();
            sLastGrayPointInLine = grayPointInLine;
            sLastLine = new ArrayList<>();
            sLastLine = grayPointLine;
            sReCount = 1;
            sRow = row;
        } else {
            // Equal size plus containsAll means the same set of black x positions, since each x
            // appears at most once and ImageData.equals compares x and gray. A matching row only
            // extends the run.
            if (grayPointLine.size() == sLastLine.size() && grayPointLine.containsAll(sLastLine)) {
                sReCount++;
            } else {
                // A differing row closes the previous run. Its packet uses the run's first row
                // sRow and length sReCount, read before they are reset, and this row then starts a
                // new run.
                List<Byte> data = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
                sLastGrayPointInLine = new ArrayList<>();
                sLastGrayPointInLine = grayPointInLine;
                sLastLine = new ArrayList<>();
                sLastLine = grayPointLine;
                sReCount = 1;
                sRow = row;
                dataList.add(data);
            }
        }
        // Row 199 of a page (199, 399, ...) or the image's last row flushes the open run, which
        // includes this row, and clears sLastLine so the next row starts fresh. A call may
        // therefore return zero, one or two packets. Example: rows 197 to 199 are identical, so
        // 197 opens the run, 198 and 199 grow it to 3, and row 199 emits (197, 3).
        boolean isEnd = row % 200 == 199 || row == imageHeight - 1;

        if (isEnd) {
            List<Byte> data = dealRowBtPostData(sRow, sLastGrayPointInLine, sLastLine);
            sLastLine = null;
            dataList.add(data);
        }
        return dataList;
    }

    /**
     * 一行数据处理函数，将每一行分为灰度点和普通点
     *
     * @param bitmap      原始图片
     * @param y           行
     * @param imageWidth  图片宽度
     * @return 一行中所有的灰度点
     */
    private static List<List<ImageData>> getGrayPointLine(Bitmap bitmap, int imageWidth, int y) {
        List<ImageData> grayPointLine = new ArrayList<>();
        List<ImageData> grayPointLineSegment1 = new ArrayList<>();
        List<ImageData> grayPointLineSegment2 = new ArrayList<>();
        List<ImageData> grayPointLineSegment3 = new ArrayList<>();
        List<ImageData> grayLine = new ArrayList<>();
        List<List<ImageData>> line = new ArrayList<>();
        int[] pixels = new int[imageWidth];
        // Reads exactly one row of imageWidth pixels; y and imageWidth must lie within the bitmap.
        bitmap.getPixels(pixels, 0, imageWidth, 0, y, imageWidth, 1);
        for (int x = 0; x < imageWidth; x++) {
            int pixel = pixels[x];
            //提取每个像素点的RGB值
            int red = (pixel & 0xff0000) >> 16;
            // The masks drop the alpha bits, so transparency has no effect on the result.
            int green = (pixel & 0x00ff00) >> 8;
            int blue = (pixel & 0x0000ff);
            //加权法灰度化公式： Gray=R*0.3+G*0.59+B*0.11
            float grayPixel = red * 0.3f + green * 0.59f + blue * 0.11f;
            // The cast truncates the fraction. Example: pixel 0x404040 gives about
            // 64*0.3+64*0.59+64*0.11, roughly 64, which is below the default bound 127, so the
            // pixel is black.
            short grayColor = (short) grayPixel;
            ImageData data;

            //采用二值化标准
            //判断每一个像素点是否是一个黑点，并添加到集合中
            if (grayColor < sBoundAries) {
                //判断为黑点之后gray设置为0
                data = new ImageData(x, 0);
                grayPointLine.add(data);
                // Black points are also split by x into 0 to 191, 192 to 383 and 384 onward; the
                // sizes of these three lists become the group counts in packet headers.
                if (x < 192) {
                    grayPointLineSegment1.add(data);
                } else if (x < 384) {
                    grayPointLineSegment2.add(data);
                } else {
                    grayPointLineSegment3.add(data);
                }
            } else {
                //所有非黑点像素点全部设置为灰度255
                data = new ImageData(x, 255);
            }
            // grayLine holds every pixel in x order, with gray 0 for black and 255 otherwise; the
            // data-pattern packet is built from it.
            grayLine.add(data);
        }
        // The fixed layout that callers index into is: 0 for black points, 1 for every pixel, and
        // 2 to 4 for the three x segments.
        line.add(grayPointLine);
        line.add(grayLine);
        line.add(grayPointLineSegment1);
        line.add(grayPointLineSegment2);
        line.add(grayPointLineSegment3);
        return line;
    }

    /**
     * 对待打印的一行数据进行处理，合并行数取当前重复块数量
     *
     * @param y                   y坐标点
     * @param grayPointInLine     一行中所有黑点数据
     * @param onePixelWidthObject 二值化数据
     */
    private static List<Byte> dealRowBtPostData(int y, List<List<ImageData>> grayPointInLine, List<ImageData> onePixelWidthObject) {
        int[] header = new int[3];
        // The header entries are the black-point counts of the three x segments.
        header[0] = grayPointInLine.get(2).size();
        header[1] = grayPointInLine.get(3).size();
        header[2] = grayPointInLine.get(4).size();
        // The row number is split into high and low bytes, e.g. y = 300 gives X1 = 1 and X2 = 44.
        byte X1 = (byte) (y / 256);
        byte X2 = (byte) (y % 256);

        // The packet is chosen by black-point count: none gives the blank packet, 1 to 35 give the
        // coordinate packet (2 bytes per point), and 36 or more give the data-pattern packet built
        // from every pixel.
        if (onePixelWidthObject.size() == 0) {
            //根据打印数据指令，封装无打印点数据命令包
            return generateBlankLineData(X1, X2);
        } else if (onePixelWidthObject.size() < 36) {
            //根据打印数据指令，封装坐标打印点数据命令包
            return generateCoordinateData(onePixelWidthObject, header[0], header[1], header[2], X1, X2);
        } else {
            //根据打印数据指令，封装数据打印点数据命令包
            return generateDataPatternData(grayPointInLine, header[0], header[1], header[2], X1, X2);
        }
    }

    /**
     * 以当前重复块数量封装无打印点数据打印命令包
     */
    private static List<Byte> generateBlankLineData(byte X1, byte X2) {
        // sReCount is read at call time. pointProcessing calls this before resetting the count, so
        // the value is the length of the run being closed.
        return generateBlankLineData(sReCount, X1, X2);
    }

    /**
     * 以当前重复块数量封装坐标点打印命令包
     */
    private static List<Byte> generateCoordinateData(List<ImageData> grayPointLine, int group1, int group2,
                                                     int group3, byte X1, byte X2) {
        // The run length comes from sReCount, as in the blank overload.
        return generateCoordinateData(grayPointLine, sReCount, group1, group2, group3, X1, X2);
    }

    /**
     * 以当前重复块数量封装数据模式打印命令包
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> grayPointInLine, int group1,
                                                      int group2, int group3, byte X1, byte X2) {
        // The run length comes from sReCount, as in the blank overload.
        return generateDataPatternData(grayPointInLine, sReCount, group1, group2, group3, X1, X2);
    }

    /**
     * A class describing a gray point.
     */
    public static class ImageData {
        //x坐标
        private int x;
        //用于区分灰度
        private int gray;

        /**
         * Gray is 0 for black points and 255 for every other pixel in both row readers.
         */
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
            // Equality by x and gray lets List.containsAll compare rows point by point.
            if (obj instanceof ImageData) {
                ImageData object = (ImageData) obj;
                return object.x == x && object.gray == gray;
            }
            // For any other type, or null, this yields false, because Object.equals compares
            // identity.
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            // The hash uses the same two fields as equals, so equal points hash alike.
            int result = 17;
            result = 31 * result + x;
            result = 31 * result + gray;
            return result;
        }
    }

    /**
     * 比较数组是否相等
     *
     * @param len  需要比较的数组长度
     * @param byte1 数组 1
     * @param byte2 数组 2
     * @return true = 相等 | false = 不等
     */
    private static boolean comparisonArray(int len, byte[] byte1, byte[] byte2) {
        // Only the first len entries are compared, so both arrays must hold at least len bytes.
        for (int i = 0; i < len; i++) {
            if (byte1[i] != byte2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 制图并压缩为新指令集
     *
     * @param bitmapByte  Bitmap 图片字节组
     * @param widthByte   图片宽度对应字节组宽度
     * @param heightPixel 图片高度
     * @return 按页分组的打印数据
     */
    public static List<List<List<Byte>>> getPacketData(byte[] bitmapByte, int widthByte, int heightPixel) {
        List<List<List<Byte>>> lineToBt = new ArrayList<>();
        // mList collects the packets of the current page until a page end moves it into lineToBt.
        List<List<Byte>> mList = new ArrayList<>();
        //上一行数据
        byte[] lastBuf = new byte[widthByte];
        //合并行数
        int rows = 1;
        // rows counts the open run of identical rows that ends at the previous row, so that run
        // starts at i - rows. Example: rows 0 to 2 are equal and row 3 differs. By i = 2, rows has
        // grown to 3, and at i = 3 the run (0, 3) is emitted and rows resets to 1.
        for (int i = 0; i < heightPixel; i++) {
            // 当前行数组
            byte[] scrBuf = new byte[widthByte];
            //判断是否为页末（每页200行）或最后一行
            boolean isEnd = i % 200 == 199 || i == heightPixel - 1;
            //赋值这一行图
            System.arraycopy(bitmapByte, widthByte * i, scrBuf, 0, widthByte);
            //判断是否为第一行
            if (i != 0) {
                //判断是否页面开始
                if (i % 200 != 0) {
                    //判断这一行内容是否和上一行一样
                    boolean isSame = comparisonArray(widthByte, lastBuf, scrBuf);
                    //上下两行相同
                    if (isSame) {
                        //判断是否页末
                        if (!isEnd) {
                            //发现当前为一样的行，每行累加
                            rows++;
                        } else {
                            // At a page end with a matching row, the current row joins the run
                            // before the flush. For instance, when rows 197 to 199 are equal,
                            // priRow = 199 - 2 = 197 and the count becomes 3, after which the page
                            // is closed.
                            int priRow = i - rows;
                            //获取这行中的灰度坐标
                            List<List<ImageData>> grayPointInLine = getGrayPointLine(bitmapByte, widthByte, priRow);
                            //获取这行中的黑灰图数据
                            List<ImageData> onePixelWidthObject = grayPointInLine.get(0);
                            rows++;
                            List<Byte> proData = dealRowBtPostData(priRow, rows, grayPointInLine, onePixelWidthObject);
                            mList.add(proData);
                            lineToBt.add(mList);
                            mList = new ArrayList<>();
                            // The next row starts a page, and the page-start branch sets rows back
                            // to 1.
                            rows = 0;
                        }
                    } else {
                        //不相同
                        if (!isEnd) {
                            //打印上一行图和计算下一行图
                            int priRow = i - rows;
                            // A mid-page difference emits the previous run and starts a new one at
                            // row i with length 1.
                            List<List<ImageData>> grayPointInLine = getGrayPointLine(bitmapByte, widthByte, priRow);
                            List<ImageData> onePixelWidthObject = grayPointInLine.get(0);
                            List<Byte> proData = dealRowBtPostData(priRow, rows,
                                    grayPointInLine, onePixelWidthObject);
                            mList.add(proData);
                            rows = 1;
                        } else {
                            //打印上一行图
                            int priRow = i - rows;
                            // At a page end with a different row, the previous run is flushed
                            // first, then the current row is emitted as its own one-row packet,
                            // and the page is closed.
                            List<List<ImageData>> grayPointInLine = getGrayPointLine(bitmapByte, widthByte, priRow);
                            List<ImageData> onePixelWidthObject = grayPointInLine.get(0);
                            // 计算并存入数据
                            List<Byte> proData = dealRowBtPostData(priRow, rows,
                                    grayPointInLine, onePixelWidthObject);
                            mList.add(proData);

                            //存入这一行图数据
                            grayPointInLine = getGrayPointLine(bitmapByte, widthByte, i);
                            onePixelWidthObject = grayPointInLine.get(0);
                            // 计算并存入数据
                            proData = dealRowBtPostData(i, 1, grayPointInLine, onePixelWidthObject);
                            mList.add(proData);
                            lineToBt.add(mList);
                            mList = new ArrayList<>();
                            rows = 0;
                        }
                    }
                } else {
                    //开始页面
                    rows = 1;
                }
            }
            //页面只剩这一行时单独存入
            if (i % 200 == 0 && isEnd) {
                // A row that both starts and ends a page is never compared, so it is emitted alone
                // here, e.g. row 400 of a 401-row image or row 0 of a one-row image.
                List<List<ImageData>> grayPointInLine = getGrayPointLine(bitmapByte, widthByte, i);
                mList.add(dealRowBtPostData(i, 1, grayPointInLine, grayPointInLine.get(0)));
                lineToBt.add(mList);
                mList = new ArrayList<>();
            }
            // This row is kept for the next comparison; at a page start it is stored without being
            // compared.
            lastBuf = scrBuf;
        }
        LogFileUtils.e(TAG, "SDK-功能测试-B3S图片处理结束时间：" + System.currentTimeMillis());
        return lineToBt;
    }

    /**
     * 一行数据处理函数，将每一行分为灰度点和普通点
     *
     * @param allBitmap  压缩后的图片字节组
     * @param imageWidth 一行的字节宽度
     * @param y          行
     * @return 一行中所有的灰度点
     */
    private static List<List<ImageData>> getGrayPointLine(byte[] allBitmap, int imageWidth, int y) {
        List<ImageData> grayPointLine = new ArrayList<>();
        List<ImageData> grayPointLineSegment1 = new ArrayList<>();
        List<ImageData> grayPointLineSegment2 = new ArrayList<>();
        List<ImageData> grayPointLineSegment3 = new ArrayList<>();
        List<ImageData> grayLine = new ArrayList<>();
        List<List<ImageData>> line = new ArrayList<>();
        byte[] lineBitmap = new byte[imageWidth];
        // Row y occupies widthByte bytes starting at y * widthByte in the packed array.
        System.arraycopy(allBitmap, y * imageWidth, lineBitmap, 0, imageWidth);
        //一维数组解压缩
        byte[] scrBuf = ByteUtil.bytesToDecompression(lineBitmap);
        // The loop covers the decompressed row's own length, not widthByte; each entry equal to
        // 0x01 becomes a black point at that index.
        for (int x = 0; x < scrBuf.length; x++) {
            ImageData data;
            if (scrBuf[x] == 0x01) {
                data = new ImageData(x, 0);
                grayPointLine.add(data);
                if (x < 192) {
                    grayPointLineSegment1.add(data);
                } else if (x < 384) {
                    grayPointLineSegment2.add(data);
                } else {
                    grayPointLineSegment3.add(data);
                }
            } else {
                data = new ImageData(x, 255);
            }
            grayLine.add(data);
        }

        // The layout is the same as in the Bitmap reader, so both paths share dealRowBtPostData
        // and the packet builders.
        line.add(grayPointLine);
        line.add(grayLine);
        line.add(grayPointLineSegment1);
        line.add(grayPointLineSegment2);
        line.add(grayPointLineSegment3);
        return line;
    }

    /**
     * 对待打印的一行数据进行处理
     *
     * @param y                   y坐标点
     * @param pCount              合并行数
     * @param grayPointInLine     一行中所有黑点数据
     * @param onePixelWidthObject 二值化数据
     */
    private static List<Byte> dealRowBtPostData(int y, int pCount, List<List<ImageData>> grayPointInLine,
                                                List<ImageData> onePixelWidthObject) {
        int[] header = new int[3];
        header[0] = grayPointInLine.get(2).size();
        header[1] = grayPointInLine.get(3).size();
        header[2] = grayPointInLine.get(4).size();
        byte X1 = (byte) (y / 256);
        byte X2 = (byte) (y % 256);

        // The choice is the same as in the overload above, but the run length is passed in
        // explicitly instead of read from sReCount.
        if (onePixelWidthObject.size() == 0) {
            //根据打印数据指令，封装无打印点数据命令包
            return generateBlankLineData(pCount, X1, X2);
        } else if (onePixelWidthObject.size() < 36) {
            //根据打印数据指令，封装坐标打印点数据命令包
            return generateCoordinateData(onePixelWidthObject, pCount, header[0], header[1], header[2], X1, X2);
        } else {
            //根据打印数据指令，封装数据打印点数据命令包
            return generateDataPatternData(grayPointInLine, pCount, header[0], header[1], header[2], X1, X2);
        }
    }

    /**
     * 根据打印数据指令，封装无打印点数据打印命令包
     *
     * @param pCount 合并行数
     * @param X1     y高位
     * @param X2     y低位
     * @return 无打印点数据命令包
     */
    private static List<Byte> generateBlankLineData(int pCount, byte X1, byte X2) {

        List<Byte> onePixelWidthLine = new ArrayList<>();

        // The blank packet is ten bytes: 0x55 0x55, command 0x84, length 3, then X1, X2 and the
        // run length, the checksum, and 0xAA 0xAA.
        onePixelWidthLine.add((byte) 0x55);
        onePixelWidthLine.add((byte) 0x55);
        onePixelWidthLine.add((byte) 0x84);
        onePixelWidthLine.add((byte) 0x03);
        onePixelWidthLine.add(X1);
        onePixelWidthLine.add(X2);
        // The cast keeps the low 8 bits. A page-bound run holds at most 200 rows, so 200 is sent
        // as 0xC8.
        onePixelWidthLine.add((byte) pCount);
        // The checksum is the XOR of the command, the length and the payload bytes, without the
        // 0x55 and 0xAA framing. Sign extension of X1 and X2 into int only sets high bits, which
        // the final byte cast drops.
        int xor = 0;
        xor ^= 0x84;
        xor ^= 0x03;
        xor ^= X1;
        xor ^= X2;
        xor ^= pCount;

        onePixelWidthLine.add((byte) xor);
        onePixelWidthLine.add((byte) 0xAA);
        onePixelWidthLine.add((byte) 0xAA);
        return onePixelWidthLine;
    }

    /**
     * 根据打印数据指令，封装坐标点打印命令包
     *
     * @param grayPointLine 坐标数据
     * @param pCount        合并行数
     * @param group1        第 1 组（0-191）打印点数
     * @param group2        第 2 组（192-383）打印点数
     * @param group3        第 3 组打印点数
     * @param X1            y高位
     * @param X2            y低位
     * @return 坐标点打印命令包
     */
    private static List<Byte> generateCoordinateData(List<ImageData> grayPointLine, int pCount,
                                                     int group1, int group2, int group3,
                                                     byte X1, byte X2) {

        byte[] pointLine = B3SDataUtil.getPointByCoordinates(grayPointLine);
        int dataLength = pointLine.length;
        // The length counts the six header bytes (X1, X2, three group counts, run length) plus 2
        // bytes per point, e.g. 3 black points give 6 + 6 = 12.
        dataLength += 6;

        List<Byte> onePixelWidthLine = new ArrayList<>();

        onePixelWidthLine.add((byte) 0x55);
        onePixelWidthLine.add((byte) 0x55);
        onePixelWidthLine.add((byte) 0x83);
        // This fits in one byte because fewer than 36 points reach here, giving at most 35*2+6 =
        // 76.
        onePixelWidthLine.add((byte) dataLength);
        onePixelWidthLine.add(X1);
        onePixelWidthLine.add(X2);
        onePixelWidthLine.add((byte) group1);
        onePixelWidthLine.add((byte) group2);
        onePixelWidthLine.add((byte) group3);
        onePixelWidthLine.add((byte) pCount);
        int xor = 0;
        xor ^= 0x83;
        xor ^= dataLength;
        xor ^= X1;
        xor ^= X2;
        xor ^= group1;
        xor ^= group2;
        xor ^= group3;
        xor ^= pCount;

        // The coordinate bytes are also folded into the checksum.
        for (byte bt : pointLine) {
            onePixelWidthLine.add(bt);
            xor ^= bt;
        }

        onePixelWidthLine.add((byte) xor);
        onePixelWidthLine.add((byte) 0xAA);
        onePixelWidthLine.add((byte) 0xAA);
        return onePixelWidthLine;
    }

    /**
     * 根据打印数据指令，封装数据模式打印命令包
     *
     * @param grayPointInLine 一行中所有点数据
     * @param pCount          合并行数
     * @param group1          第 1 组（0-191）打印点数
     * @param group2          第 2 组（192-383）打印点数
     * @param group3          第 3 组打印点数
     * @param X1              y高位
     * @param X2              y低位
     * @return 数据模式打印命令包
     */
    private static List<Byte> generateDataPatternData(List<List<ImageData>> grayPointInLine, int pCount,
                                                      int group1, int group2, int group3,
                                                      byte X1, byte X2) {

        // The payload comes from every pixel of the row (list 1), as one 0/1 flag per pixel before
        // ByteUtil's conversion; its length is whatever that conversion returns.
        List<Byte> pointLine = ByteUtil.getBytesSpotToIntList(B3SDataUtil.getPointByData(grayPointInLine.get(1)));
        int dataLength = pointLine.size();
        dataLength += 6;
        List<Byte> onePixelWidthLine = new ArrayList<>();

        onePixelWidthLine.add((byte) 0x55);
        onePixelWidthLine.add((byte) 0x55);
        onePixelWidthLine.add((byte) 0x85);
        onePixelWidthLine.add((byte) dataLength);
        onePixelWidthLine.add(X1);
        onePixelWidthLine.add(X2);
        onePixelWidthLine.add((byte) group1);
        onePixelWidthLine.add((byte) group2);
        onePixelWidthLine.add((byte) group3);
        onePixelWidthLine.add((byte) pCount);
        int xor = 0;
        // The checksum works the same way as in the other packets, here starting from command
        // 0x85.
        xor ^= 0x85;
        xor ^= dataLength;
        xor ^= X1;
        xor ^= X2;
        xor ^= group1;
        xor ^= group2;
        xor ^= group3;
        xor ^= pCount;


        for (byte bt : pointLine) {
            onePixelWidthLine.add(bt);
            xor ^= bt;
        }

        onePixelWidthLine.add((byte) xor);
        onePixelWidthLine.add((byte) 0xAA);
        onePixelWidthLine.add((byte) 0xAA);
        return onePixelWidthLine;

    }

}
