/*
 * Runs a password-reset page with two password fields, a submit button, per-field visibility
 * toggles and clear icons. After onPageInit sets the title, the views are wired to this page's
 * onClick, one shared text watcher and one shared focus listener. Each edit updates the clear
 * icons and enables the submit button only while both fields hold text. Submitting runs ordered
 * checks: both non-empty, equal, passing isPassFormat, then mobile and resetCode present. Only
 * after all of these pass does it launch UserAccount.resetPwd in the page's MainScope.
 */
package com.priberix.partner.platform.page.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.network.bizrequest.UserAccount
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.isPassFormat
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.util.extensionkit.clearShowLogic
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.wm.os.R

import kotlinx.android.synthetic.main.page_input_rest_pass.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class OSResetPassPage(context: Context) : BaseStatusBarPage(context), View.OnClickListener,
    CoroutineScope by MainScope() {

    //忘记密码请求数据
    private var mobile: String? = null
    /**
     * Together with mobile, this must be non-empty or resetPwd shows an unknown-exception toast
     * and sends nothing.
     */
    private var resetCode: String? = null

    private val tag = "OSResetPassPage"
    /**
     * False means the switch methods treat the field as masked, so the first tap on a toggle shows
     * the plain text.
     */
    private var confirmCanSee: Boolean = false
    private var newCanSee: Boolean = false
    private var resetJob: Job? = null

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle(
            OSResetPassPage::class.java.canonicalName,
            "onPageInit"
        )
        super.onPageInit()

        tv_title_name.text = context.getString(R.string.reset_pwd_title)
        initListener()
    }

    private fun initListener() {
        ll_title_back.setOnClickListener(this)
        btn_reset_complete.setOnClickListener(this)

        //登录密码相关
        iv_confirm_visible.setOnClickListener(this)
        iv_new_visible.setOnClickListener(this)
        iv_new_clear.setOnClickListener(this)
        iv_confirm_clear.setOnClickListener(this)

        // One watcher serves both fields because the enable rule needs both values at once.
        et_new_pass.addTextChangedListener(textWatcher)
        et_confirm_pass.addTextChangedListener(textWatcher)

        // The shared focus listener tells the fields apart by comparing the view it receives.
        et_new_pass.onFocusChangeListener = focusChange
        et_confirm_pass.onFocusChangeListener = focusChange
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        // This also fires after setText("") from a clear icon, so clearing either field disables
        // the button again.
        override fun afterTextChanged(editable: Editable) {
            resetBtnEnable()
        }
    }

    private val focusChange = object: View.OnFocusChangeListener{
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if(view == et_new_pass){
                et_new_pass.clearShowLogic(iv_new_clear, hasFocus)
            }
            if(view == et_confirm_pass){
                et_confirm_pass.clearShowLogic(iv_confirm_clear, hasFocus)
            }
        }
    }

    private fun resetBtnEnable() {
        et_new_pass.clearShowLogic(iv_new_clear)
        et_confirm_pass.clearShowLogic(iv_confirm_clear)

        val newPass = et_new_pass.text?.toString()
        val confirmPass = et_confirm_pass.text?.toString()

        // Only presence is checked here: new "abc" with confirm "" disables the button, while
        // "abc" and "xyz" enable it. Matching and format are checked on submit.
        if (!newPass.isNullOrEmpty() && !confirmPass.isNullOrEmpty()) {
            btn_reset_complete.setBackgroundResource(R.drawable.btn_blue_selector)
            btn_reset_complete.isEnabled = true
        } else {
            btn_reset_complete.setBackgroundResource(R.drawable.bg_blue_disable_radius_4dp)
            btn_reset_complete.isEnabled = false
        }
    }

    private fun resetPwd() {
        val newPass = et_new_pass.text?.toString()
        val confirmPass = et_confirm_pass.text?.toString()

        // Besides guarding, isNullOrEmpty smart-casts newPass to a non-null String for the
        // comparisons and the request below.
        if (newPass.isNullOrEmpty() || confirmPass.isNullOrEmpty()) {
            toast(context.getString(R.string.input_right_pwd_notice))
            return
        }

        // For example, "abc123" against "abc124" stops here with a toast and no request.
        if (newPass != confirmPass) {
            toast(context.getString(R.string.twice_pass_not_same))
            return
        }

        // A format failure shows a dialog with its left button hidden instead of a toast, and
        // still stops before any request.
        if (!isPassFormat(newPass)) {
            OSDialog.OSDBuilder().run {
                setTitle(context.getString(R.string.tip_notice_title))
                setShowLeft(false)
                setContent(context.getString(R.string.pass_tip))
                dialogBuild().show(context)
            }
            return
        }
        // mobile and resetCode are mutable properties that cannot be smart-cast, so the !! below
        // depends on this check.
        if(mobile.isNullOrEmpty() || resetCode.isNullOrEmpty()){
            toast(context.getString(R.string.unknown_exception))
            return
        }
        DMLog.d(tag, "mobile:$mobile")
        // The request runs in the page's MainScope coroutine scope, so it starts on the main
        // dispatcher.
        launch {
            UserAccount.resetPwd(context, mobile!!, resetCode!!, newPass)
        }
    }

    /**
     * Flips between masked and plain display and swaps the icon, keeping confirmCanSee in step
     * with what is shown.
     */
    private fun switchConfirmCanSee() {
        if (confirmCanSee) {
            et_confirm_pass.transformationMethod = PasswordTransformationMethod.getInstance()
            iv_confirm_visible.setBackgroundResource(R.drawable.pass_cant_see)
            confirmCanSee = false
        } else {
            et_confirm_pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            iv_confirm_visible.setBackgroundResource(R.drawable.pass_can_see)
            confirmCanSee = true
        }
        // The cursor is moved to the end after the transformation changes: "abcd" gives index 4,
        // and an empty field gives 0.
        val index = if (!et_confirm_pass.text.isNullOrEmpty()) {
            et_confirm_pass.text.toString().length
        } else {
            0
        }
        et_confirm_pass.setSelection(index)
    }

    /**
     * Does the same as switchConfirmCanSee, but for the new-password field and its own flag and
     * icon.
     */
    private fun switchNewCanSee() {
        if (newCanSee) {
            et_new_pass.transformationMethod = PasswordTransformationMethod.getInstance()
            iv_new_visible.setBackgroundResource(R.drawable.pass_cant_see)
            newCanSee = false
        } else {
            et_new_pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            iv_new_visible.setBackgroundResource(R.drawable.pass_can_see)
            newCanSee = true
        }
        val index = if (!et_new_pass.text.isNullOrEmpty()) {
            et_new_pass.text.toString().length
        } else {
            0
        }
        et_new_pass.setSelection(index)
    }


    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle(
            OSResetPassPage::class.java.canonicalName,
            "onPageDestroy"
        )
        super.onPageDestroy()
        resetJob?.cancel()
    }

    override fun onClick(v: View?) {
        // A null view maps to -1, which matches no branch, so the click is ignored.
        when (v?.id ?:-1) {
            R.id.ll_title_back -> {
                navigator.backward()
            }
            R.id.btn_reset_complete -> {
                resetPwd()
            }
            R.id.iv_confirm_visible -> {
                switchConfirmCanSee()
            }
            R.id.iv_new_visible -> {
                switchNewCanSee()
            }
            // The text watcher reacts to this clear, so the button state and clear icons update
            // without extra calls.
            R.id.iv_new_clear -> {
                et_new_pass.setText("")
            }
            R.id.iv_confirm_clear -> {
                et_confirm_pass.setText("")
            }
        }
    }
}
