/*
 * Renders one label page to a bitmap in printer pixels and sends it to a label printer as text
 * commands followed by raw image bytes. startJob fixes the page size and margins. The draw methods
 * convert millimetres to pixels at 8 per mm and paint through CommonDraw, and endPage keeps the
 * resulting bitmap as the only page. commitJob runs commitJobSync on a new thread, which
 * configures the printer, writes the image and blocks in waitReceivePrintTimesData until a status
 * reply arrives, reporting the outcome through PrintCallback. Cancellation, copy counts and the
 * margins used by getPreview live in shared static state, so startJob must run before drawing and
 * committing.
 */
package com.melbebex.www.jcprintersdk.printer.tsc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import com.melbebex.www.jcprintersdk.callback.PrintCallback
import com.melbebex.www.jcprintersdk.data.DataCheckWithCommand
import com.melbebex.www.jcprintersdk.data.DataSendWithCommand
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask
import com.melbebex.www.jcprintersdk.util.Base64BitmapUtil
import com.melbebex.www.jcprintersdk.util.CommonDraw
import com.jingchen.jcimagesdk.jcImageSdkApi
import java.io.InputStream
import java.io.OutputStream

/**
 * These top-level values are shared across the file and are read by getPreview for margins and
 * orientation.
 */
//打印方向 0 上右 1 下左 2 上左 3 下右
var mOrientation: Int = 0
//页边距
var mMarginTop: Int = 0
/**
 * All four margins hold printer pixels after startJob converts them from millimetres.
 */
var mMarginLeft: Int = 0
var mMarginBottom: Int = 0
var mMarginRight: Int = 0

/**
 * Only one instance exists, reached through get(). The constructor is private and the companion
 * creates it on first access, so page size and bitmap persist between jobs until startJob and
 * endPage overwrite them.
 */
class TSCPrintTask private constructor() : PrintTask {
    private var mCommitJobThread: CommitJobThread? = null
    /**
     * Holds at most one rendered page: endPage clears it before adding, and commitJobSync and
     * getPreview read index 0.
     */
    private var mPrintBitmaps: ArrayList<Bitmap> = arrayListOf()
    /**
     * Page size in printer pixels, set by startJob and used both for the canvas and for the SIZE
     * and BITMAP commands.
     */
    private var mWidth = 0
    private var mHeight = 0

    companion object {
        /**
         * The custom getter creates the instance the first time it is read, so get() does not see
         * null; get() is synchronized, so concurrent first calls share one instance.
         */
        private var sInstance: TSCPrintTask? = null
            get() {
                if (field == null) {
                    field = TSCPrintTask()
                }
                return field
            }
        /**
         * Set by cancelJob and cleared by startJob; the commit thread reads it at entry and inside
         * the reply loops of waitReceivePrintTimesData.
         */
        private var isCancelJob: Boolean = false
        /**
         * Running total of copies requested by commitJobSync calls since startJob. A reply counts
         * as complete only when the printer's reported quantity equals this total, e.g. two
         * commits of 3 copies each expect 6.
         */
        private var mPrintCopies = 0
        /**
         * False from startJob until all print data for a commit has been written.
         */
        private var mAllowSendCancelCommand = true
        private var mTotalQuantityOfPrints = 0

        @Synchronized
        fun get(): TSCPrintTask {
            return sInstance!!
        }
    }

    override fun startJob(
        width: Double,
        height: Double,
        orientation: Int,
        marginTop: Double,
        marginBottom: Double,
        marginLeft: Double,
        marginRight: Double
    ) {
        // Resets the per-job counters and the cancel flag so a previous job's state cannot carry
        // over.
        isCancelJob = false
        mAllowSendCancelCommand = false
        mPrintCopies = 0
        mTotalQuantityOfPrints = 1
        mOrientation = orientation
        // Margins are stored in pixels for getPreview, e.g. 2.5 mm becomes 20 px.
        mMarginTop = mm2Pix(marginTop)
        mMarginBottom = mm2Pix(marginBottom)
        mMarginLeft = mm2Pix(marginLeft)
        mMarginRight = mm2Pix(marginRight)
        // Only the label's printable width is capped at 100 mm; in the rotated case the cap is
        // applied to the height slot and the test checks the height parameter.
        when {
            // Example: width 120 mm, height 40 mm and orientation 0 give mWidth = mm2Pix(100.0) =
            // 800 px and mHeight = 320 px; with orientation 90 the width stays 960 px and the 40
            // mm height is below the cap.
            orientation != 90 && orientation != 270 -> {
                mWidth = if (width > 100) mm2Pix(100.0) else mm2Pix(width)
                mHeight = mm2Pix(height)
            }
            else -> {
                mWidth = mm2Pix(width)
                mHeight = if (height > 100) mm2Pix(100.0) else mm2Pix(height)
            }
        }
    }

