/*
 * Fills a grid from a fixed media list. Each cell shows the file through the configured image
 * loader, a check icon from GASelectionManager's selection state, and a duration label when the
 * file has one. Taps on the image or on the check icon go to the listener with the cell's position
 * at tap time. The adapter never changes the selection itself, so the listener must update it and
 * rebind the cell for the icon to change.
 */
package com.priberix.gaimagepicker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gaimagepicker.R
import com.priberix.gaimagepicker.data.MediaFile
import com.priberix.gaimagepicker.manager.GAMediaConfigManager
import com.priberix.gaimagepicker.manager.GASelectionManager
import com.priberix.gaimagepicker.utils.Utils

/**
 * 相册网格：缩略图、选中标记和视频时长；点击图片预览，点击选中标记选择
 */
class ImagePickerAdapter(
    private val context: Context,
    private val mediaFileList: List<MediaFile>
) : RecyclerView.Adapter<ImagePickerAdapter.ViewHolder>() {

    /**
     * Both methods receive the tapped view and the holder's adapter position read when the tap
     * happens.
     */
    interface onItemClickListener {
        fun onMediaClick(view: View, position: Int)
        fun onMediaCheck(view: View, position: Int)
    }

    private var mOnItemClickListener: onItemClickListener? = null

    fun setMOnItemClickListener(listener: onItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * Returns null instead of throwing for a position outside the list, such as NO_POSITION (-1).
     */
    fun getMediaFile(position: Int): MediaFile? = mediaFileList.getOrNull(position)

    override fun getItemCount(): Int = mediaFileList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recyclerview_image, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mediaFile = mediaFileList[position]
        // The selection state is read only while binding, so the icon stays stale until the cell
        // is rebound.
        holder.check.setImageResource(
            if (GASelectionManager.isImageSelect(mediaFile)) R.mipmap.icon_image_checked else R.mipmap.icon_image_check
        )
        // Only videos carry a positive duration; images scanned with 0 hide the label, which also
        // clears a label left behind by a recycled video cell.
        if (mediaFile.duration > 0) {
            holder.duration.visibility = View.VISIBLE
            holder.duration.text = Utils.getVideoDuration(mediaFile.duration)
        } else {
            holder.duration.visibility = View.GONE
        }
        // A loader failure is reported and binding goes on, so one bad file cannot stop the list.
        try {
            GAMediaConfigManager.imageLoader.loadImage(holder.image, mediaFile.path)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
        }
        // bindingAdapterPosition is read on each tap rather than captured at bind, so moved items
        // report their current index; it can be NO_POSITION while the holder is being removed.
        holder.image.setOnClickListener { mOnItemClickListener?.onMediaClick(it, holder.bindingAdapterPosition) }
        holder.check.setOnClickListener { mOnItemClickListener?.onMediaCheck(it, holder.bindingAdapterPosition) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_item_image)
        val check: ImageView = itemView.findViewById(R.id.iv_item_check)
        val duration: TextView = itemView.findViewById(R.id.tv_item_videoDuration)
    }
}
