/*
 * Runs a login screen. It wires the account and password fields, a protocol checkbox and several
 * buttons. A login tap requires a ticked checkbox and non-empty fields, then calls
 * VersionManager.checkAPPVersion and UserAccount.checkTxVerify, whose callback opens the slider
 * verify dialog. When the slider passes, verifySuccess hands the CaptchaInfo to codeLogin, which
 * confirms the account through OSVersion.confirm and then calls UserAccount.mfaLogin. An MFA
 * answer leads to the message code page. The checkbox is mirrored in BizUtils storage and read
 * back on init, after every text edit and when the page is returned to.
 */
package com.priberix.partner.platform.page.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.KeyboardListener
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.manager.VersionManager
import com.priberix.partner.framework.model.CaptchaInfo
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.bizrequest.UserAccount
import com.priberix.partner.framework.network.versionconfirm.OSVersion
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.hideKeyBoard
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.partner.framework.util.extensionkit.alphaDisappear
import com.priberix.partner.framework.util.extensionkit.clearShowLogic
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.partner.framework.view.navigation.clearMultiNvCache
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.partner.platform.push.PushMessageHelper
import com.priberix.partner.platform.utils.privacy.Privacy
import com.priberix.sdk.holmes.biz.APMBizConfig
import com.priberix.wm.os.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 登录主页面
 */
class OSLoginPage(context: Context) : BaseVerifyPage(context), View.OnClickListener, KeyboardListener {

    /**
     * Class simple name, used as the log tag by checkUserLoginState and onPageInit.
     */
    private val tag = this::class.java.simpleName

    /**
     * Shared by both input fields. After every edit it recomputes the login button and clear
     * icons, then resyncs the checkbox with the stored protocol state.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            loginBtnEnable()
            resumeCacheProtocolState(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }
    /**
     * Read by tokenDialogNotice, which onPageDidLoad calls only when lostTokenMsg is non-empty.
     * Both are set back to null once the dialog is shown, so the same notice appears once.
     */
    private var lostTokenCode: String? = null
    private var lostTokenMsg: String? = null
    /**
     * True while the password is shown as plain text. It starts false (masked) and only
     * switchPassCanSee flips it.
     */
    private var passCanSee = false
    private var successUrl: String? = null


    /**
     * One listener serves both fields. It compares the view with each field and lets
     * clearShowLogic show or hide that field's clear icon according to focus.
     */
    private val focusChange = View.OnFocusChangeListener { v, hasFocus ->
        if (v == findViewById<EditText>(R.id.et_account)) {
            findViewById<EditText>(R.id.et_account).clearShowLogic(findViewById(R.id.iv_account_clear), hasFocus)
        }
        if (v == findViewById<EditText>(R.id.et_password)) {
            findViewById<EditText>(R.id.et_password).clearShowLogic(findViewById(R.id.iv_pass_clear), hasFocus)
        }
    }

    /**
     * Prefills the account with the stored login account and puts the cursor at its end, or at 0
     * when empty. The version label is the app version name prefixed with "V".
     */
    private fun bizDataInit() {
        findViewById<EditText>(R.id.et_account).setText(BizInfoManager.getInstance().getLoginAccount())
        findViewById<EditText>(R.id.et_account)?.text?.let {
            findViewById<EditText>(R.id.et_account)?.setSelection(if (it.isEmpty()) 0 else it.length)
        }
        val version = "V${AndroidUtil.getAppVersionName()}"
        findViewById<TextView>(R.id.tv_version)?.text = version
    }


    /**
     * Reads nothing and checks nothing. On the IO dispatcher it clears stored user and store info,
     * unbinds push and clears OSVersion global info, so the login page starts from a logged-out
     * state.
     */
    private fun checkUserLoginState() {
        launch(Dispatchers.IO) {
            BizInfoManager.getInstance().setUserInfo(null)
            BizInfoManager.getInstance().setStoreInfo(null)
            BizInfoManager.getInstance().clearUserAboutInfo()
            DMLog.d(tag, "unbind and clearUser")
            PushMessageHelper.unBindPush()
            OSVersion.clearGlobalInfo()
        }
    }


