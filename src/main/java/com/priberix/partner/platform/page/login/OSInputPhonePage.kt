/*
 * Shows one phone-number page for three entry modes (code login, password reset, phone change) and
 * adjusts its layout by codeAction. Pressing the send-code button validates the number, then
 * either jumps straight to the code-receive page when a stored countdown allows it, or opens the
 * slider verification dialog. The slider's success callback reaches nextStep, which requests the
 * code, records the request time under a per-number key and forwards. onPageInit builds the UI and
 * listeners, and onPageDidLoad prepares the slide WebView that the dialog later shows. The
 * protocol checkbox is kept in line with a stored selection through coroutines.
 */
package com.priberix.partner.platform.page.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.model.CaptchaInfo
import com.priberix.partner.framework.model.JumpCodeInfo
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.bizrequest.UserAccount
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.isPhoneNum
import com.priberix.partner.framework.util.hideKeyBoard
import com.priberix.partner.framework.util.showKeyBoard
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.extensionkit.alphaDisappear
import com.priberix.partner.framework.util.extensionkit.clearShowLogic
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.partner.platform.utils.privacy.Privacy
import com.priberix.partner.platform.view.Shadow
import com.priberix.wm.os.R
import com.tencent.smtt.sdk.WebView

import kotlinx.coroutines.launch

class OSInputPhonePage(context: Context) : BaseVerifyPage(context), View.OnClickListener {

    private val tag = "OSInputPhonePage"
    /**
     * Compared against "message_login", "forgot_pass" and "change_phone". Any other value keeps
     * the default layout, makes directToMessageLogin return a fresh JumpCodeInfo, and makes
     * nextStep do nothing.
     */
    private var codeAction: String? = null
    /**
     * The number sent with requests and navigation. getCodeBeforeCheck sets it from accepted
     * input, and fillDefPhone may set it from loginNo.
     */
    private var mobile: String? = null
    private var loginNo: String? = null
    /**
     * Both keys are rebuilt as "<mobile>_<globalVenderId>" once a number passes the check, so
     * countdown records are kept per number and vendor. For example, mobile 13800000000 with
     * vendor 7 gives "13800000000_7".
     */
    private var loginTimeKey: String = "def_login_code_count_key"
    private var resetTimeKey: String = "def_reset_code_count_key"
    private var loginRequest: String = ""

