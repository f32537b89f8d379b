/*
 * Takes the image path and an optional CropImageConfig from the intent, decodes the image
 * downsampled and shows it in the crop view at the configured aspect. Confirm crops to outputX by
 * outputY, writes a JPEG to the cache and passes the file on; cancel, back and every failure also
 * go through finishWith, which delivers at most once.
 */
package com.priberix.media.picker.image.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.widget.Toast
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.media.picker.base.GABaseActivity
import com.priberix.media.picker.config.CropImageConfig
import com.priberix.media.picker.config.impl.CropImageConfigImpl
import com.priberix.media.picker.databinding.ActivityGaCropImageBinding
import com.priberix.media.picker.image.GAImagePick
import java.io.File
import java.io.FileOutputStream

/**
 * 裁剪页面：显示图片和裁剪框，确定后把裁剪结果保存为 JPEG 交给 GAImagePick 的裁剪监听；
 * 取消或图片不能读取时回调 null（从选择页面进入时不回调，回到选择页面）
 */
class GACropImageActivity : GABaseActivity() {

    private lateinit var binding: ActivityGaCropImageBinding
    private var cropConfig: CropImageConfig = CropImageConfigImpl()
    /**
     * Set by the first finishWith, so a later back or cancel cannot deliver a second result.
     */
    private var delivered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGaCropImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        (intent.getSerializableExtra(EXTRA_CROP_CONFIG) as CropImageConfig?)?.let { cropConfig = it }
        val path = intent.getStringExtra(EXTRA_IMAGE_PATH)
        // A missing or empty path fails like an unreadable file.
        val bitmap = if (path.isNullOrEmpty()) null else decode(path)
        if (bitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show()
            finishWith(null)
            return
        }
        binding.cropImageView.setAspect(cropConfig.aspectX, cropConfig.aspectY)
        binding.cropImageView.setImageBitmap(bitmap)
        binding.toolbarCenterTitle.text = "裁剪"
        binding.toolbarLeftTitle.text = "取消"
        binding.toolbarLeftTitle.setTextColor(Color.WHITE)
        binding.toolbarLeftTitle.setOnClickListener { finishWith(null) }
        binding.toolbarRightTitle.text = "确定"
        binding.toolbarRightTitle.setTextColor(Color.WHITE)
        binding.toolbarRightTitle.setOnClickListener { finishWith(save()) }
    }

    /**
     * 按屏幕大小采样解码，避免大图占用过多内存
     */
    private fun decode(path: String): Bitmap? {
        // This pass reads only the size and allocates no pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        // A file the decoder does not recognise leaves the sizes non-positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        // The output size is part of max, so sampling never shrinks the image below the requested
        // crop.
        val max = maxOf(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels, cropConfig.outputX, cropConfig.outputY)
        var sample = 1
        // e.g. 4000×3000 with max 1080: 4000/2 = 2000 ≥ 1080 gives 2; 4000/4 = 1000 < 1080 stops,
        // so the image decodes at 2000×1500.
        while (maxOf(options.outWidth, options.outHeight) / (sample * 2) >= max) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    private fun save(): File? {
        // A null crop returns null, which finishWith treats as a cancel.
        val cropped = binding.cropImageView.getCroppedBitmap(cropConfig.outputX, cropConfig.outputY) ?: return null
        return try {
            val dir = File(cacheDir, "GAMediaPick")
            dir.mkdirs()
            val file = File(dir, "CROP_${System.currentTimeMillis()}.jpg")
            // JPEG at quality 90; use closes the stream even when compress throws.
            FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            null
        }
    }

    private fun finishWith(file: File?) {
        if (!delivered) {
            delivered = true
            setResult(if (file != null) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            // callingActivity is set only when this page was started for a result; a cancel from
            // the picker is left to its RESULT_CANCELED.
            if (file != null || callingActivity?.className != GAImagePickerActivity::class.java.name) GAImagePick.getInstance().deliverCrop(file)
        }
        finish()
    }

    override fun onBackPressed() {
        finishWith(null)
    }

    companion object {
        const val EXTRA_IMAGE_PATH = "crop_image_path"
        const val EXTRA_CROP_CONFIG = "crop_image_config"
    }
}
