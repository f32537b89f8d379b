/*
 * Runs the MFA login screen, which has an account field, a password field with show/hide and clear
 * icons, a login button, a forgot-password link and a back row. onPageInit wires the click, text
 * and focus listeners, and onPageDidLoad then fills the account field, shows the app version and
 * sets the button state. Every edit in either field goes through loginBtnEnable, so the button is
 * enabled only while both fields hold text. A login click launches UserAccount.mfaLogin on the
 * main coroutine scope, and both the back key and the back row open a confirmation dialog.
 */
package com.priberix.partner.platform.page.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.KeyboardListener
import com.priberix.partner.framework.network.bizrequest.UserAccount
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.hideKeyBoard
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.util.extensionkit.clearShowLogic
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.wm.os.R

import java.util.HashMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * @description: MFA登录
 */
class OSMFALoginPage : BaseStatusBarPage, View.OnClickListener, CoroutineScope, KeyboardListener {
    private val tag = OSMFALoginPage::class.java.simpleName
    /**
     * Backs coroutineContext, so launch in onClick runs on MainScope's main dispatcher.
     */
    private val mainScope = MainScope()
    /**
     * Records whether the password is shown in plain text. It starts false, and switchPassCanSee
     * reads it and flips it.
     */
    private var passCanSee = false
    /**
     * Used by the login click as the account to sign in with. The empty check there reads this
     * field, not the account EditText.
     */
    private var account: String? = null
    /**
     * Passed to UserAccount.mfaLogin along with the account and password.
     */
    private var mfaPrivateKey: String? = null
    /**
     * Written into the account EditText in onPageDidLoad.
     */
    private var mfaUserSecretInfo: String? = null

