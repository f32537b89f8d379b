package com.melbebex.www.jcprintersdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.util.BarCodeUtil;
import com.melbebex.www.jcprintersdk.util.CommonDraw;
import com.melbebex.www.jcprintersdk.util.EncodeUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Public entry point of the printer SDK. Nearly every method only forwards to JCPrinter, so
 * behaviour and return codes are decided there; overrides exist to expose the calls on this type.
 */
public class JCAPI extends JCPrinter {

    /**
     * Process-wide singleton, created lazily by getInstance and never reset in this class.
     */
    private static JCAPI api;

    private JCAPI(Callback callback) {
        super(callback);
    }

    /**
     * 获取实例
     *
     * @param callback
     * @return JCAPI
     */
    public static JCAPI getInstance(Callback callback) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building two instances. The field
        // is not volatile, so this rests on JCPrinter's construction being safe to publish.
        if (api == null) {
            synchronized (JCAPI.class) {
                if (api == null) {
                    // The callback is used only on the first call. Later calls return the existing
                    // instance and ignore their argument, so use setCallBack to change it.
                    api = new JCAPI(callback);
                }
            }
        }
        return api;
    }

    @Override
    public void setCallBack(Callback callback) {
        super.setCallBack(callback);
    }

    @Override
    public int openPrinterByAddress(Application context, String address,int printerType) {
        return super.openPrinterByAddress(context, address,printerType);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public int isConnection() {
        return super.isConnection();
    }

    @Override
    public int setPrinterDensity(int density) {
        return super.setPrinterDensity(density);
    }

    @Override
    public int getMultiple() {
        return super.getMultiple();
    }

    @Override
    public int getPrinterType() {
        return super.getPrinterType();
    }

    @Override
    public int getPrinterDensity() throws IOException {
        return super.getPrinterDensity();
    }

    @Override
    public int setPrinterSpeed(int printerSpeed) throws IOException, InterruptedException {
        return super.setPrinterSpeed(printerSpeed);
    }

    @Override
    public int getPrinterSpeed() throws IOException {
        return super.getPrinterSpeed();
    }



    // 声明该注解取值只能在源码级别，编译过程会抛弃
    @Retention(RetentionPolicy.SOURCE)
    public @interface LabelType {
    }

    /**
     * 间隙纸（有回缩) 跳纸
     */
    public static final int GAP_HOLD = 4;
    /**
     * 间隙纸 (无回缩)跳纸
     */
    public static final int GAP_SIGN = 6;

    /**
     * 间隙纸
     */
    public static final int GAP_GAP = 1;
    /**
     * 黑标纸
     */
    public static final int GAP_BLACK = 2;
    /**
     * Used for continuous paper with no gap or mark, the "none" case in the setLabelType comment.
     */
    public static final int GAP_NONE = 3;
    /**
     * 透传纸
     */
    public static final int GAP_TRANSPARENT = 5;

    /**
     *
     * gap是间隙纸
     * black是黑标纸
     * none是透传纸
     * 设置标签类型
     *
     * @param labelType
     */
    public int setLabelType(@LabelType  int labelType) {
        // Pass one of the GAP_* constants; the LabelType annotation has no members and source
        // retention, so nothing checks the value at compile time or run time.
        return super.setLabelType(labelType);
    }

    /**
     * 设置打印机校准
     *
     * @param labelType 校准类型 GAP_HOLD  GAP_SIGN
     * @return 1成功   -1失败
     */
    public int setPositioningCalibration(@LabelType int labelType) {
        // The parameter documentation lists only GAP_HOLD and GAP_SIGN as calibration types.
        return super.setPositioningCalibration(labelType);
    }

    @Override
    public int getLabelType() throws IOException {
        return super.getLabelType();
    }

    @Override
    public boolean isHasRFIDBlindZone() {
        return super.isHasRFIDBlindZone();
    }

    /**
     * 打印模式
     * 1. 正常模式
     * 2. 高级模式
     *
     * @param printerMode MODE_HIGH 高级模式 || MODE_NORMAL 普通模式
     * @return PrinterResult
     */
    public int setPrinterMode(int printerMode) throws IOException {
        return super.setPrinterMode(printerMode);
    }

    @Override
    public int getPrinterMode() throws IOException {
        return super.getPrinterMode();
    }

    /**
     * 设置打印机语言
     *
     * @param printPrinterLanguage 1.STANDARD 2.WITH_GBK
     * @return int 1打印机不支持此功能  0 成功  -1失败
     */
    public int setPrintLanguage(int printPrinterLanguage) {
        return super.setPrintLanguage(printPrinterLanguage);
    }

    @Override
    public int getPrinterLanguage() {
        return super.getPrinterLanguage();
    }

    /**
     * 设置打印机自动关机时长
     *
     * @param printerAutoShutdownTime mins  int
     * @return 1打印机不支持此功能  0 成功  -1失败
     */
    public int setPrinterAutoShutdownTime(int printerAutoShutdownTime) {
        return super.setPrinterAutoShutdownTime(printerAutoShutdownTime);
    }

    @Override
    public int getAutoShutDownTime() {
        return super.getAutoShutDownTime();
    }

    /**
     * 恢复出厂值
     *
     * @return
     */
    public int setPrinterReset() throws IOException {
        return super.setPrinterReset();
    }

    @Override
    public int getPrinterElectricity() {
        return super.getPrinterElectricity();
    }

    @Override
    public String getPrinterSn() {
        return super.getPrinterSn();
    }

    @Override
    public String getPrinterBluetoothAddress() {
        return super.getPrinterBluetoothAddress();
    }

    /**
     * 预处理：定义页面的宽度高度，打印方向，边框边距 -- 使用该方法必须在{@link #startPage()}方法之前
     *
     * @param pageWidth  页面宽度 单位:mm
     * @param pageHeight 页面高度 单位:mm
     * @param direction  打印方向（1=纵向，2=横向）
     */
    public void startJob(double pageWidth, double pageHeight, int direction) {
        // Same as the full overload with all four margins set to 0.
        startJob(pageWidth, pageHeight, direction, 0f, 0f, 0f, 0f);
    }

    /**
     * 预处理：定义页面的宽度高度，打印方向，边框边距 -- 使用该方法必须在{@link #startPage()}方法之前
     *
     * @param pageWidth  页面宽度 单位:mm
     * @param pageHeight 页面高度 单位:mm
     * @param direction  打印方向（1=纵向，2=横向）
     * @param leftMargin   左边距
     * @param topMargin    上边距
     * @param rightMargin  右边距
     * @param bottomMargin 下边距
     */
    public void startJob(double pageWidth, double pageHeight, int direction, double leftMargin, double topMargin, double rightMargin, double bottomMargin) {
        // Must run before startPage, which adds pages to the job set up here. Sizes and margins
        // are in millimetres.
        super.startJob(pageWidth, pageHeight, direction, topMargin, leftMargin, bottomMargin, rightMargin);
    }

    /**
     * 开始一个空白页面
     */
    public void startPage() {
        super.startPage();
    }

    /**
     * 结束页面
     */
    public void endPage() {
        super.endPage();
    }

    /**
     * 获取预览图
     */
    public Bitmap getPreviewBitmap() {
        return super.getPreviewBitmap();
    }

    /**
     * 全局设置标签打印份数
     *
     * @param totalQuantityOfPrints 打印份数
     */
    public void setTotalQuantityOfPrints(int totalQuantityOfPrints) {
        super.setTotalQuantityOfPrints(totalQuantityOfPrints);
    }

    /**
     * 按页打印，需要传起始页和终止页，如果不需要指定起始页 则传0，0
     *
     * @param from  起始页
     * @param to    终止页
     * @param countOfPrints 打印数量
     * @param printCallback 打印结果回调
     */
    public void commitJob(int from, int to, int countOfPrints, PrintCallback printCallback) {
        // Passing 0 and 0 for from and to means no page range is given. The result comes back
        // through printCallback.
        super.commitJob(from, to, countOfPrints, printCallback);
    }

    /**
     * 取消任务
     *
     * @return true成功
     */
    public boolean cancelJob() {
        return super.cancelJob();
    }

    /**
     * 关闭任务页面
     *
     * @return true成功
     */
    public boolean endJob() {
        return super.endJob();
    }

    /**
     * 绘制文本
     *
     * @param content       内容
     * @param x             起始位置x
     * @param y             起始位置y
     * @param width         content的宽度
     * @param height        content的高度
     * @param letterSpacing 文字间距(mm)
     * @param lineSpacing   行间距(mm)
     * @param fontSize      字体大小（px）
     * @param typeface      字体
     * @param textDirection 方向，参考DirectionEnum下 整数1234
     * @param align         对齐方式 左中右
     * @param isBold   是否是 粗体
     */
    public void drawText(String content, double x, double y, double width, double height, double letterSpacing,
                         double lineSpacing, float fontSize, byte align, int textDirection, int fontPitch,
                         boolean isBold, String typeface) {
       // Same drawing as the Typeface overload, except the font is given by name.
       super.drawText(content,x,y,width,height,letterSpacing,lineSpacing,fontSize,align,textDirection,fontPitch,isBold,typeface);
    }

    /**
     * 绘制文本
     *
     * @param content       内容
     * @param x             起始位置x
     * @param y             起始位置y
     * @param width         content的宽度
     * @param height        content的高度
     * @param letterSpacing 文字间距(mm)
     * @param lineSpacing   行间距(mm)
     * @param fontSize      字体大小（px）
     * @param typeface      字体
     * @param textDirection 方向，参考DirectionEnum下 整数1234
     * @param align         对齐方式 左中右
     * @param isBold  是否是粗体
     */
    public void drawText(String content, double x, double y, double width, double height, double letterSpacing,
                         double lineSpacing, float fontSize, byte align, int textDirection, int fontPitch,
                         boolean isBold, Typeface typeface) {
        super.drawText(content,x,y,width,height,letterSpacing,lineSpacing,fontSize,align,textDirection,fontPitch,isBold,typeface);
    }

    /**
     * 绘制条形码
     *
     * @param content       内容
     * @param barcodeFormat 编码格式
     * @param x             起始位置x
     * @param y             起始位置y
     * @param width         条形码的宽度
     * @param height        条形码的高度
     * @param directionEnum 打印方向
     * @param leftMargin    左边距
     * @param topMargin     上边距
     * @param barCodeWidth 条码宽度
     */
    public void drawBarCode(String content, int barcodeFormat, double x, double y, double width, double height,
                            double leftMargin, double topMargin,int directionEnum, int barCodeWidth) {
        super.drawBarCode(content,barcodeFormat,x,y,width,height,leftMargin,topMargin,directionEnum,barCodeWidth);
    }


    /**
     * 检查条码内容
     * @param content
     * @param barcodeFormat
     * @return 0 条码正常  1 建议使用CODE128类型 -1条码内容超出长度
     */
      public int checkBarcodeContent(String content, int barcodeFormat){
          return super.checkBarcodeContent(content,barcodeFormat);
      }

    /**
     * 获取一维码或者二维码的标准宽度
     * @param content 条形码数据
     * @param barcodeFormat 条形码对应的format，一维码
     * @return 渲染出来的 barcode的宽，内容不合法时返回-1
     */
      public static int getBarCodeStandardWidth(String content, int barcodeFormat){
          // barcodeFormatCheck returns 0 when the content can be used as is, 1 when it must be
          // reformatted first, and any other value when it is invalid.
          int i = BarCodeUtil.barcodeFormatCheck(barcodeFormat, content);
          if (i == 0) {
              return  EncodeUtil.getBarCodeStandardWidth(content, barcodeFormat);
          } else if (i == 1) {
              // 内容需要先格式化后再计算宽度
              String str = BarCodeUtil.barcodeContentFormat(barcodeFormat, content);
              // The width is measured from the reformatted string, which is what gets rendered, so
              // it can differ from the width of the raw content.
              return EncodeUtil.getBarCodeStandardWidth(str, barcodeFormat);
          }
          // Every check result other than 0 or 1 ends here and gives -1.
          return -1;
      }

    /**
     * 根据{@link EncodeUtil#getBarCodeStandardWidth(String, int)} 获取到的 barcode的标准宽度再渲染出barcode 传到{@link #drawBitmap(Bitmap, double, double, double, double, int)}
     * @param content  条形码数据
     * @param barCodeFormat  条形码格式
     * @param height 条形码高度
     * @param measureWidth 标准宽度
     * @param marginLeft 左边
     * @param marginRight 右边距
     * @param marginHeight 高度margin 底部
     */
      public static Bitmap createBarCode(String content, int barCodeFormat, int height, int measureWidth,
                                         int marginLeft, int marginRight, int marginHeight){
          // measureWidth should come from getBarCodeStandardWidth so the bars fit the rendered
          // width. Pass the result to drawBitmap.
          return CommonDraw.generateBarCode(content,barCodeFormat,height,measureWidth,marginLeft,marginRight,marginHeight);
      }

      public static Bitmap createQrCode(String content, int qrCodeStandardWidth){
          // The third argument is always null here.
          return EncodeUtil.createQrCode(content,qrCodeStandardWidth,null);
      }


    public Bitmap createEmptyDataBarCode(String identifier, String snCode, int barcodeWidth,
                                         int barcodeHeight, int textSize, int height,
                                         int distance, int scanTimes) {
        return super.createEmptyDataBarCode(identifier,snCode,barcodeWidth,barcodeHeight,textSize,height,distance,scanTimes);
    }
    /**
     * 绘制二维码
     *
     * @param qrCodeStandardWidth 边长
     * @param x                 起始位置x
     * @param y                 起始位置y
     * @param qrCodeContent                 二维码内容
     * @param directionEnum            方向参考DirectionEnum下 整数1234
     */
    public void drawQrCode(String qrCodeContent, double x, double y, double qrCodeStandardWidth, int directionEnum) {
        super.drawQrCode(qrCodeContent,x,y,qrCodeStandardWidth,directionEnum);
    }

    /**
     * 获取qrcode 的标准宽度
     * @param qrCodeContent
     * @return 内容为空时返回-1
     */
    public static int getQrCodeStandardWidth(String qrCodeContent) {
        // Null and empty content give -1 without calling the encoder. TextUtils.isEmpty already
        // treats null as empty, so the first test is redundant but does no harm.
        if (qrCodeContent == null || TextUtils.isEmpty(qrCodeContent)) return -1;
           return EncodeUtil.getQrCodeStandardWidth( qrCodeContent);
    }

    /**
     * 绘制Bitmap
     *
     * @param bitmap        图片
     * @param x             起始位置x
     * @param y             起始位置y
     * @param width         宽度
     * @param height        高度
     * @param directionEnum 旋转角度
     */
    public void drawBitmap(Bitmap bitmap, double x, double y, double width, double height, int directionEnum) {
       super.drawBitmap(bitmap,x,y,width,height,directionEnum);
    }

    /**
     * 绘制线
     *
     * @param startX    起始位置x
     * @param startY    起始位置y
     * @param endX      结束位置x
     * @param endY      结束位置y
     * @param lineWidth 线宽
     * @param color     颜色
     */
    public void drawLine(double startX, double startY, double endX, double endY, double lineWidth, int color) {
       super.drawLine(startX,startY,endX,endY,lineWidth,color);
    }

    /**
     * 绘制线
     *
     * @param startX    起始位置x
     * @param startY    起始位置y
     * @param endX      结束位置x
     * @param endY      结束位置y
     * @param padding   长度
     * @param fillWidth 填充宽度
     * @param lineWidth 线宽
     * @param color     颜色
     * @param dash      是否虚线
     */
    public void drawLine(double startX, double startY, double endX, double endY, double padding, double fillWidth,
                         double lineWidth, int color, boolean dash) {
        super.drawLine(startX,startY,endX,endY,padding,fillWidth,lineWidth,color,dash);
    }

    /**
     * 画矩形
     *
     * @param x         起始位置x
     * @param y         起始位置y
     * @param width     矩形宽度
     * @param height    矩形高度
     * @param lineWidth 线宽
     * @param lineStyle 线颜色
     * @param fillColor 填充颜色
     */
    public void drawRectangle(double x, double y, double width, double height, double lineWidth,
                              int lineStyle, int fillColor) {
        super.drawRectangle(x,y,width,height,lineWidth,lineStyle,fillColor);
    }

    /**
     * 画矩形
     *
     * @param x         起始位置x
     * @param y         起始位置y
     * @param width     矩形宽度
     * @param height    矩形高度
     * @param padding   边距
     * @param fillWidth 填充宽度
     * @param lineWidth 线宽
     * @param lineStyle 线颜色
     * @param fillColor 填充颜色
     */
    public void drawRectangle(double x, double y, double width, double height, double padding, double fillWidth,
                              double lineWidth, int lineStyle, int fillColor) {
        super.drawRectangle(x,y,width,height,padding,fillWidth,lineWidth,lineStyle,fillColor);
    }

    /**
     * 画圆角矩形
     *
     * @param x            起始位置x
     * @param y            起始位置y
     * @param width        矩形宽度
     * @param height       矩形高度
     * @param corPercent   圆角百分比0-100
     * @param lineWidth    线宽
     * @param strokeLineColor    线颜色
     * @param fillColor    填充颜色
     */
    public void drawRoundRect(double x, double y, double width, double height, double corPercent, double lineWidth,
                              int strokeLineColor, int fillColor) {
        super.drawRoundRect(x,y,width,height,corPercent,lineWidth,strokeLineColor,fillColor);
    }

    /**
     * 画圆角矩形
     *
     * @param x            起始位置x
     * @param y            起始位置y
     * @param width        矩形宽度
     * @param height       矩形高度
     * @param xCorPercent  x方向圆角百分比0-100
     * @param yCorPercent  y方向圆角百分比0-100
     * @param lineWidth    线宽
     * @param filWidth     填充宽度
     * @param strokeLineColor    线颜色
     * @param fillColor    填充颜色
     */
    public void drawRoundRect(double x, double y, double width, double height, double xCorPercent, double yCorPercent,
                              double lineWidth, double filWidth, int strokeLineColor, int fillColor) {
        super.drawRoundRect(x,y,width,height,xCorPercent,yCorPercent,lineWidth,filWidth,strokeLineColor,fillColor);
    }

    /**
     * 画圆
     *
     * @param x     起始位置x
     * @param y     起始位置y
     * @param width 直径
     * @param height 直径
     * @param color 线颜色
     */
    public void drawCircle(double x, double y, double width, double height, int color) {
       super.drawCircle(x,y,width,height,color);
    }

    /**
     * 画圆
     * @param x     起始位置x
     * @param y     起始位置y
     * @param width 直径
     * @param height 直径
     * @param lineWidth 线宽
     * @param fillWidth 填充宽度
     * @param fillColor   线颜色
     */
    public void drawCircle(double x, double y, double width, double height,double lineWidth,double fillWidth,int fillColor) {
        super.drawCircle(x,y,width,height,lineWidth,fillWidth,fillColor);
    }

    /**
     * 画椭圆
     *
     * @param x         起始位置x
     * @param y         起始位置y
     * @param width     宽
     * @param height     高
     * @param lineWidth 线宽
     * @param lineColor 线颜色
     * @param fillColor 填充颜色
     */
    public void drawOval(double x, double y, double width, double height, double lineWidth, int lineColor, int fillColor) {
        super.drawOval(x,y,width,height,lineWidth,lineColor,fillColor);
    }

    /**
     * 画椭圆
     *
     * @param x         起始位置x
     * @param y         起始位置y
     * @param width     宽
     * @param height     高
     * @param padding   bold边距
     * @param fillWidth 填充宽度
     * @param lineWidth 线宽
     * @param lineColor 线颜色
     * @param fillColor 填充颜色
     */
    public void drawOval(double x, double y, double width, double height, double padding, double fillWidth,
                         double lineWidth, int lineColor, int fillColor) {
        super.drawOval(x,y,width,height,padding,fillWidth,lineWidth,lineColor,fillColor);
    }
}
