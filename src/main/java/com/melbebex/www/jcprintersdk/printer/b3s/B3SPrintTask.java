/*
 * Prints labels for one printer model: page content is drawn onto a canvas in millimetre
 * coordinates converted at 8 dots per millimetre, and each finished page bitmap is margin-trimmed,
 * cropped to at most 576 dots across, run through jcImageSdkApi and streamed to the printer in
 * 200-row blocks. Callers go through startJob, startPage, the draw calls and endPage, then
 * commitJob, which hands transmission to a CommitJobThread and reports results through
 * PrintCallback. All job state lives in one shared instance. cancelJob works with the worker
 * thread through isCancelJob, DataSend.sCancelJob, mAllowCancel and
 * mPrintingProcessCancelJobSuccess before it calls endJob.
 */
package com.melbebex.www.jcprintersdk.printer.b3s;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.data.DataCheck;
import com.melbebex.www.jcprintersdk.data.DataSend;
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

public class B3SPrintTask implements PrintTask {

    /**
     * Lazily created by getInstance. Every caller shares it, so all job, page and cancel state
     * below is shared between callers and the commit thread.
     */
    private static B3SPrintTask sB3SPrintTask;
    private static final String TAG = "B3SPrintTask";
    /**
     * 每包文件长度
     */
    private static final int CHECK_FOR_200 = 200;
    /**
     * 打印头宽MAX_LABEL_WIDTH（576 点）
     */
    private static final int MAX_LABEL_WIDTH = 576;
    /**
     * 打印宽度 单位是px
     */
    private int mWidth = 0;
    /**
     * 打印高度 单位是px
     */
    private int mHeight = 0;

    /**
     * The bitmap returned by the last endPage call. getPreview also renders from it, so getPreview
     * needs endPage to have run first.
     */
    private Bitmap mPageBitmap;
    /**
     * 是否取消打印作业
     */
    private boolean isCancelJob;

    /**
     * Replaced on every non-cancelled commitJob. The reference is only stored; nothing joins or
     * interrupts the thread.
     */
    private CommitJobThread mCommitJobThread;


    /**
     * 待发送的Bitmap
     */
    private List<Bitmap> mPrintBitmaps = new ArrayList<>();
    /**
     * 作业是否已结束
     */
    private boolean isEndJob;
    /**
     * 打印方向
     */
    private int mOrientation;
    /**
     * 上边距 像素
     */
    int mMarginTop;
    /**
     * 下边距 像素
     */
    int mMarginBottom;
    /**
     * 左边距 像素
     */
    int mMarginLeft;
    /**
     * 右边距 像素
     */
    int mMarginRight;
    /**
     * 当前作业已发送的份数
     */
    private int mStartPrintQuantity;
    /**
     * 打印数量
     */
    private int mPrintCopies;

    /**
     * 当前打印作业份数
     */
    private int mCurrentPrintJobQuantity;
    /**
     * 全局打印总数量
     */
    private int mTotalQuantityOfPrints;
    /**
     * 标识是否会取消作业成功
     */
    private boolean mPrintingProcessCancelJobSuccess = true;
    /**
     * 是否允许取消
     */
    private boolean mAllowCancel = true;

    private B3SPrintTask() {
    }

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from building two instances.
     */
    public static B3SPrintTask getInstance() {
        if (sB3SPrintTask == null) {
            synchronized (B3SPrintTask.class) {
                if (sB3SPrintTask == null) {
                    sB3SPrintTask = new B3SPrintTask();
                }
            }
        }
        return sB3SPrintTask;
    }

    /**
     * Resets the cancel and progress state for a new job and converts the label size and margins
     * from millimetres to dots. Later steps compare and crop against these values, so startJob
     * must run before any page is drawn or committed.
     */
    @Override
    public void startJob(double width, double height, int direction, double marginTop, double marginLeft, double marginBottom, double marginRight) {
        this.isCancelJob = false;
        // Mirrors the flag into DataSend so the send helpers see the reset too; cancelJob refuses
        // to act while either copy is still true.
        DataSend.sCancelJob = isCancelJob;
        // Both flags stay false until the worker reaches a point where cancelling can finish.
        // cancelJob polls them.
        this.mPrintingProcessCancelJobSuccess = false;
        this.mAllowCancel = false;
        this.mPrintCopies = 0;
        this.mCurrentPrintJobQuantity = 0;
        // Default of one until setTotalQuantityOfPrints overrides it.
        this.mTotalQuantityOfPrints = 1;
        this.mOrientation = direction;
        this.mMarginTop = mm2Pix(marginTop);
        this.mMarginBottom = mm2Pix(marginBottom);
        this.mMarginLeft = mm2Pix(marginLeft);
        this.mMarginRight = mm2Pix(marginRight);
        this.mWidth = mm2Pix(width);
        this.mHeight = mm2Pix(height);
    }

