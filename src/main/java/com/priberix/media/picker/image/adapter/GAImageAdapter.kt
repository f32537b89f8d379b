/*
 * Shows the picked media as a square-cell RecyclerView grid, with an optional camera cell at
 * adapter position 0 that shifts every image one slot to the right. Selection state lives in the
 * shared GAMediaPick imageList rather than in the adapter, and each selected cell shows a badge
 * with its 1-based order in that list. Tapping the check area adds or removes a model, subject to
 * the count and size limits, and then rebinds the affected cells so their badge numbers update.
 * Tapping the rest of a cell opens the preview, or opens crop when imageCropConfig is set. The
 * constructor measures the screen and seeds selectPositionList from models that were already
 * selected.
 */
package com.priberix.media.picker.image.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.R
import com.priberix.media.picker.camera.TakePicture
import com.priberix.media.picker.config.CropImageConfig
import com.priberix.media.picker.config.IImagePickConfig
import com.priberix.media.picker.config.IPreviewImageConfig
import com.priberix.media.picker.config.impl.PreviewImageConfig
import com.priberix.media.picker.image.GAImagePick
import com.priberix.media.picker.model.GAMediaModel
import com.priberix.media.picker.util.LogUtil
import com.priberix.media.picker.util.getDp2px
import com.priberix.media.picker.util.screenwidth
import com.priberix.media.picker.view.GAImageView
import com.vinpin.selectorhelper.ShapeHelper

class GAImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @JvmOverloads
    constructor(
        mContext: Context,
        list: ArrayList<GAMediaModel>,
        config: IImagePickConfig = GAMediaPick.getInstance().imagePickConfig,
        line: Int = 4
    ) {
        this.mContext = mContext
        this.config = config
        this.list = list
        this.line = line

        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        SCREEN_WIDTH = screenwidth(mContext as Activity)
        ITEM_WIDTH = ((SCREEN_WIDTH - getDp2px(4)) / line).toInt()
        // Positions are stored in adapter coordinates: with the camera cell shown, the model at
        // list index 2 is recorded as position 3.
        list.forEachIndexed { index, model ->
            if (GAMediaPick.getInstance().imageList.contains(model))
                if (config.showCamera()) {
                    selectPositionList.add(index + 1)
                } else {
                    selectPositionList.add(index)
                }
        }
    }

    private var mContext: Context
    private var config: IImagePickConfig
    private var list: ArrayList<GAMediaModel>
    private var line: Int

    /**
     * 需要进行裁剪
     */
    var imageCropConfig: CropImageConfig? = null

    companion object {
        private val ITEM_TYPE_PICTURE = 1
        private val ITEM_TYPE_CAMERA = 2
    }

    /**
     * Receives the clicked view, the model and its index in list (not the adapter position).
     */
    var itemClickListener: ((view: View, model: GAMediaModel, position: Int) -> Unit)? = null

    /**
     * Both values are computed once in the constructor and reused for every cell and thumbnail
     * request.
     */
    var SCREEN_WIDTH: Int = 0
    var ITEM_WIDTH: Int = 0

    // 需要选择的图片索引list
    private val selectPositionList = ArrayList<Int>()

    /**
     * 通知非当前刷新的item
     */
    private fun notifyRightItem(isAdd: Boolean, position: Int) {
        if (isAdd) {
            selectPositionList.add(position)
            selectPositionList.forEach {
                notifyItemChanged(it)
            }
        } else {
            selectPositionList.forEach {
                notifyItemChanged(it)
            }
            selectPositionList.remove(position)
        }
    }

    /**
     * 刷新数字位置
     */
    private fun updateCount(allList: List<GAMediaModel>, selectList: List<GAMediaModel>, view: TextView?, position: Int) {
        // For each model in allList that also appears in selectList, this writes that model's
        // 1-based selection order into view and refreshes position; it costs allList × selectList
        // comparisons.
        for (model in allList) {
            selectList.forEachIndexed { index, selected ->
                if (model == selected) {
                    view?.text = (index + 1).toString()
                    notifyItemChanged(position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The camera cell takes one extra slot in front of the images.
        return if (config.showCamera()) {
            list.size + 1
        } else {
            list.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be the camera cell, and only when showCamera() is true.
        if (!config.showCamera() || position != 0) {
            return ITEM_TYPE_PICTURE
        } else {
            return ITEM_TYPE_CAMERA
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GAImageViewHolder) {
            // In crop mode there is nothing to select, so the check area is hidden.
            holder.imageItemCheckLayout?.visibility = if (imageCropConfig == null) View.VISIBLE else View.GONE

            // This converts the adapter position back to an index in list by undoing the camera
            // offset.
            val imagePosition = if (config.showCamera())
                position - 1
            else position
            val model = list[imagePosition]

            // Holders are recycled, so the badge is reset to unchecked before it is conditionally
            // marked; otherwise a reused cell could keep another image's number.
            holder.imageItemCheck?.text = ""
            holder.imageItemCheck?.background = mContext.resources.getDrawable(R.drawable.ga_image_uncheck_shape)
            if (GAMediaPick.getInstance().imageList.contains(model)) {
                // The badge shows the model's order in the shared list; for example, the third
                // selected image shows "3".
                val index = GAMediaPick.getInstance().imageList.indexOf(model)
                holder.imageItemCheck?.text = (index + 1).toString()

                val drawable = ShapeHelper.getInstance().shape(1).solidColor(GAMediaPick.getInstance().themeConfig.themeColor).create()
                holder.imageItemCheck?.setBackground(drawable)
            }

            // 为RelativeLayout赋值宽高
            val layoutParams = holder.imageItemLayout?.layoutParams
            // The cell is forced to a square of ITEM_WIDTH on both sides.
            layoutParams?.width = ITEM_WIDTH
            layoutParams?.height = ITEM_WIDTH

            // 显示缩略图
            GAMediaPick.getInstance().imageLoadFrame?.displayImage(
                mContext,
                model.path,
                holder.imageItemIcon!!,
                ITEM_WIDTH, ITEM_WIDTH
            )

            // This toggles the model in the shared imageList: a selected model is removed, and an
            // unselected one is added only if it passes the count and size limits.
            holder.imageItemCheckLayout?.setOnClickListener { view ->
                val imageList = GAMediaPick.getInstance().imageList
                LogUtil.d("选取图片数量图片数量：", imageList.toString())
                if (imageList.contains(model)) {
                    model.isCheck = false
                    model.tag = imagePosition
                    imageList.remove(model)

                    updateCount(list, imageList, holder.imageItemCheck, position)
                    notifyRightItem(false, position)
                } else {
                    // A count of -1 means no limit; with a count of 9 and 9 already selected, the
                    // toast is shown and nothing is added.
                    if (config.count == -1 || imageList.size < config.count) {
                        // A size of -1L disables the size check; otherwise model.size is compared
                        // directly against config.size.
                        if (config.size == -1L) {
                            model.isCheck = true
                            model.tag = position
                            imageList.add(model)
                            updateCount(list, imageList, holder.imageItemCheck, position)
                            notifyRightItem(true, position)
                        } else {
                            if (model.size > config.size) {
                                Toast.makeText(mContext, "选取的图片大小不符合规格", Toast.LENGTH_SHORT).show()
                            } else {
                                model.isCheck = true
                                imageList.add(model)
                                model.tag = position
                                updateCount(list, imageList, holder.imageItemCheck, position)
                                notifyRightItem(true, position)
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "图片最多选取${config.count}张", Toast.LENGTH_SHORT).show()
                    }
                }
                // The listener fires after every tap on the check area, including taps that were
                // rejected with a toast.
                itemClickListener?.invoke(view, model, imagePosition)
            }

            // A tap outside the check area opens either the preview of the whole list at this
            // image or the crop screen for this single path.
            holder.itemView.setOnClickListener {
                if (imageCropConfig == null) {
                    val config = PreviewImageConfig.Builder()
                        .setCurrentPosition(imagePosition)
                        .setImageList(list)
                        .setSelectModel(IPreviewImageConfig.PreviewModel.NORMAL)
                        .build()
                    GAImagePick.getInstance().imagePreview(mContext, config, 1003)
                } else {
                    GAImagePick.getInstance().imageCrop(mContext, model.path, GAImagePick.REQUEST_IMAGE_CROP, imageCropConfig)
                }
            }
        } else if (holder is GATakePhotoViewHolder) {
            // The camera cell uses the same square size as the image cells.
            val params = holder.rippleTakePhotoLayout?.layoutParams
            params?.width = ITEM_WIDTH
            params?.height = ITEM_WIDTH

            holder.itemView.setOnClickListener {
                val imageList = GAMediaPick.getInstance().imageList
                // The count limit is checked before the camera opens; when the limit is reached,
                // the toast is shown and return@setOnClickListener leaves the lambda without
                // opening the camera.
                val camera =
                    if (config.count != -1) {
                        if (imageList.size >= config.count) {
                            Toast.makeText(mContext, "图片最多选取${config.count}张", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        } else {
                            TakePicture(config)
                        }
                    } else {
                        TakePicture(config)
                    }
                camera.openCamera(mContext, GAImagePick.REQUEST_TAKE_PHOTO)
            }
        }
    }

    /**
     * The view type from getItemViewType decides which layout and holder are created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE_CAMERA) {
            val view =
                LayoutInflater.from(mContext).inflate(R.layout.ga_item_take_photo_layout, parent, false)
            return GATakePhotoViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(mContext).inflate(R.layout.ga_item_image_layout, parent, false)
            return GAImageViewHolder(view)
        }
    }

    inner class GATakePhotoViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        // 视图相关
        var rippleTakePhotoLayout = item.findViewById<RelativeLayout>(R.id.rippleTakePhotoLayout)
        var GATakePhoto = item.findViewById<GAImageView>(R.id.rippleTakePhoto)
    }

    /**
     * imageItemIcon is later dereferenced with !!, so binding throws if its lookup returned null;
     * the other views are used through safe calls.
     */
    inner class GAImageViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        // 视图相关
        var imageItemLayout: RelativeLayout? = item.findViewById(R.id.imageItemLayout)
        var imageItemCheckLayout = item.findViewById<RelativeLayout>(R.id.imageItemCheckLayout)

        var imageItemIcon = item.findViewById<GAImageView>(R.id.imageItemIcon)
        var imageItemCheck = item.findViewById<TextView>(R.id.imageItemCheck)
        var imageItemUnCheck = item.findViewById<TextView>(R.id.imageItemUnCheck)
    }

}