    /**
     * 登录接口
     */
    private fun codeLogin(codeInfo: CaptchaInfo? = null) {
        // The account is trimmed but the password is taken as typed, so leading or trailing spaces
        // stay part of the password.
        val account: String? = findViewById<EditText>(R.id.et_account).text?.trim()?.toString()
        val pass: String? = findViewById<EditText>(R.id.et_password).text?.toString()
        // Returns before showLoading, so an empty field never leaves a loading dialog open.
        if (account.isNullOrEmpty() || pass.isNullOrEmpty()) {
            context.getString(R.string.account_or_pass_empty).toast()
            errorRandomCodeVerify()
            return
        }
        // The MFA branches below call closeLoading before navigating or on their error.
        showLoading(false)
        // The account's edition (vendor and domain) is settled first; the login goes to its hosts.
        OSVersion.confirm(context, account, pass) { _, _ -> launch {
            // Only error and mfa callbacks are passed. In the mfa branch, codeCountDownInfoCheck
            // for this account decides the route: when directTo is true, the page opens at once
            // with its duration and confirmKey and no new code is requested. Otherwise
            // getMessageLoginCode is called first.
            UserAccount.mfaLogin(
                context, account, pass, codeInfo, 1, null, null,
                error = {
                    DMLog.d("errorCodeLogin")
                    errorRandomCodeVerify(it)
                },
                mfa = { mfaInfo ->
                    val codeCountDownInfo = codeCountDownInfoCheck(account)
                    val leftDelayTime = codeCountDownInfo.duration
                    val directToMessagePage = codeCountDownInfo.directTo
                    if (directToMessagePage) {
                        DMLog.d("mfa directToMessagePage")
                        closeLoading()
                        mfaMessagePageTo(account, leftDelayTime, mfaInfo.confirmKey)
                    } else {
                        // On success the send time is saved with saveLoginCodeTime before
                        // navigating. The leftDelayTime default of 60000 ms is used, and
                        // mfaUserSecretInfo is passed along only on this path.
                        UserAccount.getMessageLoginCode(
                            context, account, codeInfo, 1,
                            success = {
                                closeLoading()
                                errorRandomCodeVerify()
                                saveLoginCodeTime(account)
                                mfaMessagePageTo(
                                    account, mfaKey = mfaInfo.confirmKey,
                                    mfaUserSecretInfo = mfaInfo.mfaUserSecretInfo
                                )
                            },
                            error = {
                                closeLoading()
                                errorRandomCodeVerify(it)
                            }
                        )
                    }
                }
            )
        } }

    }


