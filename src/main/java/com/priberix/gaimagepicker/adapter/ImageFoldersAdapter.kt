/*
 * Binds a list of media folders into RecyclerView rows, each showing the folder name, a formatted
 * file count and a cover loaded through the shared image loader. The adapter keeps one selected
 * index, and only that row shows the check mark. A row click stores the new index, rebinds every
 * row so the old check disappears, and then tells the listener. The listener field must be
 * assigned before the first click.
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
import com.priberix.gaimagepicker.data.MediaFolder
import com.priberix.gaimagepicker.manager.GAMediaConfigManager

import java.util.ArrayList

/**
 * 当前类注释:图片文件夹适配器
 */
class ImageFoldersAdapter(
    context: Context,
    mediaFilderList: ArrayList<MediaFolder>,
    position: Int
) : RecyclerView.Adapter<ImageFoldersAdapter.ViewHolder>() {
    /**
     * Lateinit and set from outside, so a click before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mImageFolderChangeListener: OnImageFolderChangeListener
    private lateinit var mContext: Context
    private lateinit var mMediaFolderList: ArrayList<MediaFolder>
    /**
     * The initializer 0 runs first, and the init block at the bottom then overwrites it with the
     * constructor's position.
     */
    private var mCurrentImageFolderIndex = 0

    override fun getItemCount(): Int {
        return mMediaFolderList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val folder = mMediaFolderList[position]
        val folderCover: String? = folder.getFolderCover()
        val folderName = folder.getFolderName()
        val size = folder.getMediaFileList().size
        holder.mFolderName?.setText(folderName)
        // The count is inserted into the image_num resource format. A folder holding 12 files
        // fills the placeholder with 12.
        holder.mImageSize?.setText(String.format(mContext.getString(R.string.image_num), size))
        if (mCurrentImageFolderIndex == position) {
            holder.mImageFolderCheck?.setVisibility(View.VISIBLE)
        } else {
            holder.mImageFolderCheck?.setVisibility(View.GONE)
        }
        // Cover loading goes through the global loader. Any exception is reported and printed so
        // that a single bad cover does not abort the bind.
        try {
            GAMediaConfigManager.imageLoader.loadImage(holder.mImageCover, folderCover)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            override fun onClick(v: View) {
                // Uses the position captured at bind time. For example, if row 0 is checked and
                // row 3 is clicked, the index becomes 3, and after the full rebind only row 3
                // shows the check.
                mCurrentImageFolderIndex = position
                // A full rebind is used because both the previously checked row and the new one
                // must change.
                notifyDataSetChanged()
                mImageFolderChangeListener.onImageFolderChange(v, position)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_recyclerview_folder, null)
        return ViewHolder(view)
    }

    /**
     * Looks up the row's child views once per holder, so binds reuse the references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mImageCover: ImageView = itemView.findViewById(R.id.iv_item_imageCover)
        var mFolderName: TextView
        var mImageSize: TextView
        var mImageFolderCheck: ImageView

        init {
            mFolderName = itemView.findViewById(R.id.tv_item_folderName)
            mImageSize = itemView.findViewById(R.id.tv_item_imageSize)
            mImageFolderCheck = itemView.findViewById(R.id.iv_item_check)
        }
    }

    interface OnImageFolderChangeListener {
        fun onImageFolderChange(view: View, position: Int)
    }

    /**
     * Runs after the property initializers above, so it sets the lateinit fields before
     * getItemCount or any bind can read them.
     */
    init {
        mContext = context
        mMediaFolderList = mediaFilderList
        mCurrentImageFolderIndex = position
    }
}
