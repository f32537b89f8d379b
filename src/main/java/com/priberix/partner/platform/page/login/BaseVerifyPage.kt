/*
 * Runs the captcha step that a login or reset page passes before a code is requested, using either
 * a slider captcha in a WebView or a fallback picture-code dialog. showVerifyDialog chooses the
 * slider only when the network is up, the stored status allows it and speed mode is off; otherwise
 * it opens the picture dialog. Slider results come back through the JavaScript bridge into
 * postSlideMessage, which turns them into a SlideCode for slideResult, and any failure falls back
 * to the picture dialog. Both paths end in the subclass's verifySuccess. initSlideWebView must run
 * before the slider page loads so the bridge exists.
 */
package com.priberix.partner.platform.page.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.gacommon.base.ThreadUtils
import com.priberix.image.base.ImageCornerType
import com.priberix.image.base.ImageLoaderOptions
import com.priberix.image.main.GAImageView
import com.priberix.partner.framework.model.CaptchaInfo
import com.priberix.partner.framework.model.JumpCodeInfo
import com.priberix.partner.framework.model.SliderData
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.GsonUtil
import com.priberix.partner.framework.util.numberRandom
import com.priberix.partner.framework.util.isNetworkAvailable
import com.priberix.partner.framework.util.toastMain
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.speedmode.SpeedUtil
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.wm.os.R
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Subclasses supply verifySuccess and hidSlider; the MainScope delegate lives until onPageDestroy
 * cancels it.
 */
abstract class BaseVerifyPage(context: Context) : BaseStatusBarPage(context), CoroutineScope by MainScope() {
    /**
     * Slider container saved by showVerifyDialog.
     */
    private var wbRoot: View? = null
    private var txVwidth = 0
    private var txVHeigth = 0
    var rootRandom: RelativeLayout? = null
    var ivClose: ImageView? = null
    var llCenter: LinearLayout? = null
    var ivRandom: GAImageView? = null
    var llRefresh: LinearLayout? = null
    var etCode: EditText? = null
    /**
     * Set by initSlideWebView.
     */
    private var webView: WebView? = null
    /**
     * Picture-code dialog; closed by its close icon or by errorRandomCodeVerify for any code other
     * than "B0012".
     */
    var codeDialog: OSDialog? = null
    /**
     * picWidth and commonHeight are zero until showPicRandomDialog computes them, and
     * freshRandomCode uses them as the image request size.
     */
    var picWidth = 0
    var commonHeight = 0
    /**
     * Only the ratio of these two defaults is used, to give the picture its height from its width.
     */
    var defPicWidth = AndroidUtil.px2dip(context, 130f)
    var defPicHeight = AndroidUtil.px2dip(context, 40f)
    /**
     * Key of the picture now shown; replaced on every refresh and sent along with the typed code.
     */
    var randomKey = ""

    /**
     * The slider path passes ticket and random string positionally, while the picture path fills
     * the custom-code fields and marks them as used.
     */
    private fun buildCaptchaInfo(input: String?, random: String, picRandom: Boolean = false): CaptchaInfo {
        return if (!picRandom) {
            CaptchaInfo(input, random)
        } else {
            CaptchaInfo(customVerifyCode = input, randomVerifyKey = random, customVerifyCodeUsed = true)
        }
    }

    abstract fun verifySuccess(codeInfo: CaptchaInfo)

    @JavascriptInterface
    fun txVerifyReady(width: Int = 1, height: Int = 1) {
        DMLog.d("onReady: $width   $height")
    }

    protected fun resetLayoutWithResolution(ivLog: ImageView, bigTitle: TextView) {
        if (AndroidUtil.isLowResolution(context)) {
            ivLog.visibility = View.GONE
            val lpTitle = bigTitle.layoutParams as RelativeLayout.LayoutParams
            lpTitle.topMargin = AndroidUtil.dip2px(context, 30)
            bigTitle.layoutParams = lpTitle
        }
    }

