/*
 * Measures each bitmap Glide delivers, whether as a BitmapDrawable or as a plain Bitmap. It hands
 * the size in megabytes, the width and height, and the load model's text to the
 * LargePictureManager singleton, tagged "Glide". Both callbacks return false, so Glide still
 * passes the result or failure to the target as usual.
 */
package com.priberix.burycode.bigimg;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.blankj.utilcode.constant.MemoryConstants;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class PriberixGlideRequestListener<R> implements RequestListener<R> {
	@Override public boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource) {
		return false;
	}

	@Override
	public boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
		try {
			if (resource instanceof BitmapDrawable) {
				Bitmap bitmap = ImageUtils.drawable2Bitmap((BitmapDrawable) resource);
				// The byte count is converted to megabytes; e.g. a 1000×1000 ARGB_8888 bitmap is
				// 4,000,000 bytes, about 3.81 MB.
				double bitmapSize = ConvertUtils.byte2MemorySize(bitmap.getByteCount(), MemoryConstants.MB);
				LargePictureManager.getInstance().saveImageInfo(model.toString(), bitmapSize, bitmap.getWidth(), bitmap.getHeight(), "Glide");
			} else if (resource instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) resource;
				double bitmapSize = ConvertUtils.byte2MemorySize(bitmap.getByteCount(), MemoryConstants.MB);
				LargePictureManager.getInstance().saveImageInfo(model.toString(), bitmapSize, bitmap.getWidth(), bitmap.getHeight(), "Glide");
			}
		} catch (Exception e) {
			// Errors are only printed, so a failed measurement does not interrupt the load.
			e.printStackTrace();
		}
		return false;
	}
}
