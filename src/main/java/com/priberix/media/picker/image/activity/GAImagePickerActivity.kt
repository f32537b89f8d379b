package com.priberix.media.picker.image.activity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.base.GABaseActivity
import com.priberix.media.picker.config.CropImageConfig
import com.priberix.media.picker.config.IImagePickConfig
import com.priberix.media.picker.databinding.ActivityGaImagePickerBinding
import com.priberix.media.picker.image.GAImagePick
import com.priberix.media.picker.image.ScanImageSource
import com.priberix.media.picker.image.adapter.GAFolderAdapter
import com.priberix.media.picker.image.adapter.GAImageAdapter
import com.priberix.media.picker.model.GAMediaFolder
import com.priberix.media.picker.util.getDp2px
import com.vinpin.selectorhelper.ShapeHelper

/**
 * 图片选择页面：申请读取存储的权限，扫描图库，按文件夹显示；确认后把已选图片交给 GAImagePick。
 * 带裁剪配置时点一张图片直接进入裁剪，裁剪结果交给 GAImagePick 的裁剪监听。
 */
class GAImagePickerActivity : GABaseActivity(), ScanImageSource.ImageSourceListener {

    /**
     * Shows folders and images, and collects the selection in GAMediaPick's shared imageList.
     */
    private lateinit var binding: ActivityGaImagePickerBinding
    private var config: IImagePickConfig? = null
    private var cropConfig: CropImageConfig? = null
    private var scanImageSource: ScanImageSource? = null
    private var imageAdapter: GAImageAdapter? = null
    /**
     * Shared with the adapter. showFolder refills it in place, so the adapter sees the change.
     */
    private val currentList = ArrayList<com.priberix.media.picker.model.GAMediaModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGaImagePickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        config = intent.getSerializableExtra(EXTRA_PICK_CONFIG) as IImagePickConfig?
        cropConfig = intent.getSerializableExtra(EXTRA_CROP_CONFIG) as CropImageConfig?
        if (config == null) {
            Toast.makeText(this, "传入的配置不能为空", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        binding.toolbarCenterTitle.text = "所有图片"
        binding.toolbarLeftTitle.text = "取消"
        binding.toolbarLeftTitle.setTextColor(Color.WHITE)
        binding.toolbarLeftTitle.setOnClickListener { finish() }
        // In crop mode there is no confirm button, because a tap goes straight to cropping.
        binding.toolbarRightTitle.visibility = if (cropConfig == null) View.VISIBLE else View.GONE
        binding.toolbarRightTitle.setOnClickListener {
            // Nothing happens when no image is selected.
            if (GAMediaPick.getInstance().imageList.isNotEmpty()) {
                // Delivered before finish, so the listener gets the list while this page is still
                // open.
                GAImagePick.getInstance().deliverImageList()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        binding.rippleFolderRV.visibility = View.GONE
        binding.rippleFolderShape.setOnClickListener {
            binding.rippleFolderRV.visibility =
                if (binding.rippleFolderRV.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // The scan starts only once read permission is held, because ScanImageSource starts
        // loading when it is built.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE)
        } else {
            scanImageSource = ScanImageSource(this, this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        // grantResults can be empty when the request is interrupted. That counts as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanImageSource = ScanImageSource(this, this)
        } else {
            Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onMediaLoaded(mediaList: List<GAMediaFolder>) {
        binding.rippleFolderRV.layoutManager = LinearLayoutManager(this)
        binding.rippleFolderRV.adapter = GAFolderAdapter(mediaList) { folder ->
            showFolder(folder)
            binding.rippleFolderRV.visibility = View.GONE
        }
        // Non-null here, since onCreate closes the page before scanning when config is null.
        val adapter = GAImageAdapter(this, currentList, config!!, 4)
        adapter.imageCropConfig = cropConfig
        adapter.itemClickListener = { _, _, _ -> setRightTitle(GAMediaPick.getInstance().imageList.size) }
        imageAdapter = adapter
        binding.rippleImageRV.layoutManager = GridLayoutManager(this, 4)
        (binding.rippleImageRV.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.rippleImageRV.adapter = adapter
        // The first folder holds all images.
        showFolder(mediaList[0])
    }

    private fun showFolder(folder: GAMediaFolder) {
        binding.rippleFolderShape.text = folder.name
        currentList.clear()
        currentList.addAll(folder.mediaList)
        imageAdapter?.notifyDataSetChanged()
    }

    private fun setRightTitle(count: Int) {
        val theme = GAMediaPick.getInstance().themeConfig
        binding.toolbarRightTitle.background = ShapeHelper.getInstance().cornerRadius(getDp2px(13))
            .gradient(2, arrayOf(theme.themeStartColor, theme.themeEndColor)).create()
        if (count > 0) {
            binding.toolbarRightTitle.setTextColor(Color.WHITE)
            binding.toolbarRightTitle.alpha = 1f
            binding.toolbarRightTitle.text = "确认($count)"
        } else {
            // A dimmed button with no count means nothing is selected.
            binding.toolbarRightTitle.alpha = 0.2f
            binding.toolbarRightTitle.text = "确认"
        }
    }

    override fun onResume() {
        super.onResume()
        // The preview page may have changed the selection while this page was hidden.
        setRightTitle(GAMediaPick.getInstance().imageList.size)
        imageAdapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 裁剪完成后选择页面一起关闭
        if (requestCode == GAImagePick.REQUEST_IMAGE_CROP && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        const val EXTRA_PICK_CONFIG = "item_image_pick_config"
        const val EXTRA_CROP_CONFIG = "item_image_crop_config"
        /**
         * Only used for the permission request.
         */
        private const val REQUEST_CODE = 100
    }
}
