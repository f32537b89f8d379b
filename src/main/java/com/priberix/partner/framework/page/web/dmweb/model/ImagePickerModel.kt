/*
 * Lets web pages pick images or videos, take a photo and preview a file through bridge methods,
 * and returns each picked item's metadata plus base64 text. A call to chooseFile opens a bottom
 * sheet, and its buttons lead to takePhoto, chooseImage or chooseVideo. Each of these hands the
 * chosen media to chooseFileCallBack. That method checks sizes, builds ResultsData, optionally
 * compresses images on a background thread, then reports success or failed on the UI thread. The
 * constructor's context inflates the sheet, picks video, previews files and opens the camera,
 * while image picking and showing the sheet use Main.getInstance().context.
 */
package com.priberix.partner.framework.page.web.dmweb.model

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.priberix.bridge.IBridgeCallback
import com.priberix.bridge.injector.BridgeClass
import com.priberix.bridge.injector.BridgeMethod
import com.priberix.btcom.Log
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.compress.image.config.impl.SimpleCompressConfig
import com.priberix.compress.image.config.impl.SimpleCompressOption
import com.priberix.compress.image.model.impl.ImageModel
import com.priberix.partner.framework.page.web.utils.ImageCompressServiceOutImpl
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.handle.task.config.ProcessModel
import com.priberix.media.picker.config.impl.ImagePickConfig
import com.priberix.media.picker.config.impl.VideoPickConfig
import com.priberix.media.picker.image.extend.imagePick
import com.priberix.media.picker.image.extend.imagePreview
import com.priberix.media.picker.image.extend.takePhoto
import com.priberix.media.picker.model.GAMediaModel
import com.priberix.media.picker.model.impl.SimpleImageImpl
import com.priberix.media.picker.video.videoPick
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.R
import com.priberix.partner.framework.page.web.utils.CompressAnd2Base64Model
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.proxy.AuthInjectModel
import com.priberix.webview.injector.JsMethod

import java.io.Serializable

/**
 * @description 媒体选择
 */
@BridgeClass(name = "")
class ImagePickerModel(private var context: Context? = null) : AuthInjectModel() {

    private val tag = "ImagePickerModel"

    data class PickImageData(
        val maxSelectCount: Int = 1,
        val title: String = "图片选择",
        val accept: String = "image/*"
    )

    data class previewFileData(
        val type: String = "image/*",
        val source: String = ""
    )

    inner class Results : Serializable {
        var list: ArrayList<ResultsData> = ArrayList()
    }

    /**
     * One picked item, which pairs its file metadata with the base64 text from
     * CompressAnd2Base64Model; base64 stays null when parse returns null.
     */
    inner class ResultsData : Serializable {
        var file: File = File()
        var base64: String? = null
    }

    /**
     * fileSize holds the byte count taken from the media model, and width and height are in
     * pixels; when a target width is given, filePath is replaced by the path of the compressed
     * copy.
     */
    inner class File : Serializable {
        var name: String? = null
        var fileSize: Long = 0
        var filePath = ""
        var fileName: String? = null
        var mimeType: String? = null
        var width: Int = 0
        var height: Int = 0
    }