    override fun startPage(canvas: Canvas?, orientation: Int) {
        // Hands the pixel page size to CommonDraw, which the draw methods then paint into; endPage
        // must follow to capture the result.
        CommonDraw.startPage(canvas, mWidth, mHeight, orientation)
    }

    override fun endPage(orientation: Int) {
        // Replaces any earlier page, so only the last page rendered before commitJob is printed.
        val bitmap = CommonDraw.endPage(mWidth, mHeight, orientation)
        mPrintBitmaps.clear()
        mPrintBitmaps.add(bitmap)
    }

    override fun commitJob(
        isPrintFirstPage:Boolean,
        quantity: Int,
        orientation: Int,
        printerHardwareVersion: String?,
        outputStream: OutputStream,
        inputStream: InputStream,
        printCallBack: PrintCallback
    ) {
        // Returns immediately; results arrive on printCallBack from the worker thread. Each call
        // starts a new thread and replaces the stored reference.
        mCommitJobThread = CommitJobThread(
            quantity, orientation, outputStream, inputStream, printCallBack
        )
        mCommitJobThread?.start()
    }

    /**
     * Blocking send of the stored page. It builds the commands, sets response, size, gap and tear,
     * then writes CLS, the BITMAP header, the image bytes and PRINT in one write before waiting
     * for the status reply. A failed setup step reports through printCallBack and returns before
     * any image data is sent.
     */
    fun commitJobSync(
        quantity: Int,
        orientation: Int,
        outputStream: OutputStream,
        inputStream: InputStream,
        printCallBack: PrintCallback
    ) {
        // A job cancelled before the thread ran sends nothing and leaves mPrintCopies unchanged.
        if (isCancelJob) return
        mPrintCopies += quantity
        // Truncates to whole millimetres for SIZE, e.g. 99 px gives 12.375 and then 12 mm.
        val width = pix2mm(mWidth).toInt()
        val height = pix2mm(mHeight).toInt()
        // Bytes per bitmap row, rounding up for a partial byte: 300 px is 37 bytes with 4 px left
        // over, so 38.
        val widthBit = if (mWidth % 8 == 0) mWidth / 8 else mWidth / 8 + 1
        val commandLabelAreaSize = "SIZE $width mm,$height mm\r\n"
        val commandPrintImageSize = "BITMAP 0,0,$widthBit,$mHeight,1,"
        var imageBytes: ByteArray
        // A quantity below 1 still prints one copy, e.g. 0 gives PRINT 1.
        val commandPrintTimes =
            "PRINT ${if (quantity < 1) 1 else quantity}\r\n"
        // Without endPage there is no image, so the job stops before any command is sent.
        if (mPrintBitmaps.size == 0) {
            // 图像为空
            printCallBack.onAbnormalResponse(5)
            return
        }
        val bitmap = mPrintBitmaps[0]
        // For 90 and 270 the width and height arguments are passed swapped.
        imageBytes = if (orientation == 90 || orientation == 270) {
            TSCBitmapUtil.processingBitmapData(bitmap, mHeight, mWidth)
        } else {
            TSCBitmapUtil.processingBitmapData(bitmap, mWidth, mHeight)
        }
        val commandPrintParams = commandLabelAreaSize.toByteArray()
        val commandPrintParams2 = " GAP 6 mm,0 mm\r\n".toByteArray()
        val commandPrintParams3 = "SET TEAR ON\r\n".toByteArray()
        val commandSetResponse = "SET RESPONSE ON\r\n".toByteArray()
        val commandClearBuffer = "CLS\r\n".toByteArray()
        val commandPrintImageSizeBytes = commandPrintImageSize.toByteArray()
        val commandPrintTimesBytes = commandPrintTimes.toByteArray()
        //设置打印的回应字符
        DataSendWithCommand.repeatRequestAndTimeout(outputStream, commandSetResponse)
        // The label size must be accepted before GAP is sent; GAP's own result does not stop the
        // job.
        if (!DataSendWithCommand.setPrintParams(
                outputStream,
                inputStream,
                commandPrintParams
            )
        ) {
            // 打印参数设置失败
            printCallBack.onAbnormalResponse(16)
            return
        } else {
            DataSendWithCommand.setPrintParams(
                outputStream,
                inputStream,
                commandPrintParams2
            )
        }

        // A rejected tear setting ends the job with the same code as a rejected size.
        if (!DataSendWithCommand.setPrintParams(
                outputStream,
                inputStream,
                commandPrintParams3
            )
        ) {
            printCallBack.onAbnormalResponse(16)
            return
        }
        //发送数据合集
        DataSendWithCommand.repeatRequestAndTimeout(outputStream, commandClearBuffer + commandPrintImageSizeBytes + imageBytes + commandPrintTimesBytes)
        // Set only after the whole data block has been written.
        mAllowSendCancelCommand = true
        // onPrintPageCompleted is called inside waitReceivePrintTimesData on success.
        waitReceivePrintTimesData(
            inputStream,
            printCallBack
        )
    }

