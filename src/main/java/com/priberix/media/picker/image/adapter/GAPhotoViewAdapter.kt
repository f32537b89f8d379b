/*
 * Pages full-screen previews of a media list inside a ViewPager. For each page, it first asks the
 * shared image loader for a custom root view. If the loader returns none, it inflates a PhotoView
 * layout, loads the image sized to the screen minus the status bar, and finishes the Activity when
 * the photo is tapped. The page view itself serves as the page key, which both isViewFromObject
 * and destroyItem depend on.
 */
package com.priberix.media.picker.image.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.R
import com.priberix.media.picker.model.GAMediaModel
import com.priberix.media.picker.util.screenHeight
import com.priberix.media.picker.util.screenwidth
import com.priberix.media.picker.view.photoview.PhotoView
import java.util.ArrayList

class GAPhotoViewAdapter : PagerAdapter {

    private var context : Activity
    private var list: ArrayList<GAMediaModel>

    constructor(
        context: Activity,
        list: ArrayList<GAMediaModel>
    ) {
        this.context = context
        this.list = list
    }

    /**
     * This looks up the platform status bar dimension by name and returns 0 when the identifier is
     * not found.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) result = context.resources.getDimensionPixelOffset(resourceId)
        return result
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // The object returned by instantiateItem is the view itself, so it can be removed
        // directly.
        container.removeView(any as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val media = list[position]
        // 自定义显示原图的View，默认实现了Photoview
        val view = GAMediaPick.getInstance().imageLoadFrame?.getPreviewRootView(context, media)
        // A custom view from the loader replaces the default layout entirely, so no tap-to-finish
        // handler is attached in that case.
        if (view != null) {
            container.addView(view)
            return view
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_preview_image_layout, null)
            val photoView = view.findViewById<PhotoView>(R.id.photoPreview)
            photoView.scaleType = ImageView.ScaleType.CENTER_CROP
            // 显示原图
            GAMediaPick.getInstance().imageLoadFrame?.displayImage(
                context, media.path,
                photoView, screenwidth(context), screenHeight(context) - getStatusBarHeight()
            )
            // Tapping the photo closes the preview screen.
            photoView.setOnPhotoTapListener { view, x, y ->
                context.finish()
            }
            container.addView(view)
            return view
        }
    }

    /**
     * A page matches when its key object is the very same view.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

}
