/*
 * Renders one label page in millimetre units onto an Android canvas, turns the finished page into
 * trimmed row data, and streams that data to a printer on a worker thread. A caller runs startJob,
 * then startPage, the draw calls and endPage, optionally setTotalQuantityOfPrints, and then
 * commitJob. commitJob starts a CommitJobThread whose commitJobSync sends the start and page-count
 * commands for the first page only. generateAndSendPageData then trims the page, splits it into
 * packets and sends each copy through sentPageData. The instance is a shared singleton, and its
 * flags isCancelJob, mAllowCancel, mPrintingProcessCancelJobSuccess and isEndJob are written by
 * the worker and read by cancelJob on the caller's thread.
 */
package com.melbebex.www.jcprintersdk.printer.p1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.melbebex.www.jcprintersdk.util.ByteUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;
import com.jingchen.jcimagesdk.jcImageSdkApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class P1PrintTask implements PrintTask {

    private static final String TAG = "P1PrintTask";
    /**
     * Label size in printer pixels, set by startJob through mm2Pix; the draw calls, the margin
     * check and calculateCrop all read it, so startJob must run first.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * endPage replaces the contents of this list with the latest page, and startJob does not clear
     * it, so a later job reuses the last page until endPage runs again.
     */
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    /**
     * Set by cancelJob and checked by the worker between protocol steps; startJob clears it, and a
     * failed endJob also clears it.
     */
    private boolean isCancelJob;
    private CommitJobThread mCommitJobThread;
    /**
     * cancelJob calls endJob only when this is false; it starts true and goes false once the
     * printer accepts the start command.
     */
    private boolean isEndJob = true;
    /**
     * Set true when the worker reaches a point where cancelJob may finish; cancelJob polls it.
     */
    private boolean mPrintingProcessCancelJobSuccess = true;
    /**
     * While this is false, each cancelJob poll sleeps 10 ms first; the worker sets it true at each
     * exit point.
     */
    private boolean mAllowCancel = true;
    /**
     * Kept for getPreview, which takes no orientation argument.
     */
    private int mOrientation;
    /**
     * Last page produced by endPage, read again by getPreview.
     */
    private Bitmap mPageBitmap;
    // Page data is acknowledged by the printer in blocks of this many rows
    private static final int CHECK_FOR_200 = 200;
    private static P1PrintTask sP1PrintTask = null;
    /**
     * Width in pixels that calculateCrop trims the page to; it equals the 84-byte row width (12 *
     * 7) times eight.
     */
    private static final int MAX_LABEL_WIDTH = 672;
    /**
     * Copies sent so far in the current commitJobSync call; it is reset at the start of each call.
     */
    private int mStartPrintQuantity;
    private int mCurrentPrintJobQuantity;
    /**
     * Running total of quantities across commits since startJob; together with
     * mCurrentPrintJobQuantity it turns per-commit progress into job-wide progress.
     */
    private int mPrintCopies;
    /**
     * Sent with the page-count command; startJob resets it to 1, so setTotalQuantityOfPrints only
     * has an effect after startJob.
     */
    private int mTotalQuantityOfPrints;
    /**
     * Value in millimetres, which is 36 pixels; startJob raises any smaller top margin to it.
     */
    private static final int MIN_MARGIN_TOP = 3;
    /**
     * Margins in pixels, computed by startJob and copied into each CommitJobThread.
     */
    int mMarginTop;
    int mMarginBottom;
    int mMarginLeft;
    int mMarginRight;


    /**
     * Private so that all callers share the one instance from getInstance.
     */
    private P1PrintTask() {
    }

    /**
     * Resets the cancel and progress state for a new job and converts the label size and margins
     * to pixels. Example: a 50 x 30 mm label with a 1 mm top margin gives mWidth 600, mHeight 360
     * and mMarginTop 36, because the top margin is first raised to 3 mm.
     */
    @Override
    public void startJob(double width, double height, int orientation, double marginTop, double marginLeft, double marginBottom, double marginRight) {
        isCancelJob = false;
        DataSend.sCancelJob = false ;
        // Both flags go false so that a cancelJob call made now waits for the worker to reach a
        // stopping point.
        mPrintingProcessCancelJobSuccess = false;
        mAllowCancel = false;
        mPrintCopies = 0;
        mCurrentPrintJobQuantity = 0;
        mTotalQuantityOfPrints = 1; // default total, may be overridden by setTotalQuantityOfPrints
        mOrientation = orientation;
        if (marginTop < MIN_MARGIN_TOP) {
            marginTop = MIN_MARGIN_TOP;
        }
        mMarginTop = mm2Pix(marginTop);
        mMarginBottom = mm2Pix(marginBottom);
        mMarginLeft = mm2Pix(marginLeft);
        mMarginRight = mm2Pix(marginRight);
        mWidth = mm2Pix(width);
        mHeight = mm2Pix(height);
    }

    /**
     * Prepares the canvas at the pixel size set by startJob; draw calls made between this and
     * endPage land on that page.
     */
    @Override
    public void startPage(Canvas canvas, int labelTemplateRotateAngle) {
        CommonDraw.startPage(canvas, mWidth, mHeight, labelTemplateRotateAngle);
    }

    /**
     * Takes the drawn page as a bitmap and makes it the only entry in mPrintBitmaps, so each
     * commit prints just the last page ended.
     */
    @Override
    public void endPage(int labelTemplateRotateAngle) {
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, labelTemplateRotateAngle);
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        mTotalQuantityOfPrints = totalQuantityOfPrints;
    }

    /**
     * Returns at once: the printer exchange runs on a new CommitJobThread, and results reach
     * printCallback on that thread. If a cancel is already pending, it only marks the cancel as
     * done so that cancelJob can finish.
     */
    @Override
    public void commitJob(boolean isPrintFirstPage, int quantity, int orientation, String textEncoding, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        if (isCancelJob) {
            mAllowCancel = true;
            mPrintingProcessCancelJobSuccess = true;
            return;
        }
        mAllowCancel = false;
        mPrintingProcessCancelJobSuccess = false;
        // The margins come from the pixel fields set by startJob, not from this method's
        // arguments.
        mCommitJobThread = new CommitJobThread(isPrintFirstPage, quantity, orientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, outputStream, inputStream, printCallback);
        mCommitJobThread.start();
    }

    /**
     * Runs on the worker thread. The start and page-count commands are sent only when
     * isPrintFirstPage is true, so later commits of the same job go straight to the page data.
     * Each call adds quantity to mPrintCopies so that reported progress stays cumulative across
     * commits.
     */
    private void commitJobSync(boolean isPrintFirstPage, int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        mStartPrintQuantity = 0;
        mPrintCopies += quantity;
        mCurrentPrintJobQuantity = quantity;
        // The heartbeat flag stays off while commands and replies are exchanged. The error exits
        // turn it back on, while on success it stays off until endJob or cancelJob sets it.
        HeartBeatConstant.getInstance().setBeat(false);
        // Margins that do not fit the label are reported with code 24 before anything is sent.
        if (CommonDraw.marginError(orientation, marginTop, marginLeft, marginBottom, marginRight, mWidth, mHeight)) {
            printCallback.onAbnormalResponse(24);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        if (isPrintFirstPage) {
            HeartBeatConstant.getInstance().setBeat(false);
            int startStatus = DataSend.printStartInstructionSend(outputStream, inputStream, printCallback);
            HeartBeatConstant.getInstance().setBeat(false);
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            // Status -3 sets the shared exit flag and returns without a callback and without
            // turning the heartbeat back on.
            if (startStatus == -3) {
                mAllowCancel = true;
                isEndJob = true;
                mPrintingProcessCancelJobSuccess = true;
                Constant.isExceptionExitPrint = true;
                return;
            }
            // Status -2 leaves isEndJob true, so a later cancelJob will not call endJob; status -1
            // sets it false, so cancelJob will.
            if (startStatus == -2) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                isEndJob = true;
                printCallback.onAbnormalResponse(8);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            if (startStatus == -1) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                isEndJob = false;
                printCallback.onAbnormalResponse(16);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            // The printer accepted the start here, so isEndJob goes false and a later cancelJob
            // will call endJob.
            isEndJob = false;
            // Sends the value from setTotalQuantityOfPrints, or 1 if it was not called after
            // startJob.
            int pageNumberStatus = DataSend.printPageNumberInstructionSend(mTotalQuantityOfPrints, outputStream, inputStream, printCallback);
            LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-\u53d1\u9001\u603b\u5f20\u6570\uff1a" + mTotalQuantityOfPrints);
            if (pageNumberStatus == -3) {
                Constant.isExceptionExitPrint = true;
                return;
            }
            if (pageNumberStatus == -1) {
                // On a cancel the stop is marked done, but code 16 is still reported afterwards.
                if (isCancelJob) {
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                    HeartBeatConstant.getInstance().setBeat(true);
                }
                printCallback.onAbnormalResponse(16);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            int pageCount = mPrintBitmaps.size();
            HeartBeatConstant.getInstance().setBeat(false);
            // The list is empty only if endPage has never run on this instance; that case is
            // reported with code 5.
            if (pageCount != 0) {
                generateAndSendPageData(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, outputStream, inputStream, printCallback, pageCount);
            } else {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                printCallback.onAbnormalResponse(5);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } else {
            // Later commits check for a cancel here, because no start exchange comes before them.
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            int pageCount = mPrintBitmaps.size();
            if (pageCount != 0) {
                generateAndSendPageData(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, outputStream, inputStream, printCallback, pageCount);
            } else {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                printCallback.onAbnormalResponse(5);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }

    }

    /**
     * For each page, trims it to row data, removes blank rows at both ends, splits the rest into
     * packets, and sends it quantity times. A cancel or a failed send stops the whole loop.
     * onPrintPageCompleted fires only after all copies of a page succeed.
     */
    private void generateAndSendPageData(int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback, int pageCount) {
        for (int i = 0; i < pageCount; i++) {
            Bitmap bitmap = mPrintBitmaps.get(i);
            byte[] bitmapData = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
            // The image processing returned null; this exit sends no callback.
            if (bitmapData == null) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            // Expected row count of the page before trimming, used to size the packets.
            int bitmapMinHeight = mHeight;
            if (90 == orientation || 270 == orientation) {// rotated pages use the width as height
                bitmapMinHeight = mWidth;
            }

            // Rows are 84 bytes (12 * 7). The tail is removed first, so on an all-blank page this
            // removes every row and the head count below is then 0.
            int tailBlankLinCount = getTailBlankLine(bitmapData, 12 * 7);
            if (tailBlankLinCount > 0) {
                // drop blank rows at the end
                byte[] newData = new byte[bitmapData.length - (tailBlankLinCount) * 12 * 7];
                // Copying the first newData.length bytes keeps everything before the blank tail.
                System.arraycopy(bitmapData, 0, newData, 0, newData.length);
                bitmapData = newData;
            }

            // Example: 360 rows with 20 blank at the top and 40 at the bottom leave 300 rows, and
            // 20 is later sent as the page's top-margin count.
            int headBlankLineCount = getHeadBlankLine(bitmapData, 12 * 7);
            if (headBlankLineCount > 0) {
                // drop blank rows at the start
                byte[] newData = new byte[bitmapData.length - headBlankLineCount * 12 * 7];
                // Starting the copy past the blank head keeps the remaining rows in order.
                System.arraycopy(bitmapData, headBlankLineCount * 12 * 7, newData, 0, newData.length);
                bitmapData = newData;
            }
            List<List<List<Byte>>> packetList = new ArrayList<>();
            // 5040 bytes is 60 rows of 84, matching the blank page built below, so height comes
            // out as 60.
            int dataLength = 5040;
            if (bitmapData.length == 0) { // fully blank page: send 60 blank rows instead
                List<List<Byte>> page = new ArrayList<>();
                page.add(P1BitmapUtil.generateBlankLineData(60, (byte) 0x00, (byte) 0x00));
                packetList.add(page);
                headBlankLineCount = 0;
            } else {
                dataLength = bitmapData.length;
                // The expected row count passed here is reduced by both trims, so it matches the
                // rows that are left.
                packetList = P1BitmapUtil.getPacketData(bitmapData, 12 * 7, bitmapMinHeight - headBlankLineCount - tailBlankLinCount);
            }
            // Rows actually sent; this value is used for the page-height command and for the
            // ribbon length.
            int height = dataLength / (12 * 7);
            boolean ret = false;
            for (int j = 0; j < quantity; j++) {
                ret = sentPageData(height, headBlankLineCount, packetList, outputStream, inputStream, printCallback);
                // Progress is reported before the cancel and result checks below, so each attempt
                // is counted whether or not it succeeded.
                if (printCallback != null) {
                    mStartPrintQuantity++;
                    // Example: a first commit of 2 reports 1 and 2; a second commit of 3 makes
                    // mPrintCopies 5 with an offset of 2, so it reports 3, 4 and 5.
                    printCallback.onPrintProgress(mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity));
                    // Example: 360 rows gives 30.0 mm, and 100 rows rounds up to 8.34 mm.
                    double ribbonUsedLength = pix2mm(height);

                    printCallback.onRibbonUsed(ribbonUsedLength);
                }
                if (isCancelJob) {
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                    return;
                }
                if (!ret) {
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                    return;
                }
            }
            // All copies of this page succeeded, so the worker has reached a stopping point for
            // cancelJob.
            mAllowCancel = true;
            mPrintingProcessCancelJobSuccess = true;
            // ret is true here unless quantity is 0; then the loop never runs, ret stays false,
            // and the completion callback is skipped.
            if (ret) {
                if (printCallback != null) {
                    printCallback.onPrintPageCompleted();
                    DataCheck.sAllowReportException = true;
                }
            }
        }
    }

    /**
     * Counts all-zero rows from the end, stopping at the first row with any non-zero byte.
     * Example: with 84-byte rows where only the last two are zero, it returns 2; an all-zero array
     * returns its full row count. If the length is not a multiple of the width, the leftover bytes
     * sit at the front and are never read.
     */
    public static int getTailBlankLine(byte[] imageData, int widthByteLength) {
        int tailBlankLineCount = 0;
        int height = imageData.length / widthByteLength;
        byte[] rowRawData = new byte[widthByteLength];
        int i = 0;
        while (i < height) {
            i++;
            System.arraycopy(imageData, imageData.length - i * widthByteLength, rowRawData, 0, rowRawData.length);
            boolean isBlankLine = true;
            for (byte oneByteData : rowRawData) {
                if (0x00 != oneByteData) {
                    isBlankLine = false;
                    break;
                }
            }
            if (!isBlankLine) {
                break;
            } else {
                tailBlankLineCount++;
            }
        }
        return tailBlankLineCount;
    }

    /**
     * Counts all-zero rows from the start in the same way; an empty array gives 0 because its
     * height is 0.
     */
    public static int getHeadBlankLine(byte[] imageData, int widthByteLength) {
        int headBlankLineCount = 0;
        int height = imageData.length / widthByteLength;
        byte[] rowRawData = new byte[widthByteLength];
        for (int i = 0; i < height; i++) {
            System.arraycopy(imageData, i * widthByteLength, rowRawData, 0, rowRawData.length);
            boolean isBlankLine = true;
            for (byte oneByteData : rowRawData) {
                if (0x00 != oneByteData) {
                    isBlankLine = false;
                    break;
                }
            }
            if (!isBlankLine) {
                break;
            } else {
                headBlankLineCount++;
            }
        }
        return headBlankLineCount;
    }

    private int getHeight(List<List<List<Byte>>> packetList, int ret) {
        List<List<Byte>> instructionData = packetList.get(packetList.size() - 1);
        List<Byte> lastLine = instructionData.get(instructionData.size() - 1);
        boolean isTailWitheEndInstruction = true;
        for (int i = 0; i < Constant.EMPTY_ROW_DATA_HEADER.length; i++) {
            if (Constant.EMPTY_ROW_DATA_HEADER[i] != lastLine.get(i).byteValue()) {
                isTailWitheEndInstruction = false;
            }
        }
        if (isTailWitheEndInstruction) {
            ret = mHeight - ByteUtil.byte2int(lastLine.get(6).byteValue());
            packetList.get(packetList.size() - 1).remove(packetList.get(packetList.size() - 1).size() - 1);
        }
        return ret;
    }

    /**
     * Sets the cancel flags, then polls up to 500 times for the worker to reach a stopping point.
     * It sleeps 10 ms only on polls where mAllowCancel is false, so the wait is at most about 5
     * seconds. It returns true with the heartbeat restored if isEndJob is true, otherwise the
     * result of endJob; it returns false on timeout or interruption.
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        // A cancel already pending returns true at once, so repeated calls don't start a second
        // wait.
        if (isCancelJob || DataSend.sCancelJob) {
            return true;
        }
        isCancelJob = true;
        DataSend.sCancelJob = true;
        for (int i = 0; i < 500; i++) {
            try {
                if (!mAllowCancel) {
                    Thread.sleep(10);
                }
                LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-\u8fdb\u5165\u9000\u51fa\u6253\u5370cancel\u65b9\u6cd5-\u9000\u51fa\u662f\u5426\u6210\u529f\uff1a" + mPrintingProcessCancelJobSuccess);
                if (mPrintingProcessCancelJobSuccess) {
                    if (isEndJob) {
                        HeartBeatConstant.getInstance().setBeat(true);
                        return true;
                    } else {
                        LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-\u8fdb\u5165\u9000\u51fa\u6253\u5370cancel\u65b9\u6cd5-\u9000\u51fa\u6210\u529f");
                        return endJob(outputStream, inputStream, printCallback);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Sends one copy of a page: the page-start command, the head blank-row count as top margin,
     * the row height, then the packets. It returns true only when the final response check passes.
     * A refused command reports code 16 unless a cancel is pending; -3 sets the shared exit flag
     * without a callback.
     */
    private boolean sentPageData(int height, int headBlankLineCount, List<List<List<Byte>>> packetList, OutputStream outputStream, InputStream inputStream, PrintCallback
            printCallback) {
        int pageStartStatus = DataSend.printPageStartInstructionSend(outputStream, inputStream, printCallback);
        if (pageStartStatus == -3) {
            Constant.isExceptionExitPrint = true;
            return false;
        }
        if (pageStartStatus == -1) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
            printCallback.onAbnormalResponse(16);
            HeartBeatConstant.getInstance().setBeat(true);
            return false;
        }
        int marginTopStatus = DataSend.printMarginTopInstructionSend(headBlankLineCount, outputStream, inputStream, printCallback);
        if (marginTopStatus == -3) {
            Constant.isExceptionExitPrint = true;
            return false;
        }
        if (marginTopStatus == -1) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
            printCallback.onAbnormalResponse(16);
            HeartBeatConstant.getInstance().setBeat(true);
            return false;
        }
        int pageHeightStatus = DataSend.printPageHeightInstructionSend(height, outputStream, inputStream, printCallback);
        LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-\u9875\u9ad8\u9ad8\u5ea6\u50cf\u7d20\uff1a" + height);
        if (pageHeightStatus == -3) {
            Constant.isExceptionExitPrint = true;
            return false;
        }
        if (pageHeightStatus == -1) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
            printCallback.onAbnormalResponse(16);
            HeartBeatConstant.getInstance().setBeat(true);
            return false;
        }
        // The packets are indexed up to rowCount - 1, so packetList must hold at least rowCount
        // entries. Example: height 450 gives rowCount 3, and height 400 gives 2.
        boolean isMultipleOfTwoHundred = false;
        if (height % CHECK_FOR_200 == 0) {
            isMultipleOfTwoHundred = true;
        }
        int rowCount = height / CHECK_FOR_200;
        if (!isMultipleOfTwoHundred) {
            // a partial block still needs its own packet
            rowCount = rowCount + 1;
        }
        try {
            // For a single packet, a full 200-row block gets block check 1 before the final
            // response check; otherwise only the final check runs. Example: height 200 takes the
            // first path, and height 150 takes the second.
            if (rowCount == 1) {
                sendData(packetList.get(0), outputStream);
                if (isMultipleOfTwoHundred) {
                    if (DataCheck.printCheckData200(outputStream, inputStream, printCallback, 1,isCancelJob)) {
                        if (DataCheck.checkResponseData(0x0F, 1, outputStream, inputStream, printCallback,isCancelJob)) {
                            return true;
                        } else {
                            if (isCancelJob) {
                                mAllowCancel = true;
                                mPrintingProcessCancelJobSuccess = true;
                            }
                            return false;
                        }
                    } else {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                        return false;
                    }
                } else {
                    if (DataCheck.checkResponseData(0x0F, 1, outputStream, inputStream, printCallback,isCancelJob)) {
                        return true;
                    } else {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                    }
                }
            } else {
                // every full block except the last one is acknowledged separately
                int number = 1;
                // Example: height 450 sends packets 0 and 1 with block checks 1 and 2, then sends
                // packet 2, whose partial block gets only the final response check. Height 400
                // sends packet 0 with check 1, then packet 1 with check 2 plus the final check.
                for (int i = 0; i < rowCount - 1; i++) {
                    sendData(packetList.get(i), outputStream);
                    if (!DataCheck.printCheckData200(outputStream, inputStream, printCallback, number, isCancelJob)) {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                        return false;
                    }
                    number++;
                }
                sendData(packetList.get(rowCount - 1), outputStream);
                if (isMultipleOfTwoHundred) {
                    if (DataCheck.printCheckData200(outputStream, inputStream, printCallback, number, isCancelJob)) {
                        if (DataCheck.checkResponseData(0x0F, 1, outputStream, inputStream, printCallback,isCancelJob)) {
                            return true;
                        } else {
                            if (isCancelJob) {
                                mAllowCancel = true;
                                mPrintingProcessCancelJobSuccess = true;
                            }
                            return false;
                        }
                    } else {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                        return false;
                    }
                } else {
                    if (DataCheck.checkResponseData(0x0F, 1, outputStream, inputStream, printCallback,isCancelJob)) {
                        return true;
                    } else {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                        return false;
                    }
                }
            }
        } catch (IOException e) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                return false;
            }
            if (printCallback != null) {
                printCallback.onAbnormalResponse(19);
                HeartBeatConstant.getInstance().setBeat(true);
            }
            return false;
        }
        // Reached when the final check fails for a single partial-block packet.
        return false;
    }

    /**
     * Writes each line of the packet as its own byte array, pausing 1 ms between writes. An
     * interrupt during the pause is printed and writing continues, while an IOException goes back
     * to sentPageData.
     */
    private void sendData(List<List<Byte>> packetList, OutputStream outputStream) throws IOException {
        int lineListSize = packetList.size();
        for (int row = 0; row < lineListSize; row++) {
            int rowSize = packetList.get(row).size();
            byte[] intArray = new byte[rowSize];
            for (int col = 0; col < rowSize; col++) {
                intArray[col] = packetList.get(row).get(col);
            }
            outputStream.write(intArray);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits for the printer's end response, passing 2 where the per-page check passes 1. On
     * success it turns the heartbeat back on and sets isEndJob. On failure it clears both cancel
     * flags, so a later cancelJob runs its full wait again instead of returning at once.
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        boolean endJobSuccess = DataCheck.checkResponseData(0x0F, 2, outputStream, inputStream, printCallback,isCancelJob);
        if (endJobSuccess) {
            HeartBeatConstant.getInstance().setBeat(true);
            isEndJob = true;
            LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-\u8fdb\u5165endJob\u65b9\u6cd5-\u662f\u5426\u7ed3\u675f\u6210\u529f\uff1atrue");
            return isEndJob;
        } else {
            isCancelJob = false;
            DataSend.sCancelJob = false;
            LogFileUtils.e(TAG, "SDK-\u529f\u80fd\u6d4b\u8bd5-\u8fdb\u5165\u6253\u5370endJob\u65b9\u6cd5-\u662f\u5426\u7ed3\u675f\u6210\u529f\uff1afalse");
            return false;
        }
    }

    /**
     * Positions and sizes are converted from millimetres with mm2Pix, while the font size is
     * passed through unchanged.
     */
    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double offsetX, double offsetY, float size, byte typeType, int textDirection, int align, boolean isItalic, String typeFace) {
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(offsetX), mm2Pix(offsetY), size, typeType, textDirection, align, isItalic, typeFace);
    }

    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double offsetX, double offsetY, float size, byte typeType, int textDirection, int align, boolean isItalic, Typeface typeface) {
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(offsetX), mm2Pix(offsetY), size, typeType, textDirection, align, isItalic, typeface);
    }

    /**
     * Also passes the label size in pixels, which startJob must have set.
     */
    @Override
    public void drawBarCode(Canvas canvas, String data, int width, double x, double y, double barCodeHeight, double barCodeWidth, double offsetX, double offsetY, int barCodeType, int textDirection) {
        CommonDraw.drawBarCode(canvas, data, width, mm2Pix(x), mm2Pix(y), mm2Pix(barCodeHeight), mm2Pix(barCodeWidth), mm2Pix(offsetX), mm2Pix(offsetY), barCodeType, textDirection, mWidth, mHeight);
    }

    @Override
    public void drawQrCode(Canvas canvas, String data, double x, double y, double qrCodeSize, int textDirection) {
        CommonDraw.drawQrCode(canvas, data, mm2Pix(x), mm2Pix(y), mm2Pix(qrCodeSize), textDirection);
    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, double x, double y, double bitmapWidth, double bitmapHeight, int algorithm) {
        CommonDraw.drawBitmap(canvas, bitmap, mm2Pix(x), mm2Pix(y), mm2Pix(bitmapWidth), mm2Pix(bitmapHeight), algorithm);
    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double stopX, double stopY, double lineThickness, int lineColor) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(lineThickness), lineColor);
    }

    @Override
    public void drawLine(Canvas canvas, double firstX, double firstY, double lastX, double lastY, double thirdX, double thirdY, double lineThickness, int lineColor) {
        CommonDraw.drawLine(canvas, mm2Pix(firstX), mm2Pix(firstY), mm2Pix(lastX), mm2Pix(lastY), mm2Pix(thirdX), mm2Pix(thirdY), mm2Pix(lineThickness), lineColor);
    }

    @Override
    public void drawRectangle(Canvas canvas, double startX, double startY, double stopX, double stopY, double lineThickness, int lineColor, int lineType) {
        CommonDraw.drawRectangle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(lineThickness), lineColor, lineType);
    }

    @Override
    public void drawRectangle(Canvas canvas, double startX, double startY, double stopX, double stopY, double chamferAnyOneSide, double chamferOtherIsomersCorners, double lineThickness, int lineColor, int lineType) {
        CommonDraw.drawRectangle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(chamferAnyOneSide), mm2Pix(chamferOtherIsomersCorners), mm2Pix(lineThickness), lineColor, lineType);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double startX, double startY, double stopX, double stopY, double startAngle, double stopAngle, int lineColor, int lineType) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(startAngle), mm2Pix(stopAngle), lineColor, lineType);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double startX, double startY, double stopX, double stopY, double startAngle, double angleSpan, double lineThickness, double chamfer, int lineColor, int lineType) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(startAngle), mm2Pix(angleSpan), mm2Pix(lineThickness), mm2Pix(chamfer), lineColor, lineType);
    }

    @Override
    public void drawCircle(Canvas canvas, double centreX, double centreY, double centreRadius, double lineThickness, int lineColor) {
        CommonDraw.drawCircle(canvas, mm2Pix(centreX), mm2Pix(centreY), mm2Pix(centreRadius), mm2Pix(lineThickness), lineColor);
    }

    @Override
    public void drawCircle(Canvas canvas, double centreX, double centreY, double centreRadius, double startAngle, double angleSpan, double lineThickness, int lineColor) {
        CommonDraw.drawCircle(canvas, mm2Pix(centreX), mm2Pix(centreY), mm2Pix(centreRadius), mm2Pix(startAngle), mm2Pix(angleSpan), mm2Pix(lineThickness), lineColor);
    }

    @Override
    public void drawOval(Canvas canvas, double startX, double startY, double stopX, double stopY, double lineThickness, int lineColor, int lineType) {
        CommonDraw.drawOval(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(lineThickness), lineColor, lineType);
    }

    @Override
    public void drawOval(Canvas canvas, double startX, double startY, double stopX, double stopY, double startAngle, double angleSpan, double lineThickness, int lineColor, int lineType) {
        CommonDraw.drawOval(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(startAngle), mm2Pix(angleSpan), mm2Pix(lineThickness), lineColor, lineType);
    }


    /**
     * Converts millimetres to pixels (12 px per mm), rounding up.
     */
    @Override
    public int mm2Pix(double mm) {
        // A fractional part of at least 1e-10 rounds up, while smaller floating-point noise is
        // dropped. Example: 3 mm gives 36 px, and 1.3 mm gives about 15.6 and so 16 px.
        double result = mm * 12.0;
        double miniNum = result - Math.floor(result);
        if (miniNum >= 0.0000000001d) {
            return (int) result + 1;
        }
        return (int) result;
    }

    /**
     * Converts pixels to millimetres with two decimals.
     */
    public double pix2mm(double pix) {
        // Example: 100 px is 8.333… mm, and ROUND_CEILING at two decimals makes it 8.34.
        double result = pix / 12.0;
        BigDecimal bigDecimal = new BigDecimal(result);
        return bigDecimal.setScale(2, BigDecimal.ROUND_CEILING).doubleValue();
    }

    /**
     * Runs the last page from endPage through the same margin, crop and threshold steps as
     * printing, but with the preview flag set. The result is decoded as base64 text into a bitmap,
     * and null is returned if any image step returns null.
     */
    @Override
    public Bitmap getPreview() {
        byte[] bytes = getTrimmingData(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mPageBitmap, true);
        if (bytes == null) {
            return null;
        }
        String base64Data = new String(bytes);
        return Base64BitmapUtil.base64ToBitmap(base64Data);
    }

    private byte[] getTrimmingData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap) {
        return getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap, false);
    }

    /**
     * Passes the bitmap as base64 text through three image steps, each taking the previous step's
     * output as text: margin processing, an optional equal crop from calculateCrop, and
     * thresholding. With isPreview set, getPreview reads the result as base64; without it,
     * generateAndSendPageData reads it as 84-byte rows.
     */
    private byte[] getTrimmingData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap, boolean isPreview) {
        String base64Data = Base64BitmapUtil.bitmapToBase64(bitmap);
        byte[] marginData = jcImageSdkApi.imageMarginPro(base64Data, marginTop, marginLeft, marginBottom, marginRight);
        if (marginData == null) {
            return null;
        }
        int oneSideCrop = calculateCrop(orientation);
        if (oneSideCrop != 0) {
            String cropBase64Data = new String(marginData);
            byte[] cropData = jcImageSdkApi.imageCrop(cropBase64Data, 0, oneSideCrop, 0, oneSideCrop);
            if (cropData == null) {
                return null;
            }
            marginData = cropData;
        }
        String widthCutBase64Data = new String(marginData);
        byte[] thresholdData = jcImageSdkApi.thresholdImageProcess(widthCutBase64Data, false, 1.0, 127,12, isPreview);
        return thresholdData;
    }

    // Amount to crop on each side so the printed width matches MAX_LABEL_WIDTH
    private int calculateCrop(int orientation) {
        // Rotated pages are measured along mHeight instead of mWidth. Example: a 60 mm label is
        // 720 px, giving 24 px per side; a 50 mm label is 600 px, giving -36.
        int oneSideCrop = 0;
        if (orientation == 90 || orientation == 270) {
            if (mHeight != MAX_LABEL_WIDTH) {
                oneSideCrop = (mHeight - MAX_LABEL_WIDTH) / 2;
            }
        } else {
            if (mWidth != MAX_LABEL_WIDTH) {
                oneSideCrop = (mWidth - MAX_LABEL_WIDTH) / 2;
            }
        }
        return oneSideCrop;
    }


    /**
     * Creates the shared instance on first use, checking a second time inside the class lock so
     * that two threads arriving together still get one instance.
     */
    public static P1PrintTask getInstance() {
        if (sP1PrintTask == null) {
            synchronized (P1PrintTask.class) {
                if (sP1PrintTask == null) {
                    sP1PrintTask = new P1PrintTask();
                }
            }
        }
        return sP1PrintTask;
    }

    /**
     * Carries one commit's arguments onto a new thread and runs commitJobSync there. Its margin
     * fields hide the outer ones of the same name but hold the same pixel values.
     */
    class CommitJobThread extends Thread {
        boolean mIsPrintFirstPage;
        int mQuantity;
        int mOrientation;
        OutputStream mOutputStream;
        InputStream mInputStream;
        PrintCallback mPrintCallBack;
        int mMarginTop;
        int mMarginBottom;
        int mMarginLeft;
        int mMarginRight;


        CommitJobThread(boolean isPrintFirstPage, int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
            mIsPrintFirstPage = isPrintFirstPage;
            mQuantity = quantity;
            mOrientation = orientation;

            mOutputStream = outputStream;
            mInputStream = inputStream;
            mPrintCallBack = printCallback;
            mMarginTop = marginTop;
            mMarginBottom = marginBottom;
            mMarginLeft = marginLeft;
            mMarginRight = marginRight;
        }

        @Override
        public void run() {
            super.run();
            commitJobSync(mIsPrintFirstPage, mQuantity, mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mOutputStream, mInputStream, mPrintCallBack);
        }
    }
}