    override fun cancelJob(
    outputStream: OutputStream?,
    inputStream: InputStream?,
    mPrintCallBack: PrintCallback?
): Boolean {
        // Only raises the flag; nothing is written and the streams are not touched. The commit
        // thread sees it at entry or at its next check while waiting for a reply.
        isCancelJob = true
        // 暂不支持
        return false
    }

    override fun endJob(
        outputStream: OutputStream?,
        inputStream: InputStream?,
        printCallBack: PrintCallback?
    ): Boolean {
        // Ends the job without any I/O and reports success.
        return true
    }

    override fun drawText(
        canvas: Canvas?,
        content: String?,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        fontSize: Double,
        letterSpacing: Double,
        lineSpacing: Float,
        fontStyle: Byte,
        align: Int,
        rotate: Int,
        isWrap: Boolean,
        fontFamilyPath:String?
    ) {
        // Positions, sizes, font size and letter spacing are converted from millimetres to pixels;
        // line spacing, style, alignment, rotation and wrapping pass through unchanged.
        CommonDraw.drawText(
            canvas, content,
            mm2Pix(x), mm2Pix(y),
            mm2Pix(width), mm2Pix(height),
            mm2Pix(fontSize), mm2Pix(letterSpacing),
            lineSpacing, fontStyle,
            align, rotate, isWrap, fontFamilyPath
        )
    }

    override fun drawText(
        canvas: Canvas?,
        content: String?,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        fontSize: Double,
        letterSpacing: Double,
        lineSpacing: Float,
        fontStyle: Byte,
        align: Int,
        rotate: Int,
        isWrap: Boolean, typeface: Typeface?
    ) {
        // Same conversion as the font-path variant, but with an already loaded Typeface.
        CommonDraw.drawText(
            canvas, content,
            mm2Pix(x), mm2Pix(y),
            mm2Pix(width), mm2Pix(height),
            mm2Pix(fontSize), mm2Pix(letterSpacing),
            lineSpacing, fontStyle,
            align, rotate, isWrap, typeface
        )
    }

    override fun drawBarCode(
        canvas: Canvas,
        content: String,
        type: Int,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        fontSize: Double,
        fontHeight: Double,
        position: Int,
        rotate: Int
    ) {
        // Unlike the other shapes, barcodes also receive the page size in pixels.
        CommonDraw.drawBarCode(
            canvas, content, type,
            mm2Pix(x), mm2Pix(y), mm2Pix(width),
            mm2Pix(height), mm2Pix(fontSize),
            mm2Pix(fontHeight), position, rotate,
            mWidth, mHeight
        )
    }

