/*
 * Static drawing helpers for a label page, sharing one static page bitmap. The call order is
 * startPage, then the draw methods on the same Canvas, then endPage, so only one page can be in
 * progress at a time. Each draw method takes Number arguments, so callers may pass Integer, Float
 * or Double, and converts them to double first. Shapes rotate about their own box centre through
 * rotateAbout, inside save and restore, so one rotation never carries into the next draw. Outlines
 * are inset by half the line width so that the stroke stays inside the given box.
 */
package com.melbebex.www.jcprintersdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * 标签页面的公共绘制：所有打印任务在同一张页面位图上绘制（单位均为打印点），
 * endPage 时按打印方向把页面转成打印机的走纸方向。
 */
public class CommonDraw {

    /**
     * 当前页的位图，startPage 创建、endPage 交出
     */
    private static Bitmap sPageBitmap;

    /**
     * Holds only static helpers, so no instances are made.
     */
    private CommonDraw() {
    }

    /**
     * 开始一页：给画布挂上一张白底的 width x height 位图
     */
    public static void startPage(Canvas canvas, int width, int height, int orientation) {
        // createBitmap rejects sizes of zero or less, so each side is raised to at least 1.
        sPageBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        sPageBitmap.eraseColor(Color.WHITE);
        // From here on, every draw on this canvas lands in sPageBitmap.
        canvas.setBitmap(sPageBitmap);
    }

