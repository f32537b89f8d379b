/*
 * Turns camera JPEG bytes into a saved picture plus a decoded barcode. processImage first reads a
 * code with ZXing from a bitmap turned a quarter turn, then saveAndCompressImg picks a file in
 * public Pictures or the app's files directory, finds a JPEG quality that fits the size limit and
 * writes the turned image there. The result goes to a HandleCameraResult as a picture URL with the
 * code, or as an error reason. Further helpers compress bytes by quality or by sample size, build
 * Base64, save bitmaps, and read or set EXIF orientation and GPS fields.
 */
package com.bradato.ui.as.tool.bitmaputils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.bradato.ui.as.tool.HandleCameraResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * Holds Data Matrix, QR and PDF417 as well as UPC, EAN and RSS-14 formats; it is filled once
     * by the static block below and is public and mutable.
     */
    public static ArrayList<BarcodeFormat> ONE_D_FORMATS = new ArrayList<>();
    public static int mphoneOritation = 0;

    static {
        ONE_D_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        ONE_D_FORMATS.add(BarcodeFormat.UPC_A);
        ONE_D_FORMATS.add(BarcodeFormat.UPC_E);
        ONE_D_FORMATS.add(BarcodeFormat.EAN_13);
        ONE_D_FORMATS.add(BarcodeFormat.EAN_8);
        ONE_D_FORMATS.add(BarcodeFormat.RSS_14);
        ONE_D_FORMATS.add(BarcodeFormat.QR_CODE);
        ONE_D_FORMATS.add(BarcodeFormat.PDF_417);
    }

    /**
     * Adds a quarter turn and wraps, e.g. 90 becomes 180 and 270 becomes 0; a negative input such
     * as -180 stays negative (-90), because Java's % keeps the sign.
     */
    public static void setOritation(int orientation) {
        mphoneOritation = (orientation + 90) % 360;
    }

    /**
     * 拿到相机拍照的结果，将提供的格式图片保存到指定位置，并将图片路径回调到指定接口
     */
    public static synchronized void processImage(Context context, byte[] data, int maxFileSize, String parentDirName, int returnType, String outPutName, HandleCameraResult resultHandle) {
        // When decoding fails, code is the non-empty string "null" and becomes the file name
        // unless outPutName is given; saveAndCompressImg then swaps it for its fallback name.
        String code = analysistCode(data);
        saveAndCompressImg(context, data, maxFileSize, parentDirName, returnType, TextUtils.isEmpty(outPutName) ? code : outPutName, code, resultHandle);
    }

    /**
     * 压缩保存文件
     */
    public static void saveAndCompressImg(Context context, byte[] data, int maxFileSize, String parentDirName, int returnType, String outPutName, String code, HandleCameraResult resultHandle) {

        // Catches both an empty name and the "null" string that a failed decode produces, so the
        // file stem is never empty.
        if (TextUtils.isEmpty(outPutName) || "null".equals(outPutName)) {
            outPutName = "xxxxxxxxxxxxx";
        }
        File pictureFile = null;
        // Only SaveSDAndReturnFile writes to public Pictures storage. Any other return type,
        // including NoSaveAndReturnBase64, still writes a file to the app's files directory.
        if (returnType == ReturnType.SaveSDAndReturnFile) {
            pictureFile = getOutputFile(parentDirName, outPutName);
        } else {
            pictureFile = getIneternalFile(context, parentDirName, outPutName);
        }

        // Null means the directory could not be created or the name would put the file outside it;
        // the handler gets an error and nothing is written.
        if (pictureFile == null) {
            Log.e(TAG, "Error creating media file.");
            resultHandle.handleResultPictureError("Error creating media file.");
            return;
        }

        // A maxFileSize of 0 keeps quality 100; otherwise the quality is chosen once here, from
        // the image before it is turned.
        final int options = calculateQualityPercent(data, maxFileSize);
        try {
            writeDataToFile(data, pictureFile, options);
            // Uri.fromFile percent-encodes characters such as spaces, so the path is URL-decoded
            // before it reaches the callback.
            String path = Uri.fromFile(pictureFile).toString();
            // Only the public Pictures copy is announced to the media scanner; files in the app's
            // files directory are not scanned.
            if (context != null && returnType == ReturnType.SaveSDAndReturnFile) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(pictureFile.getPath()))));
            }
            resultHandle.handleResultPictureUrlAndCode(URLDecoder.decode(path, "utf-8"), code);
        } catch (IOException | NullPointerException e) {
            // NullPointerException is caught as well, so a bitmap that fails to decode inside
            // writeDataToFile is reported as a picture error.
            Log.e(TAG, "拍照失败：" + e.getMessage());
            resultHandle.handleResultPictureError("failed to save image file:" + e.getMessage());
        }

    }

    /**
     * Tries to read one barcode from the whole frame with ZXing's MultiFormatReader, using a
     * PURE_BARCODE hint for a bare code image and TRY_HARDER to spend more time on accuracy.
     */
    private static String analysistCode(byte[] data) {
        String result;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");  //设置二维码内容的编码
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);//开启更准确的识别
        // toBitmap turns the frame a quarter turn, so decoding sees the same orientation that is
        // later written to file.
        Bitmap bitmap = toBitmap(data);//应该将从相机那边获取的原始byte转换成bitmap操作在进行进一步的存储及压缩操作

        int width = bitmap.getWidth(), height = bitmap.getHeight();//这样就获取了二维码的宽和高
        int[] pixels = new int[width * height];//创建二维码图片像素数组
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);//按照二维码的宽高从左到右，从上到下的顺序获取像素并存在pixels  数组中
        // The ARGB pixels become luminance values, and HybridBinarizer then thresholds them block
        // by block, which copes with uneven lighting.
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);//创建RGBLuminanceSource图像原始数据
        BinaryBitmap binarybitmap = new BinaryBitmap(new HybridBinarizer(source));//创建二进制图并用HybridBinarizer分析器分析

        Result reader = null;
        try {
            // ZXing throws when it finds no readable code; the exception is only logged and reader
            // stays null.
            reader = new MultiFormatReader().decode(binarybitmap, hints);//调用解析器

        } catch (Exception e) {
            Log.d(TAG, "解析error:" + e);
        }
        Log.d(TAG, "解析结果:" + reader);
        // 解析失败时返回字符串"null"
        result = String.valueOf(reader);
        return result;
    }

    /**
     * 比较图片大小，将超出指定大小的图片缩放，返回对应的压缩指标
     */
    private static int calculateQualityPercent(byte[] bytes, int maxSizeKb) {
        // A limit of 0 turns compression off; a negative limit never ends the loop by size, so it
        // runs down to the floor of 10.
        if (maxSizeKb == 0) {
            return 100;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Log.d(TAG, "图片压缩前大小：" + bytes.length / 1024 + "k");
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Trace with maxSizeKb 200 and a 500k JPEG at 100: the first pass tries 100 again and sets
        // options to 90, 90 gives 300k and sets 80, 80 gives 180k and sets 70, the check fails and
        // 70 is returned; sizes compare in whole kilobytes.
        while (baos.toByteArray().length / 1024 >= maxSizeKb) { // 循环判断如果压缩后图片是否大于maxSizeKb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            Log.d(TAG, "图片压缩中大小：" + baos.toByteArray().length / 1024 + "k,options = " + options);
            options -= 10;// 每次都减少10
            // Breaks when options reaches 10, so the returned quality never drops below 10, even
            // when the limit cannot be met.
            if (options <= 10) {
                break;
            }
        }
        return options;
    }

    /**
     * 将byte数组按指定大小压缩并转化成Base64格式字符串
     */
    public static String toBase64(byte[] bytes, int maxSizeKb) {
        // The quality comes from calculateQualityPercent; toBitmap then turns the image a quarter
        // turn before it is encoded, and Base64.DEFAULT inserts line breaks into the output.
        int options = calculateQualityPercent(bytes, maxSizeKb);
        Bitmap bitmap = toBitmap(bytes);
        final byte[] jpeg = toJpeg(bitmap, options);
        return Base64.encodeToString(jpeg, Base64.DEFAULT);
    }

    private static Bitmap toBitmap(byte[] jpeg) {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(jpeg);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            Matrix matrix = new Matrix();
            // Every decode through here is turned by 90 degrees whatever the EXIF data or
            // mphoneOritation say; the filter flag smooths the resampling.
            matrix.setRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            return bitmap;
        } catch (IOException e) {
            // Closing a ByteArrayInputStream has no effect, so the checked exception is rethrown
            // as an unchecked one.
            throw new IllegalStateException("Will not happen", e);
        }
    }

    private static byte[] toJpeg(Bitmap bitmap, int options) throws OutOfMemoryError {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes into memory at the given quality; the stream is closed in finally after its
        // bytes are copied.
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        try {
            return baos.toByteArray();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                Log.e(TAG, "problem compressing jpeg", e);
            }
        }
    }

    /**
     * 根据指定的目录及文件名拿到对应文件，该文件存储在SD卡中
     *
     * @param parentDirName 目录名称
     * @param outPutName    文件名
     * @return 指定的文件
     */
    private static File getOutputFile(String parentDirName, String outPutName) {
        // The file ends up as Pictures/parentDirName/IMG_<name>_<yyyyMMdd_HHmmss>.jpg, so two
        // saves with the same name in the same second map to the same file.
        String dirPath = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + parentDirName;
        File photoDir = new File(dirPath);
        Log.d(TAG, "存储路径：" + dirPath);
        if (!photoDir.exists()) {
            if (!photoDir.mkdirs()) {
                Log.e(TAG, "failed to create directory:" + photoDir.getAbsolutePath());
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        outPutName = String.format("%s_%s", outPutName, String.format("%s", timeStamp));
        String photoFile = String.format("IMG_%s.jpg", outPutName);

        String filename = photoDir.getPath() + File.separator + photoFile;

        File pictureFile = new File(filename);
        // Refuses a name with a separator, e.g. "a/b" gives parent photoDir/IMG_a rather than
        // photoDir, so null is returned.
        if (!isDirectChild(pictureFile, photoDir)) {
            Log.e(TAG, "invalid output file name:" + photoFile);
            return null;
        }
        return pictureFile;
    }

    private static boolean isDirectChild(File file, File dir) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison; an
            // IOException counts as not a direct child.
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 根据指定的目录及文件名拿到对应文件，该文件存储在应用内部的 files 目录中
     *
     * @param parentDirName 目录名称
     * @param outPutName    文件名
     * @return 指定的文件
     */
    private static File getIneternalFile(Context context, String parentDirName, String outPutName) {
        // Needs a non-null context for getFilesDir; the naming and checks below match
        // getOutputFile.
        String dirPath = context.getFilesDir().getAbsolutePath() + File.separator + parentDirName;
        File photoDir = new File(dirPath);
        Log.d(TAG, "存储路径：" + dirPath);
        if (!photoDir.exists()) {
            if (!photoDir.mkdirs()) {
                Log.e(TAG, "failed to create directory:" + photoDir.getAbsolutePath());
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String outPutNameExt = String.format("%s_%s", outPutName, String.format("%s", timeStamp));
        String photoFile = String.format("IMG_%s.jpg", outPutNameExt);

        String filename = photoDir.getPath() + File.separator + photoFile;

        File pictureFile = new File(filename);
        // As in getOutputFile, a name that would place the file outside photoDir is refused.
        if (!isDirectChild(pictureFile, photoDir)) {
            Log.e(TAG, "invalid output file name:" + photoFile);
            return null;
        }
        return pictureFile;
    }

    /**
     * 将得到的byte数组存储到对应的文件中(按照指定的压缩比)
     */
    public static void writeDataToFile(byte[] data, File pictureFile, int options) throws IOException {


        // The file holds the turned bitmap re-encoded at the chosen quality, so the source JPEG's
        // EXIF metadata is not carried into it.
        Bitmap bitmap = toBitmap(data);
        final FileOutputStream stream = new FileOutputStream(pictureFile);
        stream.write(toJpeg(bitmap, options));
        stream.close();
    }

    private static void rewriteOrientation(ExifInterface exifInterface) {
        // Marks the image as upright; the change reaches the file only once
        // ExifInterface.saveAttributes is called.
        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
    }

    public static int rotate(ExifInterface exif) {
        int result = 0;
        try {
            // A missing tag reads as -1 and flipped or transposed values fall to default, so all
            // of these give 0 degrees.
            int orientationExif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientationExif) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void writeLocationExifData(ExifInterface exifInterface) {
        try {
            // Writes latitude and longitude 0, which encode as "0/1,0/1,0/1000," with references N
            // and E.
            GPS.writeExifData(0, 0, exifInterface);
        } catch (IOException e) {
            Log.e(TAG, "Couldn't write location data", e);
        }
    }

    /**
     * Formats decimal coordinates as EXIF degree, minute and second rationals plus hemisphere
     * letters.
     */
    private static class GPS {
        public static void writeExifData(double dLatitude,
                                         double dLongitude, ExifInterface exif) throws IOException {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                    toDegreeMinuteSecods(dLatitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
                    latitudeRef(dLatitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                    toDegreeMinuteSecods(dLongitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
                    longitudeRef(dLongitude));
        }

        private static String toDegreeMinuteSecods(double latitude) {

            // Trace for 12.5: degree 12, then 750 minus 720 gives minute 30, then 1800 minus 1800
            // gives 0 seconds, producing "12/1,30/1,0/1000,"; the sign is dropped here and carried
            // by the reference letter.
            latitude = Math.abs(latitude);
            int degree = (int) latitude;
            latitude *= 60;
            latitude -= degree * 60.0;
            int minute = (int) latitude;
            latitude *= 60;
            latitude -= minute * 60.0;
            // Seconds are scaled by 1000 and truncated, so precision is one thousandth of a
            // second.
            int second = (int) (latitude * 1000);

            StringBuffer sb = new StringBuffer();
            sb.append(degree);
            sb.append("/1,");
            sb.append(minute);
            sb.append("/1,");
            sb.append(second);
            sb.append("/1000,");
            return sb.toString();
        }

        private static String latitudeRef(double latitude) {
            // Zero counts as north.
            return latitude < 0 ? "S" : "N";
        }

        private static String longitudeRef(double longitude) {
            // Zero counts as east.
            return longitude < 0 ? "W" : "E";
        }
    }

    // 根据原图片获取图片的元数据
    private static Metadata originalImageMetaData(byte[] oldBytes) throws ImageProcessingException, IOException {
        // Reads all metadata through the metadata-extractor library, passing the byte count as the
        // stream length.
        return ImageMetadataReader.readMetadata(
                new BufferedInputStream(
                        new ByteArrayInputStream(oldBytes)
                ),
                oldBytes.length
        );
    }

    /**
     * 压缩方式1：通过质量压缩的方法
     */
    public static synchronized Bitmap compressByteImageBySize(byte[] byteArray, int maxSize) {


        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100;
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        Log.d(TAG, "图片压缩前大小：" + byteArray.length / 1024 + "k");
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Same quality loop as calculateQualityPercent, but the compressed bytes left in baos are
        // kept for the result.
        while (baos.toByteArray().length / 1024 >= maxSize) { // 循环判断如果压缩后图片是否大于maxSize,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
            if (options <= 10) {
                break;
            }
        }
        Log.d(TAG, "图片压缩中大小---：" + baos.toByteArray().length / 1024 + "k,options = " + options);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The result is decoded back from the last compressed JPEG, so its pixels carry the
        // quality loss; getByteCount below measures pixel memory, not file size.
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);
        Log.d(TAG, "图片压缩后大小：" + newBitmap.getByteCount() / 1024 + "k" + ",options = " + options);
        // The source bitmap is recycled, so only newBitmap is usable after this call.
        bitmap.recycle();
        return newBitmap;
    }

    /**
     * 将bitmap存储到本地sd卡上，并返回本地文件路径
     */
    public static synchronized String saveBitmap(Bitmap bitmap, String dstPath) {
        try {

            // An empty name gives files named IMG__<timestamp>.jpg inside Pictures/dstPath.
            File pictureFile = getOutputFile(dstPath, "");
            FileOutputStream out = new FileOutputStream(pictureFile);
            // Written at quality 100 with no quarter turn, unlike writeDataToFile.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            String path = Uri.fromFile(pictureFile).toString();
            Log.d(TAG, "图片存储成功：" + path);
            return path;
        } catch (IOException e) {
            Log.d(TAG, "图片存储失败：" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 压缩方式2：通过采样率压缩(鲁班)的方法
     */
    public static synchronized Bitmap compressByteImageByLuban(byte[] byteArray) {


        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions without allocating pixels; the second one
        // decodes at the chosen sample size, which BitmapFactory rounds down to a power of two.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        int inSampleSize = calInSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        Log.d(TAG, "图片压缩后大小：" + bitmap.getByteCount() / 1024 + "k");

        return bitmap;
    }

    protected static int calInSampleSize(int w, int h) {
        // Odd sides are rounded up to even before the aspect ratio is taken.
        if (w % 2 == 1) {
            w += 1;
        }
        if (h % 2 == 1) {
            h += 1;
        }
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        float scale = ((float) shortSide / longSide);
        // Ratios from square to 9:16, e.g. 3000x4000 has scale 0.75 and long side 4000, so 2; a
        // long side of exactly 4990 fits none of the ranges and gets 4990/1280 = 3.
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide < 4990) {
                return 2;
            } else if (longSide > 4990 && longSide < 10240) {
                return 4;
            }
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else if (scale <= 0.5625 && scale > 0.5) {
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        }
        // Narrower images, e.g. 1000x3000 with scale 1/3, give ceil(3000 / 3840) = 1.
        return (int) Math.ceil(longSide / (1280.0 / scale));
    }

}
