/*
 * Turns label layouts given in millimetres into 1-bit raster data and streams it to a
 * network-connected label printer. Callers run startJob, then startPage, any draw calls and
 * endPage for each page, and then commitJob; cancelJob or endJob finish the job. Drawing goes
 * through CommonDraw at 8 pixels per millimetre, and endPage keeps the finished page as a bitmap.
 * commitJob then hands the page to a worker thread, which applies margins, crops it to a 384-pixel
 * print width, thresholds it and sends it in 200-row packets, each followed by a check. The caller
 * thread and the worker share the cancel and handshake flags isCancelJob, mAllowCancel and
 * mPrintingProcessCancelJobSuccess, and both use the singleton's fields.
 */
package com.melbebex.www.jcprintersdk.printer.b21wifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheckWiFi;
import com.melbebex.www.jcprintersdk.data.DataSendWiFi;
import com.melbebex.www.jcprintersdk.heartbeatutil.HeartBeatConstant;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.LogFileUtils;
import com.jingchen.jcimagesdk.jcImageSdkApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class B21WiFiPrintTask implements PrintTask {
    private static final String TAG = "B21WiFiPrintTask";
    /**
     * Worker started by commitJob; a new one is created on each commit and the reference is not
     * read again here.
     */
    private CommitJobThread mCommitJobThread;
    /**
     * Number of raster rows per packet; after each full packet the device is asked to confirm
     * before more rows are sent.
     */
    private static final int CHECK_FOR_200 = 200;
    /**
     * Lazily created shared instance, so every caller of getInstance shares the job state held in
     * the fields below.
     */
    private static B21WiFiPrintTask sB21WiFiPrintTask;
    /**
     * Canvas width in pixels, derived from millimetres by mm2Pix in startJob; it is 0 until
     * startJob runs.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Holds at most the latest finished page, because endPage clears the list before adding to it.
     */
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    /**
     * Set by cancelJob from the caller thread and polled by the worker between copies and during
     * checks; startJob and a failed endJob reset it.
     */
    private boolean isCancelJob;
    /**
     * True once the job has ended, either after an end-of-job check succeeds or on most abort
     * paths; when cancelJob sees it set, it does not send endJob again.
     */
    private boolean isEndJob;
    /**
     * Copies requested by the current commit; together with mPrintCopies it turns the per-commit
     * counter into a job-wide progress number.
     */
    private int mCurrentPrintJobQuantity;
    private int mTotalQuantityOfPrints;

    /**
     * Running total of copies over all commits since startJob, which resets it to 0.
     */
    private int mPrintCopies;
    /**
     * Set true by the worker once it has stopped, or reached a point where cancel may finish;
     * cancelJob waits for it before deciding between returning and calling endJob.
     */
    private boolean mPrintingProcessCancelJobSuccess = true;
    /**
     * False while the worker is sending, which makes cancelJob sleep between polls; set true again
     * wherever the worker stops or finishes a page.
     */
    private boolean mAllowCancel = true;
    private int mOrientation;
    /**
     * Copies sent successfully within the current commit; reset at the start of each
     * commitJobSync.
     */
    private int mStartPrintQuantity;
    /**
     * Last page rendered by endPage, kept so getPreview can rebuild the preview from it.
     */
    private Bitmap mPageBitmap;
    /**
     * Widest print line in pixels; 384 pixels is 48 bytes of 1-bit data per row, which matches the
     * fixed 48 used by generatePageData for wider labels.
     */
    private static final int MAX_LABEL_WIDTH = 384;
    /**
     * Page margins in pixels, set by startJob and copied into each CommitJobThread at commit time.
     */
    int mMarginTop;
    int mMarginBottom;
    int mMarginLeft;
    int mMarginRight;

    /**
     * 单例获取task
     */
    public static B21WiFiPrintTask getInstance() {
        // Checks for the instance again inside the class lock, so two threads that both see null
        // still create only one instance.
        if (sB21WiFiPrintTask == null) {
            synchronized (B21WiFiPrintTask.class) {
                if (sB21WiFiPrintTask == null) {
                    sB21WiFiPrintTask = new B21WiFiPrintTask();
                }
            }
        }
        return sB21WiFiPrintTask;
    }

    /**
     * Protected so that code outside the package and its subclasses gets the shared instance
     * through getInstance rather than creating its own.
     */
    protected B21WiFiPrintTask() {
    }

    /**
     * 开始作业，设置画布w，h，各类数据初始化
     *
     * @param width        画布的宽(单位mm)
     * @param height       画布的高(单位mm)
     * @param orientation  打印方向
     * @param marginTop    页边距上（单位mm）
     * @param marginLeft   页边距左（单位mm）
     * @param marginBottom 页边距下（单位mm）
     * @param marginRight  页边距右（单位mm）
     *                     说明：此方法把数据转为像素
     */

    @Override
    public void startJob(double width, double height, int orientation, double marginTop, double marginLeft, double marginBottom, double marginRight) {
        // Clears both cancel flags, the local one and the one in DataSendWiFi, so a cancel left
        // over from the previous job cannot stop this one.
        isCancelJob = false;
        DataSendWiFi.sCancelJob = false;
        // Starts in the working state, so a cancelJob issued before commitJob polls instead of
        // returning at once.
        mPrintingProcessCancelJobSuccess = false;
        mAllowCancel = false;
        mPrintCopies = 0;
        mCurrentPrintJobQuantity = 0;
        // The total defaults to one copy until setTotalQuantityOfPrints overrides it.
        mTotalQuantityOfPrints = 0x01;
        mOrientation = orientation;
        // Margins and canvas size are converted with mm2Pix, which rounds up; for example a width
        // of 50 mm gives 400 pixels and 47.9 mm gives 384.
        mMarginTop = mm2Pix(marginTop);
        mMarginBottom = mm2Pix(marginBottom);
        mMarginLeft = mm2Pix(marginLeft);
        mMarginRight = mm2Pix(marginRight);
        // 画布宽高转为像素
        mWidth = mm2Pix(width);
        mHeight = mm2Pix(height);
    }

    /**
     * 一页开始之前，转入画布，开始画图
     *
     * @param canvas    画布类
     * @param pageIndex 页码
     */
    @Override
    public void startPage(Canvas canvas, int pageIndex) {
        // Passes the pixel canvas size fixed by startJob; startJob must therefore run first, or
        // the page is 0 by 0.
        CommonDraw.startPage(canvas, mWidth, mHeight, pageIndex);
    }

    /**
     * 一页结束，返回页作业，一页结束后把画布装换成位图
     *
     * @param pageIndex 页码
     */
    @Override
    public void endPage(int pageIndex) {
        // Only one page bitmap is kept at a time: the list is cleared and refilled, and
        // commitJobSync sends whatever page the last endPage stored.
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, pageIndex);
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    /**
     * 作业结束，打印总份数
     *
     * @param totalQuantityOfPrints 总份数
     */
    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        // Overrides the single-copy default that startJob sets.
        mTotalQuantityOfPrints = totalQuantityOfPrints;
    }


    /**
     * Thread wrapper that captures every argument of one commit, so the worker keeps the margins
     * and streams it was started with even if fields change later.
     */
    class CommitJobThread extends Thread {
        boolean mIsPrintFirstPage;
        int mQuantity;
        int mOrientation;
        int mMarginTop, mMarginBottom, mMarginLeft, mMarginRight;
        OutputStream mOutputStream;
        InputStream mInputStream;
        PrintCallback mPrintCallBack;

        /**
         * Margin parameters come in the order top, left, bottom, right, as commitJob passes them,
         * and are stored under their matching names.
         */
        CommitJobThread(boolean isPrintFirstPage, int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback PrintCallback) {
            mIsPrintFirstPage = isPrintFirstPage;
            mQuantity = quantity;
            mOrientation = orientation;

            mOutputStream = outputStream;
            mInputStream = inputStream;
            mPrintCallBack = PrintCallback;
            this.mMarginTop = marginTop;
            this.mMarginBottom = marginBottom;
            this.mMarginLeft = marginLeft;
            this.mMarginRight = marginRight;
        }


        /**
         * Runs the whole send synchronously on this worker thread, so every PrintCallback call
         * made during sending arrives off the caller's thread.
         */
        @Override
        public void run() {
            super.run();
            commitJobSync(mIsPrintFirstPage, mQuantity, mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mOutputStream, mInputStream, mPrintCallBack);
        }


    }


    /**
     * 作业结束，提交作业(在新线程中执行)
     *
     * @param isPrintFirstPage 是否是打印第一页
     * @param quantity         打印份数
     * @param orientation      纸张方向
     * @param ip               未使用
     * @param outputStream     数据输出流
     * @param inputStream      数据输入流
     * @param PrintCallBack    回调
     */
    @Override
    public void commitJob(boolean isPrintFirstPage, int quantity, int orientation, String ip, OutputStream outputStream, InputStream inputStream, PrintCallback PrintCallBack) {
        // A cancel that arrives before the commit marks the job as stopped and starts no worker,
        // so a cancelJob waiting in its loop can go on.
        if (isCancelJob) {
            mAllowCancel = true;
            mPrintingProcessCancelJobSuccess = true;
            return;
        }
        // Clearing both flags before the thread starts makes a cancelJob issued from now on wait
        // for the worker to reach a stopping point.
        mAllowCancel = false;
        mPrintingProcessCancelJobSuccess = false;
        mCommitJobThread = new CommitJobThread(isPrintFirstPage, quantity, orientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, outputStream, inputStream, PrintCallBack);
        mCommitJobThread.start();
    }

    /**
     * 执行提交作业
     */
    private void commitJobSync(boolean isPrintFirstPage, int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback PrintCallBack) {
        // Computes progress offsets for this commit. For example, a first commit of 3 copies makes
        // mPrintCopies 3, so progress reads 1 to 3; a second commit of 2 makes it 5 with an offset
        // of 3, so progress reads 4 and 5.
        mStartPrintQuantity = 0;
        mPrintCopies += quantity;
        mCurrentPrintJobQuantity = quantity;
        //页边距错误
        if (CommonDraw.marginError(orientation, marginTop, marginLeft, marginBottom, marginRight, mWidth, mHeight)) {
            PrintCallBack.onAbnormalResponse(24);
            isEndJob = true;
            HeartBeatConstant.getInstance().setBeat(true);
            return;
        }
        //发送指令期间不能关闭心跳
        HeartBeatConstant.getInstance().setBeat(false);
        // Only the first page sends the job-start instruction; later commits go straight to page
        // data.
        if (isPrintFirstPage) {
            //设置打印信息
            int status = DataSendWiFi.printStartInstructionSend(outputStream, inputStream, PrintCallBack);
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            if (status == -4) {
                isEndJob = true;
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                PrintCallBack.onAbnormalResponse(22);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            // Status -3 raises the global Constant.isExceptionExitPrint flag instead of calling
            // back, and marks the job ended.
            if (status == -3) {
                mAllowCancel = true;
                isEndJob = true;
                mPrintingProcessCancelJobSuccess = true;
                Constant.isExceptionExitPrint = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            if (status == -2) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                isEndJob = true;
                PrintCallBack.onAbnormalResponse(8);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            // Status -1 reports code 16 but leaves isEndJob false, so a later cancelJob still
            // sends endJob.
            if (status == -1) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                isEndJob = false;
                PrintCallBack.onAbnormalResponse(16);
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            isEndJob = false;
            // 获取图片
            int size = mPrintBitmaps.size();
            // With no page rendered (endPage never ran) there is nothing to send, so code 5 is
            // reported and the worker stops.
            if (size == 0) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                PrintCallBack.onAbnormalResponse(5);
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                generateAndSendPageData(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, outputStream, inputStream, PrintCallBack, size);
            }
        } else {
            //请求取消
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return;
            }
            int size = mPrintBitmaps.size();
            if (size == 0) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                PrintCallBack.onAbnormalResponse(5);
                HeartBeatConstant.getInstance().setBeat(true);
            } else {
                generateAndSendPageData(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, outputStream, inputStream, PrintCallBack, size);
            }
        }
    }

    /**
     * 生成并发送页数据
     */
    private void generateAndSendPageData(int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream outputStream, InputStream inputStream, PrintCallback PrintCallBack, int size) {
        //竖打时
        if (orientation == 90 || orientation == 270) {
            //遍历图片
            for (int i = 0; i < size; i++) {
                // The print width runs along the canvas height here, so the raster is built from
                // the rotated page and mWidth is passed as the row count. Each page is converted
                // once and then sent quantity times.
                boolean sentPageDataSuccess = false;
                boolean isCancelPrint = false;
                Bitmap bitmap = mPrintBitmaps.get(i);
                //获取每页图片的数据
                long handingBitmapStartTime = System.currentTimeMillis();
                List<List<List<Byte>>> pageData = generatePageData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
                LogFileUtils.e(TAG, "SDK-功能测试-图片处理-开始时间:" + handingBitmapStartTime + "\nDK-功能测试-图片处理结束-时间:" + handingBitmapStartTime + "\nDK-功能测试-图片处理-总时间:" + (System.currentTimeMillis() - handingBitmapStartTime));
                // One full page transfer per copy; progress is reported only for copies that were
                // sent successfully.
                for (int j = 0; j < quantity; j++) {
                    //发one page数据
                    sentPageDataSuccess = sentPageData(mWidth, pageData, outputStream, inputStream, PrintCallBack);
                    if (sentPageDataSuccess) {
                        if (PrintCallBack != null) {
                            PrintCallBack.onPrintProgress(++mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity));
                        }
                    }
                    //请求取消
                    if (isCancelJob || !sentPageDataSuccess) {
                        isCancelPrint = true;
                        break;
                    }
                }
                // Marks a point where cancel may finish: after each page, whether it was completed
                // or stopped.
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                if (isCancelPrint) {
                    return;
                }
                // Reports the page as completed only if the last copy sent, then re-enables
                // exception reporting in DataCheckWiFi.
                if (sentPageDataSuccess && PrintCallBack != null) {
                    PrintCallBack.onPrintPageCompleted();
                    DataCheckWiFi.sAllowReportException = true;
                }
            }
        } else {
            // In landscape orientation the canvas height is the number of rows sent for each copy;
            // otherwise the steps match the rotated branch.
            for (int i = 0; i < size; i++) {
                boolean sentPageDataSuccess = false;
                boolean isCancelPrint = false;
                Bitmap bitmap = mPrintBitmaps.get(i);
                long handingBitmapStartTime = System.currentTimeMillis();
                List<List<List<Byte>>> pageData = generatePageData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);

                LogFileUtils.e(TAG, "SDK-功能测试-图片处理-开始时间:" + handingBitmapStartTime + "\nDK-功能测试-图片处理结束-时间:" + handingBitmapStartTime + "\nDK-功能测试-图片处理-总时间:" + (System.currentTimeMillis() - handingBitmapStartTime));
                for (int j = 0; j < quantity; j++) {
                    //发one page数据
                    sentPageDataSuccess = sentPageData(mHeight, pageData, outputStream, inputStream, PrintCallBack);
                    if (sentPageDataSuccess) {
                        if (PrintCallBack != null) {
                            PrintCallBack.onPrintProgress(++mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity));
                        }
                    }
                    //请求取消
                    if (isCancelJob || !sentPageDataSuccess) {
                        isCancelPrint = true;
                        break;
                    }
                }
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                // Leaves the page loop on cancel or failure; since nothing follows the loop this
                // ends the send just as the rotated branch's return does.
                if (isCancelPrint) {
                    break;
                }
                if (sentPageDataSuccess && PrintCallBack != null) {
                    PrintCallBack.onPrintPageCompleted();
                    DataCheckWiFi.sAllowReportException = true;
                }
            }
        }
    }

    /**
     * Builds the packet list for one page. Each row is ceil(printWidth / 8) bytes, capped at 48;
     * for example a 100-pixel width gives 1000 / 8 = 125, then 12.5, which rounds up to 13 bytes.
     * The row count is the canvas dimension that runs at right angles to the print width.
     */
    private List<List<List<Byte>>> generatePageData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap) {
        List<List<List<Byte>>> pageData = null;
        //非竖打时
        if (orientation != 90 && orientation != 270) {
            byte[] base64Bytes = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
            // The width is multiplied by 10 and divided by 8 in integer arithmetic before the
            // float division, so the ceiling sees one decimal place; 384 gives exactly 48.
            pageData = (mWidth <= MAX_LABEL_WIDTH) ?
                    B21WiFiBitmapUtil.getPacketData(base64Bytes, (int) Math.ceil((mWidth * 10 / 8) / 10.0f), mHeight) : (B21WiFiBitmapUtil.getPacketData(base64Bytes, 48, mHeight));

        } else {
            byte[] base64Bytes = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);

            // For 90 and 270 degrees the height is the print width and the width is the number of
            // rows.
            pageData = (mHeight <= MAX_LABEL_WIDTH) ? B21WiFiBitmapUtil.getPacketData(base64Bytes, (int) Math.ceil((mHeight * 10 / 8) / 10.0f), mWidth)
                    : B21WiFiBitmapUtil.getPacketData(base64Bytes, 48, mWidth);

        }
        return pageData;
    }

    /**
     * 取消作业
     *
     * @param outputStream  数据输出流
     * @param inputStream   数据输入流
     * @param PrintCallBack 回调
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback PrintCallBack) {
        // A second cancel returns true at once if either flag shows that a cancel is already in
        // progress.
        if (isCancelJob || DataSendWiFi.sCancelJob) {
            return true;
        }
        isCancelJob = true;
        DataSendWiFi.sCancelJob = true;
        // Polls up to 300 times. It sleeps 10 ms only while mAllowCancel is false, so the wait is
        // about 3 seconds at most, and it returns false if the worker never reaches a stopping
        // point in that time.
        for (int i = 0; i < 300; i++) {
            try {
                if (mAllowCancel == false) {
                    Thread.sleep(10);
                }
                if (mPrintingProcessCancelJobSuccess) {
                    //作业已结束，不再调用endJob
                    if (isEndJob) {
                        HeartBeatConstant.getInstance().setBeat(true);
                        return true;
                    }
                    LogFileUtils.e("B21WiFiPrintTask", "SDK-功能测试-进入退出打印cancel方法-退出成功");
                    // Otherwise the job is closed through endJob, whose result becomes the cancel
                    // result.
                    return endJob(outputStream, inputStream, PrintCallBack);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 发送页数据
     *
     * @param pageHeight    页数据行数
     * @param pageData      页数据
     * @param outputStream  数据输出流
     * @param inputStream   数据输入流
     * @param PrintCallBack 回调
     * @return 是否发送成功
     */
    private boolean sentPageData(int pageHeight, List<List<List<Byte>>> pageData, OutputStream outputStream, InputStream inputStream, PrintCallback PrintCallBack) {
        // Sends one copy of a page: the page-start instruction, the page height, then the raster
        // packets. Status -3 from either instruction raises the global exit flag; -1 reports code
        // 16 unless a cancel is pending. Any other status goes on.
        int status;
        status = DataSendWiFi.printPageStartInstructionSend(outputStream, inputStream, PrintCallBack);
        if (status == -3) {
            Constant.isExceptionExitPrint = true;
            return false;
        } else if (status == -1) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            } else {
                PrintCallBack.onAbnormalResponse(16);
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }

        }
        status = DataSendWiFi.printPageHeightInstructionSend(pageHeight, outputStream, inputStream, PrintCallBack);
        if (status == -3) {
            Constant.isExceptionExitPrint = true;
            return false;
        } else if (status == -1) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            } else {
                PrintCallBack.onAbnormalResponse(16);
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
        }

        boolean checkData200SuccessFlag;
        int count = 0;
        // Splits the page into 200-row packets, rounding up: 450 rows gives 3 packets, 400 gives 2
        // and 150 gives 1.
        boolean is200Multiple = pageHeight % CHECK_FOR_200 == 0;
        int packetCount = is200Multiple ? pageHeight / CHECK_FOR_200 : pageHeight / CHECK_FOR_200 + 1;
        try {
            // A single packet is checked alone. When it holds exactly 200 rows it also gets a
            // 200-row check; in every case the device's final response (15, 1) decides success.
            if (packetCount == 1) {
                sendData(pageData.get(0), outputStream);
                LogFileUtils.e(TAG, "SDK-B21-发送完200行数据");
                if (is200Multiple) {
                    checkData200SuccessFlag = DataCheckWiFi.printCheckData200(outputStream, inputStream, PrintCallBack, ++count, isCancelJob);
                    if (checkData200SuccessFlag) {
                        boolean checkResponseFlag;
                        checkResponseFlag = DataCheckWiFi.checkResponseData(15, 1, outputStream, inputStream, PrintCallBack, isCancelJob);
                        if (checkResponseFlag) {
                            return true;
                        }
                        if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                    }
                    return false;
                } else {
                    boolean checkResponseFlag;
                    checkResponseFlag = DataCheckWiFi.checkResponseData(15, 1, outputStream, inputStream, PrintCallBack, isCancelJob);
                    if (checkResponseFlag) {
                        return true;
                    }
                    if (isCancelJob) {
                        mAllowCancel = true;
                        mPrintingProcessCancelJobSuccess = true;
                    }
                    return false;
                }
            }

            // Every packet except the last is followed by a 200-row check. The count increases
            // with each check and is passed on, so the device can match the check to its packet.
            int forPacketCount = packetCount - 1;
            for (int i = 0; i < forPacketCount; i++) {
                sendData(pageData.get(i), outputStream);
                LogFileUtils.e(TAG, "SDK-B21-发送完第" + i + "包" + "200行数据");
                // A failed check stops the page; if a cancel caused it, the handshake flags are
                // set so that cancelJob can go on.
                checkData200SuccessFlag = DataCheckWiFi.printCheckData200(outputStream, inputStream, PrintCallBack, ++count, isCancelJob);
                if (!checkData200SuccessFlag) {
                    if (isCancelJob) {
                        mAllowCancel = true;
                        mPrintingProcessCancelJobSuccess = true;
                    }
                    return false;
                }
            }
            // The last packet gets a 200-row check only when it is full, that is when the height
            // is a multiple of 200, before the final response check.
            sendData(pageData.get(forPacketCount), outputStream);
            LogFileUtils.e(TAG, "SDK-B21-发送完最后包-200行数据");
            if (is200Multiple) {
                checkData200SuccessFlag = DataCheckWiFi.printCheckData200(outputStream, inputStream, PrintCallBack, ++count, isCancelJob);
                if (checkData200SuccessFlag) {
                    boolean checkResponseFlag;
                    checkResponseFlag = DataCheckWiFi.checkResponseData(15, 1, outputStream, inputStream, PrintCallBack, isCancelJob);
                    if (checkResponseFlag) {
                        return true;
                    }
                    if (isCancelJob) {
                        mAllowCancel = true;
                        mPrintingProcessCancelJobSuccess = true;
                    }
                    return false;
                } else {
                    if (isCancelJob) {
                        mAllowCancel = true;
                        mPrintingProcessCancelJobSuccess = true;
                    }
                    return false;
                }
            } else {
                boolean checkResponseFlag;
                checkResponseFlag = DataCheckWiFi.checkResponseData(15, 1, outputStream, inputStream, PrintCallBack, isCancelJob);
                if (checkResponseFlag) {
                    return true;
                }
                if (isCancelJob) {
                    mAllowCancel = true;
                    mPrintingProcessCancelJobSuccess = true;
                }
                return false;
            }
        } catch (IOException e) {
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                return false;
            }
            if (PrintCallBack != null) {
                LogFileUtils.e(TAG, "SDK-功能测试-打印发送数据io异常-打印机断开连接");
                PrintCallBack.onAbnormalResponse(19);
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
        }
        return false;
    }

    /**
     * Reads pageData as one packet made of rows of boxed bytes, unboxes each row into an array and
     * writes it as one write call, pausing 1 ms between rows.
     */
    private void sendData(List<List<Byte>> pageData, OutputStream outputStream) throws IOException {
        try {
            int rowCount = pageData.size();
            for (int i = 0; i < rowCount; i++) {
                int byteCount = pageData.get(i).size();
                byte[] bytes = new byte[byteCount];
                for (int j = 0; j < byteCount; j++) {
                    byte b = pageData.get(i).get(j);
                    bytes[j] = b;
                }
                outputStream.write(bytes);
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 作业结束
     *
     * @param outputStream  数据输出流
     * @param inputStream   数据输入流
     * @param PrintCallBack 回调
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback PrintCallBack) {
        // Asks the device for the end-of-job response (15, 2), passing the current cancel state.
        boolean checkResult;
        checkResult = DataCheckWiFi.checkResponseData(15, 2, outputStream, inputStream, PrintCallBack, isCancelJob);
        if (checkResult) {
            isEndJob = true;
            LogFileUtils.e(TAG, "SDK-功能测试-进入endJob方法-是否结束成功：" + isEndJob);
            return isEndJob;
        } else {
            // On failure both cancel flags are cleared, so a later cancelJob is not
            // short-circuited and can try to end the job again.
            isCancelJob = false;
            DataSendWiFi.sCancelJob = false;
            LogFileUtils.e(TAG, "SDK-功能测试-进入打印endJob方法-是否结束成功：" + false);
            return false;
        }
    }

    /**
     * 打印文字
     *
     * @param canvas      块打印画布类
     * @param text        打印文本
     * @param x           打印坐标(单位mm)
     * @param y           打印坐标(单位mm)
     * @param width       打印文本宽(单位mm)
     * @param height      打印文本高(单位mm)
     * @param startX      矩阵缩放的初始中心点
     * @param startY      矩阵缩放的初始中心点
     * @param textSize    字体大小
     * @param orientation 打印方向
     * @param align       打印位置
     * @param drawMode    绘制参数
     * @param isBold      字体是否加粗
     * @param fontFamily  字体类型
     */
    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double startX, double startY, float textSize, byte orientation, int align, int drawMode, boolean isBold, String fontFamily) {
        // Positions and sizes are converted from millimetres to pixels, while textSize,
        // orientation, alignment and the style values pass through unchanged.
        CommonDraw.drawText(canvas, text,
                mm2Pix(x), mm2Pix(y), mm2Pix(width),
                mm2Pix(height), mm2Pix(startX), mm2Pix(startY),
                textSize, orientation, align, drawMode, isBold, fontFamily);
    }

    /**
     * 打印文字
     *
     * @param canvas         块打印画布类
     * @param text           打印文本
     * @param x              打印坐标(单位mm)
     * @param y              打印坐标(单位mm)
     * @param width          打印文本宽(单位mm)
     * @param height         打印文本高(单位mm)
     * @param startX         矩阵缩放的初始中心点
     * @param startY         矩阵缩放的初始中心点
     * @param textSize       字体大小
     * @param orientation    打印方向
     * @param align          打印位置
     * @param drawMode       绘制参数
     * @param isBold         字体是否加粗
     * @param customTypeface 字体类型
     */
    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double startX, double startY, float textSize, byte orientation, int align, int drawMode, boolean isBold, Typeface customTypeface) {
        // Same conversion as the font-family overload, with a ready Typeface given instead of a
        // family name.
        CommonDraw.drawText(canvas, text,
                mm2Pix(x), mm2Pix(y), mm2Pix(width),
                mm2Pix(height), mm2Pix(startX), mm2Pix(startY),
                textSize, orientation, align, drawMode, isBold, customTypeface);
    }

    /**
     * 打印条形码
     *
     * @param canvas      画布类
     * @param text        内容
     * @param codeType    条形码类型
     * @param width       打印文本宽(单位mm)
     * @param height      打印文本高(单位mm)
     * @param startX      矩阵缩放的初始中心点
     * @param startY      矩阵缩放的初始中心点
     * @param x           打印坐标(单位mm)
     * @param y           打印坐标(单位mm)
     * @param digitHeight 条码高
     * @param leftPadding 左边距边距(单位mm)
     */
    @Override
    public void drawBarCode(Canvas canvas, String text, int codeType, double width, double height, double startX, double startY, double x, double y, int digitHeight, int leftPadding) {
        // The code type, digitHeight and leftPadding pass through without conversion, and the
        // canvas pixel size from startJob is added so CommonDraw knows the page bounds.
        CommonDraw.drawBarCode(canvas, text, codeType, mm2Pix(width), mm2Pix(height), mm2Pix(startX), mm2Pix(startY), mm2Pix(x), mm2Pix(y), digitHeight, leftPadding, mWidth, mHeight);
    }


    /**
     * 打印二维码
     *
     * @param canvas    画布类
     * @param text      内容
     * @param x         打印坐标(单位mm)
     * @param y         打印坐标(单位mm)
     * @param width     二维码宽(单位mm)
     * @param errorRank 容错率
     */
    @Override
    public void drawQrCode(Canvas canvas, String text, double x, double y, double width, int errorRank) {
        // Position and side length are converted to pixels; the error-correction rank passes
        // through unchanged.
        CommonDraw.drawQrCode(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), errorRank);
    }

    /**
     * 打印图形
     *
     * @param canvas 画布类
     * @param bitmap Base64图片
     * @param startX 打印坐标(单位mm)
     * @param startY 打印坐标(单位mm)
     * @param width  打印文本宽(单位mm)
     * @param height 打印文本高(单位mm)
     * @param angle  图片旋转角度
     */
    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, double startX, double startY, double width, double height, int angle) {
        // The rotation angle is passed as given, and only the position and target size are
        // converted.
        CommonDraw.drawBitmap(canvas, bitmap, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), angle);
    }

    /**
     * 打印横线
     *
     * @param canvas 画布类
     * @param startX 矩阵缩放的初始中心点
     * @param startY 矩阵缩放的初始中心点
     * @param stopX  坐标(单位mm)
     * @param stopY  坐标(单位mm)
     * @param size   线粗(单位mm)
     * @param style  线型
     */
    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double stopX, double stopY, double size, int style) {
        // The line thickness is converted to pixels together with the end points.
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(size), style);
    }

    /**
     * 打印横线
     *
     * @param canvas 画布类
     * @param startX 矩阵缩放的初始中心点
     * @param startY 矩阵缩放的初始中心点
     * @param stopX  打印坐标(单位mm)
     * @param stopY  打印坐标(单位mm)
     * @param space  间隔(单位mm)
     * @param size   线粗(单位mm)
     * @param gap    虚线间隔(单位mm)
     * @param style  线型
     */
    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double stopX, double stopY, double space, double size, double gap, int style) {
        // Spacing and gap lengths are converted to pixels as well, while the style code passes
        // through.
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(space), mm2Pix(size), mm2Pix(gap), style);
    }

    /**
     * 打印l类的东西
     *
     * @param canvas    画布类
     * @param startX    矩阵缩放的初始中心点
     * @param startY    矩阵缩放的初始中心点
     * @param width     打印文本宽(单位mm)
     * @param height    打印文本高(单位mm)
     * @param size      线粗(单位mm)
     * @param color     颜色
     * @param itemRound 弧度
     */
    @Override
    public void drawRectangle(Canvas canvas, double startX, double startY, double width, double height, double size, int color, int itemRound) {
        // Colour and itemRound pass through unchanged; all lengths are converted to pixels.
        CommonDraw.drawRectangle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), mm2Pix(size), color, itemRound);
    }

    /**
     * 打印l加粗类的东西
     *
     * @param canvas    画布类
     * @param startX    矩阵缩放的初始中心点
     * @param startY    矩阵缩放的初始中心点
     * @param width     打印文本宽(单位mm)
     * @param height    打印文本高(单位mm)
     * @param size      距离(单位mm)
     * @param width2    线粗(单位mm)
     * @param height2   线粗(单位mm)
     * @param color     颜色
     * @param itemRound 弧度
     */
    @Override
    public void drawRectangle(Canvas canvas, double startX, double startY, double width, double height, double size, double width2, double height2, int color, int itemRound) {
        // Both extra line thicknesses, width2 and height2, are converted along with the box.
        CommonDraw.drawRectangle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), mm2Pix(size), mm2Pix(width2), mm2Pix(height2), color, itemRound);
    }

    /**
     * 打印矩形
     *
     * @param canvas    画布类
     * @param startX    矩阵缩放的初始中心点
     * @param startY    矩阵缩放的初始中心点
     * @param width     打印文本宽(单位mm)
     * @param height    打印文本高(单位mm)
     * @param size      距离(单位mm)
     * @param round     圆角(单位mm)
     * @param color     颜色
     * @param itemRound 弧度
     */
    @Override
    public void drawRoundRect(Canvas canvas, double startX, double startY, double width, double height, double size, double round, int color, int itemRound) {
        // The corner radius is converted to pixels like the other lengths.
        CommonDraw.drawRoundRect(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), mm2Pix(size), mm2Pix(round), color, itemRound);
    }

    /**
     * 打印矩形
     *
     * @param canvas    画布类
     * @param startX    矩阵缩放的初始中心点
     * @param startY    矩阵缩放的初始中心点
     * @param width     打印文本宽(单位mm)
     * @param height    打印文本高(单位mm)
     * @param size      距离(单位mm)
     * @param width2    线粗(单位mm)
     * @param height2   线粗(单位mm)
     * @param round     圆角(单位mm)
     * @param color     颜色
     * @param itemRound 弧度
     */
    @Override
    public void drawRoundRect(Canvas canvas, double startX, double startY, double width, double height, double size, double width2, double height2, double round, int color, int itemRound) {
        // Adds the two line thicknesses to the rounded-rectangle conversion.
        CommonDraw.drawRoundRect(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), mm2Pix(size), mm2Pix(width2), mm2Pix(height2), mm2Pix(round), color, itemRound);
    }

    /**
     * 打印圆
     *
     * @param canvas   画布类
     * @param startX   矩阵缩放的初始中心点
     * @param startY   矩阵缩放的初始中心点
     * @param size     距离(单位mm)
     * @param diameter 直径(单位mm)
     * @param color    颜色
     */
    @Override
    public void drawCircle(Canvas canvas, double startX, double startY, double size, double diameter, int color) {
        // The diameter and size values are converted; colour passes through.
        CommonDraw.drawCircle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(size), mm2Pix(diameter), color);
    }

    /**
     * 打印圆加粗类
     *
     * @param canvas    画布类
     * @param startX    矩阵缩放的初始中心点
     * @param startY    矩阵缩放的初始中心点
     * @param size      距离(单位mm)
     * @param diameter  直径(单位mm)
     * @param diameter2 直径(单位mm)
     * @param width     线粗(单位mm)
     * @param color     颜色
     */
    @Override
    public void drawCircle(Canvas canvas, double startX, double startY, double size, double diameter, double diameter2, double width, int color) {
        // The second diameter and the line width are converted as well.
        CommonDraw.drawCircle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(size), mm2Pix(diameter), mm2Pix(diameter2), mm2Pix(width), color);
    }

    /**
     * 打印椭圆
     *
     * @param canvas    画布类
     * @param startX    矩阵缩放的初始中心点
     * @param startY    矩阵缩放的初始中心点
     * @param width     打印文本宽(单位mm)
     * @param height    打印文本高(单位mm)
     * @param size      距离(单位mm)
     * @param color     颜色
     * @param itemRound 弧度
     */
    @Override
    public void drawOval(Canvas canvas, double startX, double startY, double width, double height, double size, int color, int itemRound) {
        // Ellipse bounds and size are converted; colour and itemRound pass through.
        CommonDraw.drawOval(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), mm2Pix(size), color, itemRound);
    }

    /**
     * 打印椭圆
     *
     * @param canvas    画布类
     * @param startX    矩阵缩放的初始中心点
     * @param startY    矩阵缩放的初始中心点
     * @param width     打印文本宽(单位mm)
     * @param height    打印文本高(单位mm)
     * @param size      距离(单位mm)
     * @param width2    线粗(单位mm)
     * @param height2   线粗(单位mm)
     * @param color     颜色
     * @param itemRound 弧度
     */
    @Override
    public void drawOval(Canvas canvas, double startX, double startY, double width, double height, double size, double width2, double height2, int color, int itemRound) {
        // Adds the two line thicknesses to the ellipse conversion.
        CommonDraw.drawOval(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), mm2Pix(size), mm2Pix(width2), mm2Pix(height2), color, itemRound);
    }

    /**
     * 毫米转像素
     *
     * @param mm 毫米单位的尺寸
     * @return 像素
     */
    @Override
    public int mm2Pix(double mm) {
        // Uses 8 pixels per millimetre and rounds any fraction up, with a tolerance of 1e-10 so
        // that exact products are not pushed up: 10 mm gives 80, 10.05 mm gives 80.4 and then 81.
        double pix = mm * 8;
        return (int) (pix - Math.floor(pix) >= 1e-10 ? (int) pix + 1 : pix);
    }

    /**
     * 获取预览位图：处理页边距，裁切超宽部分，三色转化
     *
     * @return 预览位图
     */
    @Override
    public Bitmap getPreview() {
        // Rebuilds the preview from the last page stored by endPage, using the job's orientation
        // and margins, in three-colour mode; the image SDK returns Base64 text, which is decoded
        // back to a Bitmap.
        byte[] previewBytes = getTrimmingData(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mPageBitmap, true);
        if (previewBytes == null) {
            return null;
        }
        return Base64BitmapUtil.base64ToBitmap(new String(previewBytes));

    }

    /**
     * 获取裁剪数据：处理页边距，裁切超宽部分，二值化处理
     */
    private byte[] getTrimmingData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap) {
        // The print path uses two-level thresholding, as opposed to the three-colour mode used for
        // the preview.
        return getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap, false);
    }

    private byte[] getTrimmingData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap, boolean threeColor) {
        // Encodes the bitmap as Base64 for the image SDK. Each step returns Base64 bytes that are
        // turned back into a String for the next step, and a null at any step makes the whole
        // result null.
        byte[] marginProResultBytes = jcImageSdkApi.imageMarginPro(Base64BitmapUtil.bitmapToBase64(bitmap), marginTop, marginLeft, marginBottom, marginRight);
        if (marginProResultBytes == null) {
            return null;
        }

        //计算裁切的宽度
        int crop = calculateCrop(orientation);
        if (crop != 0) {
            marginProResultBytes = jcImageSdkApi.imageCrop(new String(marginProResultBytes), 0, 0, 0, crop);
            if (marginProResultBytes == null) {
                return null;
            }
        }
        // Thresholds at level 127 with a contrast factor of 1.0, and threeColor switches between
        // print and preview output.
        return jcImageSdkApi.thresholdImageProcess(new String(marginProResultBytes), false, 1.0, 127, 0x08, threeColor);
    }


    /**
     * 计算裁切宽度
     *
     * @param orientation 方向
     * @return 超出384像素的宽度
     */
    private int calculateCrop(int orientation) {
        // In rotated orientations the height is the print width. For example, a 50 mm canvas is
        // 400 pixels, which gives a crop of 16, and anything up to 384 pixels gives 0.
        if (orientation == 90 || orientation == 270) {
            return Math.max(0, mHeight - 384);
        } else {
            return Math.max(0, mWidth - 384);
        }
    }


}
