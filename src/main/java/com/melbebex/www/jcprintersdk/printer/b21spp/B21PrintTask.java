/*
 * Prints a page to a label printer over a stream pair. Callers draw on a canvas in millimetres,
 * then the finished page bitmap is trimmed, thresholded and split into packets, and each packet is
 * written to the printer and checked against the printer's replies. The expected order is
 * startJob, startPage, the draw calls, endPage, commitJob and then endJob. commitJob runs
 * commitJobSync on a new CommitJobThread, and cancelJob may be called from another thread at any
 * time. The page size and margins from startJob are stored as pixel fields that drawing, trimming
 * and sending all read. The sending thread and cancelJob coordinate through the cancel,
 * allow-cancel, cancel-success and end-job flags, and the heartbeat flag is switched off while a
 * page is being sent.
 */
package com.melbebex.www.jcprintersdk.printer.b21spp;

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
import java.util.ArrayList;
import java.util.List;

/**
 * @Description : B21 SPP连接 打印任务
 */


@SuppressWarnings({"unused", "WeakerAccess"})
public class B21PrintTask implements PrintTask {
    private static final String TAG = "B21PrintTask";
    // One shared instance, created lazily by getInstance, so every caller shares this job state.
    private static B21PrintTask sB21PrintTask;
    private CommitJobThread mCommitJobThread;
    // Set by cancelJob, or by a failed endJob. The sending thread checks it between steps and
    // stops sending when it is true.
    private boolean isCancelJob;
    // Tells cancelJob whether the job is already finished. When it is false, cancelJob still calls
    // endJob before returning.
    private boolean isEndJob;
    private int mWidth = 0;
    private int mHeight = 0;
    int mMarginTop;
    int mMarginBottom;
    int mMarginLeft;
    int mMarginRight;
    // Counts the copies that were sent successfully during the current commitJob call. It is reset
    // to zero at the start of commitJobSync.
    private int mStartPrintQuantity;
    // Running total of copies requested across all commitJob calls of one job. It is reset only by
    // startJob and is used to offset the progress count.
    private int mPrintCopies;
    private int mCurrentPrintJobQuantity;
    private int mOrientation;
    private Bitmap mPageBitmap;
    // While this is false, cancelJob sleeps 10 ms between polls. The sending thread sets it to
    // true once it reaches a point where it can stop.
    private boolean mAllowCancel = true;
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    // Page rows are acknowledged in groups of this many rows. sentPageData derives the number of
    // packet groups from it.
    private final static int CHECK_FOR_200 = 200;
    private int mTotalQuantityOfPrints;
    // Widest row, in pixels, that is sent. Wider pages are cropped by calculateCrop and capped at
    // 48 bytes per row in generatePageData (384 / 8 = 48).
    protected final static int MAX_LABEL_WIDTH = 384;
    // True once the sending thread has stopped or finished. cancelJob waits for this before it
    // returns or calls endJob.
    private boolean mPrintingProcessCancelJobSuccess = true;

    protected B21PrintTask() {

    }

    // Double-checked creation: the outer null test avoids locking after the first call, and the
    // inner test stops two threads that both passed the outer test from creating two instances.
    public static B21PrintTask getInstance() {
        if (sB21PrintTask == null) {
            synchronized (B21PrintTask.class) {
                if (sB21PrintTask == null) {
                    sB21PrintTask = new B21PrintTask();
                }
            }
        }
        return sB21PrintTask;
    }

    // Resets the cancel and progress state for a new job and converts the page size and margins
    // from millimetres to pixels through mm2Pix. It must run before startPage and the draw calls,
    // because they read mWidth and mHeight.
    @Override
    public void startJob(double pageWidth, double pageHeight, int orientation, double marginTop, double marginLeft, double marginBottom, double marginRight) {
        isCancelJob = false;
        // The static cancel flag in DataSend is shared with the data-sending helpers, so it is
        // cleared here along with this object's own flag.
        DataSend.sCancelJob = false;
        mPrintingProcessCancelJobSuccess = false;
        mAllowCancel = false;
        mPrintCopies = 0;
        mCurrentPrintJobQuantity = 0;
        mTotalQuantityOfPrints = 1;
        mMarginTop = mm2Pix(marginTop);
        mMarginBottom = mm2Pix(marginBottom);
        mMarginLeft = mm2Pix(marginLeft);
        mMarginRight = mm2Pix(marginRight);
        this.mOrientation = orientation;
        mWidth = mm2Pix(pageWidth);
        mHeight = mm2Pix(pageHeight);
    }