    /**
     * 开始记录当前页数
     *
     * @param canvas
     * @param pageNumber 当前页码
     */
    @Override
    public void startPage(Canvas canvas, int pageNumber) {
        CommonDraw.startPage(canvas, mWidth, mHeight, pageNumber);
    }

    /**
     * 结束当前页
     *
     * @param pageNumber 当前页码
     */
    @Override
    public void endPage(int pageNumber) {
        // The list is cleared before each add, so it holds at most one bitmap, the latest page.
        // The send loop below therefore runs for a single page per commit.
        mPageBitmap = CommonDraw.endPage(mWidth, mHeight, pageNumber);
        mPrintBitmaps.clear();
        mPrintBitmaps.add(mPageBitmap);
    }

    @Override
    public void setTotalQuantityOfPrints(int num) {
        this.mTotalQuantityOfPrints = num;
    }

    /**
     * Returns at once. The real work runs on a new CommitJobThread, and outcomes arrive only
     * through printCallBack. The margin values are copied from the fields set in startJob.
     */
    @Override
    public void commitJob(boolean isPrintFirstPage, int quantity, int orientation, String jobName, OutputStream os, InputStream is, PrintCallback printCallBack) {
        // If a cancel came before the commit, nothing is sent. Both flags are raised so a waiting
        // cancelJob can continue to endJob.
        if (isCancelJob) {
            mAllowCancel = true;
            mPrintingProcessCancelJobSuccess = true;
        } else {
            mAllowCancel = false;
            mPrintingProcessCancelJobSuccess = false;
            mCommitJobThread = new CommitJobThread(isPrintFirstPage, quantity, orientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, os, is, printCallBack);
            mCommitJobThread.start();
        }

    }

