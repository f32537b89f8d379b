/*
 * Turns a label drawn in millimetres into printer commands, streams them over the given streams,
 * and watches the replies for progress, errors and cancellation. startJob resets the shared flags
 * and converts the label size and margins to dots, the draw methods convert coordinates the same
 * way for CommonDraw, and endPage stores the finished page. commitJob starts a worker thread that
 * clears stale input, checks margins, optionally sends the start instruction, then trims, packs
 * and sends the page and polls for the copy count. cancelJob, on another thread, coordinates with
 * that worker only through volatile flags, so startJob must run before each commit.
 */
package com.melbebex.www.jcprintersdk.printer.d61;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;
import com.jingchen.jcimagesdk.jcImageSdkApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance holds all job state, so the worker thread, cancelJob and the drawing calls
 * all read and write the same fields; a new job must not start while a previous worker is still
 * running, or it overwrites the page list, copy count and flags that worker reads.
 */
public class D61PrintTask implements PrintTask {
    private static final String TAG = "D61PrintTask";
    /**
     * Lazily created by getInstance and never replaced afterwards.
     */
    private static D61PrintTask sSMTPrintTask;

    /**
     * Label size in dots, set by startJob; it drives the margin check, the crop to the print-head
     * width, the bytes per row and the row count sent to the printer.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    private Bitmap mPageBitmap;
    /**
     * Holds at most one bitmap, because endPage clears the list before adding.
     */
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    /**
     * The page height in rows divided by this value gives the number of chunks, each followed by a
     * check; for example, 330 rows make two chunks, the second holding 130 rows.
     */
    private static final int CHECK_FOR_200 = 200; //打印数据200包校验
    /**
     * Stored by startJob and used both when committing the job and by getPreview, so the preview
     * is cropped the same way as the printed page.
     */
    private int mOrientation;//标签旋转角度
    private static final int MAX_LABEL_WIDTH = 96;// 标签最大宽度
    /**
     * Set only by cancelJob and cleared only by startJob; the worker polls it between steps to
     * stop early.
     */
    private volatile boolean isCancelJob;
    /**
     * Set by the worker when it stops because of a cancel; cancelJob returns true as soon as it
     * sees it, even if no cancel instruction was ever sent.
     */
    private volatile boolean mPrintingProcessCancelJobSuccess = false; //打印过程中取消成功标志
    /**
     * True only between the end of a page's data and the moment the printer reports the full copy
     * count; cancelJob waits for it before sending its instruction.
     */
    private volatile boolean mAllowSendCancelCommand;
    /**
     * The sum of the quantities of all commits since startJob; the copy count reported by the
     * printer is compared against this total, not against the current commit's quantity.
     */
    private volatile int mPrintCopies;
    private volatile int mTotalQuantityOfPrints;
    private CommitJobThread mCommitJobThread;
    /**
     * Set by cancelJob after a successful cancel, so that the reply-polling loop returns without
     * firing the timeout callback.
     */
    private volatile boolean isCancelCommitJobThread;
    /**
     * Margins in dots, converted once by startJob; each commit copies them into its worker thread,
     * and getPreview reads them directly.
     */
    int mMarginBottom;//下边距
    int mMarginLeft;//左边距
    int mMarginRight;//右边距
    int mMarginTop;//上边距


