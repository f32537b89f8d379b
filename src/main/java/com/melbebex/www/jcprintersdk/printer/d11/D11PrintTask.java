/*
 * Drives a label print job over a pair of byte streams. startJob sets the page size and margins in
 * pixels at 8 per millimetre, the draw methods render onto a canvas through CommonDraw, endPage
 * keeps the rendered page, and commitJob sends it. Each commit starts a CommitJobThread that
 * captures the current page list and submits the real work to a single-thread executor, so commits
 * run one after another. The worker trims the bitmap to the printable width and sends a fixed
 * sequence of instructions followed by 200-row data chunks. It then polls the input stream for
 * page numbers until the running copy count is reached, while cancelJob, running on the caller's
 * thread, coordinates with the worker through volatile flags.
 */
package com.melbebex.www.jcprintersdk.printer.d11;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.Constant;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataGenerator;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared instance holds all job state in its fields, so only one job at a time can be tracked,
 * and startJob must be called before drawing or committing so that the pixel sizes are set.
 */
public class D11PrintTask implements PrintTask {
    private static final String TAG = "D11PrintTask";
    /**
     * Widest row in pixels that the data path sends: 96 px is 12 mm at 8 px per mm and 12 bytes at
     * 8 pixels per byte, which is why wider pages are cropped to it and use a fixed 12-byte row.
     */
    private static final int MAX_LABEL_WIDTH = 96;
    private static D11PrintTask sSMTPrintTask;
    private int mHeight = 0;
    private int mWidth = 0;
    /**
     * Page list that endPage replaces on every call; a CommitJobThread captures the reference when
     * it is built, so pages ended later do not change a queued job.
     */
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    /**
     * Page list of the commit whose task is running on the executor, set at the start of that
     * task.
     */
    private List<Bitmap> mJobPrintBitmaps = new ArrayList<>();
    /**
     * One worker thread, so submitted commits run in submission order and never overlap.
     */
    private ExecutorService singleService = Executors.newSingleThreadExecutor();
    /**
     * Rows per data chunk; page data is sent and checked in blocks of this many rows.
     */
    private static final int CHECK_FOR_200 = 200;
    /**
     * Set true once a page's data has been accepted, which is when cancelJob may send its cancel
     * instruction; cleared when the last expected page number arrives or a commit without a first
     * page starts.
     */
    private volatile boolean mAllowSendCancelCommand;
    /**
     * Set by the worker when it notices a cancel and stops; cancelJob's wait loop polls it so it
     * can return true without sending a cancel instruction.
     */
    private volatile boolean mPrintingProcessCancelJobSuccess=false;
    private volatile int mTotalQuantityOfPrints;
    /**
     * Running total of copies across commits since startJob; the page-number wait ends when the
     * printer reports this value. Two commits of quantity 3 give targets of 3, then 6.
     */
    private volatile int mPrintCopies;
    /**
     * Orientation from startJob, read only by getPreview; commits use their own orientation
     * argument.
     */
    private int mOrientation;
    /**
     * Margins in pixels converted in startJob; every commit and the preview use these rather than
     * per-commit values.
     */
    int mMarginTop;
    int mMarginBottom;
    int mMarginLeft;
    int mMarginRight;
    /**
     * Cancel request set by cancelJob and checked by the worker between steps; only startJob
     * clears it, so after one cancel further cancels are refused until the next job.
     */
    private volatile boolean isCancelJob;
    /**
     * Latest commit thread; cancelJob interrupts this one after an acknowledged cancel
     * instruction.
     */
    private volatile CommitJobThread mCommitJobThread;
    /**
     * Set after an acknowledged cancel so the page-number polling loop stops waiting instead of
     * raising a timeout callback.
     */
    private volatile boolean isCancelCommitJobThread;
    /**
     * Orientations in degrees; only 90 and 270 change processing, and every other value is handled
     * like 0.
     */
    private static final int ROTATION_ANGLE_0 = 0;
    private static final int ROTATION_ANGLE_90 = 90;
    private static final int ROTATION_ANGLE_180 = 180;
    private static final int ROTATION_ANGLE_270 = 270;
    /**
     * Last page rendered by endPage, which getPreview trims and returns.
     */
    private Bitmap mPageBitmap;

    /**
     * Private so that instances come only from getInstance.
     */
    private D11PrintTask() {
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static D11PrintTask getInstance() {
        if (sSMTPrintTask == null) {
            synchronized (D11PrintTask.class) {
                if (sSMTPrintTask == null) {
                    sSMTPrintTask = new D11PrintTask();
                }
            }
        }
        return sSMTPrintTask;
    }

    /**
     * startJob(开始任务)
     *
     * @param pageWidth    页宽 (unit mm)
     * @param pageHeight   页高 (unit mm)
     * @param orientation  打印方向：0°，90°,180°,270°
     * @param marginTop    边距-上 (unit mm)
     * @param marginLeft   边距-左 (unit mm)
     * @param marginBottom 边距-下 (unit mm)
     * @param marginRight  边距-右 (unit mm)
     */
    @Override
    public void startJob(double pageWidth, double pageHeight, int orientation,
                         double marginTop, double marginLeft, double marginBottom, double marginRight) {
        // Clears the cancel state of any earlier job, including the static flag held by DataSend,
        // so a new job starts uncancelled.
        isCancelJob = false;
        DataSend.sCancelJob = false;
        mPrintingProcessCancelJobSuccess=false;
        mAllowSendCancelCommand=false;
        isCancelCommitJobThread=false;
        // Copy counter starts at zero so the page-number target counts only this job's commits.
        mPrintCopies = 0;
        mTotalQuantityOfPrints = 1;
        mOrientation = orientation;
        // Margins and page size are converted once here; a 40 mm by 30 mm page becomes 320 by 240
        // px, and a 0.3 mm margin becomes 3 px because mm2Pix rounds up.
        mMarginTop = mm2Pix(marginTop);
        mMarginBottom = mm2Pix(marginBottom);
        mMarginLeft = mm2Pix(marginLeft);
        mMarginRight = mm2Pix(marginRight);
        mWidth = mm2Pix(pageWidth);
        mHeight = mm2Pix(pageHeight);
    }

    /**
     * startPage(开始页)
     *
     * @param canvas     画布
     * @param pageNumber 页码
     */
    @Override
    public void startPage(Canvas canvas, int pageNumber) {
        // The canvas is sized from the pixel page size set in startJob, so startJob must come
        // first.
        CommonDraw.startPage(canvas, mWidth, mHeight, pageNumber);
    }

    /**
     * endPage(结束页)
     *
     * @param pageNumber 页码
     */
    @Override
    public void endPage(int pageNumber) {
        // CommonDraw hands back the rendered bitmap, which is also kept for getPreview.
        mPageBitmap=CommonDraw.endPage(mWidth, mHeight, pageNumber);
        // Only the most recent page is kept, so a commit prints the last page ended before it.
        List<Bitmap> pages = new ArrayList<>();
        pages.add(mPageBitmap);
        // Assigning a new list rather than clearing the old one leaves any list already captured
        // by a CommitJobThread untouched.
        mPrintBitmaps = pages;
    }

    /**
     * setTotalQuantityOfPrints 设置打印总份数
     * @param totalQuantityOfPrints  打印总份数
     */
    @Override
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        this.mTotalQuantityOfPrints=totalQuantityOfPrints;
    }
    /**
     * commitJob（提交任务）
     *
     * @param isPrintFirstPage      是否打印黑页（纠偏）
     * @param quantity              打印的数量
     * @param orientation           打印方向，0°，90°,180°,270°
     * @param printerHardwareVersion 版本号
     * @param outputStream          输出流
     * @param inputStream           输入流
     * @param callback              打印回调
     */
    @Override
    public void commitJob(boolean isPrintFirstPage, int quantity, int orientation, String printerHardwareVersion,
                          OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // Each commit gets its own thread that snapshots the current page list and the startJob
        // margins; the call returns at once and results arrive only through the callback.
        mCommitJobThread = new CommitJobThread(isPrintFirstPage, quantity, orientation, mMarginTop,
                mMarginLeft, mMarginBottom, mMarginRight, printerHardwareVersion, outputStream, inputStream, callback);
        mCommitJobThread.start();
    }