    override fun setTotalQuantityOfPrints(totalQuantityOfPrints: Int) {
        // Stores the caller's total; startJob resets it to 1.
        mTotalQuantityOfPrints = totalQuantityOfPrints
    }

    override fun drawQrCode(canvas: Canvas?, content: String?, x: Double, y: Double, width: Double, rotate: Int) {
        // The QR code takes a single size, its width, converted to pixels like the position.
        CommonDraw.drawQrCode(
            canvas, content,
            mm2Pix(x), mm2Pix(y),
            mm2Pix(width), rotate
        )
    }

    override fun drawBitmap(
        canvas: Canvas?,
        bitmap: Bitmap?,
        x: Double,
        y: Double,
        width: Double,
        height: Double,
        rotate: Int
    ) {
        CommonDraw.drawBitmap(
            canvas, bitmap,
            mm2Pix(x), mm2Pix(y),
            mm2Pix(width), mm2Pix(height), rotate
        )
    }

    override fun drawLine(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        endX: Double,
        endY: Double,
        lineWidth: Double,
        rotate: Int
    ) {
        CommonDraw.drawLine(
            canvas, mm2Pix(startX),
            mm2Pix(startY), mm2Pix(endX),
            mm2Pix(endY), mm2Pix(lineWidth), rotate
        )
    }

    override fun drawLine(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        endX: Double,
        endY: Double,
        dottedWidth: Double,
        offsetWidth: Double,
        lineWidth: Double,
        rotate: Int
    ) {
        // Dash length and gap length are converted to pixels like every other length.
        CommonDraw.drawLine(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(endX), mm2Pix(endY),
            mm2Pix(dottedWidth), mm2Pix(offsetWidth),
            mm2Pix(lineWidth), rotate
        )
    }

    override fun drawRectangle(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        lineWidth: Double,
        rotate: Int,
        fillType: Int
    ) {
        CommonDraw.drawRectangle(
            canvas, mm2Pix(startX),
            mm2Pix(startY), mm2Pix(width),
            mm2Pix(height), mm2Pix(lineWidth),
            rotate, fillType
        )
    }

    override fun drawRectangle(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        dottedWidth: Double,
        offsetWidth: Double,
        lineWidth: Double,
        rotate: Int, fillType: Int
    ) {
        CommonDraw.drawRectangle(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(width), mm2Pix(height),
            mm2Pix(dottedWidth), mm2Pix(offsetWidth),
            mm2Pix(lineWidth), rotate, fillType
        )
    }

    override fun drawRoundRect(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        radius: Double,
        lineWidth: Double,
        rotate: Int, fillType: Int
    ) {
        CommonDraw.drawRoundRect(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(width), mm2Pix(height),
            mm2Pix(radius), mm2Pix(lineWidth),
            rotate, fillType
        )
    }

    override fun drawRoundRect(
        canvas: Canvas?, startX: Double, startY: Double, width: Double,
        height: Double, radius: Double, dottedWidth: Double, offsetWidth: Double, lineWidth: Double, rotate: Int,
        fillType: Int
    ) {
        CommonDraw.drawRoundRect(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(width), mm2Pix(height), mm2Pix(radius),
            mm2Pix(dottedWidth), mm2Pix(offsetWidth), mm2Pix(lineWidth), rotate, fillType
        )
    }

    override fun drawCircle(canvas: Canvas?, startX: Double, startY: Double, radius: Double, lineWidth: Double, fillType: Int) {
        CommonDraw.drawCircle(canvas, mm2Pix(startX), mm2Pix(startY), mm2Pix(radius), mm2Pix(lineWidth), fillType)
    }

    override fun drawCircle(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        radius: Double,
        dottedWidth: Double,
        offsetWidth: Double,
        lineWidth: Double,
        fillType: Int
    ) {
        CommonDraw.drawCircle(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(radius), mm2Pix(dottedWidth),
            mm2Pix(offsetWidth), mm2Pix(lineWidth), fillType
        )
    }