    /**
     * 一些控件的状态设置
     */
    private fun initListener() {
        // Each click listener here routes to onClick, which switches on the view id.
        findViewById<Button>(R.id.btn_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forgot).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_message_login).setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_visible).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_account_clear).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pass_clear).setOnClickListener(this)

        findViewById<EditText>(R.id.et_account).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_password).addTextChangedListener(textWatcher)

        findViewById<EditText>(R.id.et_account).onFocusChangeListener = focusChange
        findViewById<EditText>(R.id.et_password).onFocusChangeListener = focusChange

        // 主动请求一次状态
        launch {

            // Runs in the page's coroutine scope and seeds the checkbox from the stored protocol
            // choice before any toggle.
            findViewById<AppCompatCheckBox>(R.id.iv_selector).isChecked = BizUtils.isProtocolSelected()
        }
        // Every toggle, including ones made in code by the resume methods, is written back through
        // controlProtocolState.
        findViewById<AppCompatCheckBox>(R.id.iv_selector).setOnCheckedChangeListener { buttonView, isChecked ->
            controlProtocolState(isChecked)
        }
    }

    /**
     * Persists the checkbox value with BizUtils.protocolSelected inside a coroutine.
     * resumeCacheProtocolState and resumeProtocolState read it back later.
     */
    private fun controlProtocolState(checked: Boolean) {
        launch {
            findViewById<EditText>(R.id.et_account).text.toString()
            BizUtils.protocolSelected(checked)

        }
    }

    /**
     * 登录按钮状态变化方法
     */
    private fun loginBtnEnable() {
        // Unlike codeLogin, the account is not trimmed here. An account of only spaces enables the
        // button, and onClick then trims it and shows the empty-field toast.
        val account: String? = findViewById<EditText>(R.id.et_account).text?.toString()
        val pass: String? = findViewById<EditText>(R.id.et_password).text?.toString()
        if (!account.isNullOrEmpty() && !pass.isNullOrEmpty()) {
            findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.btn_blue_selector)
            findViewById<Button>(R.id.btn_login).isEnabled = true
        } else {
            findViewById<Button>(R.id.btn_login).setBackgroundResource(R.drawable.bg_blue_disable_radius_4dp)
            findViewById<Button>(R.id.btn_login).isEnabled = false
        }

        // Refreshes both clear icons from the current text after each edit.
        findViewById<EditText>(R.id.et_account)?.clearShowLogic(findViewById(R.id.iv_account_clear))
        findViewById<EditText>(R.id.et_password)?.clearShowLogic(findViewById(R.id.iv_pass_clear))
    }

    /**
     * 消息登录跳转
     * mobile 手机号，loginNo: 登录号
     */
    private fun messagePageTo(mobile: String? = null, loginNo: String? = null) {
        // Null arguments are written into the URL as the text "null". For example, the
        // message-login click calls messagePageTo() and gets mobile=null&loginNo=null.
        navigator.forward("${NavigationURL.inputPhoneUrl}?codeAction=message_login&mobile=$mobile&loginNo=$loginNo")
    }

    /**
     * mfa 校验码校验页
     */
    private fun mfaMessagePageTo(
        account: String? = null,
        leftDelayTime: Long = 60 * 1000,
        mfaKey: String? = null,
        mfaUserSecretInfo: String? = null,
    ) {
        DMLog.d("mfaAccount: $account")
        // Caps the countdown at 60 seconds. A leftDelayTime of 90000 becomes 60000, while 45000 is
        // passed on unchanged.
        val countDownTimeMax = 60 * 1000L
        var finalCountDownTime = leftDelayTime
        if (leftDelayTime > countDownTimeMax) {
            finalCountDownTime = countDownTimeMax
        }
        navigator.forward("${NavigationURL.messageReceiveUrl}?codeAction=mfa_message_login&mobile=$account&mfaUserSecretInfo=$mfaUserSecretInfo&leftDelayTime=$finalCountDownTime&mfaPrivateKey=$mfaKey")
    }

    /**
     * 密码重置
     */
    fun resetPassToPhonePage() {
        navigator.forward("${NavigationURL.inputPhoneUrl}?codeAction=forgot_pass")
    }

    /**
     * The phone argument is not read. When the checkbox and the stored value differ, the checkbox
     * is set to the stored value. That change fires the checked listener, which stores the same
     * value again.
     */
    private fun resumeCacheProtocolState(phone: String) {
        launch {
            val cacheState = BizUtils.isProtocolSelected()
            if (findViewById<AppCompatCheckBox>(R.id.iv_selector).isChecked && !cacheState) {
                findViewById<AppCompatCheckBox>(R.id.iv_selector).isChecked = false
            } else if (cacheState && !findViewById<AppCompatCheckBox>(R.id.iv_selector).isChecked) {
                findViewById<AppCompatCheckBox>(R.id.iv_selector).isChecked = true
            }
        }

    }

    /**
     * 页面执行onPageWillBackward后去读取cache状态
     */
    private fun resumeProtocolState() {
        launch {

            findViewById<EditText>(R.id.et_account).text.toString()
            findViewById<AppCompatCheckBox>(R.id.iv_selector).isChecked = BizUtils.isProtocolSelected()

        }
    }

    /**
     * Toggles between masked and plain text and swaps the eye icon to match. Afterwards the cursor
     * is put back at the end of the password, or at 0 if it is empty.
     */
    private fun switchPassCanSee() {
        if (passCanSee) {
            findViewById<EditText>(R.id.et_password).transformationMethod = PasswordTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.iv_visible).setBackgroundResource(R.drawable.pass_cant_see)
            passCanSee = false
        } else {
            findViewById<EditText>(R.id.et_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.iv_visible).setBackgroundResource(R.drawable.pass_can_see)
            passCanSee = true
        }
        findViewById<EditText>(R.id.et_password).text?.let {
            findViewById<EditText>(R.id.et_password).setSelection(if (it.isEmpty()) 0 else it.length)
        }
    }

    private fun tokenDialogNotice() {
        DMLog.d("tokenLostCode:$lostTokenCode   tokenLostMsg:$lostTokenMsg")
        val resetPass = "3021" == lostTokenCode
        val primaryBtnTitle = context.getString(if (resetPass) R.string.ok else R.string.i_know)
        OSDialog.OSDBuilder().apply {
            // Falls back to the token_kick_off_notice string when lostTokenMsg is null.
            setTitle(lostTokenMsg ?: context.getString(R.string.token_kick_off_notice))
            setRightTitle(primaryBtnTitle)
            setRightCall {
                if (resetPass) {
                    resetPassToPhonePage()
                } else {
                    VersionManager.checkAPPVersion(3)
                }

            }
        }.dialogBuild().show(context)
        lostTokenCode = null
        lostTokenMsg = null
    }

    /**
     * 如果 page context 中存在 phone 数据，填充进账号输入框中。
     */
    fun fillUserAccountIfExists() {
        // Acts only when the page context holds a "phone" key. A null value fills the field with
        // "" rather than the text "null".
        val dataMp = pageContextsParams
        if (!dataMp.isNullOrEmpty()) {
            if (dataMp.containsKey("phone") && findViewById<EditText>(R.id.et_account) != null) {
                val data = if (dataMp["phone"] == null) {
                    ""
                } else {
                    dataMp["phone"].toString()
                }
                findViewById<EditText>(R.id.et_account).setText(data)
            }
        }
    }

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle(
            OSLoginPage::class.java.name,
            "onPageInit"
        )
        super.onPageInit()
        resetLayoutWithResolution(
            findViewById(R.id.iv_logo),
            findViewById(R.id.tv_bigTitle)
        )
        Log.d(tag, "onPageInit")
        // Clearing of stored login state runs in the background while the listeners below are
        // attached.
        checkUserLoginState()
        initListener()
        // Paired with removeKeyBoardListener in onPageDestroy, so the page stops getting keyboard
        // callbacks once it is gone.
        Main.getInstance().addKeyBoardListener(this)
        Privacy.setCommonPrivacyText(
            context,
            findViewById<TextView>(R.id.tv_protocol)
        )
        APMBizConfig.updateInfo("", "", "")
    }

    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle(
            OSLoginPage::class.java.name,
            "onPageDidLoad"
        )
        super.onPageDidLoad()
        bizDataInit()
        clearMultiNvCache()
        if (!lostTokenMsg.isNullOrEmpty()) {
            // Shown only when a token-loss message is present. The dialog itself clears both
            // fields afterwards.
            tokenDialogNotice()
        }
        // Prepares the slider web view that showVerifyDialog later displays after a login tap.
        initSlideWebView(findViewById(R.id.slideWebView))
    }

    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle(
            OSLoginPage::class.java.name,
            "onPageDestroy"
        )
        super.onPageDestroy()
        Main.getInstance().removeKeyBoardListener(this)
        // Cancels this page's coroutine scope, so pending launch blocks that touch its views do
        // not run after destroy.
        this.cancel()
    }

    override fun onPageWillBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle(
            OSLoginPage::class.java.name,
            "onPageWillBackwardToMe"
        )
        super.onPageWillBackwardToMe()
        // Reloads the stored protocol choice when another page pops back to this one, since that
        // page may have changed it.
        resumeProtocolState()
    }

    override fun pageReload() {
        super.pageReload()
        val dataMp = pageContextsParams
        if (!dataMp.isNullOrEmpty()) {
            // Only the presence of the "mfaMessageBack" key matters, not its value. Returning from
            // the MFA page then clears the password, while the account stays filled.
            if (dataMp.containsKey("mfaMessageBack") && findViewById<EditText>(R.id.et_password) != null) {
                findViewById<EditText>(R.id.et_password).setText("")
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                // The keyboard is hidden before any check, so it also closes when a toast blocks
                // the login.
                val password: String? = findViewById<EditText>(R.id.et_password).text?.toString()
                hideKeyBoard(context, findViewById(R.id.et_password))
                // The protocol check comes before the empty-field check. With the box unticked,
                // only the protocol toast appears, whatever the fields hold.
                if (!findViewById<AppCompatCheckBox>(R.id.iv_selector).isChecked) {
                    context.getString(R.string.str_protocol_tips).toast()
                } else {
                    var account: String? = findViewById<EditText>(R.id.et_account).text?.trim()?.toString()
                    if (account.isNullOrEmpty() || password.isNullOrEmpty()) {
                        context.getString(R.string.account_or_pass_empty).toast()
                    } else {
                        VersionManager.checkAPPVersion(3)
                        // No login request is sent here. The callback closes loading and shows the
                        // slider, and the actual login starts in verifySuccess once the slider
                        // passes.
                        UserAccount.checkTxVerify({
                            closeLoading()
                            showVerifyDialog(findViewById(R.id.rl_slide), findViewById(R.id.slideWebView))
                        })
                    }
                }
            }

            R.id.tv_forgot -> {
                resetPassToPhonePage()
            }
            R.id.ll_message_login -> {
                messagePageTo()
            }

            R.id.iv_visible -> {
                switchPassCanSee()
            }
            R.id.agreement -> {
                navigator.forward(NetMethod.AgreeLoginUrl.url)
            }

            R.id.iv_account_clear -> {
                findViewById<EditText>(R.id.et_account).setText("")
            }
            R.id.iv_pass_clear -> {
                findViewById<EditText>(R.id.et_password).setText("")
            }
        }

    }


    override fun keyboardDidShow(params: java.util.HashMap<String, Any>) {
        // Hides the message-login entry while the soft keyboard is up. keyboardDidHide restores
        // it.
        findViewById<LinearLayout>(R.id.ll_message_login).visibility = View.GONE
    }

    override fun keyboardDidHide(params: java.util.HashMap<String, Any>) {
        findViewById<LinearLayout>(R.id.ll_message_login).visibility = View.VISIBLE
    }

    override fun hidSlider() {
        // Fades out the slider container. The delay value 100L is passed straight to
        // alphaDisappear.
        findViewById<RelativeLayout>(R.id.rl_slide).alphaDisappear(100L)
    }

    /**
     * 滑块验证通过后，进行登录
     */
    override fun verifySuccess(codeInfo: CaptchaInfo) {
        // codeLogin reads the fields again, so any edit made while the slider was open is what
        // gets sent.
        DMLog.d("finalCodeInfo:$codeInfo")
        codeLogin(codeInfo)
    }

}