    private D61PrintTask() {

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static D61PrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (D61PrintTask.class) {
                if (sSMTPrintTask == null)
                    sSMTPrintTask = new D61PrintTask();
            }
        }
        return sSMTPrintTask;
    }

    @Override
    public void startJob(double width, double height, int orientation, double marginTop, double marginLeft, double marginBottom, double marginRight) {
        // Every flag shared by the worker and cancelJob is reset here, including the static
        // DataSend.sCancelJob, so that a cancel from the previous job cannot block this one.
        isCancelJob = false;
        DataSend.sCancelJob = false;
        mPrintingProcessCancelJobSuccess = false;
        mAllowSendCancelCommand = false;
        isCancelCommitJobThread = false;
        // The copy total restarts at zero and grows by each commit's quantity.
        mPrintCopies = 0;
        mTotalQuantityOfPrints = 1;
        mOrientation = orientation;

        //坐标转换像素
        mMarginTop = mm2Pix(marginTop);
        // mm2Pix rounds any fraction up; for example, a margin of 1.2 mm is 9.6 dots and becomes
        // 10.
        mMarginBottom = mm2Pix(marginBottom);
        mMarginLeft = mm2Pix(marginLeft);
        mMarginRight = mm2Pix(marginRight);


        // For example, a 40 mm by 30 mm label becomes 320 by 240 dots.
        mWidth = mm2Pix(width);
        mHeight = mm2Pix(height);

    }


    @Override
    public void startPage(Canvas canvas, int totalPage) {
        CommonDraw.startPage(canvas, mWidth, mHeight, totalPage);
    }

    @Override
    public void endPage(int pageNo) {
        // Only the most recently ended page is kept, so a commit sends just that page, and
        // getPreview renders the same bitmap.
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, pageNo);
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    @Override
    public void setTotalQuantityOfPrints(int total) {
        mTotalQuantityOfPrints = total;
    }


    @Override
    public void commitJob(boolean isPrintFirstPage, int quantity, int concentration, String labelSize, OutputStream mmOutputStream, InputStream mmInputStream, PrintCallback callBack) {
        // The margins were turned into pixels in startJob. The job's orientation fills the
        // constructor's orientation slot, matching the mOrientation read by the bitmap helpers.
        mCommitJobThread = new CommitJobThread(isPrintFirstPage, quantity, mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mmOutputStream, mmInputStream, callBack);
        // Returns at once; all outcomes of the job reach the caller only through the callback,
        // from the worker thread.
        mCommitJobThread.start();
    }

    /**
     * Runs on the worker thread; each early return leaves the job stopped, with any error already
     * reported through the callback or recorded as a successful cancel.
     */
    private void commitJobSync(boolean isPrintFirstPage, int quantity, int marginTop, int marginLeft, int marginBottom, int marginRight, int orientation, OutputStream mmOutputStream, InputStream mmInputStream, PrintCallback callBack) {


        // A 40-byte scratch buffer passed to DataSend.clearCatchStream for draining the stream.
        byte[] cacheResponse = new byte[40];

        //清空输入流中残留的数据

        try {
            // Draining first means that later reads see only replies to this job's instructions.
            DataSend.clearCatchStream(mmInputStream, cacheResponse);
        } catch (IOException e) {
            // A read failure after a cancel counts as the cancel succeeding instead of being
            // reported as error 19.
            if (isCancelJob) {
                mPrintingProcessCancelJobSuccess = true;
            } else {
                callBack.onAbnormalResponse(19);
            }
            return;
        }

        //检查边距
        if (CommonDraw.marginError(orientation, marginTop, marginLeft, marginBottom, marginRight, mWidth, mHeight)) {
            callBack.onAbnormalResponse(24);
            return;
        }

        // 更新打印总份数
        mPrintCopies += quantity;

        //打印第一页的打印出纸指令
        if (isPrintFirstPage) {
            // Sent only when the caller marks this as the first page. A cancel seen after the send
            // wins over the result; otherwise -3 returns silently, -2 reports code 8, -1 reports
            // code 16, and any other value continues.
            int result = DataSend.printStartInstructionSend(mmOutputStream, mmInputStream, callBack);
            if (isCancelJob) {
                mPrintingProcessCancelJobSuccess = true;
                return;
            }
            switch (result) {
                case -3:
                    return;
                case -2:
                    callBack.onAbnormalResponse(8);
                    return;
                case -1:
                    callBack.onAbnormalResponse(16);
                    return;
                default:
                    break;
            }
        } else {
            // Cancel instructions stay blocked until this page's data has been fully sent.
            mAllowSendCancelCommand = false;
        }
        generateAndSendPageDataWithWaitPageNumber(quantity, marginTop, marginLeft, marginBottom, marginRight, orientation, mmOutputStream, mmInputStream, callBack);
    }

    /**
     * 发送指令让标签进入打印状态，发送并校验页的可变变量和具体的页数据，等待读取打印份数的数据
     */
    private void generateAndSendPageDataWithWaitPageNumber(int quantity, int marginTop, int marginLeft, int marginBottom, int marginRight, int orientation, OutputStream mmOutputStream, InputStream mmInputStream, PrintCallback callBack) {

        // This is 0 when endPage was never called since the object was created, and that case
        // reports code 5.
        int totalNumberOfPages = mPrintBitmaps.size();

        if (totalNumberOfPages == 0) {
            //没有页数据
            callBack.onAbnormalResponse(5);
            return;
        }

        // cancelJob interrupts this thread after a successful cancel, so both the interrupt and
        // the cancel flag are checked before each page.
        for (int i = 0; i < totalNumberOfPages; i++) {

            Thread thread = Thread.currentThread();
            if (thread.isInterrupted())
                break;

            // 进行到第i页
            if (isCancelJob) {
                mPrintingProcessCancelJobSuccess = true;
                return;
            }

            // A false result means the failure was already reported or recorded inside, so the
            // loop just stops.
            boolean dataSuccess = generateAndSendPageData(orientation, mPrintBitmaps.get(i), quantity, marginTop, marginLeft, marginBottom, marginRight, mmOutputStream, mmInputStream, callBack);
            if (!dataSuccess) {
                break;
            }
            //页数据发送完成，允许发送cancel指令
            mAllowSendCancelCommand = true;
            try {
                // The page is reported as completed only when the wait returns true, which also
                // happens when the thread is interrupted.
                if (waitReceivePrintTimesData(mmInputStream, callBack)) {
                    callBack.onPrintPageCompleted();
                    //打印成功后打开异常上报
                    DataCheck.sAllowReportException = true;
                }
            } catch (IOException e) {
                // A read failure while waiting is reported as code 19 unless a cancel is in
                // progress.
                e.printStackTrace();
                if (isCancelJob) {
                    mPrintingProcessCancelJobSuccess = true;
                } else {
                    callBack.onAbnormalResponse(19);
                }
            }
        }

    }

    /**
     * 生成具体一页需要发送给标签的指令数据并进行校验
     * 校验失败，回调需处理的异常
     * 校验通过，返回true
     *
     * @param orientation    :标签旋转角度
     * @param bitmap         :打印页bitmap
     * @param quantity       :打印份数
     * @param marginTop      :上边距
     * @param marginLeft     :左边距
     * @param marginBottom   :下边距
     * @param marginRight    :右边距
     */
    private boolean generateAndSendPageData(int orientation, Bitmap bitmap, int quantity, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream mmOutputStream, InputStream mmInputStream, PrintCallback callBack) {
        // 12 bytes hold 96 dots at 8 dots per byte, the row width used once the image has been
        // cropped to the print head.
        int bytesNumberPerLine = 12;//每行数据所占字节数
        // A null result, meaning the image processing failed, ends the page without a callback.
        byte[] base64DataWithCropperAndAryError = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
        if (base64DataWithCropperAndAryError == null) {
            return false;
        }

        // For 90 or 270 degrees, mHeight sets the bytes per row and mWidth is sent as the row
        // count; for other angles the two roles swap.
        if (orientation == 90 || orientation == 270) {
            if (mHeight <= 96) {
                // The integer division happens before the ceiling; for example, 60 dots gives
                // 600/8 = 75, then 7.5, which rounds up to 8 bytes, and 57 dots gives 71, then
                // 7.1, which rounds up to 8.
                bytesNumberPerLine = (int) Math.ceil((mHeight * 10) / 8 / 10.0f);
            }
            // sentPageData takes the outer list index as the 200-row chunk number, and writes each
            // chunk as a list of byte packets.
            List<List<List<Byte>>> packetData = D61BitmapUtil.getPacketData(base64DataWithCropperAndAryError, bytesNumberPerLine, mWidth);
            boolean sentSuccess = sentPageData(mWidth, packetData, quantity, mmOutputStream, mmInputStream, callBack);
            return sentSuccess;
        } else {
            if (mWidth <= 96) {
                bytesNumberPerLine = (int) Math.ceil((mWidth * 10) / 8 / 10.0f);
            }
            List<List<List<Byte>>> packetData = D61BitmapUtil.getPacketData(base64DataWithCropperAndAryError, bytesNumberPerLine, mHeight);
            boolean sentSuccess = sentPageData(mHeight, packetData, quantity, mmOutputStream, mmInputStream, callBack);
            return sentSuccess;
        }

    }


    /**
     * 停止控制打印
     */
    @Override
    public boolean cancelJob(OutputStream mmOutputStream, InputStream mmInputStream, PrintCallback callBack) {

        // Only the first cancel of a job goes ahead; later calls return false until startJob
        // resets both flags.
        if (isCancelJob || DataSend.sCancelJob) {
            return false;
        }
        isCancelJob = true;
        DataSend.sCancelJob = true;

        boolean isSuccess = false;
        // Waits up to 300 rounds of 10 ms, about 3 seconds, for page data to finish, returning
        // true early if the worker has already stopped on the cancel.
        for (int i = 0; i < 300; i++) {
            try {
                if (!mAllowSendCancelCommand) {
                    //当前状态不允许发送cancel指令时，等待后重试
                    Thread.sleep(10);
                    if (mPrintingProcessCancelJobSuccess)
                        return true;
                } else {
                    // Sends the cancel at most once; success means the call returned 0.
                    isSuccess = (DataSend.cancelPrintInstructionSend(mmOutputStream, mmInputStream) == 0);
                    break;
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during the sleep, ends the attempt with
                // isSuccess still false unless the send had already succeeded.
                e.printStackTrace();
                break;
            }
        }

        //在停止过程中，线程返回成功，就不返回失败了
        if (mPrintingProcessCancelJobSuccess)
            return true;

        // If all 300 rounds pass without permission to send, isSuccess stays false and the worker
        // is left running.
        if (isSuccess) {
            // The interrupt ends the page loop, and isCancelCommitJobThread makes the reply
            // polling return without a timeout callback.
            mCommitJobThread.interrupt();
            isCancelJob = true;
            isCancelCommitJobThread = true;//标志位通知子线程退出
            LogFileUtils.e(TAG, "SDK-功能测试-进入等待线程结束-返回值：" + isSuccess);
        }
        return isSuccess;
    }


    /**
     * 发送打印页数据
     *
     * @param quantity       :此次请求打印份数
     */
    private boolean sentPageData(int bitmapHeight, List<List<List<Byte>>> packetData, int quantity, OutputStream mmOutputStream, InputStream mmInputStream, PrintCallback callBack) {

        // 开始打其中一页
        int result = DataSend.printPageStartInstructionSend(mmOutputStream, mmInputStream, callBack);
        // Each of the three setup instructions is handled the same way: -3 fails silently, -1
        // reports code 16 unless a cancel is in progress, and any other value continues to the
        // next step.
        switch (result) {
            case -3:
                return false;

            case -1: {
                if (isCancelJob) {
                    return false;
                }
                callBack.onAbnormalResponse(16);
                return false;
            }
        }

        // 发送的页可变量
        result = DataSend.printPageHeightInstructionSend(bitmapHeight, mmOutputStream, mmInputStream, callBack);
        // Sends the row count, which is mWidth or mHeight depending on orientation.
        switch (result) {
            case -3:
                return false;

            case -1:
                if (isCancelJob) {
                    return false;
                }
                callBack.onAbnormalResponse(16);
                return false;
        }

        // 设置打印页数
        result = DataSend.printTimesInstructionSend(quantity, mmOutputStream, mmInputStream, callBack);
        // Sends this commit's quantity, not the cumulative mPrintCopies.
        switch (result) {
            case -3:
                return false;

            case -1:
                if (isCancelJob) {
                    return false;
                }
                callBack.onAbnormalResponse(16);
                return false;
        }

        // Whether the last chunk is a full 200 rows; only full chunks get the 200-row check.
        boolean ret = bitmapHeight % CHECK_FOR_200 == 0;
        // For example, 400 rows gives 2 chunks, both full; 330 gives 2 with a partial last chunk;
        // 150 gives 1 partial chunk.
        int checkCount = ret ? bitmapHeight / CHECK_FOR_200 : bitmapHeight / CHECK_FOR_200 + 1;
        try {
            // With a single chunk, a full one gets the 200-row check and then the final response
            // check, while a partial one gets only the final check. isCancelJob is passed by
            // value, so each checker sees the flag as it stood at the call.
            if (checkCount == 1) {
                sendData(packetData.get(0), mmOutputStream);
                if (ret) {
                    boolean success = DataCheck.printCheckData200(mmOutputStream, mmInputStream, callBack, 1, isCancelJob);
                    if (success) {
                        boolean isCheckSuccess = DataCheck.checkResponseData(10, 1, mmOutputStream, mmInputStream, callBack, isCancelJob);
                        if (isCheckSuccess) {
                            return true;
                        } else {
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                            }
                        }
                    }
                } else {
                    boolean isCheckSuccess = DataCheck.checkResponseData(10, 1, mmOutputStream, mmInputStream, callBack, isCancelJob);
                    if (isCheckSuccess) {
                        return true;
                    } else {
                        if (isCancelJob) {
                            mPrintingProcessCancelJobSuccess = true;
                        }
                    }

                }

            } else {
                int separateCount = 0;
                // Every chunk but the last is followed by a 200-row check numbered from 1 upward,
                // and any failure aborts the page.
                for (int j = 0; j < checkCount - 1; j++) {
                    sendData(packetData.get(j), mmOutputStream);
                    separateCount++;
                    boolean success = DataCheck.printCheckData200(mmOutputStream, mmInputStream, callBack, separateCount, isCancelJob);
                    if (!success) {
                        if (isCancelJob) {
                            mPrintingProcessCancelJobSuccess = true;
                        }
                        return false;
                    }
                }

                // The last chunk carries the next number in the sequence, so the printer's chunk
                // count stays continuous.
                separateCount++;
                sendData(packetData.get(checkCount - 1), mmOutputStream);
                if (ret) {
                    boolean success = DataCheck.printCheckData200(mmOutputStream, mmInputStream, callBack, separateCount, isCancelJob);
                    if (success) {
                        boolean isCheckSuccess = DataCheck.checkResponseData(10, 1, mmOutputStream, mmInputStream, callBack, isCancelJob);
                        if (isCheckSuccess) {
                            return true;
                        } else {
                            if (isCancelJob) {
                                mPrintingProcessCancelJobSuccess = true;
                                return false;
                            }
                            return false;
                        }
                    } else {
                        if (isCancelJob) {
                            mPrintingProcessCancelJobSuccess = true;
                        }
                        return false;
                    }
                } else {

                    // A partial last chunk skips the 200-row check and goes straight to the final
                    // response check.
                    boolean isCheckSuccess = DataCheck.checkResponseData(10, 1, mmOutputStream, mmInputStream, callBack, isCancelJob);
                    if (isCheckSuccess) {
                        return true;
                    } else {
                        if (isCancelJob) {
                            mPrintingProcessCancelJobSuccess = true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A write or read failure reports code 19 unless a cancel is in progress, in which
            // case it is recorded as a successful cancel.
            e.getMessage();
            if (isCancelJob) {
                mPrintingProcessCancelJobSuccess = true;
            } else {
                callBack.onAbnormalResponse(19);
            }
        }
        // Reached when a final check fails without an exception; the checker is expected to have
        // handled the callback.
        return false;
    }

    /**
     * Unboxes each packet into a byte array and writes it, pausing 1 ms between packets. An
     * interrupt during a pause ends the loop, so the rest of the chunk is not written, and the
     * method returns normally with the thread's interrupt status cleared.
     */
    private void sendData(List<List<Byte>> list, OutputStream mmOutputStream) throws IOException {
        try {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                int len1 = list.get(i).size();
                byte[] data = new byte[len1];
                for (int k = 0; k < len1; k++) {
                    data[k] = list.get(i).get(k);
                }
                mmOutputStream.write(data);
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 所有页数据发送完成
     */
    @Override
    public boolean endJob(OutputStream mmOutputStream, InputStream mmInputStream, PrintCallback callBack) {
        // Runs the same response check used after each page's data, with 2 instead of 1 as its
        // second argument.
        return DataCheck.checkResponseData(10, 2, mmOutputStream, mmInputStream, callBack, isCancelJob);
    }

    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double letterSpacing, double lineSpacing, float textSize, byte textAlign, int textDecoration, int textColor, boolean bold, String typeface) {
        // Every drawing method converts each millimetre coordinate and length with mm2Pix, while
        // colours, flags, typeface and this text size pass through unchanged.
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(letterSpacing), mm2Pix(lineSpacing), textSize, textAlign, textDecoration, textColor, bold, typeface);
    }

    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double letterSpacing, double lineSpacing, float textSize, byte textAlign, int textDecoration, int textColor, boolean bold, Typeface typeface) {
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(letterSpacing), mm2Pix(lineSpacing), textSize, textAlign, textDecoration, textColor, bold, typeface);
    }

    @Override
    public void drawBarCode(Canvas canvas, String content, int barcodeFormat, double x, double y, double width, double height, double textMargin, double textSize, int textColor, int angle) {
        // Unlike drawText, the barcode's text size is converted to dots, and the label size in
        // dots is passed along as well.
        CommonDraw.drawBarCode(canvas, content, barcodeFormat, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(textMargin), mm2Pix(textSize), textColor, angle, mWidth, mHeight);
    }

    @Override
    public void drawQrCode(Canvas canvas, String content, double x, double y, double size, int color) {
        CommonDraw.drawQrCode(canvas, content, mm2Pix(x), mm2Pix(y), mm2Pix(size), color);
    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap b, double x, double y, double width, double height, int rotation) {
        CommonDraw.drawBitmap(canvas, b, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), rotation);
    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double endX, double endY, double lineWidth, int lineColor) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(lineWidth), lineColor);
    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double endX, double endY, double controlX, double controlY, double lineWidth, int lineColor) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(controlX), mm2Pix(controlY), mm2Pix(lineWidth), lineColor);
    }

    @Override
    public void drawRectangle(Canvas canvas, double borderX, double borderY, double width, double height, double borderWidth, int borderColor, int fillColor) {
        CommonDraw.drawRectangle(canvas, mm2Pix(borderX), mm2Pix(borderY), mm2Pix(width), mm2Pix(height), mm2Pix(borderWidth), borderColor, fillColor);
    }

    @Override
    public void drawRectangle(Canvas canvas, double startX, double startY, double endX, double endY, double centerx, double centery, double outerBorderWidth, int outerBorderColor, int innerBorderColor) {
        CommonDraw.drawRectangle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(centerx), mm2Pix(centery), mm2Pix(outerBorderWidth), outerBorderColor, innerBorderColor);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double startX, double startY, double endX, double endY, double radiusX, double radiusY, int strokeColor, int fillColor) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(radiusX), mm2Pix(radiusY), strokeColor, fillColor);

    }


    @Override
    public void drawRoundRect(Canvas canvas, double startX, double startY, double endX, double endY, double centerx, double centery, double radiusX, double radiusY, int strokeColor, int fillColor) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(centerx), mm2Pix(centery), mm2Pix(radiusX), mm2Pix(radiusY), strokeColor, fillColor);
    }

    @Override
    public void drawCircle(Canvas canvas, double centerX, double centerY, double radius, double lineWidth, int strokeColor) {
        CommonDraw.drawCircle(canvas, mm2Pix(centerX), mm2Pix(centerY), mm2Pix(radius), mm2Pix(lineWidth), strokeColor);
    }

    @Override
    public void drawCircle(Canvas canvas, double centerX, double centerY, double startRadius, double endRadius, double centerRadius, double lineWidth, int strokeColor) {
        CommonDraw.drawCircle(canvas, mm2Pix(centerX), mm2Pix(centerY), mm2Pix(startRadius), mm2Pix(endRadius), mm2Pix(centerRadius), mm2Pix(lineWidth), strokeColor);
    }

    @Override
    public void drawOval(Canvas canvas, double startX, double startY, double width, double height, double borderWidth, int borderColor, int fillColor) {
        CommonDraw.drawOval(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), mm2Pix(borderWidth), borderColor, fillColor);
    }

    @Override
    public void drawOval(Canvas canvas, double startX, double startY, double endX, double endY, double centerX, double centerY, double outerBorderWidth, int outerBorderColor, int innerBorderColor) {
        CommonDraw.drawOval(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(centerX), mm2Pix(centerY), mm2Pix(outerBorderWidth), outerBorderColor, innerBorderColor);
    }

    @Override
    public int mm2Pix(double mm) {
        // 8 dots per millimetre; a fraction of 1E-10 or less is treated as zero, which absorbs
        // floating-point noise, while any larger fraction rounds up. For example, 2.5 mm gives
        // 20.0, which stays 20, and 0.1 mm gives 0.8, which becomes 1.
        int dpi = 8;//203dpi
        double value = (mm * dpi * 1.0);
        return value - Math.floor(value) >= 1E-10 ? (int) value + 1 : (int) value;
    }


    /**
     * Carries one commit's arguments onto its own thread; commitJobSync still reads the label
     * size, page list and flags from the enclosing instance.
     */
    class CommitJobThread extends Thread {
        boolean mIsPrintFirstPage;
        int mQuantity;
        /**
         * Shadows the outer mOrientation and holds the value passed in at commit time.
         */
        int mOrientation;
        OutputStream mOutputStream;
        InputStream mInputStream;
        PrintCallback mPrintCallBack;
        /**
         * Margin copies taken at commit time; these shadow the outer margin fields.
         */
        int mMarginTop;
        int mMarginBottom;
        int mMarginRight;
        int mMarginLeft;

        CommitJobThread(boolean isPrintFirstPage, int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
            super();
            mIsPrintFirstPage = isPrintFirstPage;
            mQuantity = quantity;
            mOrientation = orientation;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mPrintCallBack = printCallBack;
            mMarginTop = marginTop;
            mMarginBottom = marginBottom;
            mMarginLeft = marginLeft;
            mMarginRight = marginRight;

        }

        @Override
        public void run() {
            // The thread was built without a Runnable, so super.run() does nothing; the work is
            // all in commitJobSync.
            super.run();
            commitJobSync(mIsPrintFirstPage, mQuantity, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mOrientation, mOutputStream, mInputStream, mPrintCallBack);
        }

    }


    /**
     * 接收打印份数，10ms一次，最多500次，即5秒超时
     * 当前页成功打印完毕，停止循环，
     * 当打印被取消且接收的打印份数等于要求的份数减一，停止循环
     */
    private Boolean waitReceivePrintTimesData(InputStream mmInputStream, PrintCallback callBack) throws IOException {

        // Loops over replies until the page finishes, fails, times out or is cancelled; an
        // interrupt ends the loop and returns true.
        while (!Thread.currentThread().isInterrupted()) {

            // 中途取消打印
            if (isCancelJob) {
                return false;
            }

            // Polls available() every 10 ms for up to about 500 rounds, roughly 5 seconds, and
            // stops early once cancelJob has set isCancelCommitJobThread.
            int len = 0;
            int count = 0;
            while (len == 0) {
                len = mmInputStream.available();
                count++;
                try {
                    if (isCancelCommitJobThread || count > 500)
                        break;
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    if (isCancelJob) {
                        mPrintingProcessCancelJobSuccess = true;
                    } else {
                        if (callBack != null)
                            callBack.onAbnormalResponse(19);
                    }
                    return false;
                }
            }

            // No bytes arrived in time; this reports a timeout unless cancelJob already stopped
            // the thread.
            if (len == 0) {
                if (isCancelCommitJobThread) {
                    return false;
                }
                callBack.onPageNumberReceivingTimeout();//超时
                return false;
            }
            // Reads at most 20 bytes per round; any longer reply stays in the stream for the next
            // round, and bytes that were not filled stay 0.
            byte[] data = new byte[20];
            len = mmInputStream.available();
            if (len == 0) {
                if (isCancelCommitJobThread) {
                    return false;
                }
                callBack.onPageNumberReceivingTimeout();//超时
                return false;
            }

            mmInputStream.read(data);
            // 收到异常响应指令，回调对应异常并结束等待
            if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(0))) {
                callBack.onAbnormalResponse(0);
                return false;
            }
            if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(1))) {
                callBack.onAbnormalResponse(1);
                return false;
            }
            if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(2))) {
                callBack.onAbnormalResponse(2);
                return false;
            }
            if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(3))) {
                callBack.onAbnormalResponse(3);
                return false;
            }
            if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(4))) {
                callBack.onAbnormalResponse(4);
                return false;
            }
            if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(5))) {
                callBack.onAbnormalResponse(5);
                return false;
            }
            if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(6))) {
                callBack.onAbnormalResponse(6);
                return false;
            }
            if (DataCheck.isContainData(data, DataGenerator.generateAbnormalResponse(7))) {
                callBack.onAbnormalResponse(7);
                return false;
            }

            // 解析打印进度
            int count2 = checkPrintQuantity(data);
            // The two branches differ only in the progress callback; the stop rules are the same.
            if (callBack != null) {
                // 回调打印进度
                if (count2 != -1) {
                    callBack.onPrintProgress(count2);
                }
                // During a cancel, a reported count one short of the total is taken as the point
                // where printing stopped; for example, with a total of 3, a count of 2 ends the
                // wait as a successful cancel.
                if (count2 == (mPrintCopies - 1) && isCancelJob) {
                    mPrintingProcessCancelJobSuccess = true;
                    return false;
                }
                // 返回的打印份数等于请求的打印份数，指定页打印结束
                if (count2 == mPrintCopies) {
                    // Reaching the full total closes the cancel window; a cancel arriving at this
                    // moment is still recorded as a success.
                    mAllowSendCancelCommand = false;
                    if (isCancelJob) {
                        mPrintingProcessCancelJobSuccess = true;
                        return false;
                    }
                    return true;
                }
            } else {
                if (count2 == (mPrintCopies - 1) && isCancelJob) {
                    mPrintingProcessCancelJobSuccess = true;
                    return false;
                }
                // 返回的打印份数等于请求的打印份数，指定页打印结束
                if (count2 == mPrintCopies) {
                    mAllowSendCancelCommand = false;
                    if (isCancelJob) {
                        mPrintingProcessCancelJobSuccess = true;
                        return false;
                    }
                    return true;
                }
            }
        }

        // 线程被中断，结束等待
        return true;
    }



    /**
     * 解析打印进度报文：55 55 E0 02 XX XX YY AA AA
     * 两个XX字节为打印份数（高位在前），YY为E0、02与两个份数字节的异或校验值。
     *
     * @return -1：没有找到打印进度数据；其他：打印的张数（有多个报文时取最后一个）
     */
    private int checkPrintQuantity(byte[] data) {
        // The caller always passes 20 bytes, so this case arises only for other callers.
        int dataLen = data.length;
        if (dataLen == 0) {
            return -1;
        }
        int result = -1;
        // 获取打印状态报文数据
        for (int i = 0; i < dataLen; i++) {
            // Each 0x55 with at least 9 bytes left starts a candidate frame; 0xE0 and 0xAA are
            // cast to byte because Java bytes are signed.
            if (data[i] == 0x55) {
                if (i + 9 <= dataLen) {
                    if (data[i + 1] == 0x55 && data[i + 2] == (byte)0xE0 && data[i + 3] == 0x02) {
                        // XOR of sign-extended bytes equals the sign-extended XOR, so the
                        // comparison holds for all byte values; for example, count 3 sends 00 03
                        // with a check byte of E0^02^00^03 = E1.
                        int caculate = (data[i + 2] ^ data[i + 3]) ^ data[i + 4] ^ data[i + 5];
                        if (data[i + 6] == caculate) {
                            if (data[i + 7] == (byte)0xAA && data[i + 8] == (byte)0xAA) {
                                // High byte times 256 plus low byte; for example, 01 2C gives 300.
                                result = ByteUtil.byte2int(data[i + 4]) * 256 + ByteUtil.byte2int(data[i + 5]);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Bitmap getPreview() {
        // Runs the same trim, crop and threshold steps as printing, asking for base64 output, and
        // decodes that into a bitmap; it returns null if the image processing fails.
        byte[] trimmingData = getTrimmingData(mOrientation,mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mPageBitmap, true);
        if (trimmingData == null) {
            return null;
        }
        return Base64BitmapUtil.base64ToBitmap(new String(trimmingData));
    }


    private byte[] getTrimmingData(int orientation, int topMargin, int leftMargin, int bottomMargin, int rightMargin, Bitmap bitmap) {
        // Print data asks for raw bytes for packing rather than base64 text.
        return getTrimmingData(orientation,topMargin, leftMargin, bottomMargin, rightMargin, bitmap, false);
    }


    /**
     * 获取页数据
     */
    private byte[] getTrimmingData(int orientation,int topMargin, int leftMargin, int bottomMargin, int rightMargin, Bitmap bitmap, boolean isReturnBase64) {
        // The margins are in dots, and the page goes to the image library as base64 text.
        byte[] imageMarginProBase64 = jcImageSdkApi.imageMarginPro(Base64BitmapUtil.bitmapToBase64(bitmap), topMargin, leftMargin, bottomMargin, rightMargin);
        if (imageMarginProBase64 == null) {
            return null;
        }
        // Removes the same amount on two sides so that the remaining width fits the 96-dot print
        // head.
        int decrement = calculateCrop(orientation);
        if (decrement != 0) {
            imageMarginProBase64 = jcImageSdkApi.imageCrop(new String(imageMarginProBase64), 0, decrement, 0, decrement);
            if (imageMarginProBase64 == null) {
                return null;
            }
        }
        // The last flag chooses base64 text for preview or raw data for the printer.
        return jcImageSdkApi.thresholdImageProcess(new String(imageMarginProBase64), false, 1.0, 127, 8, isReturnBase64);
    }


    /**
     * 标签宽度超过96点时，计算两侧各需裁剪的像素（超出部分的一半）
     */
    private int calculateCrop(int orientation) {
        // For example, a 40 mm label is 320 dots, so (320 - 96) / 2 = 112 dots are cut from each
        // side; a 101-dot label loses 2 dots from each side, leaving 97.
        int decrement;
        if (orientation == 90 || orientation == 270) {
            if (mHeight > 96)
                decrement = (mHeight - 96) / 2;
            else
                decrement = 0;
        } else {
            if (mWidth > 96)
                decrement = (mWidth - 96) / 2;
            else
                decrement = 0;
        }
        return decrement;
    }


}
