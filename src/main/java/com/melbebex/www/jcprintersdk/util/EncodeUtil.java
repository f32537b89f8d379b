/*
 * Renders QR codes and one-dimensional barcodes into ARGB Bitmaps using ZXing. createQrCode
 * encodes with QRCodeWriter and turns the BitMatrix into black pixels on a transparent background.
 * It can centre a logo on the code through addLogo. createBarcode first formats the content
 * through BarCodeUtil. When the requested width is not a whole multiple of the symbol's module
 * width, it encodes at the next multiple and scales back down. showContent then draws text taken
 * either from processingContent or from the caller. getQrCodeStandardWidth and
 * getBarCodeStandardWidth report bare module widths, the same numbers the width checks in
 * createBarcode compare against.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码/条形码图片生成
 */
public class EncodeUtil {

    /**
     * These are the codeType values accepted by createBarcode and getBarCodeStandardWidth. Any
     * value not listed falls into the Code 128 branch of both switches. showContent repeats 21 to
     * 24 as local literals, so the two must stay in step.
     */
    private final static int CODE_128 = 20;//Code 128编码方式
    private final static int UPC_A = 21;//UPC-A编码方式
    private final static int UPC_E = 22;//UPC-E编码方式
    private final static int EAN_13 = 23;//EAN-13编码方式
    private final static int EAN_8 = 24;//EAN-8编码方式
    private final static int CODE_39 = 25;//Code39编码方式
    private final static int CODE_93 = 26;//Code93编码方式
    private final static int CODABAR = 27;//CODABAR编码方式
    private final static int ITF = 28;//ITF编码方式

    /**
     * These are data-digit counts without the check digit. processingContent appends a check digit
     * only when the length equals one of them exactly. For example, a 12-digit EAN-13 is shown as
     * 13 digits, while a 13-digit one is shown unchanged.
     */
    private final static int EAN_13_NEED_FILL_LENGTH = 12;//EAN-13 需要补齐的位数
    private final static int EAN_8_NEED_FILL_LENGTH = 7;//EAN-8 需要补齐的位数
    private final static int UPC_A_NEED_FILL_LENGTH = 11;//UPC-A 需要补齐的位数
    private final static int UPC_E_NEED_FILL_LENGTH = 7;//UPC-E 需要补齐的位数