    /**
     * 结束一页：返回按打印方向（0/90/180/270）旋转后的页面位图
     */
    public static Bitmap endPage(int width, int height, int orientation) {
        // An endPage without a startPage returns a blank white page of the given size.
        if (sPageBitmap == null) {
            sPageBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            sPageBitmap.eraseColor(Color.WHITE);
        }
        // The field keeps this bitmap. With orientation 0 the caller gets the same object, and the
        // next startPage replaces the field.
        Bitmap page = sPageBitmap;
        // Only multiples of 360 skip rotation. At 90, a 400x240 page comes back as a new 240x400
        // bitmap, filtered by the rotation matrix.
        if (orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            page = Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), matrix, true);
        }
        return page;
    }

    /**
     * 边距是否把可打印区域占满（或为负），按打印方向换算宽高
     */
    public static boolean marginError(int orientation, Number marginTopValue, Number marginLeftValue, Number marginBottomValue, Number marginRightValue, Number widthValue, Number heightValue) {
        double marginTop = marginTopValue.doubleValue();
        double marginLeft = marginLeftValue.doubleValue();
        double marginBottom = marginBottomValue.doubleValue();
        double marginRight = marginRightValue.doubleValue();
        double width = widthValue.doubleValue();
        double height = heightValue.doubleValue();
        // Any negative margin is an error before sizes are compared.
        if (marginTop < 0 || marginLeft < 0 || marginBottom < 0 || marginRight < 0) {
            return true;
        }
        // Only exactly 90 and 270 swap the sides. Example: width 400, height 240, orientation 90
        // gives pageWidth 240. Left 120 plus right 120 is 240, which is >= 240, so the result is
        // true.
        boolean turned = orientation == 90 || orientation == 270;
        double pageWidth = turned ? height : width;
        double pageHeight = turned ? width : height;
        // Uses >=, so margins that leave zero printable width or height also count as an error.
        return marginTop + marginBottom >= pageHeight || marginLeft + marginRight >= pageWidth;
    }

    /**
     * 绘制文本
     *
     * @param fontSize       字高（点）
     * @param letterSpacing  字间距（点）
     * @param lineSpacing    行距倍数
     * @param fontStyle      字体样式，取值同 Typeface 的 NORMAL / BOLD / ITALIC / BOLD_ITALIC
     * @param align          0 左 1 中 2 右
     * @param rotate         旋转角度
     * @param isWrap         是否在宽度内自动换行
     * @param fontFamilyPath 字库文件路径，文件不存在时用默认字体
     */
    public static void drawText(Canvas canvas, String content, Number xValue, Number yValue, Number widthValue, Number heightValue, Number fontSizeValue, Number letterSpacingValue, float lineSpacing, byte fontStyle, int align, int rotate, boolean isWrap, String fontFamilyPath) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double width = widthValue.doubleValue();
        double height = heightValue.doubleValue();
        double fontSize = fontSizeValue.doubleValue();
        double letterSpacing = letterSpacingValue.doubleValue();
        // A new Typeface is loaded from the file on every call. The values go on to the Typeface
        // overload as boxed doubles.
        Typeface typeface = FontUtil.isHasFontFamilyFile(fontFamilyPath) ? Typeface.createFromFile(fontFamilyPath) : Typeface.DEFAULT;
        drawText(canvas, content, x, y, width, height, fontSize, letterSpacing, lineSpacing, fontStyle, align, rotate, isWrap, typeface);
    }

    public static void drawText(Canvas canvas, String content, Number xValue, Number yValue, Number widthValue, Number heightValue, Number fontSizeValue, Number letterSpacingValue, float lineSpacing, byte fontStyle, int align, int rotate, boolean isWrap, Typeface typeface) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double width = widthValue.doubleValue();
        double height = heightValue.doubleValue();
        double fontSize = fontSizeValue.doubleValue();
        double letterSpacing = letterSpacingValue.doubleValue();
        // Null content or a width of zero or less draws nothing. Height is not checked.
        if (content == null || width <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // A font size of zero or less falls back to 24.
        float textSize = (float) (fontSize > 0 ? fontSize : 24);
        paint.setTextSize(textSize);
        // Masking with BOLD_ITALIC (3) keeps the two style bits only. For example, a style of 5
        // becomes 1, which is bold.
        paint.setTypeface(Typeface.create(typeface == null ? Typeface.DEFAULT : typeface, fontStyle & Typeface.BOLD_ITALIC));
        // Letter spacing is set in ems, so points are divided by text size. For example, 6 pt at
        // size 24 gives 0.25.
        paint.setLetterSpacing((float) (letterSpacing / textSize));
        Layout.Alignment alignment = align == 1 ? Layout.Alignment.ALIGN_CENTER
                : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        // Without wrapping, the layout is at least as wide as the whole text. Text measuring 180
        // in a width-100 box is laid out at 180, and the clip then cuts it at 100. Explicit
        // newlines still break lines.
        int layoutWidth = isWrap ? (int) width : (int) Math.max(width, Math.ceil(paint.measureText(content)));
        // A line-spacing multiplier of zero or less becomes 1.0.
        StaticLayout layout = StaticLayout.Builder.obtain(content, 0, content.length(), paint, layoutWidth)
                .setAlignment(alignment)
                .setLineSpacing(0, lineSpacing > 0 ? lineSpacing : 1.0f)
                .setIncludePad(false)
                .build();
        canvas.save();
        // Rotating before translating puts the pivot at the box centre in page coordinates.
        rotateAbout(canvas, rotate, x, y, width, height);
        canvas.translate((float) x, (float) y);
        // Clipping is to the box width only. The height is at least the text height, so extra
        // lines below the box still show.
        canvas.clipRect(0, 0, (float) width, (float) Math.max(height, layout.getHeight()));
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * 绘制一维码
     *
     * @param textPosition 0 文字在下 1 文字在上 2 不显示文字
     */
    public static void drawBarCode(Canvas canvas, String content, int type, Number xValue, Number yValue, Number widthValue, Number heightValue, Number fontSizeValue, Number textHeightValue, int textPosition, int rotate, int pageWidth, int pageHeight) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double width = widthValue.doubleValue();
        double height = heightValue.doubleValue();
        double fontSize = fontSizeValue.doubleValue();
        double textHeight = textHeightValue.doubleValue();
        // Example: pageWidth 400, x 300 and width 150 give room 100, so the bars are 100 wide.
        // When rotated 90 or 270, the room is measured from y to the page bottom instead.
        int barWidth = (int) width;
        boolean turned = rotate == 90 || rotate == 270;
        int room = (int) ((turned ? pageHeight - y : pageWidth - x));
        // When the start point is already at or past the page edge, room is 0 or less and the
        // width is left unchanged.
        if (room > 0 && barWidth > room) {
            barWidth = room;
        }
        Bitmap barcode = EncodeUtil.createBarcode(content, type, barWidth, (int) height, (int) fontSize, (int) textHeight, textPosition);
        if (barcode != null) {
            // Drawn at the barcode bitmap's own pixel size, not at the requested width and height.
            drawBitmap(canvas, barcode, x, y, barcode.getWidth(), barcode.getHeight(), rotate);
        }
    }

    /**
     * 绘制二维码（边长 width）
     */
    public static void drawQrCode(Canvas canvas, String content, Number xValue, Number yValue, Number widthValue, int rotate) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double width = widthValue.doubleValue();
        Bitmap qrCode = EncodeUtil.createQrCode(content, (int) width, null);
        if (qrCode != null) {
            // Drawn as a width x width square, whatever size the generated bitmap has.
            drawBitmap(canvas, qrCode, x, y, width, width, rotate);
        }
    }

    /**
     * 把位图缩放到 width x height 画到 (x, y)
     */
    public static void drawBitmap(Canvas canvas, Bitmap bitmap, Number xValue, Number yValue, Number widthValue, Number heightValue, int rotate) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double width = widthValue.doubleValue();
        double height = heightValue.doubleValue();
        // A null bitmap, or a width or height of zero or less, draws nothing.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        canvas.save();
        rotateAbout(canvas, rotate, x, y, width, height);
        // A null source rectangle scales the whole bitmap into the destination box.
        canvas.drawBitmap(bitmap, null, new RectF((float) x, (float) y, (float) (x + width), (float) (y + height)), null);
        canvas.restore();
    }

    public static void drawLine(Canvas canvas, Number startXValue, Number startYValue, Number endXValue, Number endYValue, Number lineWidthValue, int color) {
        double startX = startXValue.doubleValue();
        double startY = startYValue.doubleValue();
        double endX = endXValue.doubleValue();
        double endY = endYValue.doubleValue();
        double lineWidth = lineWidthValue.doubleValue();
        // A dash length of 0 gives a solid line, at least 1 px wide.
        canvas.drawLine((float) startX, (float) startY, (float) endX, (float) endY, stroke(lineWidth, 0, 0, color));
    }

    public static void drawLine(Canvas canvas, Number startXValue, Number startYValue, Number endXValue, Number endYValue, Number lineWidthValue, Number dashLengthValue, Number dashGapValue, int color) {
        double startX = startXValue.doubleValue();
        double startY = startYValue.doubleValue();
        double endX = endXValue.doubleValue();
        double endY = endYValue.doubleValue();
        double lineWidth = lineWidthValue.doubleValue();
        double dashLength = dashLengthValue.doubleValue();
        double dashGap = dashGapValue.doubleValue();
        // Dashed only when dashLength is above 0.
        canvas.drawLine((float) startX, (float) startY, (float) endX, (float) endY, stroke(lineWidth, dashLength, dashGap, color));
    }

    public static void drawRectangle(Canvas canvas, Number xValue, Number yValue, Number widthValue, Number heightValue, Number lineWidthValue, int rotate, int isFill) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double width = widthValue.doubleValue();
        double height = heightValue.doubleValue();
        double lineWidth = lineWidthValue.doubleValue();
        canvas.save();
        rotateAbout(canvas, rotate, x, y, width, height);
        // The rectangle is inset by half the line width, so the outer edge of the stroke meets the
        // box.
        canvas.drawRect(rect(x, y, width, height, lineWidth), shape(lineWidth, 0, 0, isFill));
        canvas.restore();
    }

    /**
     * 带内边距的矩形：边框画在距外框 padding 处，fillWidth 大于 0 时整块填充
     */
    public static void drawRectangle(Canvas canvas, Number xValue, Number yValue, Number widthValue, Number heightValue, Number paddingValue, Number fillWidthValue, Number lineWidthValue, int rotate, int color) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double width = widthValue.doubleValue();
        double height = heightValue.doubleValue();
        double padding = paddingValue.doubleValue();
        double fillWidth = fillWidthValue.doubleValue();
        double lineWidth = lineWidthValue.doubleValue();
        canvas.save();
        rotateAbout(canvas, rotate, x, y, width, height);
        // Padding shrinks each side. For example, width 100 with padding 5 draws a 90-wide box
        // starting at x + 5. Any fillWidth above 0 fills the box.
        canvas.drawRect(rect(x + padding, y + padding, width - 2 * padding, height - 2 * padding, lineWidth),
                shape(lineWidth, 0, 0, fillWidth > 0 ? 1 : 0));
        canvas.restore();
    }

    public static void drawRoundRect(Canvas canvas, Number xValue, Number yValue, Number widthValue, Number heightValue, Number radiusValue, Number lineWidthValue, int rotate, int isFill) {
        // Dash values of 0 and 0 make a solid outline.
        drawRoundRect(canvas, xValue, yValue, widthValue, heightValue, radiusValue, lineWidthValue, 0, 0, rotate, isFill);
    }

    public static void drawRoundRect(Canvas canvas, Number xValue, Number yValue, Number widthValue, Number heightValue, Number radiusValue, Number lineWidthValue, Number dashLengthValue, Number dashGapValue, int rotate, int isFill) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double width = widthValue.doubleValue();
        double height = heightValue.doubleValue();
        double radius = radiusValue.doubleValue();
        double lineWidth = lineWidthValue.doubleValue();
        double dashLength = dashLengthValue.doubleValue();
        double dashGap = dashGapValue.doubleValue();
        canvas.save();
        rotateAbout(canvas, rotate, x, y, width, height);
        // The same radius is used on both axes, so the corners are circular.
        canvas.drawRoundRect(rect(x, y, width, height, lineWidth), (float) radius, (float) radius, shape(lineWidth, dashLength, dashGap, isFill));
        canvas.restore();
    }

    /**
     * 以 (x, y) 为左上角、radius 为半径的圆
     */
    public static void drawCircle(Canvas canvas, Number xValue, Number yValue, Number radiusValue, Number lineWidthValue, int isFill) {
        // Dash values of 0 and 0 make a solid outline.
        drawCircle(canvas, xValue, yValue, radiusValue, lineWidthValue, 0, 0, isFill);
    }

    public static void drawCircle(Canvas canvas, Number xValue, Number yValue, Number radiusValue, Number lineWidthValue, Number dashLengthValue, Number dashGapValue, int isFill) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double radius = radiusValue.doubleValue();
        double lineWidth = lineWidthValue.doubleValue();
        double dashLength = dashLengthValue.doubleValue();
        double dashGap = dashGapValue.doubleValue();
        // Not rotated. The bounds are a 2r square from (x, y), so x = 10 and r = 20 put the centre
        // at 30.
        canvas.drawOval(rect(x, y, 2 * radius, 2 * radius, lineWidth), shape(lineWidth, dashLength, dashGap, isFill));
    }

    public static void drawOval(Canvas canvas, Number xValue, Number yValue, Number widthValue, Number heightValue, Number lineWidthValue, int rotate, int isFill) {
        // Dash values of 0 and 0 make a solid outline.
        drawOval(canvas, xValue, yValue, widthValue, heightValue, lineWidthValue, 0, 0, rotate, isFill);
    }

    public static void drawOval(Canvas canvas, Number xValue, Number yValue, Number widthValue, Number heightValue, Number lineWidthValue, Number dashLengthValue, Number dashGapValue, int rotate, int isFill) {
        double x = xValue.doubleValue();
        double y = yValue.doubleValue();
        double width = widthValue.doubleValue();
        double height = heightValue.doubleValue();
        double lineWidth = lineWidthValue.doubleValue();
        double dashLength = dashLengthValue.doubleValue();
        double dashGap = dashGapValue.doubleValue();
        canvas.save();
        rotateAbout(canvas, rotate, x, y, width, height);
        canvas.drawOval(rect(x, y, width, height, lineWidth), shape(lineWidth, dashLength, dashGap, isFill));
        canvas.restore();
    }

    /**
     * 生成标准宽度的一维码位图（不带文字），左右留边距，底部留 marginHeight
     */
    public static Bitmap generateBarCode(String content, int barCodeFormat, int height, int measureWidth, int marginLeft, int marginRight, int marginHeight) {
        // Asks for text position 2 with zero font sizes, so only the bars are generated.
        Bitmap barcode = EncodeUtil.createBarcode(content, barCodeFormat, measureWidth, height, 0, 0, 2);
        if (barcode == null) {
            return null;
        }
        // Example: left margin 10, barcode 200 and right margin 10 give a width of 220. The height
        // is height + marginHeight, with the bars at the top and a white band below.
        Bitmap result = Bitmap.createBitmap(marginLeft + barcode.getWidth() + marginRight, height + marginHeight, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.WHITE);
        new Canvas(result).drawBitmap(barcode, marginLeft, 0, null);
        return result;
    }

    /**
     * 生成 width x height 的白底位图，上部为 content 的一维码（高 barMaxHeight），下方显示 text
     */
    public static Bitmap generateEmptyBarCode(String content, String text, int type, int width, int height, int barMaxHeight, int fontRotation, int fontHeight) {
        // Each side is raised to at least 1 so that createBitmap accepts it.
        Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.WHITE);
        // The bar height is capped at the bitmap height.
        Bitmap barcode = EncodeUtil.createBarcode(content, text, type, width, Math.min(barMaxHeight, height), fontHeight, fontHeight, 0);
        if (barcode != null) {
            Canvas canvas = new Canvas(result);
            // Placed at the origin at its own size, and rotated about its own centre by
            // fontRotation.
            drawBitmap(canvas, barcode, 0, 0, barcode.getWidth(), barcode.getHeight(), fontRotation);
        }
        return result;
    }

    private static void rotateAbout(Canvas canvas, int rotate, double x, double y, double width, double height) {
        // The pivot is the box centre. Example: box (10, 20) with size 100x40 rotates about (60,
        // 40).
        if (rotate % 360 != 0) {
            canvas.rotate(rotate, (float) (x + width / 2), (float) (y + height / 2));
        }
    }

    /**
     * 描边在框内：外框 (x, y, width, height) 内缩半个线宽
     */
    private static RectF rect(double x, double y, double width, double height, double lineWidth) {
        // Example: x 0, width 100 and line width 4 give left 2 and right 98. The stroke is centred
        // on the path, so its outer edges fall at 0 and 100.
        float half = (float) (lineWidth / 2);
        return new RectF((float) x + half, (float) y + half, (float) (x + width) - half, (float) (y + height) - half);
    }

    private static Paint stroke(double lineWidth, double dashLength, double dashGap, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        // Line widths below 1 are drawn 1 px wide.
        paint.setStrokeWidth((float) Math.max(lineWidth, 1));
        if (dashLength > 0) {
            // The dash interval is {length, gap}, with the gap at least 1 and phase 0.
            paint.setPathEffect(new DashPathEffect(new float[]{(float) dashLength, (float) Math.max(dashGap, 1)}, 0));
        }
        return paint;
    }

    private static Paint shape(double lineWidth, double dashLength, double dashGap, int isFill) {
        Paint paint = stroke(lineWidth, dashLength, dashGap, Color.BLACK);
        if (isFill != 0) {
            // Any non-zero isFill fills the inside and keeps the border stroke.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        return paint;
    }
}