    /**
     * Shared by both EditTexts, so every edit in either one re-evaluates the login button.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            loginBtnEnable()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Matches the view against each field by identity, then passes that field's clear icon and the
     * focus flag to clearShowLogic.
     */
    private val focusChange = View.OnFocusChangeListener{v, hasFocus ->
        if (v === findViewById<EditText>(R.id.mfa_account)){
            findViewById<EditText>(R.id.mfa_account).clearShowLogic(findViewById<ImageView>(R.id.mfa_account_clear), hasFocus)
        }
        if (v === findViewById<EditText>(R.id.mfa_password)){
            findViewById<EditText>(R.id.mfa_password).clearShowLogic(findViewById<ImageView>(R.id.mfa_pass_clear), hasFocus)
        }
    }

    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    constructor(mContext: Context) : super(mContext)

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle(OSMFALoginPage::class.java.name, "onPageInit")
        super.onPageInit()
        // Listeners are attached here, before onPageDidLoad sets any text, so the setText there
        // already triggers textWatcher.
        initListener()
    }

    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle(OSMFALoginPage::class.java.name, "onPageDidLoad")
        super.onPageDidLoad()
        findViewById<EditText>(R.id.mfa_account).setText(mfaUserSecretInfo)
        var appVersion = "V${AndroidUtil.getAppVersionName()}"
        findViewById<TextView>(R.id.tv_version).text = appVersion
        // Called directly as well, so the button state is set even if no text change fires.
        loginBtnEnable()
    }

    /**
     * Shows the same dialog as the back row and returns false. The dialog's confirm action is what
     * navigates back.
     */
    override fun onEnableBackPressed(): Boolean {
        CollectionGalleonAction.collectionPageLifecycle(OSMFALoginPage::class.java.name, "onEnableBackPressed")
        mfaBackNotice()
        return false
    }

    private fun initListener() {
        findViewById<Button>(R.id.mfa_login).setOnClickListener(this)
        findViewById<TextView>(R.id.mfa_forgot).setOnClickListener(this)
        findViewById<ImageView>(R.id.mfa_visible).setOnClickListener(this)
        findViewById<ImageView>(R.id.mfa_account_clear).setOnClickListener(this)
        findViewById<ImageView>(R.id.mfa_pass_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_back_login).setOnClickListener(this)
        findViewById<EditText>(R.id.mfa_account).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.mfa_password).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.mfa_account).onFocusChangeListener = focusChange
        findViewById<EditText>(R.id.mfa_password).onFocusChangeListener = focusChange
    }

    /**
     * 登录按钮状态
     */
    private fun loginBtnEnable() {
        // Password is checked first, then account. For example, account "a" with an empty
        // password, or password "x" with an empty account, both give the disabled background and
        // isEnabled false. Only two non-empty fields enable the button.
        var pass = findViewById<EditText>(R.id.mfa_password).text?.toString()
        var acc = findViewById<EditText>(R.id.mfa_account).text?.toString()
        if (pass.isNullOrEmpty()) {
            findViewById<Button>(R.id.mfa_login).setBackgroundResource(R.drawable.bg_blue_disable_radius_4dp)
            findViewById<Button>(R.id.mfa_login).isEnabled = false
        } else if (acc.isNullOrEmpty()) {
            findViewById<Button>(R.id.mfa_login).setBackgroundResource(R.drawable.bg_blue_disable_radius_4dp)
            findViewById<Button>(R.id.mfa_login).isEnabled = false
        } else {
            findViewById<Button>(R.id.mfa_login).setBackgroundResource(R.drawable.btn_blue_selector)
            findViewById<Button>(R.id.mfa_login).isEnabled = true
        }
        // Runs on every text change and refreshes the password clear icon through clearShowLogic,
        // with no focus argument.
        findViewById<EditText>(R.id.mfa_password).clearShowLogic(
            findViewById<ImageView>(R.id.mfa_pass_clear)
        )
    }

    /**
     * 返回提醒
     */
    private fun mfaBackNotice() {
        // The left button is shown, but only the right button gets a callback, which calls
        // navigator.backward with 2 and null.
        val builder = OSDialog.OSDBuilder().apply {
            setTitle(context.getString(R.string.tips))
            setContent(context.getString(R.string.mfa_back_notice))
            setShowLeft(true)
            setRightCall {
                navigator.backward(2, null)
            }
        }
        val dialog = builder.dialogBuild()
        dialog.show(context)
    }

    /**
     * 忘记密码，跳转输入手机号页面
     */
    private fun resetPassToPhonePage() {
        // Opens the phone-input page with codeAction=forgot_pass in the query. Emptying the
        // password afterwards also re-runs loginBtnEnable through textWatcher, which disables the
        // button.
        navigator.forward(NavigationURL.inputPhoneUrl + "?codeAction=forgot_pass")
        findViewById<EditText>(R.id.mfa_password).setText("")
    }

    /**
     * 显示/隐藏密码
     */
    private fun switchPassCanSee() {
        //密码是否可见
        if (passCanSee) {
            //密码不可见
            findViewById<EditText>(R.id.mfa_password).transformationMethod = PasswordTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.mfa_visible).setBackgroundResource(R.drawable.pass_cant_see)
            passCanSee = false
        } else {
            //密码可见
            findViewById<EditText>(R.id.mfa_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
            findViewById<ImageView>(R.id.mfa_visible).setBackgroundResource(R.drawable.pass_can_see)
            passCanSee = true
        }
        //设置光标在末端
        val index = if (!findViewById<EditText>(R.id.mfa_password).text.isNullOrEmpty()) {
            findViewById<EditText>(R.id.mfa_password).text.toString().length
        } else 0
        findViewById<EditText>(R.id.mfa_password).setSelection(index)
    }

    override fun onClick(v: View?) {
        // If v is null, the safe call matches no branch and the click is ignored.
        when (v?.id) {
            R.id.mfa_login -> {   // 登录
                //隐藏键盘
                hideKeyBoard(context, findViewById<EditText>(R.id.mfa_password))
                val pass = findViewById<EditText>(R.id.mfa_password).text?.toString()
                // If the account field or the typed password is empty, a toast is shown and
                // nothing is sent.
                if (account.isNullOrEmpty() || pass.isNullOrEmpty()) {
                    context.getString(R.string.account_or_pass_empty).toast()
                } else {
                    //登录
                    showLoading(false)
                    launch {
                        // account!! cannot throw here, because the check above already rejected a
                        // null account.
                        UserAccount.mfaLogin(context,
                            account!!, pass, null,
                            2, mfaPrivateKey, "mfa_account_login", { })
                    }
                }
            }
            R.id.mfa_forgot -> {
                resetPassToPhonePage()
            }
            R.id.mfa_visible -> {
                switchPassCanSee()
            }
            R.id.mfa_account_clear -> {
                // Clearing through setText also fires textWatcher, so the button state updates.
                findViewById<EditText>(R.id.mfa_account).setText("")
            }
            R.id.mfa_pass_clear -> {
                // Clearing through setText fires textWatcher too, so the login button is disabled
                // again.
                findViewById<EditText>(R.id.mfa_password).setText("")
            }
            R.id.ll_back_login -> {
                mfaBackNotice()
            }
        }
    }


    override fun keyboardDidShow(params: HashMap<String, Any>) {
        // The version row is hidden while the keyboard is up and restored in keyboardDidHide.
        findViewById<LinearLayout>(R.id.ll_vsersion_layout).visibility = View.GONE
    }

    override fun keyboardDidHide(params: HashMap<String, Any>) {
        findViewById<LinearLayout>(R.id.ll_vsersion_layout).visibility = View.VISIBLE

    }
}
