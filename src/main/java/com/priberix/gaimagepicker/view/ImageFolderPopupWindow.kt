/*
 * Shows the media folder list in a full-screen popup. Construction inflates the layout, attaches a
 * vertical list whose adapter starts with the first folder selected, and then sets size, focus and
 * dismissal on outside touches. Callers reach the adapter through getAdapter.
 */
package com.priberix.gaimagepicker.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.priberix.gaimagepicker.R
import com.priberix.gaimagepicker.adapter.ImageFoldersAdapter
import com.priberix.gaimagepicker.data.MediaFolder
import com.priberix.gaimagepicker.utils.Utils

class ImageFolderPopupWindow(
    private val mContext: Context,
    private val mMediaFolderList: ArrayList<MediaFolder>
) : PopupWindow() {

    val DEFAULT_IMAGE_FOLDER_SELECT = 0  // 默认选择条目
    /**
     * Both lateinit fields are assigned in initView, which runs from init, so they are set before
     * getAdapter can be called.
     */
    private lateinit var mImageFoldersAdapter: ImageFoldersAdapter

    private lateinit var mRecyclerView: RecyclerView


    init {
        initView()
    }

    fun initPopupWindow(view: View) {
        this.contentView = view
        val sizes = Utils.getScreenSize(mContext)
        width = sizes[0]
        height = sizes[1]
        // A background drawable is set so that outside touches can dismiss the popup on older
        // platform versions.
        setBackgroundDrawable(ColorDrawable())
        isOutsideTouchable = true
        isFocusable = true
        //点击事件处理
        this.setTouchInterceptor(View.OnTouchListener { v, event ->
            event?.let {
                // Returning false lets the popup still handle every event normally.
                if (event.action == MotionEvent.ACTION_OUTSIDE) {
                    dismiss()
                }
            }
            false
        })
    }

    fun initView() {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_image_folders, null)
        mRecyclerView = contentView.findViewById(R.id.rv_main_imageFolders)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // Index 0 is the folder selected at the start.
        mImageFoldersAdapter =
            ImageFoldersAdapter(mContext, mMediaFolderList, DEFAULT_IMAGE_FOLDER_SELECT)
        mRecyclerView.adapter = mImageFoldersAdapter
        initPopupWindow(contentView)
    }


    fun getAdapter(): ImageFoldersAdapter {
        return mImageFoldersAdapter
    }
}
