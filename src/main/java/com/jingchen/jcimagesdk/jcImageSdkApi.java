package com.jingchen.jcimagesdk;

/**
 * Static entry points into the native jcImageSdk library. Every method is declared native, so the
 * parameter order and types have to keep matching the native exports exactly. The byte[] methods
 * return processed image data, and the boolean methods write their output to a path and report
 * whether that worked.
 */
public class jcImageSdkApi {
    static {
        // The library is loaded once, when the class is initialised. If loading fails, the first
        // access to this class throws an UnsatisfiedLinkError, and every native method here
        // becomes unusable.
        System.loadLibrary("jcImageSdk");
    }

    /**
     * image gradient
     *
     * @param address            original picture path
     * @param wApertureDegre     gradient aperture degree
     * @param infoGradientWidth  valid gradient region width
     * @return                   gradient picture data
     */
    public static native byte[] gradientImageData(String address, double wApertureDegre,int infoGradientWidth);

    /**
     * image gradient transfer
     *
     * @param input             original picture path
     * @param out               gradient transfer picture path
     * @param invert            if invert (true-> 1, false->0)
     * @param wApertureDegre    gradient aperture degree
     * @return                  false-> file or folder not found; true-> process successfully
     */
    public static native boolean gradientImageTransfer(String input,String out,double invert,double wApertureDegre);

    /**
     * image to binary image
     *
     * @param address       original picture path
     * @param ifInvert      if invert(true->1,false->0)
     * @param pctBlack      black pixel proportion
     * @param minWidth      breaking area width(pixels)
     * @param dimGray1      dim gray level,if is two level,set it as 248
     * @return              binary image data
     */
    public static native byte[] thresholdImageData(String address, boolean ifInvert, double pctBlack, int minWidth,int dimGray1);

    /**
     * image to binary image transfer
     *
     * @param input             original picture path
     * @param out               binary image path
     * @param ifInvert          if invert(true->1,false->0)
     * @param pctBlack          black pixel proportion
     * @param infoGradientWidth valid gradient region width
     * @param dimGray1          dim gray level,if is two level,set it as 248
     * @return                  false-> file or folder not found; true-> process successfully
     */
    public static native boolean thresholdImageTransfer(String input,String out,boolean ifInvert,double pctBlack,double infoGradientWidth,int dimGray1);

    /**
     * image binary
     *
     * @param address          original picture path
     * @return                 binary image data
     */
    public static native byte[] imageDataProcess(String address);

    /**
     * image process
     *
     * @param address         original picture path
     * @return                 false-> file not found; true-> process successfully
     */
    public static native boolean imageProcess(String address);

    /**
     * grey image margin process
     *
     * @param address      original picture path
     * @param imgWidth     target picture horizontal written length
     * @param imgHeight    target picture longitudinal written length
     * @param xPx          image insert position at horizontal
     * @param yPx          image insert position at longitudinal
     * @return             grey image data
     */
    public static native byte[] imageMarginPro(String address,int imgWidth, int imgHeight, int xPx, int yPx);

    /**
     * grey image margin hsv-model process
     *
     * @param address      original picture path
     * @param imgWidth     target picture horizontal written length
     * @param imgHeight    target picture longitudinal written length
     * @param xForePx      image insert position at horizontal
     * @param yForePx      image insert position at longitudinal
     * @param s            image Saturation value
     * @param v            image value value
     * @return             grey image data
     */
    public static native byte[] P1marginPro(String address,int imgWidth, int imgHeight, int xForePx, int yForePx,int s,int v);

    /**
     * image crop
     *
     * @param address      original picture path
     * @param yRatioFo     ratio of y direction starting point
     * @param xRatioFo     ratio of x direction starting point
     * @param yRatioBe     ratio of y direction ending point
     * @param xRatioBe     ratio of x direction ending point
     * @return             grey image data
     */
    public static native byte[] imageCrop(String address,int yRatioFo,int xRatioFo,int yRatioBe,int xRatioBe);

    /**
     * draw bitmap
     *
     * @param address      original picture path(rgb565-bmp)
     * @param imgHeight    cut picture width
     * @param imgWidth     cut picture height
     * @param x0           image margin at horizontal
     * @param y0           image margin at longitudinal
     * @return             grey image data
     */
    public static native byte[] drawBitmap(String address,int imgHeight, int imgWidth, int x0, int y0,int mode);

    /**
     * image to binary image process
     *
     * @param address           original picture path
     * @param ifInvert          if invert(true->1,false->0)
     * @param pctBlack          black pixel proportion
     * @param min_width         breaking area width(pixels)
     * @param dimGray1          dim gray level,if is two level,set it as 248
     * @param ifDenoising       if de-noising(true->1,false->0)
     * @return                  binary image data
     */
    public static native byte[] thresholdImageProcess(String address, boolean ifInvert, double pctBlack, int min_width,int dimGray1,boolean ifDenoising);

    /**
     * image gradient
     *
     * @param address            original picture path
     * @param wApertureDegre     gradient aperture degree
     * @param infoGradientWidth  valid gradient region width
     * @param ifProcess          if process
     * @return                   gradient picture data
     */
    public static native byte[] gradientImageProcess(String address, double wApertureDegre,int infoGradientWidth,boolean ifProcess);


}