    /**
     * Decides in showVerifyDialog whether the slider may be offered.
     */
    fun isTxVerifyOk(): Boolean {
        return BizInfoManager.getInstance().getTxVerifyStatus()
    }

    /**
     * Resend window of 60 seconds per key: if the last saved time for the key was 15,000 ms ago,
     * directTo is true and duration is 45,000; at 60,000 ms or more directTo is false and duration
     * is not set.
     */
    fun codeCountDownInfoCheck(key: String): JumpCodeInfo {
        val jumpCodeInfo = JumpCodeInfo()
        DMLog.d("CountDown KeyCode:$key")
        val deltaTime = System.currentTimeMillis() - BizInfoManager.getInstance()
            .getPreLoginCodeTime(key)
        if (deltaTime < 60 * 1000) {
            jumpCodeInfo.directTo = true
            jumpCodeInfo.duration = 60 * 1000 - deltaTime
        } else {
            jumpCodeInfo.directTo = false
        }
        return jumpCodeInfo
    }

    /**
     * Same 60-second window as codeCountDownInfoCheck, but read from the reset-code times.
     */
    fun resetCountDownInfoCheck(key: String): JumpCodeInfo {
        val jumpCodeInfo = JumpCodeInfo()
        DMLog.d("resetMobile:$key")
        val deltaTime = (System.currentTimeMillis()
                - BizInfoManager.getInstance().getPreRestCodeTime(key))
        if (deltaTime < 60 * 1000) {
            jumpCodeInfo.directTo = true
            jumpCodeInfo.duration = 60 * 1000 - deltaTime
        } else {
            jumpCodeInfo.directTo = false
        }
        return jumpCodeInfo
    }

    abstract fun hidSlider()
    /**
     * Stores the request time that codeCountDownInfoCheck later measures against;
     * saveResetCodeTime does the same for resetCountDownInfoCheck.
     */
    fun saveLoginCodeTime(key: String) {
        BizInfoManager.getInstance().saveGetLoginCodeTime(key)
    }

    fun saveResetCodeTime(key: String) {
        BizInfoManager.getInstance().saveGetResetCodeTime(key)
    }

    fun initSlideWebView(slideWebView: WebView) {
        webView = slideWebView
        val webSettings = slideWebView.settings
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        slideWebView.webViewClient = object : WebViewClient() {
            // Keeps every navigation inside this WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                view?.loadUrl(url)
                return true
            }
        }
        webSettings.javaScriptEnabled = true
        slideWebView.setBackgroundColor(0) // 设置背景色

