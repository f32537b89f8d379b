/*
 * Kotlin entry points for picking and previewing videos. Extension functions on Activity, Fragment
 * and Context, plus fixed-arity top-level overloads, all lead to the Context versions, which call
 * the GAVideoPick singleton. Picking first registers a listener that forwards the selection to the
 * caller's lambda, then starts the picker. Any configuration the caller leaves out comes from
 * GAMediaPick's shared instance.
 */
package com.priberix.media.picker.video

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.priberix.media.picker.GAMediaPick
import com.priberix.media.picker.config.IVideoPickConfig
import com.priberix.media.picker.config.MediaThemeConfig
import com.priberix.media.picker.model.GAMediaModel
import com.priberix.media.picker.model.GAVideoModel
import com.priberix.media.picker.video.listener.SelectVideoListListener

const val VIDEO_TITLE: String = "video_title"

const val VIDEO_URL: String = "video_url"

const val THUMB_IMAGE_URL = "thumb_image_url"


fun Activity.videoPick(
    config: IVideoPickConfig = GAMediaPick.getInstance().videoPickConfig,
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) {
    (this@videoPick as Context).videoPick(
        config,
        themeConfig,
        successLambda
    )
}

fun Fragment.videoPick(
    config: IVideoPickConfig = GAMediaPick.getInstance().videoPickConfig,
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) {
    // For a fragment that is not attached to an activity, this does nothing and the lambda is
    // never called.
    activity?.videoPick(
        config,
        themeConfig,
        successLambda
    )
}

fun videoPick(
    context: Context,
    config: IVideoPickConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) {
    // themeConfig is left at its default, so the shared theme configuration applies.
    context.videoPick(
        config,
        successLambda = successLambda
    )
}

fun videoPick(
    context: Context,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) {
    context.videoPick(
        successLambda = successLambda
    )
}

fun Context.videoPick(
    config: IVideoPickConfig = GAMediaPick.getInstance().videoPickConfig,
    themeConfig: MediaThemeConfig = GAMediaPick.getInstance().themeConfig,
    successLambda: ((List<GAMediaModel>) -> Unit)?
) {
    // The listener is set before the picker starts, so the selection has a receiver; with a null
    // lambda the selection is ignored.
    GAVideoPick.getInstance()
        .setSelectVideoListListener(object : SelectVideoListListener {
            override fun selectVideoList(videoList: List<GAVideoModel>) {
                // List is covariant, so the GAVideoModel list passes as List<GAMediaModel>
                // unchanged.
                successLambda?.invoke(videoList)
            }
        })
    GAVideoPick.getInstance()
        .videoPick(
            this,
            config = config, themeConfig = themeConfig
        )
}

fun Activity.videoPreview(videoUrl: String, videoTitle: String = "", thumbImageUrl: String = "") {
    (this@videoPreview as Context).videoPreview(videoUrl, videoTitle, thumbImageUrl)
}

/**
 * Unlike Fragment.videoPick, a detached fragment is not skipped here: casting a null activity to
 * Context throws.
 */
fun Fragment.videoPreview(
    videoUrl: String,
    videoTitle: String = "",
    thumbImageUrl: String = ""
) {
    (this@videoPreview.activity as Context).videoPreview(videoUrl, videoTitle, thumbImageUrl)
}

/**
 * This overload and the ones below it use the extension defaults, an empty title and an empty
 * thumbnail URL, for the arguments they omit.
 */
fun videoPreview(fragment: Fragment, videoUrl: String) {
    fragment.videoPreview(videoUrl)
}

fun videoPreview(fragment: Fragment, videoUrl: String, videoTitle: String) {
    fragment.videoPreview(videoUrl, videoTitle)
}

fun videoPreview(context: Context, videoUrl: String) {
    context.videoPreview(videoUrl)
}

fun videoPreview(context: Context, videoUrl: String, videoTitle: String) {
    context.videoPreview(videoUrl, videoTitle)
}

fun videoPreview(activity: Activity, videoUrl: String) {
    activity.videoPreview(videoUrl)
}

fun videoPreview(activity: Activity, videoUrl: String, videoTitle: String) {
    activity.videoPreview(videoUrl, videoTitle)
}

fun Context.videoPreview(videoUrl: String, videoTitle: String = "", thumbImageUrl: String = "") {
    GAVideoPick.getInstance().videoPreview(
        this, videoUrl, videoTitle, thumbImageUrl
    )
}
