/*
 * Connects a share library to three platforms and runs a bottom-sheet share flow. init registers
 * app IDs and default thumbnails for each platform. It also supplies an image loader that fetches
 * URLs with Glide while a loading indicator is shown. shareDialog inflates the chooser, and each
 * option calls shareVerify, which closes the dialog held in shareDialog, validates the data,
 * builds a ShareInfo and passes it to GAShare. Outcomes go to the caller as a ShareResult whose
 * code is a key into logMap; init must run before any share so the registrations and loader are in
 * place.
 */
package com.priberix.partner.framework.util.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.image.glide.GlideApp
import com.priberix.partner.framework.R
import com.priberix.partner.framework.business.databury.BuryFuc
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.share.GAShare
import com.priberix.share.bean.ShareInfo
import com.priberix.share.image.HandleLoadImageFailInterceptor

object OSShare {
    const val TAG = "OSShare"
    /**
     * Holds the chooser currently shown so shareVerify can close it; it is set to null after each
     * choice and replaced by each new shareDialog call.
     */
    private var shareDialog: OSDialog? = null

    fun init(ctx: Activity) {
        // 平台：1 微信好友，10 微信朋友圈，12 飞书
        GAShare.getInstance().registerApp(ShareConfig.WX_APP_ID, 1)
        GAShare.getInstance().registerApp(ShareConfig.WX_APP_ID, 10)
        GAShare.getInstance().registerApp(ShareConfig.FS_APP_ID, 12)
        GAShare.getInstance()
            .addShareDefaultPhoto(1, R.drawable.share_default_icon)
        GAShare.getInstance()
            .addShareDefaultPhoto(10, R.drawable.share_default_icon)
        GAShare.getInstance()
            .addShareDefaultPhoto(12, R.drawable.share_default_icon)

        // Registers a loader that takes a URL and a callback; every path below ends in exactly one
        // onFail or onSuccess call.
        GAShare.getInstance().init(ctx) { url, loadCallBack ->
            /**
             * 下载分享图片，地址为空时直接回调失败
             */
            if (url.isNullOrEmpty()) {
                loadCallBack.onFail()
            } else {
                showLoading(false)
                // Loads through the application context, so the request is not tied to this
                // Activity's lifecycle.
                GlideApp.with(ctx.applicationContext).asBitmap().load(url).into(object :
                    SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // The indicator opened above is closed before failure is reported, so it
                        // does not stay on screen.
                        closeLoading()
                        loadCallBack.onFail()
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // Both dismissing the indicator and delivering the bitmap are done on the
                        // UI thread.
                        ThreadUtils.postOnUIThread {
                            closeLoading()
                            loadCallBack.onSuccess(resource)
                        }
                    }
                })
            }
        }
    }

    /**
     * 分享弹框
     */
    fun shareDialog(ctx: Context, data: ShareData?, call: ((result: ShareResult) -> Unit)? = null) {
        // Inflated with no parent because the view is placed into the dialog's middle slot below.
        val view = LayoutInflater.from(ctx).inflate(
            R.layout.share_choose_dialog, null
        )
        val wx_friends = view.findViewById<LinearLayout>(R.id.wx_friends)
        val wx_circle = view.findViewById<LinearLayout>(R.id.wx_circle)
        val fs = view.findViewById<LinearLayout>(R.id.fs)
        // Each option records its click event after starting the share, whatever the outcome.
        wx_friends?.setOnClickListener {
            shareVerify(1, data, call)
            buryPoint(data, "os_app_share_wechat", "分享微信好友")
        }
        wx_circle?.setOnClickListener {
            shareVerify(10, data, call)
            buryPoint(data, "os_app_share_wechat_moments", "分享微信朋友圈")
        }
        // Lark is checked here because verifyShareTypeData checks only WeChat, for types 1 and 10;
        // when it is missing, only the message for code 8 is shown and call is not invoked.
        fs?.setOnClickListener {
            //检测本地有无安装飞书
            if (GAShare.getInstance().getLarkShareManager().isAppInstalled()) {
                shareVerify(12, data, call)
            } else {
                toast(logMap[8]!!)
            }
            buryPoint(data, "os_app_share_lark", "分享飞书")
        }
        // Any exception while building or showing the dialog is recorded and swallowed, so the
        // chooser does not appear and call is not invoked.
        try {
            shareDialog = OSDialog.OSDBuilder().also {
                it.setAppearStyle(OSDialog.AppearStyle.BOTTOM)
                it.setBgResources(R.drawable.bg_f5f5f5gray_radius_top_4dp)
                it.setRightBg(R.drawable.dialog_left_right_btn_white_selector)
                it.setCustomMidView(view)
                it.setRightColor(R.color.gray_mm)
                it.setOutCancel(true)
                it.setRightTitle(ctx.getString(R.string.negative))
                it.setRightCall {
                    //取消按钮无额外操作
                }
            }.dialogBuild()
            shareDialog?.show(ctx)
        } catch (e: Exception) {
            // 捕获该异常
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }

    }

    /**
     * 构建分享信息
     */
    private fun buildShareFrameworkInfo(type: Int, data: ShareData): ShareInfo {
        // Fields not set for a share type keep ShareInfo's defaults; if an exception occurs, the
        // partly filled object is still returned.
        val shareInfo = ShareInfo()
        try {
            // 分享类型：1 链接，2 网络图片，3 本地图片
            if (data.shareType == 2) {
                shareInfo.onlyShareImage = true
                shareInfo.imgUrl = data.shareImageUrl
            }

            if (data.shareType == 3) {
                shareInfo.onlyShareImage = true
                shareInfo.imgUrl = data.shareLocalImageUrl
            }

            // Link shares send the icon as a thumbnail and leave onlyShareImage unset; type 0 sets
            // no imgUrl.
            if (data.shareType == 1) {
                shareInfo.imgUrl = data.shareIconUrl

            }
            // Title, link and description are copied for every type, including image-only shares.
            shareInfo.platform = type
            shareInfo.title = data.shareTitle
            shareInfo.url = data.shareLink
            shareInfo.info = data.shareDesc
            DMLog.d(TAG, "shareType: ${data.shareType}")
            DMLog.d(TAG, "shareFrom: ${data.shareFrom}")
            DMLog.d(TAG, "shareCallBack: ${data.callbackName}")
        } catch (e: Exception) {
            // 捕获该异常
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            DMLog.e("ShareInfo buildError")
        }
        return shareInfo
    }


    /**
     * 真正发起分享
     */
    private fun shareVerify(
        type: Int,
        data: ShareData?,
        call: ((result: ShareResult) -> Unit)? = null
    ) {
        // The dialog is closed first so it is gone even when validation fails below.
        shareDialog?.close()
        shareDialog = null
        if (data == null) {
            //分享对象不能为空
            toast(logMap[1]!!)
            call?.invoke(ShareResult(1, logMap[1]!!, type))
            return
        }
        // A non-zero code is a key into logMap; for example a link share (shareType 1) with an
        // empty shareDesc returns 4, which shows the missing-parameter message and sends
        // ShareResult(4, that message, type).
        val verifyResult = verifyShareTypeData(type, data)
        if (verifyResult != 0) {
            toast(logMap[verifyResult]!!)
            call?.invoke(ShareResult(verifyResult, logMap[verifyResult]!!, type))
        } else {
            /**
             * 分享结果回调，处理图片下载失败的情况
             */
            GAShare.getInstance()
                .share(buildShareFrameworkInfo(type, data), object : HandleLoadImageFailInterceptor() {
                    // Only network-image shares (shareType 2) are reported as failed, with code 6,
                    // and return true; every other type reports code 0 and returns false.
                    override fun onFail(reason: String?): Boolean {
                        if (data.shareType == 2) {
                            toast(logMap[6]!!)
                            //下载图片失败
                            call?.invoke(ShareResult(6, logMap[6]!!, type))
                            return true
                        }
                        call?.invoke(ShareResult(0, logMap[0]!!, type))
                        return false
                    }

                    // Code 0 is reported as soon as the image step succeeds.
                    override fun onSuccess(bitmap: Bitmap?): Boolean {
                        //回调分享成功
                        call?.invoke(ShareResult(0, logMap[0]!!, type))
                        return false
                    }

                })
        }
    }

    /**
     * 校验配置信息是否完备
     */
    private fun verifyShareTypeData(type: Int, data: ShareData?): Int {
        // The checks run in order: a missing WeChat for types 1 and 10 returns 5 before the data
        // is examined, so that message takes precedence over missing parameters.
        if ((type == 1 || type == 10) && !GAShare.getInstance()
                .getWXShareManager()
                .isWXAppInstalled
        ) {
            return 5
        }
        if (data == null) {
            return 0
        }
        // 分享类型：0 文本，1 链接，2 网络图片，3 本地图片，4 未实现
        when (data.shareType) {
            // Text shares need only a title; an empty string counts as missing, the same as null.
            0 -> {
                if (data.shareTitle.isNullOrEmpty()) {
                    return 4
                }
            }
            // Link shares need all three of link, title and description.
            1 -> {
                if (data.shareLink.isNullOrEmpty() || data.shareTitle.isNullOrEmpty() || data.shareDesc.isNullOrEmpty()) {
                    return 4
                }
            }
            2 -> {
                if (data.shareImageUrl.isNullOrEmpty()) {
                    return 4
                }
            }
            3 -> {
                if (data.shareLocalImageUrl.isNullOrEmpty()) {
                    return 4
                }
            }
            // Type 4 returns 3 (not implemented); any shareType outside 0 to 4 passes with 0.
            4 -> {
                return 3
            }
        }
        return 0
    }

    /**
     * Every read of this map uses !!, so each code passed in must be one of these keys.
     */
    private val logMap = hashMapOf(
        0 to "分享成功",
        1 to "分享对象为空",
        2 to "分享取消",
        3 to "此类分享没有实现",
        4 to "缺少分享参数值",
        5 to "你没有安装微信，无法进行分享！",
        6 to "下载图片失败",
        7 to "数据转换失败",
        8 to "你没有安装飞书，无法进行分享！"
    )

    /**
     * Sends a click event with the module name as page_title; pageName stays empty when data or
     * its module name is null, and any exception is recorded and ignored.
     */
    private fun buryPoint(data: ShareData?, elementId: String, elementContent: String) {
        // 分享点埋点
        var pageName = ""
        try {
            if (data?.shareModuleName != null) {
                pageName = data.shareModuleName!!
            }
            val ext: HashMap<String, String> = hashMapOf("page_title" to pageName)
            BuryFuc.onElementClick(
                null,
                elementId,
                elementContent,
                ext
            )
        } catch (e: Exception) {
            // 捕获该异常
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
    }

}