    /**
     * 开始页
     *
     * @param canvas 画布
     * @param data   页数据
     */
    @Override
    public void startPage(Canvas canvas, int data) {
        // Uses the pixel size stored by startJob, so a page started before startJob gets a 0 x 0
        // size.
        CommonDraw.startPage(canvas, mWidth, mHeight, data);
    }

    /**
     * 结束页
     *
     * @param data
     */
    @Override
    public void endPage(int data) {
        // The rendered page is kept in mPageBitmap for getPreview and also placed alone in
        // mPrintBitmaps. Clearing the list first keeps only the latest page, so the list holds at
        // most one bitmap.
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, data);
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    /**
     * 设置打印总份数
     *
     * @param printQuantity 打印总份数
     */
    @Override
    public void setTotalQuantityOfPrints(int printQuantity) {
        mTotalQuantityOfPrints = printQuantity;
    }

    // If a cancel arrived before the commit, no thread is started; the flags are set so a waiting
    // cancelJob can return at once. Otherwise the flags are cleared and the page is sent on a new
    // thread, using the margins stored by startJob. rotatedAngle becomes the orientation argument.
    @Override
    public void commitJob(boolean isPrintFirstPage, int quantity, int rotatedAngle, String packageName, OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
        if (isCancelJob) {
            mAllowCancel = true;
            mPrintingProcessCancelJobSuccess = true;
        } else {
            mAllowCancel = false;
            mPrintingProcessCancelJobSuccess = false;
            mCommitJobThread = new CommitJobThread(isPrintFirstPage, quantity, rotatedAngle, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, outputStream, inputStream, printCallBack);
            mCommitJobThread.start();
        }
    }