    override fun drawOval(
        canvas: Canvas?,
        startX: Double,
        startY: Double,
        width: Double,
        height: Double,
        lineWidth: Double,
        rotate: Int, fillType: Int
    ) {
        CommonDraw.drawOval(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(width), mm2Pix(height), mm2Pix(lineWidth),
            rotate, fillType
        )
    }

    override fun drawOval(
        canvas: Canvas?, startX: Double, startY: Double, width: Double,
        height: Double, dottedWidth: Double, offsetWidth: Double, lineWidth: Double, rotate: Int, fillType: Int
    ) {
        CommonDraw.drawOval(
            canvas, mm2Pix(startX), mm2Pix(startY),
            mm2Pix(width), mm2Pix(height),
            mm2Pix(dottedWidth), mm2Pix(offsetWidth),
            mm2Pix(lineWidth), rotate, fillType
        )
    }

    /**
     * Carries one commit's arguments into commitJobSync on a background thread; as an inner class
     * it uses the outer instance's page size and bitmap.
     */
    inner class CommitJobThread(
        private var mQuantity: Int,
        private var mOrientation: Int,
        private var mOutputStream: OutputStream,
        private var mInputStream: InputStream,
        private var mPrintCallBack: PrintCallback
    ) : Thread() {
        override fun run() {
            super.run()
            commitJobSync(
                this.mQuantity,
                this.mOrientation,
                this.mOutputStream,
                this.mInputStream,
                this.mPrintCallBack
            )
        }
    }
    /**
     * 等待返回打印指令数据
     */
    private fun waitReceivePrintTimesData(
        inputStream: InputStream,
        printCallBack: PrintCallback
    ): Boolean {
        // Repeats only when a reply reports status 00 with a quantity that does not yet match
        // mPrintCopies; every other outcome returns, and true means the page completed.
        while (!isCancelJob) {
            var available = 0
            var dataCount = 0
            // Polls for the first byte up to 501 times, sleeping 10 ms between polls, which is
            // about 5 s before reporting a timeout.
            while (available == 0) {
                available = inputStream.available()
                dataCount++
                if (dataCount > 500) {
                    break
                } else {
                    Thread.sleep(10)
                }
            }
            if (available != 0) {
                // Waits up to about 5 seconds until at least 10 bytes are buffered, stopping early
                // if the job is cancelled.
                var waitCount = 0
                while (inputStream.available() < 10) {
                    if (isCancelJob) return false
                    if (++waitCount > 1000) {
                        printCallBack.onPageNumberReceivingTimeout()
                        return false
                    }
                    Thread.sleep(5)
                }
                // Reads at most 20 bytes; a single read may return fewer, leaving the rest of the
                // array zero.
                val receiveByte = ByteArray(20)
                inputStream.read(receiveByte)
                val printSuccess = DataCheckWithCommand.checkPrintQuantity(
                    receiveByte,
                    printCallBack
                )
                val common = ByteArray(2)
                // The status is the two characters at bytes 1 and 2, e.g. ASCII '0','4' gives
                // "04", the no-paper code listed at the bottom of the file.
                System.arraycopy(receiveByte, 1, common, 0, 2)
                when (String(common)) {
                    "00" -> {
                        // With status 00 but a count that does not match, the outer loop waits for
                        // the next reply instead of reporting.
                        if (printSuccess == mPrintCopies) {
                            printCallBack.onPrintPageCompleted()
                            return true
                        }
                    }
                    // 打印机异常状态
                    "01",
                    "02",
                    "03",
                    "04",
                    "05",
                    "08",
                    "09",
                    "0A",
                    "0B",
                    "0C",
                    "0D",
                    "10",
                    "20" -> {
                        // Every listed fault state, including 10 (pause) and 20 (printing), ends
                        // the wait through onPrintProgress rather than an error callback.
                        printCallBack.onPrintProgress(7)
                        return false
                    }
                    else -> {
                        // Any status not listed, including a malformed reply, is reported as an
                        // abnormal response.
                        printCallBack.onAbnormalResponse(17)
                        return false
                    }
                }
            } else {
                // No byte arrived within the first polling window.
                printCallBack.onPageNumberReceivingTimeout()
                return false
            }
        }
        // Reached when the job is cancelled between replies, without a callback.
        return false
    }

