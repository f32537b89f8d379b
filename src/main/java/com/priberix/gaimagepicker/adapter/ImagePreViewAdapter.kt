/*
 * Pages through a media list at full size with one zoomable PhotoView per page, loaded through the
 * configured loader's preview method. The adapter adds each page's view to the pager container
 * itself, and it removes that view again when the pager discards the page.
 */
package com.priberix.gaimagepicker.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gaimagepicker.data.MediaFile
import com.priberix.gaimagepicker.manager.GAMediaConfigManager
import com.priberix.media.picker.view.photoview.PhotoView

/**
 * 预览大图，每页一张
 */
class ImagePreViewAdapter(
    private val context: Context,
    private val mediaFileList: List<MediaFile>
) : PagerAdapter() {

    override fun getCount(): Int = mediaFileList.size

    /**
     * The page key is the view itself, as returned by instantiateItem.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean = view == any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(context)
        photoView.scaleType = ImageView.ScaleType.FIT_CENTER
        try {
            // A failed load is reported, and the page is still added so the pager keeps its page
            // count.
            GAMediaConfigManager.imageLoader.loadPreImage(photoView, mediaFileList[position].path)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
        }
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // Removes the same PhotoView that instantiateItem added for this page.
        container.removeView(any as View)
    }
}
