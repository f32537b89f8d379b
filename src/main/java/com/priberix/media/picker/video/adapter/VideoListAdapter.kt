/*
 * Shows a three-column grid of videos, with an optional record tile at adapter position 0, and
 * lets the user open, select and deselect videos. Which videos are selected, and in what order,
 * comes from the shared GAMediaPick.instance.videoList: each bind reads it to draw the numbered
 * badge, and each tap on the check area edits it and then asks the rows whose numbers may have
 * moved to rebind. Adapter positions are one higher than list indexes whenever the record tile is
 * shown, and the position helpers convert between the two.
 */
package com.priberix.media.picker.video.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.R
import com.priberix.media.picker.config.IVideoPickConfig
import com.priberix.media.picker.model.GAVideoModel
import com.priberix.media.picker.util.dp2px
import com.priberix.media.picker.util.screenwidth
import com.priberix.media.picker.video.videoPreview
import com.priberix.media.picker.view.CompatImageView
import com.priberix.media.picker.view.GAImageView
import com.vinpin.selectorhelper.ShapeHelper

import java.io.File
import java.util.Date

class VideoListAdapter(
        private val mContext: Context,
        private val list: List<GAVideoModel>,
        private val config: IVideoPickConfig
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = VideoListAdapter::class.java.simpleName
    private val ITEM_TYPE_CAMERT = 2000
    private val ITEM_TYPE_VIDEO = 3000
    /**
     * When true, adapter position 0 is the record tile and every video sits at its list index plus
     * one; getItemCount, getItemViewType, onBindViewHolder and notifyItemChangedPosition all rely
     * on this one flag.
     */
    private var isShowCamera = config.isRecordVideo
    private var ONE_DP: Int = 0
    private val line = 3
    private var SCREEN_WIDTH: Int = (mContext as Activity).screenwidth()
    /**
     * Screen width minus 4 dp, split into three columns; for example, a 1080-pixel screen where 4
     * dp is 12 pixels gives (1080 - 12) / 3 = 356 pixels per square tile.
     */
    private var ITEM_WIDTH: Int = ((SCREEN_WIDTH - 4.dp2px) / 3).toInt()
    /**
     * Adapter positions of tiles selected through this adapter's check area, kept so that every
     * numbered badge can be rebound when the selection order changes.
     */
    private val selectPositionList = ArrayList<Int>()
    private var LAYOUTPARAMS = RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_WIDTH)
    var itemClickListener: ((View, GAVideoModel, Int) -> Unit)? = null
    private var onChooseVideoChangeListener: OnChooseVideoChangeListener? = null


    /**
     * Assigning a new list makes every row rebind, but the badges in onBindViewHolder are drawn
     * from GAMediaPick.instance.videoList, not from this list.
     */
    var selectVideoList: ArrayList<GAVideoModel> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds, so 3723000 gives 1 h, 2
     * min, 3 s and returns "01:02:03". Returns an empty string for null, and hours of 100 or more
     * keep all their digits.
     */
    private fun format(time: Long?): String {
        if (time == null) return ""
        val date = Date(time)
        var h_l: Long = time / (1000 * 60 * 60)
        var m_l: Long = (time - h_l * 1000 * 60 * 60) / (1000 * 60)
        var s_l: Long = (time - h_l * 1000 * 60 * 60 - m_l * 1000 * 60) / 1000
        var h: String
        var m: String
        var s: String
        if (h_l == 0L) h = "00" else h = if (h_l >= 10) h_l.toString() else "0" + h_l
        if (m_l == 0L) m = "00" else m = if (m_l >= 10) m_l.toString() else "0" + m_l
        if (s_l == 0L) s = "00" else s = if (s_l >= 10) s_l.toString() else "0" + s_l
        return "$h:$m:$s"
    }


    /**
     * On add, the position is recorded first so the new tile is rebound together with all earlier
     * ones. On removal, every recorded position, the removed one included, is rebound before it is
     * dropped, so that tile also repaints as unchecked.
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
     * Walks every list item against every selected item and writes the 1-based selection number
     * into the given view on each match, then requests a rebind of the given position. That rebind
     * recomputes the badge from the shared selection list.
     */
    private fun updateCount(
        allList: List<GAVideoModel>,
        selectList: List<GAVideoModel>,
        view: TextView?,
        position: Int
    ) {
        allList.forEach {
            selectList.forEachIndexed { index, videoModel ->
                if (it == videoModel) {
                    view?.text = (index + 1).toString()
                    notifyItemChanged(position)
                }
            }
        }
    }


    override fun getItemCount(): Int {
        // The record tile adds one row on top of the videos.
        return if (isShowCamera) list.size + 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowCamera && position == 0) {
            ITEM_TYPE_CAMERT
        } else {
            ITEM_TYPE_VIDEO
        }
    }


    /**
     * Adds or removes the video in selectVideoList, then rebinds the row of each video still in
     * it, converting list indexes to adapter positions.
     */
    fun notifyItem(video: GAVideoModel, isDel: Boolean) {
        if (isDel) {
            selectVideoList.remove(video)
        } else {
            selectVideoList.add(video)
        }
        selectVideoList.forEach {
            notifyItemChangedPosition(list.indexOf(it))
        }
    }


    /**
     * Converts a list index to an adapter position by skipping the record tile when it is shown.
     */
    fun notifyItemChangedPosition(position: Int) {
        if (isShowCamera) {
            notifyItemChanged(position + 1)
        } else {
            notifyItemChanged(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PickerListViewHolder) {
            // Turns the adapter position back into a list index, for example position 4 with the
            // record tile becomes list[3].
            val index = if (isShowCamera) position - 1 else position
            val videoModel = list[index]
            // Holders are recycled, so the badge is reset to the unchecked look before the
            // selection state is applied.
            holder.videoItemCheck.text = ""
            holder.videoItemCheck.background = mContext.resources.getDrawable(R.drawable.ga_image_uncheck_shape)
            val select = GAMediaPick.instance.videoList
            if (select.contains(videoModel)) {
                // The badge shows the video's 1-based place in the shared selection order, drawn
                // on an oval filled with the theme color.
                val index = select.indexOf(videoModel) + 1
                holder.videoItemCheck.text = index.toString()
                val shapeSelector = ShapeHelper.getInstance()
                val drawable = shapeSelector.shape(GradientDrawable.OVAL)
                    .solidColor(GAMediaPick.instance.themeConfig.themeColor).create()
                holder.videoItemCheck.background = drawable
            }
            val layoutParams = holder.layoutItemPickerList.layoutParams
            layoutParams?.width = ITEM_WIDTH
            layoutParams?.height = ITEM_WIDTH
            holder.mnItemDuration.text = format(videoModel.duration)

            // Fall back to the image loader when no video loader draws the thumbnail
            if (GAMediaPick.instance.videoLoadFrame?.previewVideoImage(
                    mContext,
                    videoModel.path,
                    holder.mnItemPickerList,
                    ITEM_WIDTH,
                    ITEM_WIDTH
                ) != true
            ) {
                GAMediaPick.instance.imageLoadFrame?.displayImage(
                    mContext,
                    videoModel.path,
                    holder.mnItemPickerList,
                    ITEM_WIDTH,
                    ITEM_WIDTH
                )
            }

            // Opens the video with the configured video loader; if there is none, or it does not
            // report true, the built-in preview plays the file's Uri.
            holder.itemView.setOnClickListener {
                if (GAMediaPick.instance.videoLoadFrame?.previewVideo(
                        mContext,
                        videoModel.path,
                        videoModel.title
                    ) != true
                ) {
                    mContext.videoPreview(Uri.fromFile(File(videoModel.path)).toString(), videoModel.title)
                }
            }
            // Captured list index, which is later stored as the tag on deselect and passed to
            // itemClickListener.
            val realPosition = index
            holder.videoItemCheckLayout.setOnClickListener {
                val videoList = GAMediaPick.instance.videoList
                if (videoList.contains(videoModel)) {
                    videoModel.isCheck = false
                    videoModel.tag = realPosition
                    videoList.remove(videoModel)
                    updateCount(list, videoList, holder.videoItemCheck, position)
                    notifyRightItem(false, position)
                } else {
                    // A new selection is accepted only while the shared list holds fewer than
                    // config.count videos; otherwise a toast reports the limit.
                    if (videoList.size < config.count) {
                        // A value of -1 for both duration and size turns off the limit check;
                        // -1 for one of them means no limit for that one.
                        if (config.duration != -1L || config.size != -1L) {
                            // A limit of -1 is skipped. For example, with duration 15000 and size
                            // -1, a 20000 ms video is rejected whatever its size.
                            if ((config.duration != -1L && videoModel.duration > config.duration)
                                || (config.size != -1L && videoModel.size > config.size)) {
                                Toast.makeText(mContext, "选取的视频大小或长度不符合规格", Toast.LENGTH_SHORT).show()
                            } else {
                                videoModel.isCheck = true
                                videoList.add(videoModel)
                                videoModel.tag = position
                                updateCount(list, videoList, holder.videoItemCheck, position)
                                notifyRightItem(true, position)
                            }
                        } else {
                            videoModel.isCheck = false
                            videoModel.tag = position
                            videoList.add(videoModel)
                            updateCount(list, videoList, holder.videoItemCheck, position)
                            notifyRightItem(true, position)
                        }
                    } else {
                        Toast.makeText(mContext, "视频最多选取" + config.count + "个", Toast.LENGTH_SHORT).show()
                    }
                }
                // Runs after every tap on the check area, whether the video was added, removed or
                // refused.
                itemClickListener?.invoke(it, videoModel, realPosition)
            }
        } else if (holder is CameraViewHolder) {
            // Every camera tile shares the single LAYOUTPARAMS instance, which is ITEM_WIDTH
            // square.
            holder.layoutItemPickerCamera.setPadding(0, 0, ONE_DP * 1, 0)
            holder.layoutItemPickerCamera.layoutParams = LAYOUTPARAMS
            holder.itemView.setOnClickListener {
                // Starts recording through the configured video loader with the configured
                // duration limit and message. If no video loader is set, the tap does nothing.
                GAMediaPick.instance.videoLoadFrame?.recordVideo(
                    mContext,
                    config.duration,
                    config.recordMessage
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the record tile, including unknown ones, gets a video holder.
        if (viewType == ITEM_TYPE_CAMERT) {
            return CameraViewHolder(
                LayoutInflater.from(this.mContext).inflate(
                    R.layout.ga_item_take_photo_layout,
                    parent, false
                )
            )
        } else if (viewType == ITEM_TYPE_VIDEO) {
            return PickerListViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.ga_item_video_picker_list_layout, parent, false)
            )
        } else {
            return PickerListViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.ga_item_video_picker_list_layout, parent, false)
            )
        }
    }

    inner class PickerListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutItemPickerList: RelativeLayout = itemView.findViewById(R.id.layoutItemPickerList)
        val mnItemPickerList: CompatImageView = itemView.findViewById(R.id.mnItemPickerList)
        val mnItemDuration: TextView = itemView.findViewById(R.id.mnItemDuration)
        val videoItemCheckLayout: RelativeLayout = itemView.findViewById(R.id.videoItemCheckLayout)
        val videoItemCheck: TextView = itemView.findViewById(R.id.videoItemCheck)
    }


    inner class CameraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layoutItemPickerCamera: RelativeLayout = itemView.findViewById(R.id.rippleTakePhotoLayout)
        var mnItemPickerCamera: GAImageView = itemView.findViewById(R.id.rippleTakePhoto)
    }

    /**
     * Replaces selectVideoList with only the first video and rebinds its row. This requires a
     * non-empty list, since list[0] is read directly.
     */
    fun selectFirstOne() {
        selectVideoList.clear()
        selectVideoList.add(list[0])
        selectVideoList.forEach {
            notifyItemChangedPosition(list.indexOf(it))
        }
    }

    fun setOnChooseVideoChangeListener(onChooseVideoChangeListener: OnChooseVideoChangeListener) {
        this.onChooseVideoChangeListener = onChooseVideoChangeListener
    }

    interface OnChooseVideoChangeListener {
        fun onChooseVideoChangeListener(videoModel: GAVideoModel, position: Int, isDel: Boolean)
    }

}