    /**
     * 毫米到像素 转换
     * @param millimeter 毫米
     */
    override fun mm2Pix(millimeter: Double): Int {
        // Converts at 8 pixels per millimetre and rounds any fraction up, ignoring differences
        // below 1e-10: 12.3 mm gives 98.4 and then 99 px, while 12.5 mm gives exactly 100 px.
        var px = millimeter * 8.toDouble()
        if (px - Math.floor(px) >= 0.0000000001) {
            px = (px.toInt() + 1).toDouble()
        }
        return px.toInt()
    }


    /**
     * Builds a preview from the stored page by applying the pixel margins through the image SDK,
     * cropping along the printable axis, thresholding and decoding. If decoding yields null, the
     * unprocessed page is returned. Requires endPage first, since index 0 is read directly.
     */
    override fun getPreview(): Bitmap {
        val imageMarginPro = String(
            jcImageSdkApi.imageMarginPro(
                Base64BitmapUtil.bitmapToBase64(mPrintBitmaps[0]),
                mMarginTop, mMarginLeft, mMarginBottom, mMarginRight
            )
        )
        val cropTemp = jcImageSdkApi.imageCrop(
            imageMarginPro,
            0,
            0,
            0,
            if (mOrientation == 90 || mOrientation == 270) {
                // Crops off the pixels past 100 mm along the printable axis, measured in pixels.
                if (mHeight > mm2Pix(MAX_LABEL_WIDTH)) {
                    (mHeight - mm2Pix(MAX_LABEL_WIDTH)).toInt()
                } else {
                    0
                }
            } else {
                // mm2Pix(MAX_LABEL_WIDTH) is 800 px, so a 900 px width would crop 100 px.
                if (mWidth > mm2Pix(MAX_LABEL_WIDTH)) {
                    (mWidth - mm2Pix(MAX_LABEL_WIDTH)).toInt()
                } else {
                    0
                }
            }
        )
        val popTemp =
            jcImageSdkApi.thresholdImageProcess(
                String(cropTemp),
                false, 1.0, 127, 8, true
            )

        val base64ToBitmap = Base64BitmapUtil.base64ToBitmap(
            String(
                popTemp
            )
        )

        return base64ToBitmap ?: mPrintBitmaps[0]
    }

    /**
     * 像素到毫米 转换
     */
    private fun pix2mm(pix: Int): Double {
        // Exact division by 8; commitJobSync truncates the result to whole millimetres.
        return (pix / 8.toDouble())
    }

}


//打印机状态
const val NORMAL: String = "00" //正常
/**
 * Each code is the two-character status taken from bytes 1 and 2 of a printer reply.
 * waitReceivePrintTimesData matches the same strings as literals, so any change here needs the
 * same change there.
 */
const val TPH_OPENED: String = "01" //打印头打开
const val PAPER_JAM: String = "02" //卡纸
const val PAPER_JAM_AND_TPH_OPENED: String = "03" //卡纸+打印头打开
const val NO_PAPER: String = "04" //缺纸
const val NO_PAPER_AND_TPH_OPENED: String = "05" //缺纸+打印头打开
const val IS_PRINTING: String = "20" //打印中
const val NO_RIBBON: String = "08" //缺少碳带
const val NO_RIBBON_AND_TPH_OPENED: String = "09" //缺少碳带+打印头打开
const val NO_RIBBON_AND_PAPER_JAM: String = "0A" //缺少碳带+卡纸
const val NO_RIBBON_PAPER_JAM_AND_TPH_OPENED: String = "0B" //缺少碳带+卡纸+打印头打开
const val NO_RIBBON_AND_NO_PAPER: String = "0C" //缺少碳带+缺纸
const val NO_RIBBON_NO_PAPER_AND_TPH_OPENED: String = "0D" //缺少碳带+缺纸+打印头打开
const val PAUSE: String = "10" //暂停打印


// 标签纸最大 宽度
const val MAX_LABEL_WIDTH =100.0