    /**
     * 提交打印
     *
     * @param isPrintFirstPage 是否为打印任务第一页（用于区分打印任务中只发送一次的打印指令）
     * @param quantity         打印份数
     * @param orientation      旋转方向
     * @param marginTop        标签上间距
     * @param marginBottom     下间距
     * @param marginLeft       左间距
     * @param marginRight      右边距
     * @param outputStream     输出流
     * @param inputStream      输入流
     * @param printCallBack    回调
     */
    private void commitJobSync(boolean isPrintFirstPage, int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
        // Progress is reported as mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity).
        // For example, a first commit of 3 copies reports 1, 2, 3; a second commit of 2 then makes
        // mPrintCopies 5 and mCurrentPrintJobQuantity 2, and reports 3+1=4 and 5.
        mStartPrintQuantity = 0;
        mPrintCopies += quantity;
        mCurrentPrintJobQuantity = quantity;
        // Margins that do not fit the page stop the commit before any data is sent. The heartbeat
        // is then turned back on.
        boolean marginError = CommonDraw.marginError(orientation, marginTop, marginLeft, marginBottom, marginRight, mWidth, mHeight);
        if (marginError) {
            printCallBack.onAbnormalResponse(24);
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        // The heartbeat is paused while the page is being sent. The error and cancel exits below
        // turn it back on.
        HeartBeatConstant.getInstance().setBeat(false);
        // The printer-free query and the start instruction are sent only on the first page of a
        // job. Later pages go straight to the page data.
        if (isPrintFirstPage) {
            boolean printerFree = DataSend.getPrinterQueryIsFree(outputStream, inputStream);
            if (!printerFree) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                isEndJob = true;
                printCallBack.onAbnormalResponse(22);
                return;
            }

            // The start instruction's result picks the exit path. A result of -3 sets only the
            // global exception flag and sends no callback. A result of -1 leaves isEndJob false,
            // so a later cancelJob still calls endJob. The other failures mark the job as ended.
            int result = DataSend.printStartInstructionSend(outputStream, inputStream, printCallBack);
            // A cancel made while the start instruction was pending is checked before the result,
            // so a cancelled job reports no error callback.
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            if (result == -4) {
                isEndJob = true;
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                printCallBack.onAbnormalResponse(22);
                HeartBeatConstant.getInstance().setBeat(true);
                return;

            }else if(result == -3){
                mAllowCancel = true;
                isEndJob = true;
                mPrintingProcessCancelJobSuccess = true;
                Constant.isExceptionExitPrint=true;
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            } else if(result == -2){
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                isEndJob = true;
                printCallBack.onAbnormalResponse(8);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            else if (result == -1) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                isEndJob = false;
                printCallBack.onAbnormalResponse(16);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            isEndJob = false;
            // The list is empty until endPage has run at least once. An empty list reports code 5
            // and sends nothing.
            int size = mPrintBitmaps.size();
            if (size != 0) {
                generateAndSendPageData(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, outputStream, inputStream, printCallBack, size);
            } else {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                printCallBack.onAbnormalResponse(5);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        } else {
            // On later pages only the cancel flag is checked before sending, because no start
            // instruction is needed.
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            int size = mPrintBitmaps.size();
            if (size != 0) {
                generateAndSendPageData(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, outputStream, inputStream, printCallBack, size);
            } else {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                printCallBack.onAbnormalResponse(5);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
    }

    // Each page bitmap is processed once and then sent quantity times. The two branches differ
    // only in the row count passed to sentPageData: mWidth for 90 and 270 degrees, mHeight
    // otherwise.
    private void generateAndSendPageData(int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack, int size) {
        if(orientation==90||orientation==270){
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = mPrintBitmaps.get(i);
                long startTime = System.currentTimeMillis();
                //处理图像数据
                List<List<List<Byte>>> printData = generatePageData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
                long endTime = System.currentTimeMillis();
                LogFileUtils.e(TAG, "SDK-功能测试-图片处理-开始时间:" + startTime + "\n"
                        + "DK-功能测试-图片处理结束-时间:" + startTime + "\n" + "DK-功能测试-图片处理-总时间:" + (endTime - startTime));
                boolean isSent = false;
                boolean stop = false;
                // A failed send or a cancel stops the copy loop. The flags below are still set, so
                // a waiting cancelJob can continue.
                for (int j = 0; j < quantity; j++) {
                    isSent = sentPageData(mWidth, printData, outputStream, inputStream, printCallBack);
                    if (isSent && printCallBack != null) {
                        mStartPrintQuantity++;
                        printCallBack.onPrintProgress(mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity));
                    }
                    if (isCancelJob || !isSent) {
                        stop = true;
                        break;
                    }
                }
                // These flags are set after every copy loop, whether it succeeded or stopped. That
                // lets cancelJob stop waiting once the page has been handled.
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                // After a stop, onPrintPageCompleted is not called and the remaining bitmaps are
                // not sent.
                if (stop) {
                    return;
                }
                // isSent holds only the result of the last copy, so the page is reported complete
                // only when that copy was acknowledged.
                if (isSent && printCallBack != null) {
                    printCallBack.onPrintPageCompleted();
                    DataCheck.sAllowReportException = true;
                }
            }
        }else{
            for (int i = 0; i < size; i++) {
                Bitmap bitmap = mPrintBitmaps.get(i);
                long startTime = System.currentTimeMillis();
                List<List<List<Byte>>> printData = generatePageData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
                long endTime = System.currentTimeMillis();
                LogFileUtils.e(TAG, "SDK-功能测试-图片处理-开始时间:" + startTime + "\n"
                        + "DK-功能测试-图片处理结束-时间:" + startTime + "\n" + "DK-功能测试-图片处理-总时间:" + (endTime - startTime));
                boolean isSent = false;
                boolean stop = false;
                for (int j = 0; j < quantity; j++) {
                    isSent = sentPageData(mHeight, printData, outputStream, inputStream, printCallBack);
                    if (isSent && printCallBack != null) {
                        mStartPrintQuantity++;
                        printCallBack.onPrintProgress(mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity));
                    }
                    if (isCancelJob || !isSent) {
                        stop = true;
                        break;
                    }
                }
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                if (stop) {
                    return;
                }
                if (isSent && printCallBack != null) {
                    printCallBack.onPrintPageCompleted();
                    DataCheck.sAllowReportException = true;
                }
            }
            }
    }

    // Trims and thresholds the bitmap, then splits it into row packets. The bytes per row are
    // ceil(width / 8), using the height as the width when the page is rotated, and are capped at
    // 48 once the width passes 384 pixels. For example, a 300-pixel width gives ceil(37.5) = 38
    // bytes, and 384 gives 48.
    private List<List<List<Byte>>> generatePageData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap) {
        byte[] printData = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
        List<List<List<Byte>>> rowPageData = null;
        int bytes=48;
        if(orientation==90||orientation==270){
            // In the rotated case the printed row runs along mHeight, so mHeight sets the bytes
            // per row and mWidth is passed as the other dimension.
            rowPageData = B21BitmapUtil.getPacketData(printData, mHeight <= MAX_LABEL_WIDTH ? (int) Math.ceil((mHeight * 10) / 8.0 / 10) : bytes, mWidth);
        } else {
            rowPageData = B21BitmapUtil.getPacketData(printData, mWidth <= MAX_LABEL_WIDTH ? (int) Math.ceil((mWidth * 10) / 8.0 / 10) : bytes, mHeight);
        }
        return rowPageData;
    }

