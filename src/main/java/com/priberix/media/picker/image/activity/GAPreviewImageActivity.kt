package com.priberix.media.picker.image.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.R
import com.priberix.media.picker.base.GABaseActivity
import com.priberix.media.picker.config.IPreviewImageConfig
import com.priberix.media.picker.databinding.ActivityGaPreviewImageBinding
import com.priberix.media.picker.image.adapter.GAPhotoViewAdapter
import com.priberix.media.picker.model.GAMediaModel
import com.vinpin.selectorhelper.ShapeHelper

/**
 * 大图预览：左右滑动查看，右上角可选中/取消当前图片（计入已选图片，不超过选择数量）
 */
class GAPreviewImageActivity : GABaseActivity() {

    private lateinit var binding: ActivityGaPreviewImageBinding
    private var list: ArrayList<GAMediaModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGaPreviewImageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val config = intent.getSerializableExtra(EXTRA_PREVIEW_CONFIG) as IPreviewImageConfig?
        if (config == null || config.imageList.isEmpty()) {
            finish()
            return
        }
        list = config.imageList
        binding.confirmShape.visibility = View.GONE
        binding.toolbarLeftTitle.text = "返回"
        binding.toolbarLeftTitle.setTextColor(Color.WHITE)
        binding.toolbarLeftTitle.setOnClickListener { finish() }
        binding.toolbarRightIcon.visibility = View.GONE
        binding.toolbarRightTitle.text = "完成"
        binding.toolbarRightTitle.setTextColor(Color.WHITE)
        binding.toolbarRightTitle.setOnClickListener { finish() }
        binding.viewPager.adapter = GAPhotoViewAdapter(this, list)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPosition(position)
            }
        })
        // An out-of-range position, such as -1 or past the end, becomes the first or last image.
        val position = config.currentPosition.coerceIn(0, list.size - 1)
        binding.viewPager.currentItem = position
        showPosition(position)
        binding.imageItemCheck.setOnClickListener { toggle(list[binding.viewPager.currentItem]) }
    }

    private fun showPosition(position: Int) {
        binding.toolbarCenterTitle.text = "${position + 1}/${list.size}"
        showCheck(list[position])
    }

    private fun showCheck(model: GAMediaModel) {
        val imageList = GAMediaPick.getInstance().imageList
        if (imageList.contains(model)) {
            // Shows the image's 1-based order in the selection.
            binding.imageItemCheck.text = (imageList.indexOf(model) + 1).toString()
            binding.imageItemCheck.background = ShapeHelper.getInstance().shape(1)
                .solidColor(GAMediaPick.getInstance().themeConfig.themeColor).create()
        } else {
            binding.imageItemCheck.text = ""
            binding.imageItemCheck.background = resources.getDrawable(R.drawable.ga_image_uncheck_shape)
        }
    }

    private fun toggle(model: GAMediaModel) {
        val imageList = GAMediaPick.getInstance().imageList
        // Limit from the global pick config, not from the preview config. -1 means no limit.
        val count = GAMediaPick.getInstance().imagePickConfig.count
        if (imageList.contains(model)) {
            // isCheck is kept in step with membership in the shared list.
            model.isCheck = false
            imageList.remove(model)
        } else if (count != -1 && imageList.size >= count) {
            // At the limit, the tap only shows a message.
            Toast.makeText(this, "图片最多选取${count}张", Toast.LENGTH_SHORT).show()
        } else {
            model.isCheck = true
            imageList.add(model)
        }
        showCheck(model)
    }

    companion object {
        const val EXTRA_PREVIEW_CONFIG = "item_preview_image_config"
    }
}