    /**
     * 更换手机号、重置密码、验证码登录 等多个入口进入页面，需要根据不同入口展示不同内容
     */
    private fun uiActionState() {
        DMLog.d(tag, "codeAction: $codeAction")
        when (codeAction) {
            "message_login" -> {//验证码登录
                // Code login keeps the logo and big title and hands their placement to
                // resetLayoutWithResolution. Only the title bar is hidden.
                resetLayoutWithResolution(findViewById(R.id.iv_logo), findViewById(R.id.tv_bigTitle))
                findViewById<RelativeLayout>(R.id.rl_title).visibility = View.GONE
                findViewById<View>(R.id.top_layout).setBackgroundResource(android.R.color.transparent)
            }
            "forgot_pass" -> {//重置密码
                findViewById<ImageView>(R.id.iv_logo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_bigTitle).visibility = View.GONE
                // INVISIBLE rather than GONE keeps the protocol row's space, so the layout below
                // does not shift.
                findViewById<LinearLayout>(R.id.ll_protocol).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_count_login).visibility = View.GONE;
                findViewById<TextView>(R.id.tv_title_name).text = context.getString(R.string.reset_pwd_title)
                findViewById<RelativeLayout>(R.id.ll_phone_root).setBackgroundResource(android.R.color.white)
                findViewById<EditText>(R.id.et_phone).setBackgroundResource(R.drawable.bg_gray_radius_4dp)
                findViewById<Shadow>(R.id.sd_cellphone).shadowRound = 0
            }
            "change_phone" -> {//更换手机号
                findViewById<ImageView>(R.id.iv_logo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_bigTitle).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_protocol).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_count_login).visibility = View.GONE
                findViewById<EditText>(R.id.et_phone).hint = context.getString(R.string.input_new_phone)
                findViewById<TextView>(R.id.tv_title_name).text = context.getString(R.string.change_phone)
            }
        }

    }

    /**
     * 填充默认手机号码
     */
    private fun fillDefPhone() {
        // A non-empty mobile wins. Otherwise loginNo is used only if isPhoneNum accepts it, and it
        // is then copied into mobile. The selection puts the cursor after the filled text.
        mobile?.takeIf { it.isNotEmpty() }?.let {
            findViewById<EditText>(R.id.et_phone).setText(it)
            findViewById<EditText>(R.id.et_phone).setSelection(it.length)
        } ?: loginNo?.takeIf { isPhoneNum(it) }?.let {
            findViewById<EditText>(R.id.et_phone).setText(loginNo)
            mobile = loginNo
            findViewById<EditText>(R.id.et_phone).setSelection(it.length)
        }
    }

    /**
     * 获取验证码前校验
     */
    private fun getCodeBeforeCheck(): Boolean {
        // The checks run in order and the first failure toasts and returns false. The length rule
        // counts characters, not digits. Only the two phone failures call errorRandomCodeVerify;
        // the unchecked-protocol failure does not.
        val inputText = findViewById<EditText>(R.id.et_phone).text?.toString();
        if (inputText.isNullOrEmpty()) {
            toast(context.getString(R.string.input_right_phone))
            errorRandomCodeVerify()
            return false
        } else if (inputText.length != 11) {
            toast(context.getString(R.string.input_right_phone))
            errorRandomCodeVerify()
            return false
        } else if (codeAction == "message_login" && !findViewById<AppCompatCheckBox>(R.id.iv_phone_selector).isChecked) {
            toast(context.getString(R.string.str_protocol_tips))
            return false
        }
        // On success this method also stores mobile and both keys. nextStep and
        // directToMessageLogin therefore work on the number that was just validated.
        mobile = inputText;
        val globalVenderId = NetMethod.globalVenderId
        DMLog.d("globalVendorId:$globalVenderId")
        loginTimeKey = "${mobile}_$globalVenderId"
        resetTimeKey = "${mobile}_$globalVenderId"
        return true
    }

    /**
     * 处理底部点击
     */
    private fun initListener() {
        findViewById<LinearLayout>(R.id.ll_count_login).setOnClickListener(this)
        findViewById<Button>(R.id.btn_message_code).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_title_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_phone_clear).setOnClickListener(this)
        findViewById<EditText>(R.id.et_phone).onFocusChangeListener = focusChange
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(textWatch)
        // The checkbox state is restored in a coroutine. If it completes after the listener below
        // is registered, the restore also fires the listener, which stores the same value again.
        launch {
            findViewById<AppCompatCheckBox>(R.id.iv_phone_selector).isChecked = BizUtils.isProtocolSelected()
        }
        findViewById<AppCompatCheckBox>(R.id.iv_phone_selector).setOnCheckedChangeListener { _, isChecked ->
            launch {
                BizUtils.protocolSelected(isChecked)
            }
        }
    }

    /**
     * 再点击按钮--按钮是否可用
     */
    private fun btnMessageEnable() {
        // Any non-empty text enables the button. The 11-character rule is only enforced at click
        // time.
        val inputText = findViewById<EditText>(R.id.et_phone).text?.toString();
        if (inputText.isNullOrEmpty()) {
            findViewById<Button>(R.id.btn_message_code).setBackgroundResource(R.drawable.bg_blue_disable_radius_4dp)
            findViewById<Button>(R.id.btn_message_code).isEnabled = false
        } else {
            findViewById<Button>(R.id.btn_message_code).setBackgroundResource(R.drawable.btn_blue_selector)
            findViewById<Button>(R.id.btn_message_code).isEnabled = true
        }
        findViewById<EditText>(R.id.et_phone).clearShowLogic(findViewById<ImageView>(R.id.iv_phone_clear))
    }

    /**
     * 直接跳转或提示需要滑动验证
     * @return 跳转所需的倒计时信息
     */
    private fun directToMessageLogin(): JumpCodeInfo {
        // Only code login and reset consult their stored countdowns. Every other mode gets a
        // default JumpCodeInfo.
        val jumpCodeInfo = JumpCodeInfo();
        return when (codeAction) {
            "message_login" -> codeCountDownInfoCheck(loginTimeKey)
            "forgot_pass" -> resetCountDownInfoCheck(resetTimeKey)
            else -> jumpCodeInfo
        }
    }

    override fun onPageInit() {
        // Each lifecycle hook reports its stage before calling super.
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.getCanonicalName(), "onPageInit");
        super.onPageInit()
        uiActionState()
        initListener()
        fillDefPhone()
        Privacy.setCommonPrivacyText(context, findViewById(R.id.tv_protocol))
    }

    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.getCanonicalName(), "onPageDidLoad");
        super.onPageDidLoad()
        showKeyBoard(context, findViewById(R.id.et_phone))
        // The slide WebView is prepared once the page has loaded. showVerifyDialog later displays
        // this same WebView inside rl_slide.
        initSlideWebView(findViewById(R.id.slideWebView))
    }

    override fun onPageWillBeHidden() {
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.getCanonicalName(), "onPageWillBeHidden");
        super.onPageWillBeHidden()
        hideKeyBoard(context, findViewById(R.id.et_phone))
    }

    /**
     * 展示验证码跳转页面
     *
     * @param leftDelayTime 剩余倒计时，最多60秒
     */
    private fun jumpToReceiveCodePage(leftDelayTime: Long = 60000L) {
        // The time is capped at 60000 ms with no lower bound. For example, 90000 becomes 60000 and
        // 45000 stays 45000.
        val jumpLeftTime = if (leftDelayTime > 60000L) 60000L else leftDelayTime;
        // The receive page gets codeAction, mobile and the capped time as query parameters.
        navigator.forward("${NavigationURL.messageReceiveUrl}?codeAction=$codeAction&mobile=$mobile&leftDelayTime=$jumpLeftTime")
    }

    /**
     * 滑动验证成功
     *
     * @param codeInfo
     */
    override fun verifySuccess(codeInfo: CaptchaInfo) {
        DMLog.d("finalCodeInfo:$codeInfo")
        // nextStep runs getCodeBeforeCheck again, so any edits made while the slider was open are
        // revalidated.
        nextStep(codeInfo);
    }

    fun messageLogin() {
        if (!getCodeBeforeCheck()) {
            return
        }
        hideKeyBoard(context, findViewById<EditText>(R.id.et_phone))
        // JumpCodeInfo destructures into the remaining time and a flag. When the flag is true the
        // slider is skipped and the receive page opens with that remaining time.
        val (leftDelayTime, directJump) = directToMessageLogin()
        if (directJump)
            jumpToReceiveCodePage(leftDelayTime)
        else
            showVerifyDialog(findViewById<RelativeLayout>(R.id.rl_slide), findViewById<WebView>(R.id.slideWebView))
    }

    override fun hidSlider() {
        findViewById<RelativeLayout>(R.id.rl_slide).alphaDisappear(100)
    }

    /**
     * it is nullable. A null view matches no branch and does nothing.
     */
    override fun onClick(it: View?) {
        when (it?.id) {
            R.id.ll_count_login -> { //验证码登录
                navigator.backward()
            }
            R.id.btn_message_code -> {
                // Only when the previous page URL contains the PCPassword route does the click go
                // straight to messageLogin. Every other route repeats the input checks here, then
                // runs UserAccount.checkTxVerify first, and its callback closes the loading dialog
                // before continuing.
                if (prePageUrl.contains("rn://personalcenter/personalcenter.jsbundle/PCPassword")) {
                    messageLogin()
                } else {
                    // These checks toast and return without calling errorRandomCodeVerify.
                    // messageLogin then runs the full check again after checkTxVerify.
                    val inputText = findViewById<EditText>(R.id.et_phone).text?.toString();
                    if (inputText.isNullOrEmpty()) {
                        toast(context.getString(R.string.input_right_phone))
                        return
                    } else if (inputText.length != 11) {
                        toast(context.getString(R.string.input_right_phone))
                        return
                    } else if (codeAction == "message_login" && !findViewById<AppCompatCheckBox>(R.id.iv_phone_selector).isChecked) {
                        toast(context.getString(R.string.str_protocol_tips))
                        return
                    }
                    UserAccount.checkTxVerify {
                        closeLoading()
                        messageLogin()
                    }
                }
            }
            R.id.ll_title_back -> navigator.backward()
            // Emptying the field triggers textWatch, which disables the send button.
            R.id.iv_phone_clear -> findViewById<EditText>(R.id.et_phone).setText("")
            R.id.tv_protocol -> navigator.forward(NetMethod.AgreeLoginUrl.getUrl())
        }
    }

    /**
     * 接口请求
     *
     * @param codeInfo
     */
    private fun nextStep(codeInfo: CaptchaInfo? = null) {
        if (!getCodeBeforeCheck()) return
        when (codeAction) {
            "forgot_pass" -> {//重置密码入口
                DMLog.d("resetMobile:$mobile")
                showLoading(true)
                // On success the request time is saved under resetTimeKey before forwarding with
                // the default 60000 ms. On failure the error value goes to errorRandomCodeVerify.
                UserAccount.getResetPwdCode(context, mobile!!, codeInfo, {
                    closeLoading()
                    errorRandomCodeVerify()
                    BizInfoManager.getInstance().saveGetResetCodeTime(resetTimeKey)
                    jumpToReceiveCodePage()
                }, {
                    closeLoading()
                    errorRandomCodeVerify(it)
                })
            }
            "message_login" -> {//验证码登录
                DMLog.d("loginMobile:$mobile")
                showLoading(true)
                // Same flow as reset, but the time is stored through saveGetLoginCodeTime under
                // loginTimeKey.
                UserAccount.getMessageLoginCode(context, mobile!!, codeInfo, success = {
                    closeLoading()
                    errorRandomCodeVerify()
                    BizInfoManager.getInstance().saveGetLoginCodeTime(loginTimeKey)
                    jumpToReceiveCodePage()
                }, error = {
                    closeLoading()
                    errorRandomCodeVerify(it)
                })
            }
        }
    }

    /**
     * 输入事件监听
     */
    private val textWatch = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Runs after every edit: it refreshes the button state and clear icon, then re-syncs
            // the protocol checkbox.
            btnMessageEnable()
            protocolControl(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     *焦点改变事件
     */
    private val focusChange = View.OnFocusChangeListener { v, hasFocus ->
        if (v == findViewById<EditText>(R.id.et_phone)) {
            // Only et_phone events are handled. hasFocus is passed so the clear icon can follow
            // focus as well as content.
            findViewById<EditText>(R.id.et_phone).clearShowLogic(findViewById<ImageView>(R.id.iv_phone_clear), hasFocus)
        }
    }

    /**
     * 协议勾选规则
     * @param inputText 输入文字
     */
    fun protocolControl(inputText: String) {
        // The stored selection decides the result in both directions, so the checkbox is forced to
        // match BizUtils.isProtocolSelected(). A tick that was never stored is undone on the next
        // edit.
        launch {
            val userSelected = BizUtils.isProtocolSelected()
            if (findViewById<AppCompatCheckBox>(R.id.iv_phone_selector).isChecked && !userSelected) { // 没有本地缓存
                findViewById<AppCompatCheckBox>(R.id.iv_phone_selector).isChecked = false
            } else if (userSelected && !findViewById<AppCompatCheckBox>(R.id.iv_phone_selector).isChecked) { // 有缓存
                findViewById<AppCompatCheckBox>(R.id.iv_phone_selector).isChecked = true
            }
        }
    }

    /**
     * Reports destruction before the base class tears the page down.
     */
    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.getCanonicalName(), "onPageDestroy");
        super.onPageDestroy()
    }
}