    /**
     * 生成普通的二维码
     *
     * @param content Content to be encoded
     * @param size    desired width and height in pixels
     * @return The resulting {@code Bitmap}
     */
    public static Bitmap createQrCode(String content, int size, Bitmap logo) {
        // The method returns null when content is null or empty, or when ZXing throws
        // WriterException; that exception is only printed.
        Bitmap bitmap = null;
        try {
            // 判断内容合法性
            if (content == null || "".equals(content)) {
                return null;
            }
            Map<EncodeHintType, Object> map = new HashMap<EncodeHintType, Object>(3);
            // 二维码的纠错级别(排错率),4个级别：
            // L (7%)、
            // M (15%)、
            // Q (25%)、
            // H (30%)、
            // 纠错信息同样存储在二维码中，纠错级别越高，纠错信息占用的空间越多，能存储的有用讯息就越少；共有四级；
            map.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level L gives the smallest symbol for the content. getQrCodeStandardWidth encodes at
            // level H, so the width it reports is at least as large as the module count of a code
            // made here.
            map.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            // 设置二维码边的空度，非负数
            map.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,
                    map);

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // 二维矩阵转为一维像素数组（一直横着排）
            int[] pixels = new int[width * height];
            // Only set modules are written. The other entries stay 0, which in ARGB_8888 is fully
            // transparent, so the code has no white background.
            boolean isBlack = false;
            // 解析出一维数组
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        isBlack = true;
                    } else {
                        isBlack = false;
                    }
                    if (isBlack) {
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // 第一个参数为上面生成的一维数组,width为二维码宽度
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // When the matrix is narrower than size, CommonBitmapUtil.flex stretches it to size by
            // size before the logo is added, so the logo is sized from the final width. Otherwise
            // the matrix dimensions are kept as they are.
            if (size > width) { //标准的二维码宽高比设定的尺寸小   则放大
                bitmap = CommonBitmapUtil.flex(bitmap, size, size);
                if (logo != null) {
                    bitmap = addLogo(bitmap, logo);
                }
            } else { //标准的二维码的宽高不小于设定的尺寸  就直接生成
                if (logo != null) {
                    bitmap = addLogo(bitmap, logo);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 生成指定尺寸的二维码标准码宽度（标准码宽度不会随着给定的值改变而改变）
     *
     * @param content 二维码内容
     * @return 标准码宽度，内容为空时返回0
     */
    public static int getQrCodeStandardWidth(String content) {
        // The result depends only on content and the hint map, because the zero size passed
        // below lets the writer return the bare module width.
        int width = 0;
        // The method also returns 0 when encoding throws.
        try {
            // 判断内容合法性
            if (content == null || TextUtils.isEmpty(content)) {
                return width;
            }
            Map<EncodeHintType, Object> map = new HashMap<EncodeHintType, Object>(3);
            // 二维码的纠错级别(排错率),4个级别：
            // L (7%)、
            // M (15%)、
            // Q (25%)、
            // H (30%)、
            // 纠错信息同样存储在二维码中，纠错级别越高，纠错信息占用的空间越多，能存储的有用讯息就越少；共有四级；
            map.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H with margin 0 makes the width equal to the module count at the highest
            // correction level. For example, content that needs a version 2 symbol gives 25.
            map.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            map.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, map);
            width = matrix.getWidth();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return width;
    }

    /**
     * Returns a new bitmap with src drawn and the logo centred on it, scaled to one fifth of src's
     * width while keeping the logo's aspect ratio. src itself is not drawn on. A null or zero-size
     * src gives null, a null or zero-size logo returns src, and any drawing exception gives null.
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }
        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        //logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        final Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // The canvas is scaled about its centre and the logo is drawn centred in unscaled
            // coordinates, so it stays centred. Example: src 500 wide, logo 200 gives factor 0.5;
            // the logo is drawn at 150..350, which maps to 200..300, a width of 100 = 500 / 5.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * 生成一维条形码
     *
     * @param contents content 条形码的内容
     * @param codeType 条形码的编码类型 默认值为Code_128
     * @param width    条形码的宽度
     * @param height   条形码的高度
     * @param fontSize 条形码下方文字的大小
     * @return bitmap
     */
    public static Bitmap createBarcode(String contents, int codeType,
                                       int width, int height, int fontSize, int textHeight, int textAlign) {
        // Passes an empty showContent, so the text under the bars always comes from
        // processingContent.
        return createBarcode(contents,"",codeType,width,height,fontSize,textHeight,textAlign);
    }

    /**
     * True only when the request is larger than the standard width and not a whole multiple of it.
     * 250 against 95 gives true, because 250 % 95 = 60. 190 against 95, or 80 against 95, gives
     * false, and those requests are encoded directly at the requested width.
     */
    private static boolean isNotMultiplesOfStandardWidth(int requiredBarcodeWidth, int standardBarcodeWidth) {
        return requiredBarcodeWidth > standardBarcodeWidth && requiredBarcodeWidth % standardBarcodeWidth != 0;
    }

    /**
     * 获取需要生成条形码的宽度
     * 对应着是标准条码宽度的n倍
     *
     * @param requiredBarcodeWidth 需要的条码宽度
     * @param standardBarcodeWidth 标准条码宽度
     * @return 大于需要宽度的最小的标准宽度整数倍
     */
    private static int getNeedGenerateBarcodeWidth(int requiredBarcodeWidth, int standardBarcodeWidth) {
        // Example: required 250 with standard 95 gives (2 + 1) × 95 = 285, an exact multiple of
        // 95. createBarcode encodes at 285 and then scales the bitmap down to 250.
        return (requiredBarcodeWidth / standardBarcodeWidth + 1) * standardBarcodeWidth;
    }

    /**
     * 生成一维条形码
     *
     * @param contents 条形码的内容
     * @param codeType 条形码的编码类型 默认值为Code_128
     * @param height   条形码的高度
     * @param width    条形码的宽度
     * @param fontSize 条形码下方文字的大小
     * @return bitmap
     */
    public static Bitmap createBarcode(String content, String showContent,int codeType, int width, int height, int fontSize, int textHeight, int textAlign) {
        try {
            // Formatting happens before any width is measured, so the module counts and the
            // displayed text both use the formatted content. getBarCodeStandardWidth, by contrast,
            // measures the raw string.
            content = BarCodeUtil.barcodeContentFormat(codeType, content);
            BitMatrix matrix = null;
            Map<EncodeHintType, Object> map = new HashMap<>(3);
            // 二维码的纠错级别(排错率),4个级别：
            // L (7%)、
            // M (15%)、
            // Q (25%)、
            // H (30%)、
            // 纠错信息同样存储在二维码中，纠错级别越高，纠错信息占用的空间越多，能存储的有用讯息就越少；共有四级；
            map.put(EncodeHintType.CHARACTER_SET, "uft-8");
            map.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            map.put(EncodeHintType.MARGIN, 0);
            // A zero width or height returns null without encoding anything.
            if (height != 0 && width != 0) {
                int codeWidth = 0;
                // 条形码的最终高度（不显示文字时不预留文字高度）
                float finHeight;
                // textAlign 2 draws no text in showContent, so the bars take the full height;
                // other values reserve textHeight. Example: height 100 with textHeight 30 gives
                // bars 70 high. A textHeight of 120 would give -20, so the full 100 is used
                // instead.
                if (textAlign == 2) {
                    finHeight = height;
                } else {
                    finHeight = height - textHeight;
                }
                if (finHeight <= 0) {
                    finHeight = height;
                }
                boolean flag = false;
                // Each branch first encodes at natural width to get the module count. It then
                // encodes again, either at the next multiple with flag set, or at the requested
                // width. Codes not listed, including CODE_128, take the default branch.
                switch (codeType) {
                    case UPC_A:
                        // UPC-A is measured as an EAN-13 with a leading 0, which has the same
                        // 95-module width.
                        codeWidth = new EAN13Writer().encode("0" + content).length;
                        if (isNotMultiplesOfStandardWidth(width, codeWidth)) {
                            int needGenerateWidth = getNeedGenerateBarcodeWidth(width, codeWidth);
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.UPC_A, needGenerateWidth, (int) finHeight, map);
                            flag = true;
                        } else {
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.UPC_A, width, height, map);
                            flag = false;
                        }
                        break;
                    case UPC_E:
                        codeWidth = new UPCEWriter().encode(content).length;
                        if (isNotMultiplesOfStandardWidth(width, codeWidth)) {
                            int needGenerateWidth = getNeedGenerateBarcodeWidth(width, codeWidth);
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.UPC_E, needGenerateWidth, (int) finHeight, map);
                            flag = true;
                        } else {
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.UPC_E, width, (int) finHeight, map);
                            flag = false;
                        }
                        break;
                    case EAN_13:
                        codeWidth = new EAN13Writer().encode(content).length;
                        if (isNotMultiplesOfStandardWidth(width, codeWidth)) {
                            int needGenerateWidth = getNeedGenerateBarcodeWidth(width, codeWidth);
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.EAN_13, needGenerateWidth, height, map);
                            flag = true;
                        } else {
                            // Passes the requested width, as the other types do.
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.EAN_13, width, height, map);
                            flag = false;
                        }
                        break;
                    case EAN_8:
                        codeWidth = new EAN8Writer().encode(content).length;
                        if (isNotMultiplesOfStandardWidth(width, codeWidth)) {
                            int needGenerateWidth = getNeedGenerateBarcodeWidth(width, codeWidth);
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.EAN_8, needGenerateWidth, (int) finHeight, map);
                            flag = true;
                        } else {
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.EAN_8, width, (int) finHeight, map);
                            flag = false;
                        }
                        break;
                    case CODE_39:
                        codeWidth = new Code39Writer().encode(content).length;
                        if (isNotMultiplesOfStandardWidth(width, codeWidth)) {
                            int needGenerateWidth = getNeedGenerateBarcodeWidth(width, codeWidth);
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_39, needGenerateWidth, (int) finHeight, map);
                            flag = true;
                        } else {
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_39, width, (int) finHeight, map);
                            flag = false;
                        }
                        break;
                    case CODE_93:
                        codeWidth = new Code93Writer().encode(content).length;
                        if (isNotMultiplesOfStandardWidth(width, codeWidth)) {
                            int needGenerateWidth = getNeedGenerateBarcodeWidth(width, codeWidth);
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_93, needGenerateWidth, (int) finHeight, map);
                            flag = true;
                        } else {
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_93, width, (int) finHeight, map);
                            flag = false;
                        }
                        break;
                    case CODABAR:
                        codeWidth = new CodaBarWriter().encode(content).length;
                        if (isNotMultiplesOfStandardWidth(width, codeWidth)) {
                            int needGenerateWidth = getNeedGenerateBarcodeWidth(width, codeWidth);
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODABAR, needGenerateWidth, (int) finHeight, map);
                            flag = true;
                        } else {
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODABAR, width, (int) finHeight, map);
                            flag = false;
                        }
                        break;
                    case ITF:
                        codeWidth = new ITFWriter().encode(content).length;
                        if (isNotMultiplesOfStandardWidth(width, codeWidth)) {
                            int needGenerateWidth = getNeedGenerateBarcodeWidth(width, codeWidth);
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.ITF, needGenerateWidth, (int) finHeight, map);
                            flag = true;
                        } else {
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.ITF, width, (int) finHeight, map);
                            flag = false;
                        }
                        break;
                    case CODE_128:
                    default:
                        codeWidth = new Code128Writer().encode(content).length;
                        if (isNotMultiplesOfStandardWidth(width, codeWidth)) {
                            int needGenerateWidth = getNeedGenerateBarcodeWidth(width, codeWidth);
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, needGenerateWidth, (int) finHeight, map);
                            flag = true;
                        } else {
                            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, (int) finHeight, map);
                            flag = false;
                        }
                        break;
                }

                // Only rows 0 to codeHeight - 1 of the matrix are read into the pixel buffer.
                int codeHeight = (int) finHeight;
                int matrixWidth = 0;
                if (matrix != null) {
                    matrixWidth = matrix.getWidth();
                }
                int[] pixels = new int[matrixWidth * codeHeight];
                boolean isBlack = false;
                // 二维矩阵转为一维像素数组,也就是一直横着排了
                for (int y = 0; y < codeHeight; y++) {
                    for (int x = 0; x < matrixWidth; x++) {
                        if (matrix == null) {
                            return null;
                        } else {
                            if (matrix.get(x, y)) {
                                isBlack = true;
                            } else {
                                isBlack = false;
                            }
                        }
                        if (isBlack) {
                            pixels[y * matrixWidth + x] = 0xff000000;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(matrixWidth, codeHeight, Bitmap.Config.ARGB_8888);
                // 通过像素数组生成bitmap,具体参考api
                bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, codeHeight);
                // With flag set, the matrix is wider than requested and is scaled horizontally by
                // width / matrixWidth with filtering. For example, 250 / 285 ≈ 0.877 makes the
                // bitmap exactly width pixels wide. The height is unchanged.
                if (flag) {
                    Matrix matrix1 = new Matrix();
                    matrix1.postScale((float) width / (float) matrixWidth, 1);
                    Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, matrixWidth, codeHeight, matrix1, true);
                    // 处理条形码下方的文字显示内容
                    String showMessage = processingContent(content,codeType,content.length());
                    if (fontSize > 0) {
                        if(!(showContent == null || "".equals(showContent.trim()))){
                            bitmap1 = showContent(codeType, bitmap1, showContent, height, fontSize, textHeight, textAlign);
                        }else{
                            bitmap1 = showContent(codeType, bitmap1, showMessage, height, fontSize, textHeight, textAlign);
                        }
                    }
                    return bitmap1;
                } else {
                    //处理条形码下方的文字显示内容
                    String showMessage = processingContent(content,codeType,content.length());
                    if (fontSize > 0) {
                        if(!(showContent == null || "".equals(showContent.trim()))){
                            bitmap = showContent(codeType, bitmap, showContent, height, fontSize, textHeight, textAlign);
                        }else{
                            bitmap = showContent(codeType, bitmap, showMessage, height, fontSize, textHeight, textAlign);
                        }
                    }
                    return bitmap;
                }

            } else {
                return null;
            }
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * 生成条形码时对生成的内容做处理
     *
     * @param content  条形码内容
     * @param codeType 条形码的编码类型
     * @param length   内容长度
     * @return 用于显示的文字内容
     */
    private static String processingContent(String content, int codeType, int length) {
        //处理条形码下方的文字显示内容
        if (codeType == UPC_A && length == UPC_A_NEED_FILL_LENGTH) {
            content = content + BarCodeUtil.getCheckNumber(codeType, content);
        } else if (codeType == UPC_E && length == UPC_E_NEED_FILL_LENGTH) {
            content = content + BarCodeUtil.getCheckNumber(codeType, content);
        } else if (codeType == EAN_13 && length == EAN_13_NEED_FILL_LENGTH) {
            content = content + BarCodeUtil.getCheckNumber(codeType, content);
        } else if (codeType == EAN_8 && length == EAN_8_NEED_FILL_LENGTH) {
            content = content + BarCodeUtil.getCheckNumber(codeType, content);
        } else if (codeType == CODABAR) {
            int len = content.length();
            if (len != 1) {
                String start = content.substring(0, 1);
                String end = content.substring(len - 1, len);
                if (!(start.equals(end) && start.matches("[ABCDTN*E]"))) {
                    content = "A" + content + "A";
                } else {
                    if (start.equals("T")) {
                        content = "A" + content.substring(1, len - 1) + "A";
                    } else if (start.equals("N")) {
                        content = "B" + content.substring(1, len - 1) + "B";
                    } else if (start.equals("*")) {
                        content = "C" + content.substring(1, len - 1) + "C";
                    } else if (start.equals("E")) {
                        content = "D" + content.substring(1, len - 1) + "D";
                    }
                }
            } else {
                content = "A" + content + "A";
            }
        }

        return content;
    }




    /**
     * 获取标准条码编码之后的宽度
     *
     * @param content  条形码内容
     * @param codeType 条形码的编码类型
     * @return 标准宽度，内容为空时返回0
     */
    public static int getBarCodeStandardWidth(String content, int codeType) {
        // Uses the same writer for each codeType as createBarcode, but on the content as given,
        // without BarCodeUtil formatting. The two therefore agree only when formatting leaves the
        // content unchanged. Null or empty content returns 0, and content a writer rejects
        // propagates its IllegalArgumentException.
        int standardWidth = 0;
        if (content == null || TextUtils.isEmpty(content)) {
            return standardWidth;
        }
        switch (codeType) {
            case UPC_A:
                standardWidth = new EAN13Writer().encode("0" + content).length;
                break;
            case UPC_E:
                standardWidth = new UPCEWriter().encode(content).length;
                break;
            case EAN_13:
                standardWidth = new EAN13Writer().encode(content).length;
                break;
            case EAN_8:
                standardWidth = new EAN8Writer().encode(content).length;
                break;
            case CODE_39:
                standardWidth = new Code39Writer().encode(content).length;
                break;
            case CODE_93:
                standardWidth = new Code93Writer().encode(content).length;
                break;
            case CODABAR:
                standardWidth = new CodaBarWriter().encode(content).length;
                break;
            case ITF:
                standardWidth = new ITFWriter().encode(content).length;
                break;
            case CODE_128:
            default:
                standardWidth = new Code128Writer().encode(content).length;
                break;
        }
        return standardWidth;
    }


    /**
     * 生成EAN13码的规则 截取出第一位数字单独显示在条码左侧，其余数字分左右两组显示在条码下方
     *
     * @param content       条形码内容
     * @param requiredWidth 需要的宽度
     * @param textHeight    文字占位高度
     * @return 绘制了文字的bitmap
     */
    private static Bitmap showEan13Content(Bitmap source, String content, int requiredWidth, int imageHeight, int fontSize, int textHeight) {
        // content needs at least 13 characters, because the right group is taken from indices 7 to
        // 12. The erasing step further down draws on source itself, so the caller's bitmap is
        // changed.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (source == null) {
            return null;
        }
        //1.创建画笔
        Paint paint = new Paint();
        //设置画笔颜色
        paint.setColor(Color.BLACK);
        //是否执行抗锯齿
        paint.setAntiAlias(false);
        //防抖动
        paint.setDither(false);
        //设置提示
        paint.setHinting(Paint.HINTING_ON);
        //设置画笔类型，有FILL为填充物，有BEVEL类似斜面浮雕多一些
        paint.setStyle(Paint.Style.FILL);
        //给画笔设置大小
        paint.setTextSize(fontSize);
        //2.图片上的数据源
        int sourceWidth = source.getWidth();

        //以实际显示的要放大的宽度为准
        double sizeWidth = requiredWidth - sourceWidth;
        //如果生成的宽度本身就比指定的宽度要大  则重新计算宽度
        if (sizeWidth < 0) {
            requiredWidth = sourceWidth * 100 / 95;
            sizeWidth = requiredWidth - sourceWidth;
        }

        //百分比计算（按EAN-13的95个模块划分）
        //左右每组数字区域宽度
        double numHalfFreeText = sourceWidth * 0.4421052631578947;
        //起始保护符宽度
        double contentMargin_1 = sourceWidth * 0.031578947368421054;
        //中间保护符宽度
        double contentMargin_2 = sourceWidth * 0.05263157894736842;
        //两组数字区域的总宽度
        double doubleComMaxWidth = sourceWidth * 0.8842105263157894;

        paint.setTextSize(fontSize);

        String headText = content.substring(0, 1);
        int stringWidth = (int) paint.measureText(headText);

        // First pass: the font shrinks one step at a time until the lead digit fits the margin.
        // When fontSize reaches 0 the loop breaks without applying it, so the smallest size used
        // is 1.
        while (!(stringWidth <= sizeWidth || sizeWidth < 0)) {
            fontSize--;
            if (fontSize <= 0) {
                break;
            }
            paint.setTextSize(fontSize);
            stringWidth = (int) (paint.measureText(headText));
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        double v = fm.bottom - fm.top;
        // Second pass: the font shrinks further until the line height (bottom − top) fits
        // textHeight. A textHeight of 0 or less skips this pass.
        while (v > textHeight && textHeight > 0) {
            fontSize--;
            if (fontSize <= 0) {
                break;
            }
            paint.setTextSize(fontSize);
            fm = paint.getFontMetrics();
            v = fm.bottom - fm.top;
        }
        //处理主体部分的字号
        String markupCutStr = content.substring(1, content.length() - 1);
        int d = (int) paint.measureText(markupCutStr);


        // Third pass: the font shrinks against doubleComMaxWidth, the 84/95 span of both digit
        // groups.
        while (!(d <= doubleComMaxWidth || doubleComMaxWidth < 0)) {
            fontSize--;
            if (fontSize <= 0) {
                break;
            }
            paint.setTextSize(fontSize);
            fm = paint.getFontMetrics();
            d = (int) (paint.measureText(content));
        }
        //取基线y
        float y = imageHeight - fm.descent;
        //文字高度 用于截图空余位置
        float fontHeight = (int) (fm.bottom - fm.top);

        Canvas canvas = new Canvas(source);
        //擦除两组数字区域底部的条码，留出文字位置
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect((float) contentMargin_1, source.getHeight() - fontHeight, (float) (contentMargin_1 + numHalfFreeText), source.getHeight(), paint);
        canvas.drawRect((float) (contentMargin_1 + numHalfFreeText + contentMargin_2), source.getHeight() - fontHeight, (float) (numHalfFreeText * 2 + contentMargin_1 + contentMargin_2), source.getHeight(), paint);
        // In the final bitmap, the lead digit is centred in the margin and the bars start at x =
        // sizeWidth. Each six-digit group is centred over its 42-module half, placed after the
        // start guard and, for the right group, after the centre guard.
        Bitmap finalBitmap = Bitmap.createBitmap(requiredWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas_1 = new Canvas(finalBitmap);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setColor(Color.parseColor("#000000"));
        //设置矩形居中显示坐标
        paint.setTextAlign(Paint.Align.CENTER);
        //首位数字
        canvas_1.drawText(headText, (float) (sizeWidth / 2), y, paint);
        //绘制条码图片
        canvas_1.drawBitmap(source, (float) (sizeWidth), 0, null);
        //左侧一组6位数字
        String firstTextHalf = content.substring(1, 7);
        canvas_1.drawText(firstTextHalf, (float) (sizeWidth + contentMargin_1 + numHalfFreeText / 2), y, paint);
        //右侧一组6位数字
        String lastNum = content.substring(7, 13);
        canvas_1.drawText(lastNum, (float) (sizeWidth + contentMargin_1 + numHalfFreeText * 3 / 2 + contentMargin_2), y, paint);
        return finalBitmap;
    }


    /**
     * 在条码图片上绘制文字
     *
     * @param type        条形码的编码类型
     * @param source      条码图片
     * @param content     显示的文字
     * @param imageHeight 最终图片高度
     * @param textHeight  文字占位高度
     * @return 绘制了文字的bitmap
     */
    private static Bitmap showContent(int type, Bitmap source, String content, int imageHeight, int fontSize, int textHeight, int textAlign) {
        // A null result here is returned by createBarcode as is, so empty display text yields a
        // null barcode.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (source == null) {
            return null;
        }
        //1.创建画笔
        TextPaint paint = new TextPaint();
        //设置画笔颜色
        paint.setColor(Color.BLACK);
        //是否执行抗锯齿
        paint.setAntiAlias(false);
        //防抖动
        paint.setDither(false);
        //设置提示
        paint.setHinting(TextPaint.HINTING_ON);
        //设置画笔类型，有FILL为填充物，有BEVEL类似斜面浮雕多一些
        paint.setStyle(Paint.Style.FILL);
        //给画笔设置大小
        paint.setTextSize(fontSize);

        //2.图片上的数据源
        int requiredWidth = source.getWidth();

        // These literals equal UPC_A, UPC_E, EAN_8 and EAN_13.
        int typeUPCA = 21;
        int typeUPCE = 22;
        int typeEAN8 = 24;
        int typeEAN13 = 23;

        // 这几种码制不支持文字在上方，改为文字在下方
        if ((type == typeEAN8 || type == typeUPCE || type == typeUPCA || type == typeEAN13) && textAlign == 1) {
            textAlign = 0;
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        double v = fm.bottom - fm.top;
        // 文字高度超出占位高度时逐步缩小字号
        while (v > textHeight && textHeight > 0) {
            fontSize--;
            if (fontSize <= 0) {
                break;
            }
            paint.setTextSize(fontSize);
            fm = paint.getFontMetrics();
            v = fm.bottom - fm.top;
        }
        //取基线y
        float y = imageHeight - fm.descent;
        //4. 判断字符串的实际宽度，超出部分做省略处理
        if ((int) paint.measureText(content) > requiredWidth) {
            content = TextUtils.ellipsize(
                    content,
                    paint,// 设置画笔文字字号
                    requiredWidth,//条形码横向撑满即可
                    TextUtils.TruncateAt.END).toString();//END代表末尾打出省略号，如果是START，则开头就是省略号，中间同理
        }
        //5. 创建一个空的bitmap，因为我们要通过Canvas往上面绘制元素
        Bitmap newBitmap = Bitmap.createBitmap(requiredWidth, imageHeight, Bitmap.Config.ARGB_8888);
        //6. 创建一张空白画布
        Canvas canvas = new Canvas();
        //7. 将空白bitmap与画布绑定

        canvas.setBitmap(newBitmap);
        //8. 在空白画布上按顺序画上图片和文字
        if (textAlign == 0) {
            canvas.drawBitmap(source, 0, 0, null);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(content, requiredWidth / 2.0f, y, paint);
        } else {
            if (textAlign == 1) {
                //文字居中
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(content, requiredWidth / 2.0f, 0 - fm.ascent, paint);
                canvas.drawBitmap(source, 0, textHeight, null);
            } else {
                if (textAlign == 2) {
                    canvas.drawBitmap(source, 0, 0, null);
                }
            }
        }
        canvas.save();
        canvas.restore();
        //9. 返回绘制好的bitmap
        return newBitmap;
    }

}
