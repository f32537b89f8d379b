package com.priberix.media.picker.image.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.databinding.GaItemFolderLayoutBinding
import com.priberix.media.picker.model.GAMediaFolder
import com.priberix.media.picker.util.getDp2px

/**
 * 图片文件夹列表：封面、名称和图片数，点击切换文件夹
 */
class GAFolderAdapter(
    private val folders: List<GAMediaFolder>,
    private val onFolderClick: (GAMediaFolder) -> Unit
) : RecyclerView.Adapter<GAFolderAdapter.FolderViewHolder>() {

    /**
     * Shows a cover, name and image count for each folder. A tap selects that folder.
     */
    override fun getItemCount(): Int = folders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        return FolderViewHolder(GaItemFolderLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val folder = folders[position]
        val binding = holder.binding
        binding.rippleFolderName.text = folder.name
        binding.rippleFolderCount.text = "${folder.mediaList.size}张"
        // Cover size is 56 dp in pixels.
        val size = getDp2px(56).toInt()
        // Folders without a cover, or with no image loader set, load nothing.
        if (folder.cover.isNotEmpty()) {
            GAMediaPick.getInstance().imageLoadFrame?.displayImage(binding.root.context, folder.cover, binding.rippleFolderIcon, size, size)
        }
        holder.itemView.setOnClickListener { onFolderClick(folder) }
    }

    class FolderViewHolder(val binding: GaItemFolderLayoutBinding) : RecyclerView.ViewHolder(binding.root)
}
