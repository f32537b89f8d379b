/*
 * Runs a six-box SMS verification code page for three flows chosen by codeAction: code login,
 * second-factor (MFA) login and password reset. Every box is an EditText sharing one TextWatcher,
 * key listener and focus listener. Typing moves focus forward through switchNexFocus, delete moves
 * it back, and a multi-character insert is spread over the boxes by copyDispatchToEt. When the
 * last box is reached or a paste ends, checkAllInputComplete joins the digits and sends them to
 * codeLogin or verifyCode, while a resend countdown and a slide verification control when a new
 * code can be requested. onPageInit must fill the lateinit box lists and currFocusEt before
 * anything else reads them.
 */
package com.priberix.partner.platform.page.login

import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.priberix.burycode.CollectionGalleonAction
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.partner.framework.model.CaptchaInfo
import com.priberix.partner.framework.network.bizrequest.UserAccount
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.DMLog
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.extensionkit.alphaDisappear
import com.priberix.partner.framework.util.extensionkit.fillColorIndex
import com.priberix.partner.framework.util.toast
import com.priberix.partner.framework.util.hideKeyBoard
import com.priberix.partner.framework.util.showKeyBoard
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.partner.platform.page.NavigationURL
import com.priberix.partner.platform.view.Shadow
import com.priberix.wm.os.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * As a MainScope CoroutineScope, launch runs on the main thread, and cancel() in onPageDestroy
 * stops any login request still pending.
 */
class OSMessageReceivePage(context: Context) : BaseVerifyPage(context), View.OnClickListener, CoroutineScope by MainScope() {
    private val tag = "OSMessageReceivePage"
    /**
     * Horizontal padding in dp, taken from the screen width before it is split among the six boxes
     * in resetCodeLayout.
     */
    private val rootPadding = 60
    /**
     * Boxes in display order; the list index is what inputIndex refers to, so collectIntoList must
     * keep them in layout order.
     */
    private lateinit var codeEts: MutableList<EditText>
    private lateinit var sdRoots: MutableList<Shadow>
    /**
     * Box that last gained focus, kept current by focusChange; initChangeListener must set it
     * before the TextWatcher or the keyboard helpers read it.
     */
    private lateinit var currFocusEt: EditText
    /**
     * Selects the flow: "message_login", "mfa_message_login" or "forgot_pass"; with any other
     * value a completed code is not submitted.
     */
    private var codeAction: String? = null
    private var mobile: String? = null
    private var newPass: String? = null
    private var mfaPrivateKey: String? = null
    private var mfaUserSecretInfo: String? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Countdown length in ms. 0 means no countdown has started yet, and it is set back to 60000
     * whenever a countdown finishes.
     */
    private var leftDelayTime: Long = 0
    /**
     * Index 0..5 of the box switchNexFocus last focused, or one less than that after a backward
     * step cleared a box.
     */
    private var inputIndex: Int = 0
    /**
     * Direction of the last move; a forward move that follows a backward one adds 2 to make up for
     * the decrement done when a box is cleared.
     */
    private var preDirection: Direction = Direction.FORWARD
    /**
     * Raised while copyDispatchToEt writes into the boxes so the TextWatcher ignores those writes.
     */
    private var pasting: Boolean = false

    enum class Direction {
        FORWARD, BACKWARD
    }

