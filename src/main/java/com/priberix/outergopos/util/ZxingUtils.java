/*
 * Turns text into QR code bitmaps with ZXing. createQrcode encodes through createBitmap using the
 * shared hints, with no margin and error correction level Q. It can also overlay a logo scaled to
 * a quarter of the code's width at its centre. Failures yield null. encodeAsBitmap encodes with
 * only a margin hint and fills an ARGB pixel array itself from the bit matrix.
 */
package com.priberix.outergopos.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ZxingUtils {
	/**
	 * @Comment 生成二维码的辅助设置 
	 */
	private static Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
	static {
		// A margin of 0 drops the white border, so the modules fill the requested size. Level Q
		// lets about a quarter of the code be damaged and still decode.
		hints.put(EncodeHintType.MARGIN, 0);
		// 设置二维码容错级别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
	}

	private static Bitmap addLogo(Bitmap qrCodeBitmap, Bitmap logo) {
		// Returns the input unchanged when either bitmap is null or the logo has zero size.
		// Returns null if drawing fails.
		if (logo == null || qrCodeBitmap == null) {
			return qrCodeBitmap;
		}
		// 获取二维码的宽、高
		int width = qrCodeBitmap.getWidth();
		int height = qrCodeBitmap.getHeight();
		// 获取logo的宽、高
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();

		if (logoWidth == 0 || logoHeight == 0) {
			return qrCodeBitmap;
		}
		// logo大小为二维码整体大小的1/4
		float scaleSize = width * 1.0f / 4 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
			// Example: a 400-pixel code and a 200-pixel logo give a scale of 0.5. The logo is
			// drawn at (100,100) while the canvas is scaled about the centre (200,200). That maps
			// it to (150,150) with 100-pixel sides.
			canvas.scale(scaleSize, scaleSize, width / 2, height / 2);
			canvas.drawBitmap(logo, (width - logoWidth) / 2, (height - logoHeight) / 2, null);
			canvas.save();
			canvas.restore();
		} catch (Exception e) {
			CollectionTryCatchInfo.collectCatchException(e);
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	
	/**
	 * @param content 生成二维码所包含的内容
	 * @param width 宽度
	 * @param height 高度
	 * @return Bitmap 生成成功返回原始二维码图片，不添加logo，生成失败则返回null
	 */
	private static Bitmap createBitmap(String content, int width, int height) {
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		Bitmap bitmap = null;
		// A WriterException leaves bitmap null, and an IllegalArgumentException is reported and
		// also yields null.
		try {
			BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints);

			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
			bitmap = barcodeEncoder.createBitmap(bitMatrix);
		} catch (WriterException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e){
			CollectionTryCatchInfo.collectCatchException(e);
			return null;
		}
		return bitmap;
	}
		

	/**
	 * @param content 生成二维码所包含的内容
	 * @param width 宽度
	 * @param height 高度
	 * @return Bitmap 生成成功返回原始二维码图片，不添加logo，生成失败则返回null
	 */
	public static Bitmap createQrcode(String content, int width, int height) {
		return createBitmap(content, width, height);
	}

		
	/**
	 * @param content 生成二维码所包含的内容
	 * @param width 宽度
	 * @param height 高度
	 * @param logo 中间logo
	 * @return Bitmap 生成成功返回添加logo的二维码图片，生成失败则返回null
	 */
	public static Bitmap createQrcode(String content, int width, int height, Bitmap logo) {
		// A failed encode passes null to addLogo, which returns it unchanged.
		return addLogo(createBitmap(content, width, height), logo);
	}

	public static Bitmap encodeAsBitmap(String str,int width,int height) {
		if (str == null) {
			return null;
		}
		BitMatrix result = null;
		// A local map with margin 0 and no error-correction hint, so ZXing's default level applies
		// rather than the shared level Q.
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.MARGIN, 0);
		Bitmap bitmap = null;
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		try {
			result = multiFormatWriter.encode(str, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (Exception iae) {
			CollectionTryCatchInfo.collectCatchException(iae);
			iae.printStackTrace();
			return null;
		}
		// The matrix sets the bitmap's size, which may differ from the requested width and height.
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			// Pixels are stored row by row: pixel (x, y) is at index y*w + x, so with w = 3 the
			// pixel (1, 2) is at index 7.
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Opaque ARGB colours for set and unset modules.
	 */
	final static int BLACK = 0xff000000;
	final static int WHITE = 0xffffffff;
}