    private void commitJobSync(boolean isPrintFirstPage, int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight,
                               String printerHardwareVersion, OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
        // Must run on a CommitJobThread, because the page list is read from it by cast; reading it
        // here, before submitting, makes the task use the pages captured at commit time.
        final List<Bitmap> printBitmaps = ((CommitJobThread) Thread.currentThread()).mPages;
        // The work runs on the single executor, so a second commit waits until the first task
        // ends.
        singleService.submit(new Runnable() {
            @Override
            public void run() {
                LogFileUtils.e(TAG, "commitJobSync thread name is " +Thread.currentThread().getName());
                // Publishes this commit's pages to the field that
                // generateAndSendPageDataWithWaitPageNumber reads.
                mJobPrintBitmaps = printBitmaps;
                // The heartbeat flag is set false for the job and set true again on the error and
                // cancel exits below.
                HeartBeatConstant.getInstance().setBeat(false);
                int switchString = 0;
                // Scratch buffer handed to clearCatchStream before any command is sent.
                byte[] responseMessages = new byte[40];
                try {
                    DataSend.clearCatchStream(inputStream,responseMessages);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A stream failure during a cancel counts as a finished cancel, so cancelJob
                    // returns true; otherwise code 19 is reported.
                    if (isCancelJob){
                        mPrintingProcessCancelJobSuccess=true;
                    }else {
                        printCallBack.onAbnormalResponse(19);
                        HeartBeatConstant.getInstance().setBeat(true);
                    }
                    return;
                }
                // Margins are checked against the pixel page size before anything is sent or
                // counted, so a rejected commit reports code 24 and leaves the copy total
                // unchanged.
                if (CommonDraw.marginError(orientation, marginTop, marginLeft, marginBottom, marginRight, mWidth, mHeight)) {
                    printCallBack.onAbnormalResponse(24);
                    HeartBeatConstant.getInstance().setBeat(true);
                    return;
                }
                // Added before sending so that the page-number wait targets the running total
                // including this commit.
                mPrintCopies+=quantity;
                // Only a first-page commit sends the print-start instruction; the other branch
                // goes straight to page data.
                if (isPrintFirstPage) {
                    // Result -3 ends without a callback but sets the global exit flag, -2 and -1
                    // report codes 8 and 16, and any other value continues to the page data.
                    switchString = DataSend.printStartInstructionSend(outputStream, inputStream, printCallBack);
                    // Checked after the start instruction because a cancel may arrive while it
                    // waits for a reply.
                    if (isCancelJob){
                        mPrintingProcessCancelJobSuccess=true;
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                    if (switchString == -3) {
                        Constant.isExceptionExitPrint = true;
                        return;
                    } else if (switchString == -2) {
                        printCallBack.onAbnormalResponse(8);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    } else if (switchString == -1) {
                        printCallBack.onAbnormalResponse(16);
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                    generateAndSendPageDataWithWaitPageNumber(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, printerHardwareVersion, outputStream, inputStream, printCallBack);
                } else {
                    // Cleared so that cancelJob waits for this commit's data to be accepted before
                    // sending a cancel instruction.
                    mAllowSendCancelCommand =false;
                    generateAndSendPageDataWithWaitPageNumber(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, printerHardwareVersion, outputStream, inputStream, printCallBack);
                }
            }
        });
    }

    /**
     * Sends each captured page, then waits for the printer's page numbers; since endPage keeps a
     * single page, this normally runs once per commit.
     */
    private void generateAndSendPageDataWithWaitPageNumber(int quantity, int orientation, int marginTop, int marginLeft,
                                                           int marginBottom, int marginRight, String printerHardwareVersion,
                                                           OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        //取出打印的多页
        int pages = mJobPrintBitmaps.size();
        // An empty page list, as when commit is called before any endPage, reports code 5.
        if (pages != 0) {
            //循环生成/发送指令,线程被中断时停止
            for (int bitmapIndex = 0; bitmapIndex < pages; bitmapIndex++) {
                // An interrupted worker stops before the next page without any callback.
                if (!Thread.currentThread().isInterrupted()) {
                    if (isCancelJob){
                        mPrintingProcessCancelJobSuccess=true;
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                    //生成数据并发送
                    if (generateAndSendPageData(orientation, mJobPrintBitmaps.get(bitmapIndex), quantity, marginTop, marginLeft, marginBottom, marginRight, printerHardwareVersion, outputStream, inputStream, printCallback)) {
                        // From here the printer holds the page data, so cancelJob may send its
                        // cancel instruction.
                        mAllowSendCancelCommand =true;
                        try {
                            //等待页码数据
                            if (waitReceivePrintTimesData(outputStream, inputStream, printCallback)) {
                                // Fires only when the wait reached the copy total with no cancel,
                                // after which DataCheck.sAllowReportException is set.
                                printCallback.onPrintPageCompleted();
                                DataCheck.sAllowReportException = true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Without a cancel, a read failure reports code 19 and stops; during a
                            // cancel it marks the cancel finished and the loop moves on, where the
                            // next page's cancel check returns.
                            if (!isCancelJob) {
                                printCallback.onAbnormalResponse(19);
                                return;
                            }else {
                                mPrintingProcessCancelJobSuccess=true;
                                HeartBeatConstant.getInstance().setBeat(true);
                            }
                        }
                    } else {
                        // sentPageData handles its own callbacks, so only the heartbeat flag is
                        // restored here.
                        HeartBeatConstant.getInstance().setBeat(true);
                        return;
                    }
                } else {
                    return;
                }
            }
        } else {
            printCallback.onAbnormalResponse(5);
            HeartBeatConstant.getInstance().setBeat(true);
        }
    }


    /**
     * Trims the page, derives the bytes per row and the row count from orientation, packs the data
     * and sends it; returns false when trimming or sending fails.
     */
    private boolean generateAndSendPageData(int orientation, Bitmap bitmap,
                                            int quantity, int marginTop, int marginLeft, int marginBottom, int marginRight,
                                            String printerHardwareVersion, OutputStream outputStream, InputStream inputStream, PrintCallback printCallback) {
        boolean isSend = false;
        // 90°,270°以外的方向按宽度处理
        if (orientation != ROTATION_ANGLE_90 && orientation != ROTATION_ANGLE_270) {
                //获得裁剪图片的byte[]数据
                byte[] remainderData = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
                // A null from any image stage aborts the page without a callback.
                if (remainderData == null) {
                    return false;
                }
                // Pages wider than 96 px have been cropped to 96, so their rows are 12 bytes.
                int bitmapWidthByteRemainder = 12;
                if (mWidth <= MAX_LABEL_WIDTH) {
                    // Bytes per row, rounded up: 90 px gives 900 / 8 = 112 in integer division,
                    // then 11.2, ceiling 12; 88 px gives exactly 11.
                    bitmapWidthByteRemainder = (int) Math.ceil(mWidth * 10 / 8 / 10f);
                }
                // The page height is the row count, which sentPageData also uses to split the data
                // into 200-row chunks.
                List<List<List<Byte>>> packetData = D11BitmapUtil.getPacketData(remainderData, bitmapWidthByteRemainder, mHeight);
                isSend = sentPageData(mHeight, packetData, quantity, printerHardwareVersion, outputStream, inputStream, printCallback);
        } else {
            // 90°,270°
                byte[] remainderData90 = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
                if (remainderData90 == null) {
                    return false;
                }
                int bitmapWidthByteRemainder90 = 12;
                // For 90 and 270 the page is sideways, so the height sets the row width and the
                // width sets the row count; a 30 by 12 mm page (240 by 96 px) gives 12-byte rows
                // and 240 rows.
                if (mHeight <= MAX_LABEL_WIDTH) {
                    bitmapWidthByteRemainder90 = (int) Math.ceil(mHeight * 10 / 8 / 10f);
                }
                List<List<List<Byte>>> packetData90 = D11BitmapUtil.getPacketData(remainderData90, bitmapWidthByteRemainder90, mWidth);
                isSend = sentPageData(mWidth, packetData90, quantity, printerHardwareVersion, outputStream, inputStream, printCallback);
        }
        return isSend;
    }

    /**
     * cancelJob (取消任务)
     */
    @Override
    public boolean cancelJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // Refuses when a cancel is already in progress or already done for this job, since only
        // startJob clears these flags.
        if (!isCancelJob && !DataSend.sCancelJob) {
            // Both flags are raised before waiting: the worker polls isCancelJob between steps,
            // and DataSend.sCancelJob is the flag DataSend holds.
            isCancelJob = true;
            DataSend.sCancelJob=true;
            boolean wasCanceled=false;
            int waitCount = 0;
            //最多等待300次，每次10ms
            while (waitCount < 300) {
                try{
                    // A cancel instruction is sent only once page data has been accepted; before
                    // that, the worker is left to notice the flags and stop by itself.
                    if (mAllowSendCancelCommand){
                        // Only a result of 0 counts as cancelled, and either way the loop ends
                        // after this single attempt.
                        wasCanceled=DataSend.cancelPrintInstructionSend(outputStream,inputStream)==0 ? true : false;
                        LogFileUtils.e(TAG, "SDK-功能测试-发送打印结束返回-返回值：" +wasCanceled);
                        break;
                    }else{
                        // Up to 300 waits of 10 ms, about 3 s, ending early when the worker
                        // reports that it stopped.
                        waitCount++;
                        Thread.sleep(10);
                        if (mPrintingProcessCancelJobSuccess){
                            break;
                        }
                    }
                }catch (Exception e){
                    // An interrupted sleep or a failed send ends the wait with wasCanceled as it
                    // stands.
                    e.printStackTrace();
                    break;
                }
                }
            // A worker that stopped by itself makes the cancel succeed without any instruction
            // reply.
            if (mPrintingProcessCancelJobSuccess){
                HeartBeatConstant.getInstance().setBeat(true);
                return true;
            }
            if (wasCanceled){
                // After an acknowledged cancel, the commit thread is interrupted and the polling
                // flag set, so waitReceivePrintTimesData stops waiting instead of raising a
                // timeout callback.
                mCommitJobThread.interrupt();
                isCancelJob = true;
                isCancelCommitJobThread=true;
                LogFileUtils.e(TAG, "SDK-功能测试-进入等待线程结束-返回值：" +wasCanceled);
            }
            HeartBeatConstant.getInstance().setBeat(true);
            return wasCanceled;
        } else {
            // A second cancel for the same job is logged and refused.
            LogFileUtils.e(TAG, "SDK-功能测试-进入退出-退出打印失败是否取消1“isCancelJob”：" + isCancelJob+"是否取消发送流程DataSend.sCancelJob："+DataSend.sCancelJob);
            return false;
        }
    }

    /**
     * 发送打印和页数据
     *
     * @param quantity               打印份数
     * @param printerHardwareVersion 打印机版本
     * @param outputStream           输出流
     * @param inputStream            输入流
     * @param callback               返回的回调结果
     * @return                       返回是否发送数据成功
     */
    private boolean sentPageData(int pageHeight, List<List<List<Byte>>> packetData, int quantity,
                                 String printerHardwareVersion, OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // Holds each instruction's result: -3 sets the global exit flag and returns without a
        // callback, -1 reports code 16 unless a cancel is under way, and other values let the next
        // step run.
        int switchString;
        //如果isCancelJob 表示取消打印，返回false
        if (isCancelJob){
            mPrintingProcessCancelJobSuccess=true;
            return false;
        }
        //添加版本号判断
        if (Double.parseDouble(printerHardwareVersion) >= 3.0) {
            /*允许打印清除指令*/
            switchString = DataSend.allowPrintClearInstructionSend(outputStream, inputStream, callback);
        } else {
            // Hardware below 3.0, such as "2.9", skips the allow-clear instruction as a success;
            // the version string must be numeric, since parseDouble throws otherwise.
            switchString = 0;
        }
        if (switchString == -3) {
            //退出整个打印流程
            Constant.isExceptionExitPrint = true;
            return false;
        } else if (switchString == -1) {
            // A -1 during a cancel ends the page without an error callback.
            if (isCancelJob){
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
            //指令发送失败则不进行打印操作
            callback.onAbnormalResponse(16);
            HeartBeatConstant.getInstance().setBeat(true);
            return false;
        }
        /*开始页指令*/
        switchString = DataSend.printPageStartInstructionSend(outputStream, inputStream, callback);
        if (switchString == -3) {
            //退出整个打印流程
            Constant.isExceptionExitPrint = true;
            return false;
        } else if (switchString == -1) {
            if (isCancelJob){
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
            //发送开始页错误
            callback.onAbnormalResponse(16);
            HeartBeatConstant.getInstance().setBeat(true);
            return false;
        }
        /*页高度指令*/
        switchString = DataSend.printPageHeightInstructionSend(pageHeight, outputStream, inputStream, callback);
        if (switchString == -3) {
            //退出整个打印流程
            Constant.isExceptionExitPrint = true;
            return false;
        } else if (switchString == -1) {
            if (isCancelJob){
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
            //发送页高度错误
            callback.onAbnormalResponse(16);
            HeartBeatConstant.getInstance().setBeat(true);
            return false;
        }

        /*页打印(开始页) 打印标签,n是打印份数*/
        switchString = DataSend.printTimesInstructionSend(quantity, outputStream, inputStream, callback);
        if (switchString == -3) {
            //退出整个打印流程
            Constant.isExceptionExitPrint = true;
            return false;
        } else if (switchString == -1) {

            if (isCancelJob){
                HeartBeatConstant.getInstance().setBeat(true);
                return false;
            }
            //发送页错误
            callback.onAbnormalResponse(16);
            HeartBeatConstant.getInstance().setBeat(true);
            return false;
        }

        /*轮询方式发送的方式*/
        boolean isRemainder = false;
        boolean isSend;
        //200整数倍
        if (pageHeight % CHECK_FOR_200 == 0) {
            // isRemainder is true when the height is an exact multiple of 200, so the last chunk
            // is a full 200 rows.
            isRemainder = true;
        }
        // Chunk count: 400 rows give 2 full chunks, while 450 rows give 3, the last holding 50.
        int loopTimes = isRemainder ? pageHeight / CHECK_FOR_200 : pageHeight / CHECK_FOR_200 + 1;
        try {
            // Heights from 1 to 200 rows go in one chunk.
            if (loopTimes == 1) {
                //1次发送完
                sendData(packetData.get(0), outputStream);
                //需整数倍的情况。需校验200行的数据
                if (isRemainder) {
                    // A full 200-row chunk gets the chunk check with index 1 and then the final
                    // response check; a partial chunk gets only the response check.
                    if (DataCheck.printCheckData200(outputStream, inputStream, callback, 1,isCancelJob)) {
                        isSend = DataCheck.checkResponseData(10, 1, outputStream, inputStream, callback,isCancelJob);
                        if (isSend) {
                            return true;
                        }else {
                            if (isCancelJob){
                                mPrintingProcessCancelJobSuccess=true;
                                HeartBeatConstant.getInstance().setBeat(true);
                            }
                        }
                    }
                } else {
                    isSend = DataCheck.checkResponseData(10, 1, outputStream, inputStream, callback,isCancelJob);
                    if (isSend) {
                        return true;
                    }else {
                        if (isCancelJob){
                            mPrintingProcessCancelJobSuccess=true;
                            HeartBeatConstant.getInstance().setBeat(true);
                        }
                    }
                }
            } else {
                //2次及以上
                for (int i = 0; i < loopTimes - 1; i++) {
                    //依次发送
                    sendData(packetData.get(i), outputStream);
                    //校验200行数据
                    if (DataCheck.printCheckData200(outputStream, inputStream, callback, i + 1,isCancelJob)) {
                        // Each full chunk must pass its check before the next is sent; checks are
                        // numbered from 1.
                        continue;
                    }else {
                        if (isCancelJob){
                            mPrintingProcessCancelJobSuccess=true;
                            HeartBeatConstant.getInstance().setBeat(true);
                        }
                    }
                    // A failed chunk check ends the page, and cancel success is marked when a
                    // cancel caused it.
                    return false;
                }
                //最后一次
                sendData(packetData.get(loopTimes - 1), outputStream);
                //最后一次是否为200的整数倍，需校验200行数据，否则校验发送区
                if (isRemainder) {
                    //校验200行数据
                    if (DataCheck.printCheckData200(outputStream, inputStream, callback, loopTimes,isCancelJob)) {
                        // Final chunk: a full one gets its chunk check numbered loopTimes plus the
                        // response check, while a partial one gets only the response check.
                        isSend = DataCheck.checkResponseData(10, 1, outputStream, inputStream, callback,isCancelJob);
                        if (isSend) {
                            return true;
                        }else {
                            if (isCancelJob){
                                mPrintingProcessCancelJobSuccess=true;
                                HeartBeatConstant.getInstance().setBeat(true);
                            }
                        }
                    }else{
                        if (isCancelJob){
                            mPrintingProcessCancelJobSuccess=true;
                            HeartBeatConstant.getInstance().setBeat(true);
                        }
                    }
                } else {
                    //校验发送区
                    isSend = DataCheck.checkResponseData(10, 1, outputStream, inputStream, callback,isCancelJob);
                    if (isSend) {
                        return true;
                    }else {
                        if (isCancelJob){
                            mPrintingProcessCancelJobSuccess=true;
                            HeartBeatConstant.getInstance().setBeat(true);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A stream failure during a cancel counts as a finished cancel; otherwise it reports
            // code 19.
            if (isCancelJob){
                mPrintingProcessCancelJobSuccess=true;
                HeartBeatConstant.getInstance().setBeat(true);
            }else {
                e.printStackTrace();
                callback.onAbnormalResponse(19);
                HeartBeatConstant.getInstance().setBeat(true);
            }
        }
        // Any path that did not return true ends here.
        return false;
    }

    /**
     * 发送真实数据
     *
     * @param rowData      行数据
     * @param outputStream 输出流
     */
    private void sendData(List<List<Byte>> rowData, OutputStream outputStream) throws IOException {
        // Writes each row as its own buffer with a 1 ms pause between writes; an interrupt during
        // a pause skips the remaining rows of this chunk without raising to the caller.
        try {
            int rows = rowData.size();
            for (int i = 0; i < rows; i++) {
                int length = rowData.get(i).size();
                byte[] writeBuffer = new byte[length];
                for (int j = 0; j < length; j++) {
                    // Unboxes the Byte list into a primitive array for the stream write.
                    writeBuffer[j] = rowData.get(i).get(j);
                }
                outputStream.write(writeBuffer);
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * endJob(结束打印)
     */
    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream, PrintCallback callback) {
        // Checks the final response with a second argument of 2, where page sending uses 1,
        // passing the current cancel flag.
        return DataCheck.checkResponseData(10, 2, outputStream, inputStream, callback,isCancelJob);
    }

    /**
     * drawText(绘制文字)
     *
     * @param canvas      画布
     * @param textContent 内容
     * @param x           横坐标 (unit mm)
     * @param y           纵坐标 (unit mm)
     * @param width       宽 (unit mm 无须传递)
     * @param height      高 (unit mm 无须传递)
     * @param fontWidth   宽度 (unit mm)
     * @param space       间隔 (unit mm)
     * @param fontSize    字体高度
     * @param fontType    字体类型
     * @param direction   旋转度数 (0°，90°，180°，270°）
     * @param align       对齐方式
     * @param isBold      是否加粗(true：加粗;false: 不加粗)
     * @param typefacePath Ttf 字体路径
     */
    @Override
    public void drawText(Canvas canvas, String textContent, double x, double y,
                         double width, double height, double fontWidth, double space,
                         float fontSize, byte fontType, int direction, int align,
                         boolean isBold, String typefacePath) {
        //转换为像素mm->px(pix)
        CommonDraw.drawText(canvas, textContent, mm2Pix(x), mm2Pix(y),
                mm2Pix(width), mm2Pix(height), mm2Pix(fontWidth), mm2Pix(space),
                fontSize, fontType, direction, align, isBold, typefacePath);
    }

    /**
     * drawText(绘制文字)
     *
     * @param canvas      画布
     * @param textContent 内容
     * @param x           横坐标 (unit mm)
     * @param y           纵坐标 (unit mm)
     * @param width       宽 (unit mm 无须传递)
     * @param height      高 (unit mm 无须传递)
     * @param fontWidth   宽度 (unit mm)
     * @param space       间隔 (unit mm)
     * @param fontSize    字体高度
     * @param fontType    字体类型
     * @param direction   旋转度数 (0°，90°，180°，270°）
     * @param align       对齐方式
     * @param isBold      是否加粗(true：加粗;false: 不加粗)
     * @param typeface    字体
     */
    @Override
    public void drawText(Canvas canvas, String textContent, double x, double y,
                         double width, double height, double fontWidth, double space,
                         float fontSize, byte fontType, int direction, int align,
                         boolean isBold, Typeface typeface) {
        //转换为像素mm->px(pix)
        CommonDraw.drawText(canvas, textContent, mm2Pix(x), mm2Pix(y),
                mm2Pix(width), mm2Pix(height), mm2Pix(fontWidth), mm2Pix(space),
                fontSize, fontType, direction, align, isBold, typeface);
    }
    /**
     * drawBarCode(绘制条码)
     *
     * @param canvas      画布
     * @param content     条码内容
     * @param codeType    条形码类型
     * @param x           左上角 x 坐标 (unit mm)
     * @param y           左上角 y 坐标 (unit mm)
     * @param width       宽 (unit mm 无须传递)
     * @param height      高 (unit mm 无须传递)
     * @param width2      条码宽度 (unit mm)
     * @param height2     条码高度 (unit mm)
     * @param direction   方向
     * @param hRIPosition HRI字符位置
     */
    @Override
    public void drawBarCode(Canvas canvas, String content, int codeType, double x,
                            double y, double width, double height, double width2,
                            double height2, int direction, int hRIPosition) {
        // The only draw call that also passes the page size in pixels from startJob.
        CommonDraw.drawBarCode(canvas, content, codeType, mm2Pix(x), mm2Pix(y),
                mm2Pix(width), mm2Pix(height), mm2Pix(width2), mm2Pix(height2), direction, hRIPosition, mWidth, mHeight);
    }

    /**
     * drawQrCode(绘制二维码)
     *
     * @param canvas    画布
     * @param content   二维码内容
     * @param x         左上角 x 坐标 (unit mm)
     * @param y         左上角 y 坐标 (unit mm)
     * @param width     宽(高)(unit mm 无须传递)
     * @param errorLevel 校正等级
     */
    @Override
    public void drawQrCode(Canvas canvas, String content, double x, double y, double width, int errorLevel) {
        // A single size is converted for the code; errorLevel passes through unchanged.
        CommonDraw.drawQrCode(canvas, content, mm2Pix(x), mm2Pix(y), mm2Pix(width), errorLevel);
    }

    /**
     * drawBitmap(绘制图片)
     *
     * @param canvas    画布
     * @param bitmap    图片数据
     * @param x         左上角 x 坐标 (unit mm)
     * @param y         左上角 y 坐标 (unit mm)
     * @param width     宽 (unit mm)
     * @param height    高 (unit mm)
     * @param direction 方向
     */
    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, double x, double y,
                           double width, double height, int direction) {
        // Position and size are converted to pixels; direction passes through unchanged.
        CommonDraw.drawBitmap(canvas, bitmap, mm2Pix(x), mm2Pix(y), mm2Pix(width),
                mm2Pix(height), direction);
    }

    /**
     * drawLine(绘制直线)
     *
     * @param canvas    画布
     * @param x         左边 x 坐标 (unit mm)
     * @param y         左边 y 坐标 (unit mm)
     * @param lineWidth 水平线/垂直线的长度
     * @param lineType  线的样式
     * @param thickness 线的粗细
     * @param direction 方向
     */
    @Override
    public void drawLine(Canvas canvas, double x, double y, double lineWidth, double lineType,
                         double thickness, int direction) {
        // Every numeric argument, lineType included, goes through mm2Pix, so a lineType of 1
        // arrives as 8.
        CommonDraw.drawLine(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(lineWidth), mm2Pix(lineType),
                mm2Pix(thickness), direction);
    }

    /**
     * drawLine(绘制线)
     *
     * @param canvas     画布
     * @param startX     起点 x 坐标 (unit mm)
     * @param startY     起点 y 坐标 (unit mm)
     * @param stopX      终点 x 坐标 (unit mm)
     * @param stopY      终点 y 坐标 (unit mm)
     * @param thickness  线的粗细 (unit mm)
     * @param dashLength (unit mm)
     * @param gapLength  (unit mm)
     * @param direction  方向
     */
    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double stopX,
                         double stopY, double thickness, double dashLength, double gapLength, int direction) {
        // Dash and gap lengths are converted like coordinates, so 1.5 mm becomes 12 px.
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX),
                mm2Pix(stopY), mm2Pix(thickness), mm2Pix(dashLength), mm2Pix(gapLength), direction);
    }

    /**
     * drawRectangle(绘制矩形) 同时可以绘制（实，虚）直线,**/
    @Override
    public void drawRectangle(Canvas canvas, double x, double y, double width, double height, double thickness, int direction, int fontSize) {
        // fontSize and direction pass through; only lengths go through mm2Pix.
        CommonDraw.drawRectangle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(width),
                mm2Pix(height), mm2Pix(thickness), direction, fontSize);
    }

    /**
     * drawRectangle(绘制矩形) 同时可以绘制（实，虚）直线
     *
     * @param canvas     画布
     * @param fillArea   区域面积
     * @param thickness  线的粗细 (unit mm)
     * @param x          左边 x 坐标 (unit mm)
     * @param y          左边 y 坐标 (unit mm)
     * @param width      宽 (unit mm)
     * @param height     高 (unit mm)
     * @param dashLength (unit mm)
     * @param direction  方向
     * @param fontSize   字号
     */
    @Override
    public void drawRectangle(Canvas canvas, double fillArea, double thickness,
                              double x, double y, double width, double height, double dashLength, int direction, int fontSize) {
        // fillArea is converted like a length, so 0.1 mm becomes 1 px because of rounding up.
        CommonDraw.drawRectangle(canvas, mm2Pix(fillArea), mm2Pix(thickness),
                mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(dashLength), direction, fontSize);
    }

    /**
     * drawRoundRect(绘制圆角矩形)
     *
     * @param canvas    画布
     * @param x         坐标 x (unit mm)
     * @param y         坐标 y (unit mm)
     * @param height    高 (unit mm)
     * @param width     宽 (unit mm)
     * @param radius   倒角长度 (unit mm)
     * @param thickness  线的粗细 (unit mm)
     * @param direction 方向
     * @param fontSize  字号
     */
    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double width,
                              double height, double radius, double thickness, int direction, int fontSize) {
        // The radius is converted with the same round-up, so 0.75 mm gives exactly 6 px.
        CommonDraw.drawRoundRect(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(width),
                mm2Pix(height), mm2Pix(radius), mm2Pix(thickness), direction, fontSize);
    }

    /**
     * drawRoundRect(绘制圆角矩形)
     *
     * @param canvas    画布
     * @param x         坐标 x (unit mm)
     * @param y         坐标 y (unit mm)
     * @param width     宽 (unit mm)
     * @param height    高 (unit mm)
     * @param hDiam     水平圆的直径 (unit mm)
     * @param vDiam     垂直圆的直径  (unit mm)
     * @param thickness  线的粗细 (unit mm)
     * @param type      类型
     * @param direction 方向
     * @param fontSize  字号
     */
    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double width, double height,
                              double hDiam, double vDiam, double thickness, double type,
                              int direction, int fontSize) {
        // type goes through mm2Pix as well, so a type of 1 arrives as 8.
        CommonDraw.drawRoundRect(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(width),
                mm2Pix(height), mm2Pix(hDiam), mm2Pix(vDiam), mm2Pix(thickness),
                mm2Pix(type), direction, fontSize);
    }

    /**
     * drawCircle(绘制圆形)
     *
     * @param canvas    画布
     * @param x         坐标 x (unit mm)
     * @param y         坐标 y(unit mm)
     * @param fillArea   Fill area (unit mm)
     * @param thickness  线的粗细 (unit mm)
     * @param direction 方向
     */
    @Override
    public void drawCircle(Canvas canvas, double x, double y, double fillArea,
                           double thickness, int direction) {
        CommonDraw.drawCircle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(fillArea),
                mm2Pix(thickness), direction);
    }

    /**
     * drawCircle(绘制圆形)
     *
     * @param canvas    画布
     * @param fillArea   Fill area (unit mm)
     * @param thickness  线的粗细 (unit mm)
     * @param x         坐标 x (unit mm)
     * @param y         坐标 y(unit mm)
     * @param hDiam      水平圆的直径 (unit mm)
     * @param vDiam      垂直圆的直径 (unit mm)
     * @param direction 方向
     */
    @Override
    public void drawCircle(Canvas canvas, double fillArea, double thickness,
                           double x, double y, double hDiam, double vDiam, int direction) {
        // This overload takes fillArea and thickness before the position and separate horizontal
        // and vertical diameters.
        CommonDraw.drawCircle(canvas, mm2Pix(fillArea), mm2Pix(thickness),
                mm2Pix(x), mm2Pix(y), mm2Pix(hDiam), mm2Pix(vDiam), direction);
    }

    /**
     * drawOval(绘制椭圆)
     *
     * @param canvas    画布
     * @param x         坐标 x (unit mm)
     * @param y         坐标 y(unit mm)
     * @param hDiam     水平圆的直径 (unit mm)
     * @param vDiam     垂直圆的直径 (unit mm)
     * @param thickness  线的粗细 (unit mm)
     * @param direction 方向
     * @param fontSize  字号
     */
    @Override
    public void drawOval(Canvas canvas, double x, double y, double hDiam,
                         double vDiam, double thickness, int direction, int fontSize) {
        // direction and fontSize pass through; the other values are converted at 8 px per mm.
        CommonDraw.drawOval(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(hDiam),
                mm2Pix(vDiam), mm2Pix(thickness), direction, fontSize);
    }

    /**
     * drawOval(绘制椭圆)
     *
     * @param canvas     画布
     * @param fillArea   Fill area (unit mm)
     * @param thickness  线的粗细 (unit mm)
     * @param x          坐标 x
     * @param y          坐标 y
     * @param hDiam      水平圆的直径 (unit mm)
     * @param vDiam      垂直圆的直径 (unit mm)
     * @param dashLength (unit mm)
     * @param direction  方向
     * @param fontSize   字号
     */
    @Override
    public void drawOval(Canvas canvas, double fillArea, double thickness, double x,
                         double y, double hDiam, double vDiam, double dashLength, int direction, int fontSize) {
        // Argument order differs from the first drawOval: fillArea and thickness come before the
        // position.
        CommonDraw.drawOval(canvas, mm2Pix(fillArea), mm2Pix(thickness),
                mm2Pix(x), mm2Pix(y), mm2Pix(hDiam), mm2Pix(vDiam), mm2Pix(dashLength), direction, fontSize);
    }

    /**
     * mm2Pix(mm -> px(pix))
     *
     * @param i 参数(unit mm)
     * @return px(pix)
     */
    @Override
    public int mm2Pix(double i) {
        double v = 8 * i;
        // Any fractional part of at least 1e-10 rounds up, so 0.3 mm (2.4) gives 3 px while 12.5
        // mm (exactly 100) stays 100; the tolerance stops a product that exceeds a whole number
        // only by floating error from rounding up.
        double height = Math.floor(v);
        //尾数大于0时，进行向上取整。
        return (v - height) >= 1.0e-10 ? (int) v + 1 : (int) v;
    }

    /**
     * 轮询方式接收页数据
     *
     * @param outputStream 输出流
     * @param inputStream  输入流
     * @param callback     结果回调
     */
    private Boolean waitReceivePrintTimesData(OutputStream outputStream, InputStream inputStream, PrintCallback callback) throws IOException {
        // Polls the input for page-number frames until the printer reports mPrintCopies; it
        // returns true only when that total arrives with no cancel, and false on a timeout,
        // cancel, interrupted sleep or printer error frame.
        int available;
        boolean isCompleted = true;
        //循环判断，是否发送成功
        while (!Thread.currentThread().isInterrupted()) {
            // A cancel seen between reads ends the wait with false.
            if (isCancelJob){
                return false;
            }else{
                available = 0;
                int i = 0;
                // Waits for bytes in 10 ms steps for up to about 5 s (500 tries), or stops at once
                // after an acknowledged cancel.
                while (available == 0) {
                    available = inputStream.available();
                    i++;
                    try {
                        if (isCancelCommitJobThread || i > 500) {
                            break;
                        }
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        //外边取消任务 - 线程取消 - 退出打印回调
                        if (isCancelJob){
                            mPrintingProcessCancelJobSuccess=true;
                            HeartBeatConstant.getInstance().setBeat(true);
                        }else {
                            // An interrupt without a cancel reports code 19.
                            if (callback != null) {
                                callback.onAbnormalResponse(19);
                            }
                            HeartBeatConstant.getInstance().setBeat(true);
                        }
                        return false;
                    }
                }
                //如果超时,停止等待
                if (available == 0) {
                    isCompleted = false;
                    //如果是外部取消等待则直接执行取消等待
                    if (isCancelCommitJobThread) {
                        LogFileUtils.e(TAG, "SDK-功能测试-D11-等待页数据第一次-取消线程—无回调取消状态：" +isCancelCommitJobThread);
                        break;
                    }else {
                        LogFileUtils.e(TAG, "SDK-功能测试-D11-等待页数据第一次-超时—调起超时回调" );
                        // Without a cancel, the timeout callback fires and the wait ends with
                        // false.
                        callback.onPageNumberReceivingTimeout();
                        HeartBeatConstant.getInstance().setBeat(true);
                        break;
                    }
                }
                // Each read of up to 30 bytes is parsed on its own.
                byte[] readBuffer = new byte[30];
                inputStream.read(readBuffer);
                LogFileUtils.d(TAG, " SDK-功能测试-等待页码方法-心跳状态:" + HeartBeatConstant.getInstance().isBeat() + "，收到的数据 :" + ByteUtil.toHexLog(readBuffer));
                //检测打印机返回的异常状态
                if (DataCheck.isContainData(readBuffer, DataGenerator.generateAbnormalResponse(0))) {
                    callback.onAbnormalResponse(0);
                    Constant.isExceptionExitPrint = true;
                    return false;
                }
                if (DataCheck.isContainData(readBuffer, DataGenerator.generateAbnormalResponse(1))) {
                    callback.onAbnormalResponse(1);
                    Constant.isExceptionExitPrint = true;
                    return false;
                }
                if (DataCheck.isContainData(readBuffer, DataGenerator.generateAbnormalResponse(2))) {
                    callback.onAbnormalResponse(2);
                    Constant.isExceptionExitPrint = true;
                    return false;
                }
                if (DataCheck.isContainData(readBuffer, DataGenerator.generateAbnormalResponse(3))) {
                    // Pattern 3 reports and stops like the others but leaves
                    // Constant.isExceptionExitPrint unset.
                    callback.onAbnormalResponse(3);
                    return false;
                }
                if (DataCheck.isContainData(readBuffer, DataGenerator.generateAbnormalResponse(4))) {
                    callback.onAbnormalResponse(4);
                    Constant.isExceptionExitPrint = true;
                    return false;
                }
                if (DataCheck.isContainData(readBuffer, DataGenerator.generateAbnormalResponse(5))) {
                    callback.onAbnormalResponse(5);
                    Constant.isExceptionExitPrint = true;
                    return false;
                }
                if (DataCheck.isContainData(readBuffer, DataGenerator.generateAbnormalResponse(6))) {
                    callback.onAbnormalResponse(6);
                    Constant.isExceptionExitPrint = true;
                    return false;
                }
                if (DataCheck.isContainData(readBuffer, DataGenerator.generateAbnormalResponse(7))) {
                    callback.onAbnormalResponse(7);
                    Constant.isExceptionExitPrint = true;
                    return false;
                }
                //走到此处，可以取到页码
                int pageNumbers =  checkPrintQuantity(readBuffer);
                // Both branches below take the same steps; the null check guards only the progress
                // callback.
                if (callback != null) {
                    if (pageNumbers != -1) {
                        callback.onPrintProgress(pageNumbers);
                    }
                    // During a cancel, the second-to-last page marks the cancel finished and the
                    // result false; the next pass then sees the cancel flag and returns false.
                    if (pageNumbers==mPrintCopies-1&&isCancelJob){
                        mPrintingProcessCancelJobSuccess=true;
                        isCompleted = false;
                    }
                    // Reaching the running total ends the wait and stops cancelJob from sending
                    // its instruction for this commit.
                    if (pageNumbers == mPrintCopies) {
                        mAllowSendCancelCommand=false;
                        //返回页码后，调起是否是外部取消等待
                        if (isCancelJob){
                            mPrintingProcessCancelJobSuccess = true;
                            isCompleted = false;
                            break;
                        }else {
                            break;
                        }
                    }else{
                        // Lower page numbers keep the loop reading.
                        continue;
                    }
                } else {
                    if (pageNumbers==mPrintCopies-1&&isCancelJob){
                        mPrintingProcessCancelJobSuccess=true;
                        isCompleted = false;
                    }
                    if (pageNumbers == mPrintCopies) {
                        mAllowSendCancelCommand=false;
                        //返回页码后，调起是否是外部取消等待
                        if (isCancelJob){
                            mPrintingProcessCancelJobSuccess = true;
                            isCompleted = false;
                            break;
                        }else {
                            break;
                        }
                    }else{
                        continue;
                    }
                }
            }
        }
        return isCompleted;
    }

    /**
     * 解析打印页数据
     *
     * @return 页码
     */
    private int checkPrintQuantity(byte[] mReadBuffer1) {
        // Scans the whole buffer and keeps the last valid frame, so the newest report wins; -1
        // when none matches.
        int mRespond = -1;
        int available = mReadBuffer1.length;
        LogFileUtils.d(TAG, "SDK-功能测试-解析页码数据-数据为:" + ByteUtil.toHexLog(mReadBuffer1));
        if (available != 0) {
            //取最后一个匹配的页码数据
            for (int i = 0; i < available; i++) {
                // Frame: two 0x55 bytes, 0xE0, 0x02, a two-byte value, the XOR of the four bytes
                // after the 0x55 pair, then two 0xAA bytes; the length test precedes indexing past
                // i. Example: 55 55 E0 02 00 05 E7 AA AA gives 5.
                if (mReadBuffer1[i] == 0x55 && i + 9 <= available && mReadBuffer1[i + 1] == 0x55 && mReadBuffer1[i + 2] == (byte) 0xE0 && mReadBuffer1[i + 3] == 0x02
                        && mReadBuffer1[i + 6] == (mReadBuffer1[i + 2] ^ mReadBuffer1[i + 3] ^ mReadBuffer1[i + 4] ^ mReadBuffer1[i + 5]) && mReadBuffer1[i + 7] == (byte) 0xAA && mReadBuffer1[i + 8] == (byte) 0xAA) {
                    // High byte times 256 plus low byte, both read unsigned, so 0x01 0x2C gives
                    // 300.
                    mRespond = (int) (ByteUtil.byte2int(mReadBuffer1[i + 4]) * 256 + ByteUtil.byte2int(mReadBuffer1[i + 5]));
                }
            }
        }
        LogFileUtils.d(TAG, "SDK-功能测试-解析页码数据-解析完成页码为:" + mRespond);
        return mRespond;
    }

    /**
     * 获取预览图片
     *
     * @return 预览图bitmap
     */
    @Override
    public Bitmap getPreview() {
        //获得裁剪图片的byte[]数据
        byte[] trimmingData =getTrimmingData(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight,
                mPageBitmap,true);
        // The returned bytes are treated as Base64 text, matching how getTrimmingData feeds each
        // image stage as a string. If trimming returned null, no preview is returned.
        if (trimmingData == null) {
            return null;
        }
        String bitmapBase64 = new String(trimmingData);
        // The preview applies the startJob orientation and margins to the last page from endPage.
        return Base64BitmapUtil.base64ToBitmap(bitmapBase64);
    }

    /**
     * Print path: the same pipeline as the preview with the preview flag off.
     */
    private byte[] getTrimmingData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap) {
        return  getTrimmingData(orientation,marginTop,marginLeft,marginBottom,marginRight,bitmap,false);
    }

    /**
     * Runs the bitmap through three image stages, each taking the previous output as a string:
     * margins first, then a crop when the page is wider than 96 px, then thresholding; a null from
     * the first two stages returns null.
     */
    private byte[] getTrimmingData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap,boolean isPreview) {
        byte[] imageArrayEncode;
        //边距
        String stringarray = Base64BitmapUtil.bitmapToBase64(bitmap);
        imageArrayEncode = jcImageSdkApi.imageMarginPro(stringarray, marginTop, marginLeft, marginBottom, marginRight);
        if (null == imageArrayEncode) {
            return null;
        }
        //计算裁剪范围
        int marginDifferenceValue = calculateCrop(orientation);
        //裁剪图片
        if (marginDifferenceValue != 0) {
            // The crop amount is passed as the second and fourth arguments, with zero in the
            // others.
            imageArrayEncode = jcImageSdkApi.imageCrop(new String(imageArrayEncode), 0, marginDifferenceValue, 0, marginDifferenceValue);
        }
        if (null == imageArrayEncode) {
            return null;
        }
        // isPreview is the only argument that differs between the preview and print paths.
        imageArrayEncode = jcImageSdkApi.thresholdImageProcess(new String(imageArrayEncode),false, 1.0, 127,8,isPreview);
        return imageArrayEncode;
    }

    private int calculateCrop(int orientation) {
        // Returns half the excess over 96 px of the dimension that becomes the row width: 120 px
        // gives 12, while an excess of 1 gives 0 after integer division.
        int pixelValue = 0;
        // 90°,270°以外的方向按宽度计算
        if (orientation != ROTATION_ANGLE_90 && orientation != ROTATION_ANGLE_270) {
                if (mWidth > MAX_LABEL_WIDTH) {
                    pixelValue = (mWidth - MAX_LABEL_WIDTH) / 2;
                }
        } else {
            // 90°，270°
                if (mHeight > MAX_LABEL_WIDTH) {
                    pixelValue = (mHeight - MAX_LABEL_WIDTH) / 2;
                }
        }
        return pixelValue;
    }

    /**
     * Carries one commit's arguments and the page list captured at construction, so the executor
     * task works on pages ended before commitJob was called.
     */
    class CommitJobThread extends Thread {
        /**
         * Margins here are in pixels, copied from the startJob fields by commitJob.
         */
        boolean mIsPrintFirstPage;
        int mQuantity;
        int mOrientation;
        int mMarginTop;
        int mMarginBottom;
        int mMarginLeft;
        int mMarginRight;
        String mPrinterHardwareVersion;
        OutputStream mOutputStream;
        InputStream mInputStream;
        PrintCallback mPrintCallBack;
        List<Bitmap> mPages;

        CommitJobThread(boolean isPrintFirstPage, int quantity, int orientation,
                        int marginTop, int marginLeft, int marginBottom, int marginRight, String printerHardwareVersion,
                        OutputStream outputStream, InputStream inputStream, PrintCallback printCallBack) {
            mIsPrintFirstPage = isPrintFirstPage;
            mQuantity = quantity;
            mOrientation = orientation;
            mPrinterHardwareVersion = printerHardwareVersion;
            mOutputStream = outputStream;
            mInputStream = inputStream;
            mPrintCallBack = printCallBack;
            mMarginTop = marginTop;
            mMarginBottom = marginBottom;
            mMarginLeft = marginLeft;
            mMarginRight = marginRight;
            // Captures the list reference now; endPage later replaces the field with a new list
            // rather than changing this one.
            mPages = mPrintBitmaps;
        }

        @Override
        public void run() {
            // Thread.run does nothing here because no Runnable was given; the call below only
            // submits the job to the executor, so this thread ends soon after.
            super.run();
            commitJobSync(mIsPrintFirstPage, mQuantity, mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mPrinterHardwareVersion, mOutputStream, mInputStream, mPrintCallBack);
        }
    }
}