    /**
     * Focuses codeEts[inputIndex] and makes every other box gray and unfocusable. Example with
     * boxes 0-2 filled and focus on box 3: delete sets the index to 2, focuses box 2, clears it
     * and leaves the index at 1; typing into box 2 then gives 1 + 2 = 3.
     */
    private fun switchNexFocus(curDirection: Direction = Direction.FORWARD) {
        val isClearToBack: Boolean = when (curDirection) {
            Direction.FORWARD -> {
                inputIndex =
                    if (preDirection == Direction.BACKWARD) {
                        inputIndex + 2
                    } else {
                        inputIndex + 1
                    }
                preDirection = Direction.FORWARD
                false
            }
            Direction.BACKWARD -> {
                if (preDirection == Direction.FORWARD) {
                    //如果不是已经在最后一个节点了，向后排查走两个,
                    if (inputIndex != 5) {
                        inputIndex -= 1
                    }
                }
                // At 0 the decrement after clearing cannot happen, so the next forward move must
                // add only 1.
                if (inputIndex <= 0) {
                    preDirection = Direction.FORWARD
                } else {
                    preDirection = Direction.BACKWARD
                }
                true
            }
        }
        // Keeps the index inside the six boxes; typing into box 5 yields 6, which is held at 5.
        if (inputIndex < 0) {
            inputIndex = 0
        }
        if (inputIndex > 5) {
            inputIndex = 5
        }
        codeEts.forEach { et ->
            if (et != codeEts[inputIndex]) {
                et.clearFocus()
                et.isFocusableInTouchMode = false
                et.setBackgroundResource(R.drawable.bg_gray_radius_4dp)
            } else {
                et.isFocusableInTouchMode = true
                et.requestFocus()
                et.setBackgroundResource(R.drawable.bg_white_blue_stroke_radius_4dp)
                // Puts the cursor after any existing text so that new input is appended.
                et.setSelection(et.text?.toString()?.length ?: 0)
                // Only a backward move empties the newly focused box, and it then lowers the index
                // to match.
                if (isClearToBack) {
                    et.setText("")
                    if (inputIndex > 0) {
                        inputIndex--
                    }
                }
            }
        }
        // Reaching the last box, by a step or by the clamp, tries to submit; the check returns
        // early while any box is blank.
        if (inputIndex == 5) {
            checkAllInputComplete()
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }


        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        // s is the box's full text after the change, with count characters inserted at start. A
        // deletion (count 0) only reaches the log branches, because moving back on delete is
        // handled by keyListener.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            DMLog.d("s2: $s  start: $start before: $before count: $count")
            if (this@OSMessageReceivePage.pasting) {
                DMLog.d("pasting....")
                return
            }
            // Several characters arriving at once, such as a paste, are spread over the boxes from
            // the first box on.
            if (count > 1) {
                copyDispatchToEt(s)
                return
            }
            // A character typed after existing content: box "3" with "5" typed after it gives s
            // "35" and start 1, and the box is set back to "3" before focus moves on.
            if (start > 0) {
                if (count == 1) {
                    val str = s?.subSequence(0, start)
                    //这里多输入会导致s 太多，所以 截取一下 除当前焦点 以外 的内容
                    s?.let {
                        try {
                            currFocusEt.text.replace(0, min(s.length, currFocusEt.text.length), str)
                        } catch (e: Exception) {
                            // A failure is reported and the focus still moves forward.
                            CollectionTryCatchInfo.collectCatchException(e)
                            e.printStackTrace()
                        }
                    }
                    switchNexFocus(Direction.FORWARD)
                } else {
                    DMLog.e("Logic2!")
                }
            } else { //第一个文本框 的 输入逻辑
                // An insert at position 0. In an empty box s is just the new character; if the box
                // held "3" and "5" was typed before it, s is "53" and the box is cut down to s[1],
                // "3".
                val afterModifyLen = s?.length
                if (count == 1) {
                    afterModifyLen?.let {
                        if (it > 1) {
                            val intactS = s?.subSequence(1, 2)
                            currFocusEt.text.replace(0, it, intactS)
                        }
                    }
                    switchNexFocus(Direction.FORWARD)
                } else {
                    DMLog.e("Logic1!")
                }
            }
        }
    }

    /**
     * Keeps currFocusEt on the box the user or switchNexFocus last focused; losing focus changes
     * nothing.
     */
    private val focusChange = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            currFocusEt = v as EditText
        }
    }

    /**
     * Reacts only to delete key-down; returning false leaves the event unconsumed, so the EditText
     * still handles the key itself.
     */
    private val keyListener = View.OnKeyListener { editText, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
            switchNexFocus(Direction.BACKWARD)
        }

        false
    }

    //    判断是否全部输入完成
    private fun checkAllInputComplete() {
        // Joins the six trimmed box texts in order and returns without submitting if any box is
        // blank. Both login actions go to codeLogin and "forgot_pass" goes to verifyCode.
        val builder = StringBuilder()
        for (et in codeEts) {
            val str = et.text?.toString()
            if (str.isNullOrBlank()) {
                return
            } else {
                builder.append(str.trim())
            }
        }
        val loginCode = builder.toString()
        DMLog.d(tag, "loginCode: $loginCode")
        DMLog.d(tag, "codeAction: $codeAction")
        when (codeAction) {
            "message_login", "mfa_message_login" -> {
                //业务1：验证码登录
                codeLogin(loginCode)
            }
            "forgot_pass" -> {
                //业务2：重置密码
                verifyCode(loginCode)
            }
            else -> {
            }
        }
    }

    /**
     * Sends identifyType 1 and the stored mfaPrivateKey only for "mfa_message_login"; plain code
     * login sends 2 and null. On error the boxes are cleared with the white default. If a second
     * factor is required, loading closes and the MFA login page opens with the returned key and
     * secret info. mobile must be non-null here or !! throws.
     */
    private fun codeLogin(loginCode: String) {
        showLoading(false)
        launch {
            UserAccount.mfaLogin(
                context,
                mobile!!,
                code = loginCode,
                identifyType = if (codeAction == "mfa_message_login") 1 else 2,
                mfaPrivateKey = if (codeAction == "mfa_message_login") mfaPrivateKey else null,
                mfaAction = codeAction,
                error = {
                    resetCodeEt()
                },
                mfa = {
                    closeLoading()
                    //如果需要进行二次验证，跳转 MFA 登录页
                    jumpToMFALoginPage(
                        it.confirmKey,
                        it.mfaUserSecretInfo,
                        mobile!!
                    )
                })
        }
    }

    /**
     * Checks the code for the "forgot_pass" flow, and either outcome clears the boxes back to
     * gray. On success the reset-password page opens with mobile and the code as query parameters.
     */
    private fun verifyCode(resetCode: String) {
        showLoading(false)
        UserAccount.verifyMessageCode(resetCode, mobile!!, success = {
            closeLoading()
            resetCodeEt(R.drawable.bg_gray_radius_4dp)
            navigator.forward("${NavigationURL.resetPassUrl}?mobile=$mobile&resetCode=$resetCode")
        }, error = {
            resetCodeEt(R.drawable.bg_gray_radius_4dp)
            closeLoading()
        })
    }

    /**
     * Clears every box, focuses only the first with the blue stroke and gives the others bgRes. It
     * then restores the start state, so the next digit typed moves focus to box 1. The setText
     * calls reach the TextWatcher with count 0, which only logs.
     */
    private fun resetCodeEt(bgRes: Int = R.drawable.bg_white_radius_4dp) {
        for (i in codeEts.indices) {
            codeEts[i].setText("")
            if (i == 0) {
                changeFocusEt(codeEts[i], true)
                codeEts[i].setBackgroundResource(R.drawable.bg_white_blue_stroke_radius_4dp)
            } else {
                changeFocusEt(codeEts[i], false)
                ///只有非忘记密码的逻辑 才走 重置页面样式
                codeEts[i].setBackgroundResource(bgRes)
            }
        }
        inputIndex = 0
        preDirection = Direction.FORWARD
    }

    private fun collectIntoList() {
        // Order matters: index 0 must be the leftmost box, because inputIndex and copyDispatchToEt
        // address the boxes by position.
        codeEts = mutableListOf(
            findViewById(R.id.et_code1), findViewById(R.id.et_code2), findViewById(R.id.et_code3)
            , findViewById(R.id.et_code4), findViewById(R.id.et_code5), findViewById(R.id.et_code6)
        )
        findViewById<EditText>(R.id.et_code2).isClickable = false
        sdRoots = mutableListOf(
            findViewById(R.id.sd_code1), findViewById(R.id.sd_code2), findViewById(R.id.sd_code3)
            , findViewById(R.id.sd_code4), findViewById(R.id.sd_code5), findViewById(R.id.sd_code6)
        )
    }

    /**
     * Makes every box square at (screen width − 60dp) / 6. For example, a 1080 px screen where
     * 60dp is 180 px gives (1080 − 180) / 6 = 150 px. The first shadow's single LayoutParams
     * object is assigned to all six boxes.
     */
    private fun resetCodeLayout() {
        val screenWidth = AndroidUtil.getScreenWidth(context)
        DMLog.d("screenWidth  $screenWidth")
        //只有 验证码 去 展示成6个 宫格，且每个宫格等宽
        val lp = sdRoots[0].layoutParams
        val dialogWidth = (screenWidth - AndroidUtil.dip2px(context, rootPadding))
        val singleCodeWidth = dialogWidth / 6
        DMLog.d("singleCodeWidth $singleCodeWidth")
        lp.width = singleCodeWidth
        lp.height = singleCodeWidth
        for (shadow in sdRoots) {
            shadow.layoutParams = lp
        }
        val ll = findViewById<LinearLayout>(R.id.ll_code_root)
        ll.visibility = View.VISIBLE
    }

    /**
     * With less than one second left, shows the resend link instead of a countdown. Otherwise it
     * hides the link and, when innerCount is true, records the request time under mobile or a
     * default key for the current flow. It then ticks once a second, so 59500 ms left shows 59.
     */
    private fun countDownTime(innerCount: Boolean = true) {
        if (leftDelayTime < 1000L) {
            findViewById<TextView>(R.id.tv_countdown).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_re_message).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_re_message).visibility = View.INVISIBLE
            if (innerCount) {
                when (codeAction) {
                    "message_login", "mfa_message_login" -> {
                        BizInfoManager.getInstance().saveGetLoginCodeTime(mobile ?: "def_login_code_count_key")
                    }
                    "forgot_pass" -> {
                        BizInfoManager.getInstance().saveGetResetCodeTime(mobile ?: "def_reset_code_count_key")
                    }
                }
            }
            countDownTimer = object : CountDownTimer(leftDelayTime, 1000L) {
                override fun onFinish() {
                    findViewById<TextView>(R.id.tv_countdown).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_re_message).visibility = View.VISIBLE
                    // Restores the full 60 s so that the next code request starts a fresh
                    // countdown.
                    leftDelayTime = 60000L
                }

                override fun onTick(millisUntilFinished: Long) {
                    findViewById<TextView>(R.id.tv_countdown).visibility = View.VISIBLE
                    val numStr = "${millisUntilFinished / 1000}秒后重新获取验证码"
                    findViewById<TextView>(R.id.tv_countdown).text = numStr
                }
            }
            countDownTimer?.start()
        }

    }

    /**
     * All six boxes share one watcher, one key listener and one focus listener, which tell the
     * boxes apart only through currFocusEt and inputIndex. currFocusEt is also set directly so it
     * is initialized without waiting for a focus callback.
     */
    private fun initChangeListener() {
        for (et in codeEts) {
            et.addTextChangedListener(textWatcher)
            et.setOnKeyListener(keyListener)
            et.onFocusChangeListener = focusChange
        }
        codeEts[0].requestFocus()
        codeEts[0].setBackgroundResource(R.drawable.bg_white_blue_stroke_radius_4dp)
        currFocusEt = codeEts[0]
    }


    /**
     * Ties isFocusableInTouchMode to focus, so a box that is not focused cannot be tapped into.
     */
    private fun changeFocusEt(et: EditText, focus: Boolean) {
        if (focus) {
            et.requestFocus()
        } else {
            et.clearFocus()
        }
        et.isFocusableInTouchMode = focus
    }

    /**
     * Box i receives character i of s, which is the whole text of the box that got the paste.
     * Pasting "1234" into empty box 0 fills boxes 0-3, sets the index to 4 and focuses box 4; the
     * final check then returns early because boxes 4 and 5 are blank.
     */
    private fun copyDispatchToEt(s: CharSequence?) {
        // Set before the setText calls so that their TextWatcher callbacks return at once, and
        // cleared before the code is submitted.
        pasting = true
        // Characters past the sixth are dropped. Only the last box, or the next empty box after a
        // shorter paste, is left focusable.
        val codes = s?.toList()
        codes?.run {
            for (i in 0 until size) {
                if (i <= codeEts.size-1) {
                    codeEts[i].setText("${codes[i]}")
                    codeEts[i].setBackgroundResource(R.drawable.bg_white_blue_stroke_radius_4dp)
                    //只有最后一个获取焦点
                    if (i == codeEts.size - 1) {
                        changeFocusEt(codeEts[i], true)
                    } else {
                        changeFocusEt(codeEts[i], false)
                    }
                }
            }
            if (size < codeEts.size) {
                inputIndex = size
                preDirection = Direction.FORWARD
                changeFocusEt(codeEts[size], true)
            } else {
                inputIndex = 5
                preDirection = Direction.BACKWARD
            }
        }
        pasting = false
        checkAllInputComplete()
    }

    /**
     * type is 0 only for "message_login"; the MFA resend sends 1 with a null CaptchaInfo. Success
     * starts and records the countdown, and an error is passed to errorRandomCodeVerify. No code
     * is requested while mobile is null.
     */
    private fun getMessageCode(codeInfo: CaptchaInfo?) {
        showLoading(false)
        val type = if (codeAction == "message_login") 0 else 1
        mobile?.let {
            UserAccount.getMessageLoginCode(context, it, codeInfo, type, {
                closeLoading()
                errorRandomCodeVerify()
                countDownTime()
                toast(context.getString(R.string.get_code_success))
            }, {
                closeLoading()
                errorRandomCodeVerify(it)
            })
        }

    }

    /**
     * Follows the same sequence as getMessageCode, for the "forgot_pass" flow.
     */
    private fun getResetCode(codeInfo: CaptchaInfo? = null) {
        showLoading(false)
        mobile?.let {
            UserAccount.getResetPwdCode(context, it, codeInfo, success = {
                closeLoading()
                errorRandomCodeVerify()
                countDownTime()
                toast(context.getString(R.string.get_code_success))
            }, error = {
                closeLoading()
                errorRandomCodeVerify(it)
            })
        }
    }

    /**
     * For "message_login" and "forgot_pass", resend first opens the slide verification, and its
     * result arrives in verifySuccess. The MFA flow asks for a code directly. In the MFA flow the
     * back controls ask for confirmation instead of leaving.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_re_message -> {
                when (codeAction) {
                    "message_login", "forgot_pass" -> {
                        val et = findViewById<EditText>(R.id.et_code1)
                        hideKeyBoard(context, et)
                        showVerifyDialog(findViewById(R.id.rl_slide), findViewById(R.id.slideWebView))
                    }
                    "mfa_message_login" -> {
                        val et = findViewById<EditText>(R.id.et_code1)
                        hideKeyBoard(context, et)
                        getMessageCode(null)
                    }
                }
            }
            R.id.ll_title_back, R.id.iv_message_back -> {
                if (codeAction == "mfa_message_login") {
                    mfaBackNotice()
                    return
                }
                navigator.backward()
            }
            R.id.ll_back_receive -> {
                navigator.backward()
            }
        }
    }

    /**
     * The page is left only through the right button, which goes back one page and passes
     * mfaMessageBack = "1" to the page returned to.
     */
    private fun mfaBackNotice() {
        val dialog = OSDialog.OSDBuilder().run {
            setTitle(context.getString(R.string.tips))
            setContent(context.getString(R.string.mfa_back_notice))
            setShowLeft(true)
            setRightCall {
                navigator.backward(1, null, hashMapOf<String, Any>("mfaMessageBack" to "1"))
            }
            dialogBuild()
        }
        dialog.show(context)
    }

    /**
     * Applies the styling for each flow. "forgot_pass" also makes every box gray, the same gray
     * that verifyCode passes to resetCodeEt.
     */
    private fun uiActionState() {
        when (codeAction) {
            "message_login" -> {
                findViewById<View>(R.id.top_layout).visibility = View.GONE
                for (shadow in sdRoots) {
                    shadow.shadowRound = 0
                }
            }
            "forgot_pass" -> {
                findViewById<RelativeLayout>(R.id.ll_message_root).setBackgroundResource(android.R.color.white)
                findViewById<View>(R.id.top_layout).setBackgroundResource(android.R.color.white)
                findViewById<TextView>(R.id.tv_title_name).text = "重置密码"
                findViewById<ImageView>(R.id.iv_message_back).visibility = View.GONE
                for (shadow in sdRoots) {
                    shadow.shadowRound = 0
                }
                for (et in codeEts) {
                    et.setBackgroundResource(R.drawable.bg_gray_radius_4dp)
                }
            }
            "mfa_message_login" -> {
                findViewById<View>(R.id.top_layout).visibility = View.GONE
                findViewById<TextView>(R.id.message_big_title).text = "二次验证登录"
            }
        }
    }

    override fun onPageWillBeHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.login.OSMessageReceivePage", "onPageWillBeHidden")
        super.onPageWillBeHidden()
        // Hides the keyboard through the box that currently has focus.
        hideKeyBoard(context, currFocusEt)
    }

    /**
     * Depends on onPageInit having run first, because sdRoots and currFocusEt are lateinit. A
     * positive leftDelayTime starts a countdown without recording a new request time; otherwise a
     * first 60 s countdown starts and is recorded.
     */
    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.login.OSMessageReceivePage", "onPageDidLoad")
        super.onPageDidLoad()
        resetCodeLayout()
        showKeyBoard(context, currFocusEt)
        if (leftDelayTime > 0) {
            countDownTime(false)
        } else {
            leftDelayTime = 60000L
            countDownTime()
        }
        initSlideWebView(findViewById(R.id.slideWebView))
    }

    override fun onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.login.OSMessageReceivePage", "onPageInit")
        super.onPageInit()
        // Must run first, because every later step reads codeEts or sdRoots.
        collectIntoList()
        resetCodeLayout()
        uiActionState()
        initChangeListener()
        initClickListener()
        initGetMessageNotice()
    }

    private fun initGetMessageNotice() {
        // Uses mfaUserSecretInfo when it is non-empty and mobile otherwise; if both are missing,
        // no notice text is set. The quoted value is colored inside the message by fillColorIndex.
        val tag = if (mfaUserSecretInfo.isNullOrEmpty()) mobile else mfaUserSecretInfo
        tag?.let {
            val source = "请输入发送至\"$tag\"的6位验证码，有效期5分钟。如未收到，请尝试重新获取验证码"
            findViewById<TextView>(R.id.tv_message_notice).fillColorIndex("#1A1A1A", "\"$tag\"", source)
        }
    }

    private fun initClickListener() {
        findViewById<TextView>(R.id.tv_re_message).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_title_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_message_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_back_receive).setOnClickListener(this)
    }

    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.login.OSMessageReceivePage", "onPageDestroy")
        super.onPageDestroy()
        countDownTimer?.cancel()
        // Ends the MainScope, which stops a codeLogin request that is still running.
        cancel()
    }

    /**
     * Called after the slide verification succeeds. Only the two flows that open it are handled,
     * since the MFA resend never does.
     */
    override fun verifySuccess(codeInfo: CaptchaInfo) {
        DMLog.d("finalCodeInfo:$codeInfo")
        when (codeAction) {
            "message_login" -> {
                getMessageCode(codeInfo)
            }
            "forgot_pass" -> {
                getResetCode(codeInfo)
            }
        }
    }

    override fun hidSlider() {
        // Fades out the slide verification container over 100 ms.
        findViewById<RelativeLayout>(R.id.rl_slide).alphaDisappear(100L)
    }

    override fun onEnableBackPressed(): Boolean {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.platform.page.login.OSMessageReceivePage", "onEnableBackPressed")
        // In the MFA flow, shows the confirmation dialog and returns false so the back press does
        // not go through the base handling.
        if (codeAction == "mfa_message_login") {
            mfaBackNotice()
            return false
        }
        return super.onEnableBackPressed()
    }

    /**
     * Opens the MFA login page with the private key, the account and the user secret info as query
     * parameters.
     */
    internal fun jumpToMFALoginPage(mfaKey: String, mfaUserSecretInfo: String, account: String) {
        navigator.forward("${NavigationURL.mfaLoginPage}?mfaPrivateKey=${mfaKey}&account=$account&mfaUserSecretInfo=$mfaUserSecretInfo")
    }
}