        // Transparent background and fill so only the captcha content shows over the page.
        slideWebView.background.alpha = 0 // 设置填充透明度 范围：0-255
        slideWebView.addJavascriptInterface(this, "SliderJSBridge")
    }

    /**
     * Inflates a fresh layout on every call and rebinds all the view fields to it.
     */
    fun showPicRandomDialog() {
        rootRandom = View.inflate(
            context,
            R.layout.pic_random_code_layout, null
        ) as RelativeLayout
        if (rootRandom != null) {
            ivClose = rootRandom?.findViewById(R.id.iv_random_close)
            llCenter = rootRandom?.findViewById(R.id.ll_center_pic)
            ivRandom = rootRandom?.findViewById(R.id.iv_random_pic)
            llRefresh = rootRandom?.findViewById(R.id.ll_random_refresh)
            etCode = rootRandom?.findViewById(R.id.et_random_code)
            etCode?.addTextChangedListener(randomCodeWatcher)
            llRefresh?.setOnClickListener { freshRandomCode() }
            ivClose?.setOnClickListener { codeDialog?.close() }
            if (llCenter != null) {
                //根布局宽高 --- 视图布局
                val rootWidth = AndroidUtil.getScreenWidth(context) - AndroidUtil.dip2px(
                    context, 66 shl 1
                )
                DMLog.d("rootWidth: $rootWidth")
                picWidth = rootWidth * 3 / 4
                val refreshWidth = rootWidth - picWidth
                // Multiplying before dividing keeps the integer height close to width × 40 / 130.
                commonHeight = picWidth * defPicHeight / defPicWidth
                DMLog.d("picWidth:$picWidth  refreshWidth:$refreshWidth  commonHeight: $commonHeight")
                resetLayout(
                    ivRandom, picWidth,
                    commonHeight
                )
                resetLayout(
                    llRefresh, refreshWidth,
                    commonHeight
                )
                resetLayout(
                    llCenter, heigth = commonHeight
                )
                // Runs after the sizes are set so the image request uses them.
                freshRandomCode()
            }
            // The dialog also closes on a touch outside it.
            val builder = OSDialog.OSDBuilder()
            builder.setCustomWholeView(rootRandom)
            builder.setOutCancel(true)
            codeDialog = builder.dialogBuild()
            codeDialog?.show(context)
        }
    }

    /**
     * "B0012" keeps the dialog open with a new picture and an empty field; the default "0" or any
     * other code closes it.
     */
    fun errorRandomCodeVerify(msgCode: String = "0") {
        if ("B0012" == msgCode) { //刷新图形验证码
            freshRandomCode()
            etCode?.setText("")
        } else {
            codeDialog?.close()
        }
    }

    /**
     * A new five-digit key each time; it is appended to the picture URL and kept in randomKey so
     * the typed code goes out with the same key.
     */
    private fun freshRandomCode() {
        //五位随机数作为图形验证码的key
        randomKey = numberRandom(5)
        val imageOptions = ImageLoaderOptions.Builder(
            ivRandom, NetMethod.PicRandom.getUrl() + randomKey
        )
            .imageSize(picWidth, commonHeight).radius(8, ImageCornerType.LEFT2RADIUS)
            .holderDrawable(R.drawable.random_load_ing)
            .errorDrawable(R.drawable.random_load_failed)
            .setOnImageLoaderListener(null)
            .build()
        ivRandom?.setImageUrl(imageOptions)
    }

    private val randomCodeWatcher: TextWatcher =
        object : TextWatcher {
            // Fires on every edit while the trimmed text has at least 4 characters, so typing a
            // fifth character calls verifySuccess again.
            override fun afterTextChanged(s: Editable?) {
                val inputCode = etCode?.text?.trim()?.toString()
                if (inputCode != null && inputCode.length >= 4) {
                    verifySuccess(buildCaptchaInfo(inputCode, randomKey, true))
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        }

    /**
     * Without network only a toast is shown. The slider WebView is made square, screen width minus
     * 100 px (1080 gives 980 × 980), and tapping the container closes it.
     */
    fun showVerifyDialog(wbRoot: RelativeLayout, webView: WebView) {
        if (isNetworkAvailable()) {
            if (isTxVerifyOk() && !SpeedUtil.isSpeedMode(context)) {
                var lp = webView.layoutParams
                lp.width = AndroidUtil.getScreenWidth(context) - 100
                lp.height = lp.width
                webView.layoutParams = lp
                this.wbRoot = wbRoot
                wbRoot.setOnClickListener { hideSlideDialog() }
                wbRoot.visibility = View.VISIBLE
                webView.loadUrl("file:///android_asset/OSVerificationCodeAlertView.html")
            } else {
                showPicRandomDialog()
            }
        } else {
            "网络异常，请稍后重试。".toastMain()
        }
    }

    /**
     * Posted to the UI thread because bridge callbacks may arrive off the main thread.
     */
    private fun hideSlideDialog() {
        ThreadUtils.postOnUIThread {
            hidSlider()
        }
    }

    /**
     * Height is always applied; width only when given and positive. Nothing happens if the view or
     * its layout params are null.
     */
    private fun resetLayout(
        target: View?,
        width: Int? = null,
        heigth: Int
    ) {
        val lp = target?.layoutParams
        lp?.let {
            width?.let { width ->
                if (width > 0)
                    it.width = width
            }
            it.height = heigth
            target.layoutParams = it
        }
    }

    /**
     * Returns one of two app id strings, chosen by NetMethod.isAdvVersion.
     */
    @JavascriptInterface
    fun getTxAppIdByOSVersion(): String {
        return if (NetMethod.isAdvVersion) "YOUR_TX_CAPTCHA_APP_ID_ADV" else "YOUR_TX_CAPTCHA_APP_ID"
    }

    /**
     * Checks in order: parse failure, a null result, a service error code, user close (ret 2),
     * empty ticket, ret other than 0, and finally the success flag. The first three call
     * slideResult directly; the later ones post it to the UI thread.
     */
    @JavascriptInterface
    fun postSlideMessage(result: String?) {
        var data: SliderData? = null
        try {
            data = GsonUtil.gson().fromJson(result, SliderData::class.java)
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
            slideResult(SliderData(false), PARSE_DATA_ERROR)
            return
        }
        if (data == null) {
            slideResult(SliderData(false), OTHER_EXCEPTION)
            return
        }
        // Checking for close before the ticket check means a user who closes without a ticket gets
        // USER_CLOSE_SLIDER, not TICKET_DATA_EMPTY.
        val isTick = null != data.ticket && 0 < data.ticket!!.length
        if (!data.errorCode.isNullOrEmpty()) {//验证服务异常定义
            slideResult(SliderData(false), OTHER_EXCEPTION)
            return
        }
        if (data.ret == 2) {//用户关闭验证码
            ThreadUtils.postOnUIThread { slideResult(data, USER_CLOSE_SLIDER) }
            return
        }
        if (!isTick) {
            ThreadUtils.postOnUIThread { slideResult(data, TICKET_DATA_EMPTY) }
            return
        }
        if (data.ret != 0) {//验证异常可以走图形验证码，ret等于0的情况下检查success的值
            ThreadUtils.postOnUIThread { slideResult(data, RESULT_RET_ERROR) }
            return
        }
        ThreadUtils.postOnUIThread { if (data.success) slideResult(data, VERIFY_SUCCESS) else slideResult(data, OTHER_EXCEPTION) }
    }

    /**
     * Every code hides the slider. The four failure codes then open the picture dialog if the
     * network is up, or show a toast if not.
     */
    open fun slideResult(
        data: SliderData,
        code: Int = VERIFY_SUCCESS
    ) {
        when (code) {
            PARSE_DATA_ERROR, TICKET_DATA_EMPTY, RESULT_RET_ERROR, OTHER_EXCEPTION -> {
                hideSlideDialog()
                if (!isNetworkAvailable()) {
                    "网络异常，请稍后重试。".toastMain()
                } else {
                    ThreadUtils.postOnUIThread {
                        showPicRandomDialog()
                    }
                }
            }
            VERIFY_SUCCESS -> {
                hideSlideDialog()
                // The ticket is non-empty here because postSlideMessage only sends VERIFY_SUCCESS
                // after that check.
                verifySuccess(
                    buildCaptchaInfo(
                        data.ticket!!,
                        data.randstr!!
                    )
                )
            }
            USER_CLOSE_SLIDER -> {
                hideSlideDialog()
            }
        }
    }

    /**
     * Calls cancel() after the parent teardown, which stops any coroutines started in this page's
     * MainScope.
     */
    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.login.BaseVerifyPage", "onPageDestroy")
        super.onPageDestroy()
        cancel()
    }

    /**
     * Result codes passed to slideResult; VERIFY_SUCCESS (0) is its default.
     */
    companion object SlideCode {
        const val VERIFY_SUCCESS = 0
        const val PARSE_DATA_ERROR = 1
        const val TICKET_DATA_EMPTY = 2
        const val RESULT_RET_ERROR = 3
        const val USER_CLOSE_SLIDER = 4
        const val OTHER_EXCEPTION = 5
    }

}