    // Sends the end-of-job check through DataCheck. On success the job is marked as ended. On
    // failure both cancel flags are set, so any sending still in progress stops at its next check.
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
        boolean result = DataCheck.checkResponseData(15, 2, outputStream, inputStream, printCallBack, isCancelJob);
        if (result) {
            isEndJob = true;
        } else {
            isCancelJob = true;
            DataSend.sCancelJob = true;
        }
        return result;
    }

    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
        // A second cancel returns true at once and does not wait again.
        if (isCancelJob || DataSend.sCancelJob) {
            return true;
        } else {
            isCancelJob = true;
            DataSend.sCancelJob = true;
            // Polls up to 300 times, sleeping 10 ms only while mAllowCancel is false, so the total
            // sleep is at most about 3 seconds. Once the sending thread has stopped, it returns
            // true if the job already ended, or the result of endJob otherwise. If the poll runs
            // out, it returns false.
            for (int i = 0; i < 300; i++) {
                try {
                    if (!mAllowCancel) {
                        Thread.sleep(10);
                    }
                    LogFileUtils.e(TAG, "SDK-功能测试-进入退出打印cancel方法-退出是否成功：" + mPrintingProcessCancelJobSuccess);
                    if (mPrintingProcessCancelJobSuccess) {
                        if (isEndJob) {
                            HeartBeatConstant.getInstance().setBeat(true);
                            return true;
                        } else {
                            LogFileUtils.e(TAG, "SDK-功能测试-取消打印调用endJob");
                            return endJob(outputStream, inputStream, printCallBack);
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the wait ends the cancel with false, and endJob is not
                    // called.
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * 图片打印 向打印机发送数据
     *
     * @param height        图片的高度
     * @param pageData      数据集合
     * @param outputStream  输出流
     * @param inputStream   输入流
     * @param printCallBack 打印结果回调
     */
    private boolean sentPageData(int height, List<List<List<Byte>>> pageData, OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
        // For each copy: the page-start instruction, then the row count, then the packet groups,
        // with the printer's reply checked after each step. It returns true only when the final
        // check succeeds. If a cancel is set when a step returns -1, no error callback is made.
        boolean isSend;
        int result = DataSend.printPageStartInstructionSend(outputStream, inputStream, printCallBack);
        if (result == -3) {
            Constant.isExceptionExitPrint = true;
            return false;
        } else if (result == -1) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
            printCallBack.onAbnormalResponse(16);
            HeartBeatConstant.getInstance().setBeat(true);
            return false;
        }
        // The width is passed in but not forwarded here; only the height instruction is sent.
        int pageResult = sendPageHeightAndPageWidth(height, mWidth, outputStream, inputStream, printCallBack);
        if (pageResult == -3) {
            Constant.isExceptionExitPrint = true;
            return false;
        } else if (pageResult == -1) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
            printCallBack.onAbnormalResponse(16);
            HeartBeatConstant.getInstance().setBeat(true);
            return false;
        }
        // The number of groups is ceil(height / 200). A height of 450 gives 2 + 1 = 3 groups, and
        // 400 gives exactly 2. pageData must hold at least that many groups, or get() throws.
        boolean isDivisibleBy200 = height % CHECK_FOR_200 == 0;
        int packageCount = isDivisibleBy200 ? height / CHECK_FOR_200 : height / CHECK_FOR_200 + 1;
        int currentPackageIndex = 1;
        try {
            // With a single group, a full 200-row group gets the group check with index 1 before
            // the final page check. A shorter group gets only the final page check.
            if (packageCount == 1) {
                sendData(pageData.get(0), outputStream);
                if (isDivisibleBy200) {
                    isSend = DataCheck.printCheckData200(outputStream, inputStream, printCallBack, currentPackageIndex, isCancelJob);
                    if (isSend) {
                        isSend = DataCheck.checkResponseData(15, 1, outputStream, inputStream, printCallBack, isCancelJob);
                        if (!isSend) {
                            if (isCancelJob) {
                                mAllowCancel = true;
                                mPrintingProcessCancelJobSuccess = true;
                            }
                        }
                    }
                } else {
                    isSend = DataCheck.checkResponseData(15, 1, outputStream, inputStream, printCallBack, isCancelJob);
                    if (!isSend) {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                    }
                }
            } else {
                // Every group except the last is checked with an index that counts up from 1. Any
                // failed check ends the page with false.
                for (int i = 0; i < packageCount - 1; i++) {
                    sendData(pageData.get(i), outputStream);
                    isSend = DataCheck.printCheckData200(outputStream, inputStream, printCallBack, currentPackageIndex++, isCancelJob);
                    if (!isSend) {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                        return false;
                    }
                }
                sendData(pageData.get(packageCount - 1), outputStream);
                // The last group gets the indexed check only when it holds a full 200 rows. For a
                // height of 400 the indices are 1 and 2, then the final check. For 450, groups 1
                // and 2 are checked by index and the third gets only the final check.
                if (isDivisibleBy200) {
                    isSend = DataCheck.printCheckData200(outputStream, inputStream, printCallBack, currentPackageIndex, isCancelJob);
                    if (isSend) {
                        isSend = DataCheck.checkResponseData(15, 1, outputStream, inputStream, printCallBack, isCancelJob);
                        if (!isSend) {
                            if (isCancelJob) {
                                mAllowCancel = true;
                                mPrintingProcessCancelJobSuccess = true;
                            }
                        }
                    } else {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                        return false;
                    }
                } else {
                    isSend = DataCheck.checkResponseData(15, 1, outputStream, inputStream, printCallBack, isCancelJob);
                    if (!isSend) {
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                isSend = false;
            } else {
                LogFileUtils.e(TAG, "SDK-功能测试-打印发送数据io异常-打印机断开连接-调起回调");
                if (printCallBack != null) {
                    printCallBack.onAbnormalResponse(19);
                    HeartBeatConstant.getInstance().setBeat(true);
                }
                isSend = false;
            }
        }
        return isSend;
    }

    /**
     * 发送打印页的高和宽
     *
     * @param height        页的高
     * @param width         页的宽
     * @param outputStream  输出流
     * @param inputStream   输入流
     * @param printCallBack 打印结果回调
     * @return
     */
    protected int sendPageHeightAndPageWidth(int height, int width, OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
        // The width argument is ignored in this implementation; only the height goes to DataSend.
        return DataSend.printPageHeightInstructionSend(height, outputStream, inputStream, printCallBack);
    }

    /**
     * 发送页数据
     *
     * @param bytes        页数据分包
     * @param outputStream 输出流
     */
    private void sendData(List<List<Byte>> bytes, OutputStream outputStream) throws IOException {
        // Each packet is unboxed into a byte array, written, and followed by a pause. The pause is
        // half the value read from byte 6, or from byte 9 when byte 2 equals (byte) 132, plus 1
        // ms. Each packet therefore needs at least 10 bytes, or 7 bytes in the byte-2 case.
        try {
            int bytesSize = bytes.size();
            for (int i = 0; i < bytesSize; i++) {
                int size = bytes.get(i).size();
                byte[] data = new byte[size];
                for (int j = 0; j < size; j++) {
                    data[j] = bytes.get(i).get(j);
                }
                int tempTime;
                if (data[2] == (byte) 132) {
                    tempTime = ByteUtil.byte2int(data[6]) / 2;
                } else {
                    tempTime = ByteUtil.byte2int(data[9]) / 2;
                }
                long sleep = tempTime + 1;
                LogFileUtils.e(TAG, "SDK-功能测试-B21发送打印数据：" + ByteUtil.toHexLog(data));
                LogFileUtils.e(TAG, "SDK-功能测试-B21休眠时间：" + sleep);
                if (sleep < 0) {
                    sleep = 1;
                }
                outputStream.write(data);
                Thread.sleep(sleep);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas     画布
     * @param text       文本内容
     * @param x          起始x位置
     * @param y          起始y位置
     * @param fontWidth  字体宽(单个文字宽)
     * @param fontHeight 字体高
     * @param charSpace  字符间距
     * @param lineSpace  字符行间距
     * @param fontSize   字符大小
     * @param font       字体
     * @param rotation   旋转
     * @param lineWidth  行宽
     * @param isBold     是否加粗
     * @param fontType   字体类型
     */
    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double fontWidth, double fontHeight, double charSpace, double lineSpace, float fontSize, byte font, int rotation, int lineWidth, boolean isBold, String fontType) {
        // Positions, sizes and spacing are converted from millimetres with mm2Pix. fontSize, font,
        // rotation and lineWidth are passed through unchanged.
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(fontWidth), mm2Pix(fontHeight), mm2Pix(charSpace), mm2Pix(lineSpace), fontSize, font, rotation, lineWidth, isBold, fontType);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas     画布
     * @param text       文本内容
     * @param x          起始x位置
     * @param y          起始y位置
     * @param fontWidth  字体宽
     * @param fontHeight 字体高
     * @param charSpace  字符间距
     * @param lineSpace  字符行间距
     * @param fontSize   字符大小
     * @param font       字体
     * @param rotation   旋转
     * @param lineWidth  行宽
     * @param isBold     是否加粗
     * @param typeface   字体类型
     */
    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double fontWidth, double fontHeight, double charSpace, double lineSpace, float fontSize, byte font, int rotation, int lineWidth, boolean isBold, Typeface typeface) {
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(fontWidth), mm2Pix(fontHeight), mm2Pix(charSpace), mm2Pix(lineSpace), fontSize, font, rotation, lineWidth, isBold, typeface);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas        画布
     * @param content       条码内容
     * @param codeType      条码类型
     * @param x             起始x位置
     * @param y             起始y位置
     * @param barcodeHeight 条码高度
     * @param barcodeWeight 条码宽度
     * @param fontHeight    字符高度
     * @param lineSpace     行间距
     * @param rotation      旋转方向
     * @param compress      压缩
     */
    @Override
    public void drawBarCode(Canvas canvas, String content, int codeType, double x, double y, double barcodeHeight, double barcodeWeight, double fontHeight, double lineSpace, int rotation, int compress) {
        // The page size in pixels is also passed, so the barcode drawing can be related to the
        // page bounds.
        CommonDraw.drawBarCode(canvas, content, codeType, mm2Pix(x), mm2Pix(y), mm2Pix(barcodeHeight), mm2Pix(barcodeWeight), mm2Pix(fontHeight), mm2Pix(lineSpace), rotation, compress, mWidth, mHeight);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas    画布
     * @param content   二维码内容
     * @param x         起始x位置
     * @param y         起始y位置
     * @param codeSize  码大小
     * @param qrCodeLv 二维码纠样式
     */
    @Override
    public void drawQrCode(Canvas canvas, String content, double x, double y, double codeSize, int qrCodeLv) {
        CommonDraw.drawQrCode(canvas, content, mm2Pix(x), mm2Pix(y), mm2Pix(codeSize), qrCodeLv);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas      画布
     * @param bitmap      图片
     * @param x           起始x位置
     * @param y           起始y位置
     * @param widthLimit 图片宽
     * @param heightLimit 图片高
     * @param rotation    旋转
     */
    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, double x, double y, double widthLimit, double heightLimit, int rotation) {
        CommonDraw.drawBitmap(canvas, bitmap, mm2Pix(x), mm2Pix(y), mm2Pix(widthLimit), mm2Pix(heightLimit), rotation);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas     画布
     * @param startX    起始x位置
     * @param startY    起始y位置
     * @param endX      结束x位置
     * @param endY      结束y位置
     * @param lineWidth 线宽
     * @param rotation   旋转
     */
    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double endX, double endY, double lineWidth, int rotation) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(endX), mm2Pix(endY), mm2Pix(lineWidth), rotation);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas      画布
     * @param startX      起始x位置
     * @param startY      起始y位置
     * @param controlX    控制点x位置（提供一个点，形成一条曲线）
     * @param controlY    控制点y位置（提供一个点，形成一条曲线）
     * @param endX        结束x位置
     * @param endY        结束y位置
     * @param widthLimit 行宽
     * @param rotation    旋转
     */
    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double controlX, double controlY, double endX, double endY, double widthLimit, int rotation) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(controlX), mm2Pix(controlY), mm2Pix(endX), mm2Pix(endY), mm2Pix(widthLimit), rotation);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas      画布
     * @param x           起始x位置
     * @param y           起始y位置
     * @param widthLimit 点xy轴的宽度
     * @param heightLimit 点xy轴的高度
     * @param lineWidth   线宽
     * @param rotation    旋转
     * @param hasFill     是否填充
     */
    @Override
    public void drawRectangle(Canvas canvas, double x, double y, double widthLimit, double heightLimit, double lineWidth, int rotation, int hasFill) {
        CommonDraw.drawRectangle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(widthLimit), mm2Pix(heightLimit), mm2Pix(lineWidth), rotation, hasFill);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas      画布
     * @param x           起始x位置
     * @param y           起始y位置
     * @param widthLimit 点xy轴的宽度
     * @param heightLimit 点xy轴的高度
     * @param startY      起始y点位置
     * @param lineWidth   线宽
     * @param rotation    以mm为单位的值
     * @param hasFill     是否填充
     * @param style       样式
     */
    @Override
    public void drawRectangle(Canvas canvas, double x, double y, double widthLimit, double heightLimit, double startY, double lineWidth, double rotation, int hasFill, int style) {
        CommonDraw.drawRectangle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(widthLimit), mm2Pix(heightLimit), mm2Pix(startY), mm2Pix(lineWidth), mm2Pix(rotation), hasFill, style);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas      画布
     * @param x           起始x位置
     * @param y           起始y位置
     * @param widthLimit 点xy轴的宽度
     * @param heightLimit 点xy轴的高度
     * @param radiusX     圆角xy轴的半径
     * @param radiusY     圆角xy轴的半径
     * @param rotation    旋转
     * @param hasFill     是否填充
     */
    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double widthLimit, double heightLimit, double radiusX, double radiusY, int rotation, int hasFill) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(widthLimit), mm2Pix(heightLimit), mm2Pix(radiusX), mm2Pix(radiusY), rotation, hasFill);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas      画布
     * @param x           起始x位置
     * @param y           起始y位置
     * @param radiusX     圆角xy轴的半径
     * @param radiusY     圆角xy轴的半径
     * @param widthLimit 点xy轴的宽度
     * @param heightLimit 点xy轴的高度
     * @param lineWidth   线宽
     * @param rotation    以mm为单位的值
     * @param hasFill     是否填充
     * @param style       样式
     */
    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double radiusX, double radiusY, double widthLimit, double heightLimit, double lineWidth, double rotation, int hasFill, int style) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(radiusX), mm2Pix(radiusY), mm2Pix(widthLimit), mm2Pix(heightLimit), mm2Pix(lineWidth), mm2Pix(rotation), hasFill, style);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas    画布
     * @param x         起始x位置
     * @param y         起始y位置
     * @param radius    半径
     * @param lineWidth 线宽
     * @param hasFill   是否填充
     */
    @Override
    public void drawCircle(Canvas canvas, double x, double y, double radius, double lineWidth, int hasFill) {
        CommonDraw.drawCircle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(radius), mm2Pix(lineWidth), hasFill);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas    画布
     * @param x         起始x位置
     * @param y         起始y位置
     * @param radius    半径
     * @param radiusY   y轴半径
     * @param lineWidth 线宽
     * @param offset    以mm为单位的值
     * @param hasFill   是否填充
     */
    @Override
    public void drawCircle(Canvas canvas, double x, double y, double radius, double radiusY, double lineWidth, double offset, int hasFill) {
        CommonDraw.drawCircle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(radius), mm2Pix(radiusY), mm2Pix(lineWidth), mm2Pix(offset), hasFill);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas      画布
     * @param x           起始x位置
     * @param y           起始y位置
     * @param after       圆心角
     * @param sweep       弧长
     * @param boundsWidth 边界宽
     * @param boundsHeight 边界高
     * @param lineWidth   线宽
     * @param hasFill     是否填充
     * @param rotation    旋转
     */
    @Override
    public void drawOval(Canvas canvas, double x, double y, double after, double sweep, double boundsWidth, double boundsHeight, double lineWidth, int hasFill, int rotation) {
        CommonDraw.drawOval(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(after), mm2Pix(sweep), mm2Pix(boundsWidth), mm2Pix(boundsHeight), mm2Pix(lineWidth), hasFill, rotation);
    }

    /**
     * 关键字段均使用mm为单位，在SDK内部由于对图形密集处理，会统一转换为像素进行绘制
     *
     * @param canvas    画布
     * @param x         起始x位置
     * @param y         起始y位置
     * @param radius    半径
     * @param radiusY   y轴半径
     * @param lineWidth 线宽
     * @param rotation  旋转
     * @param hasFill   是否填充
     */
    @Override
    public void drawOval(Canvas canvas, double x, double y, double radius, double radiusY, double lineWidth, int rotation, int hasFill) {
        CommonDraw.drawOval(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(radius), mm2Pix(radiusY), mm2Pix(lineWidth), rotation, hasFill);
    }

    /**
     * 毫米转为像素（8个像素点为1mm）
     *
     * @param dpi 毫米为单位的值
     * @return 像素值
     */
    @Override
    public int mm2Pix(double dpi) {
        // Rounds up to the next whole pixel unless the product is already a whole number within
        // 1E-10. For example, 2.5 mm gives 20.0, which returns 20. A value of 2.55 mm gives 20.4,
        // which returns 21.
        double temp = dpi * 8;
        if (temp - Math.floor(temp) < 1E-10) {
            return (int) temp;
        }
        return (int) (temp) + 1;
    }

    /**
     * 获取本地打印预览
     *
     * @return bitmap
     */
    @Override
    public Bitmap getPreview() {
        // Builds the preview from the last page rendered by endPage, using the margins and
        // orientation stored by startJob. If getTrimmingData returns null, no preview is returned.
        byte[] trimmingData = getTrimmingData(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mPageBitmap, true);
        // getTrimmingData returns null when any image step fails, and also when no page has been
        // rendered yet, if the image library returns null for that input.
        if (trimmingData == null) {
            return null;
        }
        // In preview mode the processed data is treated as base64 text and decoded back into a
        // Bitmap.
        return Base64BitmapUtil.base64ToBitmap(new String(trimmingData));
    }

    //获取裁剪掉padding的图片数据
    private byte[] getTrimmingData(int rotatedAngle, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap pageBitmap) {
        return getTrimmingData(rotatedAngle, marginTop, marginLeft, marginBottom, marginRight, pageBitmap, false);
    }

    //获取裁剪掉padding的图片数据
    protected byte[] getTrimmingData(int rotatedAngle, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap pageBitmap, boolean isPreView) {
        // The page bitmap is sent to the image library as base64 text. The margins are removed
        // first, then any width beyond 384 pixels is cropped, and finally the result is
        // thresholded. isPreView is passed into the threshold step.
        String base64Str = Base64BitmapUtil.bitmapToBase64(pageBitmap);
        byte[] data = jcImageSdkApi.imageMarginPro(base64Str, marginTop, marginLeft, marginBottom, marginRight);
        if (data == null) return null;
        int temp = calculateCrop(rotatedAngle);
        // The crop step is skipped when calculateCrop returns 0, so pages up to 384 pixels wide go
        // straight to thresholding.
        if (temp != 0) {
            data = jcImageSdkApi.imageCrop(new String(data), 0, 0, 0, temp);
            if (data == null) return null;
        }
        data = jcImageSdkApi.thresholdImageProcess(new String(data), false, 1.0, 127, 8, isPreView);
        return data;
    }

    /**
     * if width/height > maxDps, take the extra pixels off
     */
    protected int calculateCrop(int rotatedAngle) {
        // For example, a 50 mm page is 400 pixels, so it loses 16 pixels. A 40 mm page is 320
        // pixels, so the result is 0 and nothing is cropped. At 90 or 270 degrees the height is
        // measured instead of the width.
        if (rotatedAngle == 90 || rotatedAngle == 270) {
            return Math.max(0, mHeight - MAX_LABEL_WIDTH);
        } else {
            return Math.max(0, mWidth - MAX_LABEL_WIDTH);
        }
    }

    // Worker thread that holds copies of the commitJob arguments and the margins, then runs
    // commitJobSync off the caller's thread. While it runs, the sending, sleeping and waiting for
    // replies happen here, and cancelJob and the other public methods stay free to be called.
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

        CommitJobThread(boolean mIsPrintFirstPage, int mQuantity, int mOrientation, int mMarginTop, int mMarginLeft, int mMarginBottom, int mMarginRight, OutputStream mOutputStream, InputStream mInputStream, PrintCallback mPrintCallBack) {
            this.mIsPrintFirstPage = mIsPrintFirstPage;
            this.mQuantity = mQuantity;
            this.mOrientation = mOrientation;
            this.mOutputStream = mOutputStream;
            this.mInputStream = mInputStream;
            this.mPrintCallBack = mPrintCallBack;
            this.mMarginTop = mMarginTop;
            this.mMarginBottom = mMarginBottom;
            this.mMarginLeft = mMarginLeft;
            this.mMarginRight = mMarginRight;
        }

        @Override
        public void run() {
            super.run();
            // Uses the values captured at construction. A startJob made while this thread runs
            // changes only the shared fields, such as mWidth and mHeight, that commitJobSync reads
            // directly.
            commitJobSync(mIsPrintFirstPage, mQuantity, mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mOutputStream, mInputStream, mPrintCallBack);
        }
    }
}