    /**
     * 开始打印
     *
     * @param quantity      打印份数
     * @param orientation   打印方向
     * @param marginTop     上方边距
     * @param marginLeft    左方边距
     * @param marginBottom  下方边距
     * @param marginRight   右方边距
     * @param os            打印输出流
     * @param is            打印输入流
     * @param printCallBack 打印结果接口
     */
    private void commitJobSync(boolean isPrintFirstPage, int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream os, InputStream is, PrintCallback printCallBack) {
        //打印一页计数
        mStartPrintQuantity = 0;
        // mPrintCopies adds up across every commit since startJob, while mCurrentPrintJobQuantity
        // holds only this commit. The progress numbers in generateAndSendPageData combine the two.
        mPrintCopies += quantity;
        mCurrentPrintJobQuantity = quantity;

        // 判断四个边距设置是否符合要求
        if (CommonDraw.marginError(orientation, marginTop, marginLeft, marginBottom, marginRight, mWidth, mHeight)) {
            // Sends nothing when the margins fail the check. The flags are left as they are.
            printCallBack.onAbnormalResponse(24);
            return;
        }

        if (isPrintFirstPage) {
            // The job start instruction is sent only for the first page of a job; later commits go
            // straight to page data.
            int startJob = DataSend.printStartInstructionSend(os, is, printCallBack);
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                return;
            }
            // Each failure code sets both cancel flags so cancelJob is not left waiting. After -3
            // and -2 the job also counts as ended, so cancelJob returns true without calling
            // endJob. After -1, isEndJob stays false, so a later cancel still calls endJob.
            if (startJob == -3) {
                mAllowCancel = true;
                isEndJob = true;
                mPrintingProcessCancelJobSuccess = true;
                return;
            }
            if (startJob == -2) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                isEndJob = true;
                printCallBack.onAbnormalResponse(8);
                return;
            }
            if (startJob == -1) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                isEndJob = false;
                printCallBack.onAbnormalResponse(16);
                return;
            }
            isEndJob = false;
            int size = mPrintBitmaps.size();
            // No endPage ran since the job started, so there is no page to send.
            if (size == 0) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                printCallBack.onAbnormalResponse(5);
            } else {
                //多页打印循环逻辑
                generateAndSendPageData(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, os, is, printCallBack, size);
            }
        } else {
            // A cancel that arrives between commits stops this commit before any page instruction
            // is sent.
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                return;
            }
            int size = mPrintBitmaps.size();
            if (size == 0) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                //当前页无可供打印的图片
                printCallBack.onAbnormalResponse(5);
            } else {
                //多页打印循环逻辑
                generateAndSendPageData(quantity, orientation, marginTop, marginLeft, marginBottom, marginRight, os, is, printCallBack, size);
            }
        }
    }

    /**
     * Turns each queued bitmap into packet data once, then sends it quantity times. The two
     * branches differ only in the page length passed to sentPageData: a rotated page (90 or 270)
     * sends mWidth rows, any other sends mHeight rows.
     */
    private void generateAndSendPageData(int quantity, int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, OutputStream os, InputStream is, PrintCallback printCallBack, int size) {
        boolean sendSuccess = false;
        if (orientation == 90 || orientation == 270) {
            for (int i = 0; i < size; i++) {

                //上一页发完开始发送下一页
                Bitmap bitmap = mPrintBitmaps.get(i);
                long currentTimeMillis = System.currentTimeMillis();
                LogFileUtils.e(TAG, "SDK-功能测试-B3S图片处理开始时间：" + currentTimeMillis);
                // Image processing happens once per page, outside the copy loop, so extra copies
                // reuse the same packets.
                List<List<List<Byte>>> packetData = generatePageData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
                long currentTimeMillis1 = System.currentTimeMillis();
                LogFileUtils.e(TAG, "SDK-功能测试-B3S图片处理结束时间：" + currentTimeMillis1);
                LogFileUtils.e(TAG, "SDK-功能测试-B3S图片处理耗时：" + (currentTimeMillis1 - currentTimeMillis));

                boolean isCancel = false;

                for (int j = 0; j < quantity; j++) {
                    //单次打印数据组装
                    sendSuccess = sentPageData(mWidth, packetData, os, is, printCallBack);
                    //发送进度回调
                    if (printCallBack != null) {
                        // Reports a running total across commits. With a first commit of 3 copies
                        // (mPrintCopies 3, current 3) the values are 1, 2 and 3. A second commit
                        // of 2 gives mPrintCopies 5 and current 2, an offset of 3, so it reports 4
                        // and 5.
                        printCallBack.onPrintProgress(++mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity));
                    }
                    // Progress is reported before this test, so a failed or cancelled copy is
                    // still counted once.
                    if (isCancelJob || !sendSuccess) {
                        isCancel = true;
                        break;
                    }
                }
                // Raised after every page whether it succeeded or not. This releases a cancelJob
                // that is polling these flags.
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                if (isCancel) {
                    return;
                }
                //一张打印完成，打印下一张或者结束
                if (sendSuccess && printCallBack != null) {
                    printCallBack.onPrintPageCompleted();
                    // Lets DataCheck report exceptions again once a page has gone through.
                    DataCheck.sAllowReportException = true;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                //上一页发完开始发送下一页
                Bitmap bitmap = mPrintBitmaps.get(i);
                long currentTimeMillis = System.currentTimeMillis();
                LogFileUtils.e(TAG, "SDK-功能测试-B3S图片处理开始时间：" + currentTimeMillis);
                List<List<List<Byte>>> packetData = generatePageData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
                long currentTimeMillis1 = System.currentTimeMillis();
                LogFileUtils.e(TAG, "SDK-功能测试-B3S图片处理结束时间：" + currentTimeMillis1);
                LogFileUtils.e(TAG, "SDK-功能测试-B3S图片处理耗时：" + (currentTimeMillis1 - currentTimeMillis));

                boolean isCancel = false;
                // Same copy loop as the rotated branch, with the page length taken from mHeight.
                for (int j = 0; j < quantity; j++) {
                    //单次打印数据组装
                    sendSuccess = sentPageData(mHeight, packetData, os, is, printCallBack);
                    //发送进度回调
                    if (printCallBack != null) {
                        printCallBack.onPrintProgress(++mStartPrintQuantity + (mPrintCopies - mCurrentPrintJobQuantity));
                    }
                    if (isCancelJob || !sendSuccess) {
                        isCancel = true;
                        break;
                    }
                }
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                if (isCancel) {
                    return;
                }
                //一张打印完成，打印下一张或者结束
                if (sendSuccess && printCallBack != null) {
                    printCallBack.onPrintPageCompleted();
                    DataCheck.sAllowReportException = true;
                }
            }
        }
    }

    /**
     * Crops and converts the bitmap, then builds packets with the row width in bytes and the row
     * count matching the orientation. A rotated page uses mHeight as its width and mWidth as its
     * length.
     */
    private List<List<List<Byte>>> generatePageData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap) {
        List<List<List<Byte>>> packetData;
        byte[] bitmapBase64Bytes = getTrimmingData(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap);
        if (orientation == 90 || orientation == 270) {
            //根据横向点数判断能否使用点数打印
            int trueWidth = mHeight <= MAX_LABEL_WIDTH ? (int) Math.ceil((mHeight * 10 / 8 / (float) 10)) : MAX_LABEL_WIDTH / 8;
            //处理图片
            packetData = B3SBitmapUtil.getPacketData(bitmapBase64Bytes, trueWidth, mWidth);
        } else {
            //根据横向点数判断能否使用点数打印
            int trueWidth = mWidth <= MAX_LABEL_WIDTH ? (int) Math.ceil((mWidth * 10 / 8 / (float) 10)) : MAX_LABEL_WIDTH / 8;
            //处理图片
            packetData = B3SBitmapUtil.getPacketData(bitmapBase64Bytes, trueWidth, mHeight);
        }
        return packetData;
    }

    /**
     * Returns false if a cancel is already underway. Otherwise it sets both cancel flags and polls
     * up to 1000 times, sleeping 10 ms only while mAllowCancel is false, which gives a wait of
     * about ten seconds. When the worker raises mPrintingProcessCancelJobSuccess it either reports
     * success for an already ended job or sends endJob.
     */
    @Override
    public boolean cancelJob(OutputStream os, InputStream is, PrintCallback printCallBack) {
        if (isCancelJob || DataSend.sCancelJob) {
            return false;
        } else {
            isCancelJob = true;
            // DataSend reads its own copy of the flag, so both copies are set together.
            DataSend.sCancelJob = isCancelJob;
        }
        for (int i = 0; i < 1000; i++) {
            try {
                if (!mAllowCancel) {
                    Thread.sleep(10);
                }
                if (mPrintingProcessCancelJobSuccess) {
                    if (isEndJob) {
                        return true;
                    }
                    LogFileUtils.e(TAG, "SDK-功能测试-进入退出打印cancel方法-退出成功");
                    return endJob(os, is, printCallBack);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    /**
     * 发送打印数据
     */
    private boolean sentPageData(int pageLength, List<List<List<Byte>>> packetData, OutputStream os, InputStream is, PrintCallback printCallBack) {
        boolean printSendSuccess;
        //打印页开始
        int pageStartInstructionSend = DataSend.printPageStartInstructionSend(os, is, printCallBack);
        // -3 returns false without a callback. -1 reports 16 unless a cancel is underway, in which
        // case it only releases the cancel flags.
        if (pageStartInstructionSend == -3) {
            return false;
        }
        if (pageStartInstructionSend == -1) {
            //设置超时异常
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                return false;
            }
            printCallBack.onAbnormalResponse(16);
            return false;
        }

        //打印页高
        int pageHeightInstructionSend = DataSend.printPageHeightInstructionSend(pageLength, os, is, printCallBack);
        if (pageHeightInstructionSend == -3) {
            return false;
        }
        if (pageHeightInstructionSend == -1) {
            //设置超时异常
            if (isCancelJob) {
                mAllowCancel = true;
                mPrintingProcessCancelJobSuccess = true;
                return false;
            }
            printCallBack.onAbnormalResponse(16);
            return false;
        }
        //本页是否可以被CHECK_FOR_200整除
        boolean exactlyDivisibleBy = pageLength % CHECK_FOR_200 == 0;
        int cycles;
        //计算打印页拆分包数
        if (exactlyDivisibleBy) {
            cycles = pageLength / CHECK_FOR_200;
        } else {
            cycles = pageLength / CHECK_FOR_200 + 1;
        }
        try {
            //如果不够200位一个处理单元
            if (cycles == 1) {
                // A single block. It gets the 200-row check only when the page is exactly 200
                // rows, then the final response check.
                sendData(packetData.get(0), os);
                //如果是200的整数倍，需要保持与机械之间的连接
                if (exactlyDivisibleBy) {
                    printSendSuccess = DataCheck.printCheckData200(os, is, printCallBack, 1, isCancelJob);
                    if (printSendSuccess) {
                        //检查传输数据
                        if (DataCheck.checkResponseData(15, 1, os, is, printCallBack, isCancelJob)) {
                            return true;
                        } else if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                    }
                } else {
                    //检查传输数据
                    printSendSuccess = DataCheck.checkResponseData(15, 1, os, is, printCallBack, isCancelJob);
                    if (printSendSuccess) {
                        return true;
                    } else if (isCancelJob) {
                        mAllowCancel = true;
                        mPrintingProcessCancelJobSuccess = true;
                    }
                }
                return false;
            } else {
                // Block indices passed to printCheckData200 start at 1 and go up by one for each
                // confirmed block. The first failed check stops the page.
                int check_indes = 1;
                for (int i = 0; i < cycles - 1; i++) {
                    // Indexes packetData up to cycles - 1, so the packet builder must give at
                    // least one entry per 200-row block.
                    sendData(packetData.get(i), os);
                    LogFileUtils.d(TAG, " SDK-功能测试-发送完成第" + i + "包数据");
                    printSendSuccess = DataCheck.printCheckData200(os, is, printCallBack, check_indes, isCancelJob);
                    if (printSendSuccess) {
                        check_indes++;
                    } else {
                        return false;
                    }
                }
                // The last block is sent apart from the loop because its check depends on whether
                // it is a full 200 rows.
                sendData(packetData.get(cycles - 1), os);
                LogFileUtils.d(TAG, " SDK-功能测试-发送完成最后一包数据");
                //最后一包200或者小于200的话
                if (exactlyDivisibleBy) {
                    // A full last block takes the next index after the loop, then the final
                    // response check.
                    printSendSuccess = DataCheck.printCheckData200(os, is, printCallBack, check_indes, isCancelJob);
                    if (printSendSuccess) {
                        //检查传输数据
                        if (DataCheck.checkResponseData(15, 1, os, is, printCallBack, isCancelJob)) {
                            return true;
                        } else if (isCancelJob) {
                            mAllowCancel = true;
                            mPrintingProcessCancelJobSuccess = true;
                        }
                    }
                } else {
                    printSendSuccess = DataCheck.checkResponseData(15, 1, os, is, printCallBack, isCancelJob);
                    if (printSendSuccess) {
                        return true;
                    } else if (isCancelJob) {
                        mAllowCancel = true;
                        mPrintingProcessCancelJobSuccess = true;
                    }
                }
                return false;
            }
        } catch (IOException e) {
            LogFileUtils.e(TAG, "SDK-功能测试-单次打印-进入io异常 ");
            //设置超时异常
            if (isCancelJob) {
                return false;
            }
            if (printCallBack != null) {
                printCallBack.onAbnormalResponse(19);
            }
        }
        return false;
    }

    /**
     * 发送打印数据
     */
    private void sendData(List<List<Byte>> sendData, OutputStream os) throws IOException {
        int len = sendData.size();
        byte[] dataPage;
        try {
            for (int i = 0; i < len; i++) {
                int dataLength = sendData.get(i).size();
                dataPage = new byte[dataLength];
                for (int j = 0; j < dataLength; j++) {
                    dataPage[j] = sendData.get(i).get(j);
                }
                os.write(dataPage);
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止
     */
    @Override
    public boolean endJob(OutputStream os, InputStream is, PrintCallback printCallBack) {
        // Waits for the end-of-job response through DataCheck. Only on success does it mark the
        // job ended, which makes any later cancelJob return true at once.
        boolean checkSuccess = DataCheck.checkResponseData(15, 2, os, is, printCallBack, isCancelJob);
        if (checkSuccess) {
            this.isEndJob = true;
            LogFileUtils.e(TAG, "SDK-功能测试-进入endJob方法-是否结束成功：" + isEndJob);
            return isEndJob;
        }
        LogFileUtils.e(TAG, "SDK-功能测试-进入打印endJob方法-是否结束成功：false");
        return false;
    }

    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double letterSpace, double lineSpace, float fontSize, byte alignment, int fontStyle, int finalInputColor, boolean underline, String textFontFamily) {
        // Every drawing call converts its millimetre geometry to dots with mm2Pix and hands it to
        // CommonDraw. Font size, alignment and colours pass through unchanged.
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(letterSpace), mm2Pix(lineSpace), fontSize, alignment, fontStyle, finalInputColor, underline, textFontFamily);
    }

    @Override
    public void drawText(Canvas canvas, String text, double x, double y, double width, double height, double letterSpace, double lineSpace, float fontSize, byte alignment, int fontStyle, int finalInputColor, boolean underline, Typeface textFontFamily) {
        CommonDraw.drawText(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(letterSpace), mm2Pix(lineSpace), fontSize, alignment, fontStyle, finalInputColor, underline, textFontFamily);
    }

    @Override
    public void drawBarCode(Canvas canvas, String text, int type, double x, double y, double height, double lineWidth, double textPosition, double width, int lineColor, int textColor) {
        // The barcode call also passes the page size in dots from startJob, which the other draw
        // calls do not.
        CommonDraw.drawBarCode(canvas, text, type, mm2Pix(x), mm2Pix(y), mm2Pix(height), mm2Pix(lineWidth), mm2Pix(textPosition), mm2Pix(width), lineColor, textColor, mWidth, mHeight);
    }

    @Override
    public void drawQrCode(Canvas canvas, String text, double x, double y, double width, int textPosition) {
        CommonDraw.drawQrCode(canvas, text, mm2Pix(x), mm2Pix(y), mm2Pix(width), textPosition);
    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, double x, double y, double width, double height, int angle) {
        CommonDraw.drawBitmap(canvas, bitmap, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), angle);
    }

    @Override
    public void drawLine(Canvas canvas, double startX, double startY, double stopX, double stopY, double width, int lineStyle) {
        CommonDraw.drawLine(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(stopX), mm2Pix(stopY), mm2Pix(width), lineStyle);
    }

    @Override
    public void drawLine(Canvas canvas, double startArrowX, double startArrowY, double startArrowWidth, double startArrowHeight, double endArrowX, double endArrowY, double endArrowWidth, int lineStyle) {
        CommonDraw.drawLine(canvas, mm2Pix(startArrowX), mm2Pix(startArrowY), mm2Pix(startArrowWidth), mm2Pix(startArrowHeight), mm2Pix(endArrowX), mm2Pix(endArrowY), mm2Pix(endArrowWidth), lineStyle);
    }

    @Override
    public void drawRectangle(Canvas canvas, double startX, double startY, double width, double height, double lineWidth, int lineColor, int fillColor) {
        CommonDraw.drawRectangle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), mm2Pix(lineWidth), lineColor, fillColor);
    }

    @Override
    public void drawRectangle(Canvas canvas, double startX, double startY, double width, double height, double radian, double angle, double lineWidth, int lineColor, int fillColor) {
        // The radian and angle arguments also go through mm2Pix like the lengths.
        CommonDraw.drawRectangle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(width), mm2Pix(height), mm2Pix(radian), mm2Pix(angle), mm2Pix(lineWidth), lineColor, fillColor);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double width, double height, double radius, double lineWidth, int lineColor, int fillColor) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(width), mm2Pix(height), mm2Pix(radius), mm2Pix(lineWidth), lineColor, fillColor);
    }

    @Override
    public void drawRoundRect(Canvas canvas, double x, double y, double rx, double ry, double width, double height, double lineWidth, double toggleAngleLength, int lineColor, int fillColor) {
        CommonDraw.drawRoundRect(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(rx), mm2Pix(ry), mm2Pix(width), mm2Pix(height), mm2Pix(lineWidth), mm2Pix(toggleAngleLength), lineColor, fillColor);
    }

    @Override
    public void drawCircle(Canvas canvas, double x, double y, double r, double lineWidth, int lineColor) {
        CommonDraw.drawCircle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(r), mm2Pix(lineWidth), lineColor);
    }

    @Override
    public void drawCircle(Canvas canvas, double x, double y, double r, double startAngle, double width, double height, int lineColor) {
        // Here startAngle is converted with mm2Pix too, the same as every other double argument.
        CommonDraw.drawCircle(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(r), mm2Pix(startAngle), mm2Pix(width), mm2Pix(height), lineColor);
    }

    @Override
    public void drawOval(Canvas canvas, double x, double y, double rx, double ry, double width, int lineStyle, int fillColor) {
        CommonDraw.drawOval(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(rx), mm2Pix(ry), mm2Pix(width), lineStyle, fillColor);
    }

    @Override
    public void drawOval(Canvas canvas, double x, double y, double rx, double ry, double startAngle, double width, double height, int lineStyle, int fillColor) {
        CommonDraw.drawOval(canvas, mm2Pix(x), mm2Pix(y), mm2Pix(rx), mm2Pix(ry), mm2Pix(startAngle), mm2Pix(width), mm2Pix(height), lineStyle, fillColor);
    }

    @Override
    public int mm2Pix(double millimeterNum) {
        double px = millimeterNum * 8.0;
        if (px -Math.floor(px) >= 1e-10){
            return (int) px + 1;
        }else{
            return (int) px;
        }
    }

    @Override
    public Bitmap getPreview() {
        // Uses the same trimming path as printing but with the preview flag set, then decodes the
        // returned Base64 bytes into a bitmap.
        byte[] base64 = getBitmapBase64Bytes(mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mPageBitmap, true);
        return Base64BitmapUtil.base64ToBitmap(new String(base64));
    }

    /**
     * 对图片进行裁剪操作
     */
    private byte[] getTrimmingData(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap) {
        return getBitmapBase64Bytes(orientation, marginTop, marginLeft, marginBottom, marginRight, bitmap, false);
    }

    /**
     * The bitmap travels as Base64 through each jcImageSdkApi call: margin processing, a crop when
     * the printed width is over 576 dots, then thresholdImageProcess. Each call's bytes are turned
     * into a String as input for the next.
     */
    private byte[] getBitmapBase64Bytes(int orientation, int marginTop, int marginLeft, int marginBottom, int marginRight, Bitmap bitmap, boolean isPreview) {
        //对图片进行裁剪操作
        byte[] imageMarginPro = jcImageSdkApi.imageMarginPro(Base64BitmapUtil.bitmapToBase64(bitmap), marginTop, marginLeft, marginBottom, marginRight);
        String base64 = new String(imageMarginPro);
        int trimming = getTrimming(orientation);
        if (trimming != 0) {
            //根据打印方向对图片进行裁剪
            imageMarginPro = jcImageSdkApi.imageCrop(base64, 0, 0, 0, trimming);
            base64 = new String(imageMarginPro);
        }
        return jcImageSdkApi.thresholdImageProcess(base64, false, 1.0, 127, 8, isPreview);
    }

    /**
     * The width that would be printed across the head is mHeight for 90 or 270 and mWidth
     * otherwise. Only the part over 576 dots is returned. A width of 640 gives 64, and 576 or less
     * gives 0.
     */
    private int getTrimming(int orientation) {
        int trimming = 0;
        if (orientation == 90 || orientation == 270) {
            if (mHeight > MAX_LABEL_WIDTH) {
                trimming = mHeight - MAX_LABEL_WIDTH;
            }
        } else {
            if (mWidth > MAX_LABEL_WIDTH) {
                trimming = mWidth - MAX_LABEL_WIDTH;
            }
        }
        return trimming;
    }

    /**
     * 发送打印任务线程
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
            // The base Thread run does nothing here because no Runnable was given, so all the work
            // comes from commitJobSync.
            super.run();
            commitJobSync(mIsPrintFirstPage, mQuantity, mOrientation, mMarginTop, mMarginLeft, mMarginBottom, mMarginRight, mOutputStream, mInputStream, mPrintCallBack);
        }
    }
}
