/*
 * Declares the operations of a label print job without implementing them. The geometry and layout
 * calls take doubles. The page calls take a Canvas and a page number, and every draw call takes
 * the Canvas to render onto, a position and a rotation or color. The commit, end and cancel calls
 * each receive an OutputStream, an InputStream and a PrintCallback for talking to the device.
 * getPreview hands back a Bitmap.
 */
package com.melbebex.www.jcprintersdk.printerInterface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.melbebex.www.jcprintersdk.callback.PrintCallback;

import java.io.InputStream;
import java.io.OutputStream;

public interface PrintTask {
    /**
     * Receives the whole job layout as plain numbers: size, direction, row and column distance, an
     * offset proportion and a gap length.
     */
    void startJob(double width,
                  double height,
                  int direction,
                  double rowDistance,
                  double colDistance,
                  double offsetProportion,
                  double gapLength
    );

    /**
     * Takes a single int, which is named currentPrint.
     */
    void setTotalQuantityOfPrints(int currentPrint);

    /**
     * Returns an int, so the implementation must round or truncate any fractional pixel result.
     */
    int mm2Pix(double mm);

    /**
     * Takes the Canvas that later draw calls render onto, together with a page number. endPage
     * takes only a number.
     */
    void startPage(Canvas d, int startPageNO);

    void endPage(int endPageNO);

    /**
     * Returns void, so results reach the caller only through the callback or side effects. endJob
     * and cancelJob return a boolean instead.
     */
    void commitJob(
            boolean bThreatmentBitmap,
            int rotation,
            int direction,
            String devicePlatForm,
            OutputStream os,
            InputStream inputstream,
            PrintCallback callback
    );

    boolean endJob(OutputStream os, InputStream inputstream, PrintCallback callback);

    boolean cancelJob(OutputStream os, InputStream inputstream, PrintCallback callback);

    /**
     * pxQrCorner is a single size, so the code is drawn with one value for its edge.
     */
    void drawQrCode(Canvas canvas, String content, double x, double y, double pxQrCorner,
                    int rotation);

    /**
     * Places src inside a box given by pxWidth and pxHeight at (x, y), with rotationAngle as an
     * int.
     */
    void drawBitmap(Canvas canvas,
                    Bitmap src,
                    double x,
                    double y,
                    double pxWidth,
                    double pxHeight,
                    int rotationAngle
    );

    /**
     * textVisible is an int rather than a boolean, and wideNarrowRatio and quietWidth are passed
     * through as doubles.
     */
    void drawBarCode(Canvas canvas,
                     String content,
                     int barcodeType,
                     double x,
                     double y,
                     double pxBarWidth,
                     double pxBarHeigth,
                     double wideNarrowRatio,
                     double quietWidth,
                     int textVisible,
                     int rotationAngle
    );

    /**
     * The two drawText overloads differ only in their last parameter: this one takes a font file
     * path as a String.
     */
    void drawText(Canvas canvas,
                  String content,
                  double x,
                  double y,
                  double pxFontWidth,
                  double pxFontHeigth,
                  double pxCharacterInterval,
                  double pxRowSpacing,
                  float textSize,
                  byte textOrientation,
                  int textAlignment,
                  int textColor,
                  boolean applyPixelRatio,
                  String fontPath
    );

    /**
     * This overload takes a ready Typeface in place of a font path.
     */
    void drawText(Canvas canvas,
                  String content,
                  double x,
                  double y,
                  double pxFontWidth,
                  double pxFontHeigth,
                  double pxCharacterInterval,
                  double pxRowSpacing,
                  float textSize,
                  byte textOrientation,
                  int textAlignment,
                  int textColor,
                  boolean applyPixelRatio,
                  Typeface typeface
    );

    /**
     * Compared with the next overload, this one adds innerCircleWidth and innerCircleHeigth.
     */
    void drawRectangle(Canvas canvas,
                       double x,
                       double y,
                       double pxRectangleWidth,
                       double pxRectangleHeigth,
                       double rectangleThickness,
                       double innerCircleWidth,
                       double innerCircleHeigth,
                       int innerColor,
                       int reRectangleBorderColor
    );

    void drawRectangle(Canvas canvas,
                       double x,
                       double y,
                       double pxRectangleWidth,
                       double pxRectangleHeigth,
                       double rectangleThickness,
                       int innerColor,
                       int reRectangleBorderyColor
    );

    /**
     * This overload adds startPointAngle and endPointAngle to the plain circle form below.
     */
    void drawCircle(Canvas canvas,
                    double x,
                    double y,
                    double pxRectangleWidth,
                    double pxRectangleHeigth,
                    double startPointAngle,
                    double endPointAngle,
                    int reRectangleBorderColor
    );

    void drawCircle(Canvas canvas,
                    double x,
                    double y,
                    double pxRectangleWidth,
                    double pxRectangleHeigth,
                    int reRectangleBorderColor
    );

    /**
     * Takes separate radiusX and radiusY plus innerRadius. The next overload takes a single
     * radiusXY and has no inner radius.
     */
    void drawRoundRect(Canvas canvas,
                       double x,
                       double y,
                       double pxRectangleWidth,
                       double pxRectangleHeigth,
                       double radiusX,
                       double radiusY,
                       double rectangleThickness,
                       double innerRadius,
                       int reRectangleBorderColor,
                       int innerColor
    );

    void drawRoundRect(Canvas canvas,
                       double x,
                       double y,
                       double pxRectangleWidth,
                       double pxRectangleHeigth,
                       double radiusXY,
                       double rectangleThickness,
                       int reRectangleBorderColor,
                       int innerColor
    );

    /**
     * This overload adds start and end angles to the plain line form below.
     */
    void drawLine(Canvas canvas,
                  double x,
                  double y,
                  double pxWidth,
                  double pxHeigth,
                  double drawPixelWidth,
                  double startPointAngle,
                  double endPointAngle,
                  int reRectangleBorderColor
    );

    void drawLine(Canvas canvas,
                  double x,
                  double y,
                  double pxWidth,
                  double pxHeigth,
                  double drawPixelWidth,
                  int reRectangleBorderColor
    );

    /**
     * This overload adds start and end angles to the oval form below. Both forms take a border
     * color and an inner color.
     */
    void drawOval(Canvas canvas,
                  double x,
                  double y,
                  double pxWidth,
                  double pxHeigth,
                  double drawPixelWidth,
                  double startPointAngle,
                  double endPointAngle,
                  int reRectangleBorderColor,
                  int inerCircleColor
    );

    void drawOval(Canvas canvas,
                  double x,
                  double y,
                  double pxWidth,
                  double pxHeigth,
                  double drawPixelWidth,
                  int reRectangleBorderColor,
                  int inerCircleColor
    );

    /**
     * Takes no arguments and returns the rendered result as a Bitmap.
     */
    Bitmap getPreview();
}