    /**
     * 文件大小是否超限制
     */
    private fun fileSizeOut(path: String, maxSize: Number): Boolean {
        // File.length() gives bytes, and dividing by 1024 twice turns them into MB, so a
        // 26214400-byte file is 25 MB and exceeds a limit of 20; a missing file has length 0 and
        // counts as within the limit.
        try {
            val file = java.io.File(path)
            Log.d("fileSize: ${file.length().toFloat() / 1024 / 1024} ---- $maxSize")
            if (file.length().toFloat() / 1024 / 1024 > maxSize.toFloat()) {
                return true
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()

        }
        return false
    }

    /**
     * 弹出选择框
     */
    private fun showPicDialog(
        data: HashMap<String, Any>?,
        bridgeResult: IBridgeCallback.IResult
    ) {
        // A null or empty map fails at once, so the sheet never opens without parameters.
        if (data.isNullOrEmpty()) {
            failed(bridgeResult, "-1", "参数错误")
            return
        }
        val accept = data["accept"] as? String
        if (accept.isNullOrEmpty()) {
            failed(bridgeResult, "-1", "accept类型错误")
            return
        }
        // Only accept strings that mention image or video go on; for example "application/pdf"
        // fails here.
        if (!accept.contains("image") && !accept.contains("video")) {
            failed(bridgeResult, "-1", "暂不支持视频图片以外的文件选择")
            return
        }
        val chooseImg = accept.contains("image")
        // Declared before the listeners and assigned at the end; the click lambdas capture the
        // variable, so it holds the built dialog by the time any button is pressed.
        var dialog: OSDialog? = null
        val dialogView: View =
            LayoutInflater.from(context).inflate(R.layout.common_media_data_choose, null)
        val titleView = dialogView.findViewById<TextView>(R.id.tv_choose_title)
        val cancelView = dialogView.findViewById<LinearLayout>(R.id.ll_bottom_cancel)
        val cameraView = dialogView.findViewById<LinearLayout>(R.id.ll_camera_layout)
        val photoView = dialogView.findViewById<LinearLayout>(R.id.ll_choose_pic)
        val videoView = dialogView.findViewById<LinearLayout>(R.id.ll_choose_video)

        // Image mode shows the camera and gallery rows, while video mode shows only the video row.
        if (chooseImg) {
            titleView.text = "图片"
            videoView.visibility = View.GONE
        } else {
            titleView.text = "视频"
            cameraView.visibility = View.GONE
            photoView.visibility = View.GONE
        }
        cancelView.setOnClickListener {
            dialog?.close()
        }

        // Each button closes the sheet before starting the picker, so the sheet never stays open
        // behind the picker screen.
        cameraView.setOnClickListener {
            dialog?.close()
            if (chooseImg)
                takePhoto(data, bridgeResult)
            else
                chooseVideo(data, bridgeResult)
        }

        photoView.setOnClickListener {
            dialog?.close()
            chooseImage(data, bridgeResult)
        }

        videoView.setOnClickListener {
            dialog?.close()
            chooseVideo(data, bridgeResult)
        }

        // The sheet slides up from the bottom, and a tap outside dismisses it without calling
        // bridgeResult.
        dialog = OSDialog.OSDBuilder().apply {
            setCustomWholeView(dialogView)
            setAppearStyle(OSDialog.AppearStyle.BOTTOM)
            setOutCancel(true)
        }.dialogBuild()
        dialog.show(Main.getInstance().context)
    }

    /**
     * Bridge entry point, which only opens the chooser sheet; the result comes back later through
     * the picker path that the user selects.
     */
    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun chooseFile(
        pickImageData: HashMap<String, Any>?,
        bridgeResult: IBridgeCallback.IResult
    ) {
        showPicDialog(pickImageData, bridgeResult)
    }

    fun chooseFileCallBack(
        datas: List<GAMediaModel>,
        bridgeResult: IBridgeCallback.IResult,
        mimeType: String,
        maxFileSize: Number = 20.0,
        targetWidth: Long = 0
    ) {
        try {
            val result = ArrayList<ResultsData>()
            var limitSizeOut = false
            // The incoming list is copied before the background task reads it.
            val medias = mutableListOf<GAMediaModel>()
            for (data in datas) {
                medias.add(data)
            }
            // Both result and limitSizeOut are written on the background thread and read in the UI
            // post that is queued after the loop ends, so the read sees every write.
            ThreadUtils.postOnBackgroundThread {
                try {
                medias.forEach {
                    // An oversized item is skipped; later items are still processed, but the flag
                    // makes the whole call fail.
                    if (fileSizeOut(it.path, maxFileSize)) {
                        limitSizeOut = true
                        return@forEach
                    }
                    ResultsData().apply {
                        // An empty displayName gets a name made from the current millisecond time
                        // with a .jpg suffix, even for videos.
                        file.fileName = if (it.displayName.isEmpty()) {
                            "${System.currentTimeMillis()}.jpg"
                        } else {
                            it.displayName
                        }
                        file.filePath = it.path
                        file.name = "file"
                        file.mimeType = mimeType
                        file.width = it.width
                        file.height = it.height
                        file.fileSize = it.size
                        // The base64 text is made from the original path, before any resize, and
                        // line breaks are removed so it forms one unbroken string.
                        base64 = it.toCompressBase64Model(mimeType).parse(it.path, null)
                            ?.replace("\n", "")?.replace("\r", "")
                        // The same object is added before the compression step, so the later
                        // changes to filePath, width and height still show in result.
                        result.add(this)

                        //如果传入宽度，则需要重新加载压缩图片
                        if (targetWidth > 0 && mimeType == "image/*") {
                            // targetWidth is passed as the compress option's maxHeight, and the
                            // returned file's absolute path replaces the original path.
                            file.filePath = ImageCompressServiceOutImpl().compress(
                                ImageModel(
                                    it.path,
                                    SimpleCompressConfig.Builder()
                                        .setCompressOption(
                                            SimpleCompressOption(
                                                formatType = 0L,
                                                maxHeight = targetWidth
                                            )
                                        )
                                        .create()
                                )
                            ).absolutePath
                            // The size is scaled only when the image is wider than the target; for
                            // example, 4000x3000 with a target of 1000 becomes 1000 by
                            // 1000/4000*3000 = 750.
                            if (it.width > targetWidth) {
                                file.width = targetWidth.toInt()
                                file.height =
                                    (targetWidth.toFloat() / it.width * it.height).toInt()
                            }
                        }
                    }
                }
                // The outcome goes back on the UI thread, and any exception in the background work
                // becomes a "-1" failure there.
                ThreadUtils.postOnUIThread {
                    if (limitSizeOut) {
                        Log.d("filePick failed~")
                        failed(bridgeResult, "10002", "选择文件超出了大小限制：" + maxFileSize + " MB")
                    } else {
                        Log.d("filePick success~")
                        success(bridgeResult, result)
                    }
                }
                } catch (e: Exception) {
                    CollectionTryCatchInfo.collectCatchException(e)
                    e.printStackTrace()
                    ThreadUtils.postOnUIThread {
                        failed(bridgeResult, "-1", "chooseFile exception")
                    }
                }
            }
        } catch (e: Exception) {
            // This outer catch only covers setting up the background task, and it closes the
            // loading indicator without answering the bridge.
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            closeLoading()
        }
    }

    /**
     * A missing key gives 20.0, and a value that is not a Number fails the cast and also falls
     * back to 20.0.
     */
    private fun getFileSize(data: HashMap<String, Any>): Number {
        return try {
            (data["maxFileSize"] ?: 20.0) as Number
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            20.0
        }
    }

    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun chooseImage(
        pickImageData: HashMap<String, Any>?,
        bridgeResult: IBridgeCallback.IResult
    ) {
        if (pickImageData.isNullOrEmpty()) {
            failed(bridgeResult, "-1", "image params error")
            return
        }
        // The count defaults to 9 when the key is absent.
        val maxSelectCount = (pickImageData["maxSelectCount"] as Long?)?.toInt() ?: 9
        try {
            Main.getInstance().context?.imagePick(
                ImagePickConfig.Builder()
                    .setCount(maxSelectCount)
                    .build()
            ) {
                // The picker's callback receives the chosen media models and sends them through
                // the shared size-check and base64 path.
                chooseFileCallBack(
                    it, bridgeResult,
                    mimeType = "image/*",
                    maxFileSize = getFileSize(pickImageData),
                    targetWidth = (pickImageData["targetWidth"] as? Long) ?: 0
                )
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            failed(bridgeResult, "-1", "chooseImage exception")
        }
    }

    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun chooseVideo(videoData: HashMap<String, Any>?, bridgeResult: IBridgeCallback.IResult) {
        // Only one video can be picked, and videos are never resized.
        context?.videoPick(
            VideoPickConfig.Builder()
                .setCount(1)
                .build()
        )
        {
            try {
                // A null videoData throws at the !! inside this try, so the call fails with
                // "chooseVideo exception".
                chooseFileCallBack(it, bridgeResult, "video/*", getFileSize(videoData!!))
            } catch (e: Exception) {
                CollectionTryCatchInfo.collectCatchException(e)
                e.printStackTrace()
                failed(bridgeResult, "-1", "chooseVideo exception")
            }
        }
    }

    @BridgeMethod(isAsync = true)
    @JsMethod(injectJs = false)
    fun previewFile(
        pickImageData: HashMap<String, Any>?,
        bridgeResult: IBridgeCallback.IResult
    ) {
        if (pickImageData.isNullOrEmpty()) {
            failed(bridgeResult, "-1", "预览文件参数错误")
            return
        }
        // The source must be a non-empty string, or the call fails before the preview opens.
        val source = pickImageData["source"] as? String
        if (source.isNullOrEmpty()) {
            failed(bridgeResult, "-1", "文件source为空")
            return
        }
        // The source is wrapped as a single-image model and opened at index 0; on success, nothing
        // is sent back through bridgeResult.
        val model = SimpleImageImpl()
        model.path = source
        val models = ArrayList<GAMediaModel>()
        models.add(model)
        context?.imagePreview(0, models)
    }

    fun takePhoto(
        data: HashMap<String, Any>?,
        bridgeResult: IBridgeCallback.IResult
    ) {
        // A null file, for example from a cancelled capture, skips the callback, so bridgeResult
        // gets no answer.
        context?.takePhoto { file ->
            file?.apply {
                chooseFileCallBack(
                    mutableListOf(
                        SimpleImageImpl().apply {
                            path = file.path
                            displayName = file.name
                            size = file.length()
                            // inJustDecodeBounds reads only the image header, so the width and
                            // height come from outWidth and outHeight without loading the full
                            // bitmap.
                            val opts = BitmapFactory.Options().apply {
                                inJustDecodeBounds = true
                            }
                            BitmapFactory.decodeFile(path, opts)
                            width = opts.outWidth
                            height = opts.outHeight
                        }
                    ),
                    bridgeResult,
                    "image/*",
                    getFileSize(data!!),
                    (data["targetWidth"] as? Long) ?: 0
                )
            }
        }
    }

    /**
     * Each model becomes a ProcessModel that compresses the file at its path and encodes it as
     * base64 for the given mimeType.
     */
    fun GAMediaModel.toCompressBase64Model(mimeType: String): ProcessModel {
        return CompressAnd2Base64Model(path, mimeType, null)
    }

    fun List<GAMediaModel>.toCompressBase64ModelList(
        mimeType: String
    ): List<ProcessModel> {
        // Keeps the input order, and an empty list gives an empty list.
        return fold(ArrayList<ProcessModel>()) { acc, model ->
            acc.add(model.toCompressBase64Model(mimeType))
            acc
        }
    }
}
