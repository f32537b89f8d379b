/*
 * Wraps a Bitmap that is loaded once during construction from one source: a drawable resource
 * given by id or name, a Uri (network, assets or local file), or a View rendered offscreen. The
 * text-over-image constructors first compose such a view. Every public constructor sets exactly
 * one source field and then calls obtainBitmap. obtainBitmap checks id, then path, then view, so a
 * later source overwrites an earlier result. After construction, rotate replaces the bitmap with a
 * rotated copy, and release recycles it.
 */
package com.priberix.gamap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.priberix.burycode.CollectionTryCatchInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

/**
 * The primary constructor only stores context and leaves bitmap null; each public constructor
 * delegates to it before choosing a source.
 */
class DImage private constructor(var context: Context) {

    var id: Int? = null
    var path: Uri? = null
    var view: View? = null
    var bitmap: Bitmap? = null
        /**
         * Written only by the constructors through obtainBitmap and by rotate.
         */
        private set

    constructor(context: Context, id: Int?): this(context) {
        this.id = id
        this.bitmap = obtainBitmap()
    }

    constructor(context: Context, resName: String): this(context) {
        // getIdentifier returns 0 for an unknown name, so id is still non-null and obtainBitmap
        // tries to decode resource 0.
        id = context.resources.getIdentifier(resName, "drawable", context.packageName)
        bitmap = obtainBitmap()
    }

    constructor(context: Context, resName: String, text: String, fontSize: Float, fontColor: Int): this(context) {
        val imgMaker = ImageView(context)
        val tvMaker =  TextView(context)
        imgMaker.setImageResource(context.resources.getIdentifier(resName, "drawable", context.packageName))
        // buildMakerView assigns the composed layout to view, so the following obtainBitmap
        // renders it.
        buildMakerView(tvMaker, imgMaker, text, fontSize, fontColor)
        bitmap = obtainBitmap()
    }
    constructor(context: Context, bgPath: Uri, text: String, fontSize: Float, fontColor: Int): this(context) {
        val imgMaker = ImageView(context)
        val tvMaker =  TextView(context)
        imgMaker.setImageURI(bgPath)
        buildMakerView(tvMaker, imgMaker, text, fontSize, fontColor)
        bitmap = obtainBitmap()
    }
    constructor(context: Context, path: Uri?): this(context) {
        this.path = path
        bitmap = obtainBitmap()
    }
    /**
     * The view must not already have a parent, because fromView adds it to a new FrameLayout, and
     * that addView is not inside any catch.
     */
    constructor(context: Context, view: View): this(context) {
        this.view = view

        bitmap = obtainBitmap()
    }

    /**
     * Builds a wrap_content RelativeLayout with bgImage as its first child and tv centered over
     * it, then stores the layout as the view source.
     */
    private fun buildMakerView(tv: TextView, bgImage: ImageView, text: String, fontSize: Float, fontColor: Int) {
        tv.text = text
        tv.textSize = fontSize
        tv.setTextColor(fontColor)
        tv.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val layout = RelativeLayout(context)
        layout.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.addView(bgImage, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        layout.addView(tv, params)
        view = layout
    }

    /**
     * Walks the view tree depth-first and turns off horizontal scrolling on every TextView before
     * the tree is measured.
     */
    private fun disableTextViewScrolling(v: View) {
        when (v) {
            is ViewGroup -> {
                val childCount = v.childCount
                for (i in 0 until childCount) {
                    val childAt = v.getChildAt(i)
                    disableTextViewScrolling(childAt)
                }
            }
            is TextView -> {
                v.setHorizontallyScrolling(false)
            }
        }
    }

    /**
     * Returns null when no source is set or when every set source fails to load.
     */
    private fun obtainBitmap(): Bitmap? {
        var result: Bitmap? = null
        val id = this.id
        if (id != null) {
            result = BitmapFactory.decodeResource(context.resources, id)
        }

        val path = this.path
        if (path != null) {
            // runBlocking makes the caller, which is a constructor, wait on its own thread until
            // the IO dispatcher has finished reading the stream.
            runBlocking(Dispatchers.IO) {
                try {
                val scheme = path.scheme
                // A Uri without a scheme skips loading, and result keeps whatever the id step
                // produced.
                if (scheme != null) {

                    val inputStream: InputStream
                    // Any scheme starting with "http" takes this branch, including https.
                    if (scheme.startsWith("http") || scheme.startsWith("https")) { // 网络地址
                        val url = URL(path.toString())
                        inputStream = url.openStream()
                    } else if (path.toString().contains("file:///android_asset/")) { // assets图片
                        inputStream = context.assets.open(path.toString().removePrefix("file:///android_asset/"))
                    } else { // 本地文件
                        // Any other scheme is read as a local file at the Uri's path component.
                        val file = File(path.path)
                        inputStream = FileInputStream(file)
                    }

                    // Passes no TypedValue and no options, so the image decodes at its stored
                    // size; undecodable data yields null.
                    result = BitmapFactory.decodeResourceStream(context.resources, null, inputStream, null, null)
                    inputStream.close()
                }
                } catch (e: IOException) {
                    CollectionTryCatchInfo.collectCatchException(e)
                    e.printStackTrace()
                }
            }
        }


        // The view is checked last, so it overrides both the resource and the Uri results.
        if (view != null) {
            result = fromView(view!!)
        }
        return result
    }

    /**
     * Measuring both axes UNSPECIFIED lets the view take its natural size. A zero size gives no
     * drawing cache and therefore null. Any Throwable is caught and also gives null.
     */
    private fun view2Bitmap(v: View): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            disableTextViewScrolling(v)
            // Dropping the old cache first makes getDrawingCache build one from the new layout.
            v.destroyDrawingCache()
            v.measure(
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED
                ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            v.layout(0, 0, v.measuredWidth, v.measuredHeight)
            val cache = v.getDrawingCache()
            if (cache != null) {
                // Copied because the drawing cache belongs to the view; the copy is an immutable
                // ARGB_8888 bitmap.
                bitmap = cache.copy(Bitmap.Config.ARGB_8888, false)
            }
        } catch (e: Throwable) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return bitmap
    }

    fun fromView(v: View): Bitmap? {
        val layoutMarker = FrameLayout(v.context)
        layoutMarker.addView(v)
        // The wrapper has the cache enabled so that getDrawingCache in view2Bitmap returns
        // rendered content.
        layoutMarker.setDrawingCacheEnabled(true)
        return view2Bitmap(layoutMarker)
    }

    fun release() {
        // The field keeps pointing to the recycled bitmap, so it must not be drawn or rotated
        // afterwards.
        bitmap?.recycle()
    }

    /**
     * Returns this for chaining, and does nothing when bitmap is null. createBitmap sizes the
     * result to the rotated bounds, so 90° on 100x50 gives 50x100. On OutOfMemoryError the
     * unrotated bitmap is kept.
     */
    fun rotate(degree: Float): DImage {
        bitmap?.let { source ->
            val matrix = Matrix()
            // The pivot uses integer halves, so a width of 101 pivots at 50.0.
            matrix.setRotate(degree, (source.width / 2).toFloat(), (source.height / 2).toFloat())
            try {
                bitmap = Bitmap.createBitmap(
                    source,
                    0,
                    0,
                    source.width,
                    source.height,
                    matrix,
                    true
                )
            } catch (e: OutOfMemoryError) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
            }
        }
        return this
    }
}
