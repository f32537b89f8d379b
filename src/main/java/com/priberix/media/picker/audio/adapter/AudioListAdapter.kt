/*
 * Lists audio entries in a RecyclerView, showing each entry's name, added date, duration and a
 * selection badge, and lets the user pick entries into the shared audioList held by the
 * GAMediaPick singleton. The selection order lives in that shared list: a row's badge number is
 * its index there plus one, so each bind reads it again. Tapping the badge area adds or removes
 * the entry within the count, duration and size limits from the config, refreshes rows through
 * updateCount and notifyRightItem, then calls itemClickListener. Tapping elsewhere on the row
 * previews the audio.
 */
package com.priberix.media.picker.audio.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.R
import com.priberix.media.picker.config.IVideoPickConfig
import com.priberix.media.picker.databinding.GaItemAudioLayoutBinding
import com.priberix.media.picker.model.GAVideoModel
import com.priberix.media.picker.util.dp2px
import com.priberix.media.picker.video.videoPreview
import com.vinpin.selectorhelper.ShapeHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * In config, a duration or size of -1 turns that limit off, and count caps how many entries
 * audioList may hold.
 */
@Suppress("DEPRECATION")
class AudioListAdapter(
    private val mContext: Context,
    private val list: List<GAVideoModel>,
    private val config: IVideoPickConfig
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 是否显示录音入口
     */
    private var isShowRecordAudio = false

    /**
     * 选中条目的位置
     */
    private val selectPositionList: MutableList<Int> = ArrayList()


    /**
     * Splits a duration in milliseconds into zero-padded hours, minutes and seconds; for example,
     * 3723000 gives 1 h, 2 min and 3 s, so "01:02:03". Hours of 100 or more print with extra
     * digits, and null gives an empty string.
     */
    private fun format(time: Long?): String {
        if (time == null) return ""
        val date = Date(time!!)
        val hour = time / (1000 * 60 * 60)
        val minute = (time - hour * 60 * 60 * 1000) / (60 * 1000)
        val second = (time - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000
        val hourStr = if (hour == 0L) "00" else if (hour >= 10) hour.toString() else "0$hour"
        val minuteStr =
            if (minute == 0L) "00" else if (minute >= 10) minute.toString() else "0$minute"
        val secondStr =
            if (second == 0L) "00" else if (second >= 10) second.toString() else "0$second"
        return "$hourStr:$minuteStr:$secondStr"
    }

    /**
     * Takes seconds since the epoch, multiplies by 1000 for Date, and formats in the device's
     * default time zone.
     */
    private fun formatDate(time: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return formatter.format(Date(time * 1000))
    }

    /**
     * 刷新所有选中的条目
     */
    fun notifyRightItem(isAdd: Boolean, position: Int) {
        // On add, the position is recorded first so the new row is refreshed along with every
        // earlier selected row, letting their badges renumber.
        if (isAdd) {
            selectPositionList.add(position)
            selectPositionList.forEach { notifyItemChanged(it) }
        } else {
            selectPositionList.forEach { notifyItemChanged(it) }
            // The rows are refreshed before the position is dropped, so the deselected row also
            // rebinds and clears its badge; remove drops one matching value, not an index.
            selectPositionList.remove(position)
        }
    }


    var itemClickListener: ((view: View, model: GAVideoModel, position: Int) -> Unit)? = null

    /**
     * For each entry in allList that equals a selected entry, writes that entry's 1-based
     * selection index into view and asks for position to rebind; onBindViewHolder then rebuilds
     * the badge from the shared list.
     */
    private fun updateCount(
        allList: List<GAVideoModel>,
        selectList: List<GAVideoModel>,
        view: TextView?,
        position: Int
    ) {
        allList.forEach { eachItem: GAVideoModel ->
            selectList.forEachIndexed { index: Int, item: GAVideoModel ->
                if (eachItem == item) {
                    view?.text = "${(index + 1)}"
                    notifyItemChanged(position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // When the record entry is shown, the count is one more than the list size.
        return if (isShowRecordAudio) list.size + 1 else list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AudioListViewHolder) {
            val binding = holder.binding
            // Index into list, shifted by one when the record entry flag is set.
            val fixPosition = if (isShowRecordAudio) position + 1 else position
            val model = list[fixPosition]
            val gradientDrawable = ShapeHelper.getInstance()
                .solidColor("#ffffff")
                .cornerRadius(8.dp2px)
                .create()
            binding.audioItemLayout.background = gradientDrawable

            binding.audioItemTitle.text = model.displayName
            binding.audioItemSubTitle.text = formatDate(model.dateAdded)
            binding.audioItemDuration.text = format(model.duration)
            // Views are recycled, so the badge is reset to the unchecked look before the selected
            // state is applied.
            binding.audioItemCheck.text = ""
            binding.audioItemCheck.background =
                mContext.resources.getDrawable(R.drawable.ga_image_uncheck_shape)

            val audioList = GAMediaPick.getInstance().audioList
            if (audioList.contains(model)) {
                // For example, an entry at index 2 of audioList shows badge "3".
                val number = audioList.indexOf(model) + 1
                binding.audioItemCheck.text = "$number"
                val shape = ShapeHelper.getInstance().shape(1)
                    .solidColor(GAMediaPick.getInstance().themeConfig.themeColor)
                    .create()
                binding.audioItemCheck.background = shape
            }

            binding.audioItemCheckLayout.setOnClickListener { view ->
                if (audioList.contains(model)) {
                    model.isCheck = false
                    model.tag = fixPosition
                    audioList.remove(model)
                    // Rows are refreshed after the removal, so the remaining badges show their
                    // new, lower numbers.
                    updateCount(list, audioList, binding.audioItemCheck, position)
                    notifyRightItem(false, position)
                } else {
                    // The count limit is checked before the duration and size limits, so a full
                    // selection always shows the count message.
                    if (audioList.size < config.count) {

                        // With both limits off, the entry is added without checking its duration
                        // or size.
                        if (config.duration == -1L && config.size == -1L) {
                            model.isCheck = false
                            model.tag = position
                            audioList.add(model)
                            updateCount(list, audioList, binding.audioItemCheck, position)
                            notifyRightItem(true, position)
                        } else (
                            // -1 means no limit for that criterion
                            if ((config.duration != -1L && model.duration > config.duration)
                                || (config.size != -1L && model.size > config.size)
                            ) {
                                Toast.makeText(
                                    mContext,
                                    "选取的音频大小或长度不符合规格",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                model.isCheck = true
                                audioList.add(model)
                                model.tag = position
                                updateCount(list, audioList, binding.audioItemCheck, position)
                                notifyRightItem(true, position)
                            }
                        )
                    } else {
                        Toast.makeText(
                            mContext,
                            "音频最多选取${config.count}个",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Runs after every tap on the badge area, whether or not the selection changed.
                itemClickListener?.invoke(view, model, fixPosition)
            }
            holder.itemView.setOnClickListener {
                var isCallBack = false
                // A custom audioLoadFrame may take over preview; isCallBack stays false when it is
                // null or previewAudio returns false.
                GAMediaPick.getInstance().audioLoadFrame?.run {
                    isCallBack = previewAudio(mContext, model.path, model.title)
                }
                if (!isCallBack) {
                    // Fallback preview that passes a file URI built from the entry's path.
                    videoPreview(mContext, Uri.fromFile(File(model.path)).toString(), model.title)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToParent is false because RecyclerView attaches the view itself.
        val binding = GaItemAudioLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AudioListViewHolder(binding)
    }


    inner class AudioListViewHolder(val binding: GaItemAudioLayoutBinding) :
        RecyclerView.ViewHolder(binding.root)
}
