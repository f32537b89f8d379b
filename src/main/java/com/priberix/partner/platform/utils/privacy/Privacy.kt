/*
 * Shows the privacy-consent dialog and a permission notice, and builds the tappable document links
 * used in that dialog and in other text. showPrivacyDialog returns early when a dialog is already
 * held or a stored flag says "agree". Otherwise it assembles text with TextClick spans and shows
 * an OSDialog kept in privacyDialog. Agreeing stores the flag and runs rightCall; declining opens
 * showAgainPrivacyDialog, which exits the process or returns to showPrivacyDialog. TextClick also
 * dismisses and clears privacyDialog, so that field is the state shared by the dialog, its buttons
 * and the spans. permissionDialogTips is separate and reads no stored consent.
 */
package com.priberix.partner.platform.utils.privacy

import com.priberix.wms.permission.hasAllPermission
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import com.priberix.garouter.navigator.GANavigator
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.permission.PermissionGroup
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.less24hours
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.wm.os.R
import com.priberix.wms.permission.hasAllPermission
import kotlin.system.exitProcess

/**
 * @desc 隐私工具类
 *
 */
object Privacy {

    /**
     * Non-null only while a consent dialog from showPrivacyDialog is live. It is assigned before
     * show so the guard at the top sees it, and cleared by the decline and agree buttons and by
     * every TextClick branch.
     */
    var privacyDialog: OSDialog? = null

    /**
     * Appends title plus a newline, styled by a TextAppearanceSpan, then desc and a blank line;
     * for example, with sb empty, title "A" and desc "B", the span covers 0..2 ("A\n") and sb ends
     * as "A\nB\n\n".
     */
    private fun appendSubTitle(
        sb: SpannableStringBuilder,
        title: String,
        desc: String
    ) {
        val titleText = "$title\n"
        // Read before the append so the span covers only the newly added title and its newline,
        // never earlier text in sb.
        var startIndex = sb.length
        sb.append(titleText)
        sb.setSpan(createTextAppearanceSpan(), startIndex, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.append("$desc\n\n")
    }

    /**
     * Builds a new span per call because setting the same span object on a Spannable a second time
     * moves it instead of adding another range; the application context lets this run without an
     * Activity.
     */
    private fun createTextAppearanceSpan(): TextAppearanceSpan {
        return TextAppearanceSpan(SuperApplication.getContext(), R.style.textStyle16)
    }

    /**
     * Second prompt shown after the user declines: the left button ends the process with status 0,
     * and the right one calls showPrivacyDialog with the same rightCall, which passes its guard
     * because the decline handler has already nulled privacyDialog.
     */
    internal fun showAgainPrivacyDialog(
        ctx: Context,
        rightCall: (() -> Unit)? = null
    ) {
        val builder = OSDialog.OSDBuilder()
        builder.setTitle(ctx.getString(R.string.privacy_notice_again_title))
        builder.setContent(ctx.getString(R.string.privacy_notice_again_content))
        builder.setLeftTitle(ctx.getString(R.string.title_exit))
        builder.setRightTitle(ctx.getString(R.string.think_again))
        builder.setShowLeft(true)
        builder.setLeftCall {
            exitProcess(0)
        }
        builder.setRightCall {
            showPrivacyDialog(ctx, rightCall)
        }
        builder.dialogBuild().show(ctx)
    }

    @JvmOverloads
    fun permissionDialogTips(
        ctx: Context,
        nextAction: () -> Unit = {}
    ) {

        val phoneCheck = hasAllPermission(ctx, PermissionGroup.PHONE)
        // Runs nextAction at once and shows nothing when every permission in PermissionGroup.PHONE
        // is granted or less24hours() returns true; otherwise nextAction runs only from the
        // dialog's positive button.
        if (phoneCheck || less24hours()) {
            nextAction()
            return
        }
        val view = LayoutInflater.from(ctx).inflate(R.layout.tips_permission_content_layout, null)
        val privacyContent = view.findViewById<TextView>(R.id.permission_content)
        val builder = SpannableStringBuilder()
        builder.append("为了您的正常使用，本应用向您申请以下权限：\n\n")
        // After the early return phoneCheck is always false here, so the device-info section is
        // always appended.
        if (phoneCheck.not()) {
            appendSubTitle(builder, "设备信息", "用于快速诊断设备问题")
        }

        privacyContent.text = builder
        privacyContent.movementMethod = LinkMovementMethod.getInstance()
        val dialogBuilder = OSDialog.OSDBuilder()
        dialogBuilder.setCustomMidView(view)
        dialogBuilder.setRightTitle(ctx.getString(R.string.positive))
        dialogBuilder.setRightCall { nextAction() }
        dialogBuilder.dialogBuild().show(ctx)
    }

    /**
     * Appends rather than replaces, so calling it twice on one TextView repeats the block. The
     * text is an intro string, then the four links at positions 0 to 3, joined by
     * privacy_conent_5.
     */
    fun setCommonPrivacyText(ctx: Context, text: TextView) {
        val szPrivacy1 = ctx.resources.getString(R.string.priberix_user_protocol)
        val szPrivacy2 = ctx.resources.getString(R.string.priberix_privacy_policy)
        val szPrivacy3 = ctx.resources.getString(R.string.priberix_permission)
        val szPrivacy4 = ctx.resources.getString(R.string.priberix_third_list)

        val ssPrivacy1 = SpannableStringBuilder(szPrivacy1)
        val ssPrivacy2 = SpannableStringBuilder(szPrivacy2)
        val ssPrivacy3 = SpannableStringBuilder(szPrivacy3)
        val ssPrivacy4 = SpannableStringBuilder(szPrivacy4)

        // updateDrawState in TextClick then sets the paint color, which may override this blue.
        ssPrivacy1.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy1.setSpan(TextClick(0), 0, szPrivacy1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy2.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy2.setSpan(TextClick(1), 0, szPrivacy2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy3.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy3.setSpan(TextClick(2), 0, szPrivacy3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy4.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy4.setSpan(TextClick(3), 0, szPrivacy4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        text.append(ctx.resources.getString(R.string.privacy_conent_4))
        text.append(ssPrivacy1)
        text.append(ctx.resources.getString(R.string.privacy_conent_5))
        text.append(ssPrivacy2)
        text.append(ctx.resources.getString(R.string.privacy_conent_5))
        text.append(ssPrivacy3)
        text.append(ctx.resources.getString(R.string.privacy_conent_5))
        text.append(ssPrivacy4)
        // Without LinkMovementMethod the TextClick spans would still be drawn but taps would not
        // reach their onClick.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    fun showPrivacyDialog(
        ctx: Context,
        rightCall: (() -> Unit)? = null
    ) {
        // Only one consent dialog at a time. The reference is cleared when the user declines,
        // agrees or opens a link, so a later call can show it again or, after agreement, run
        // its callback below.
        if (privacyDialog != null) {
            return
        }

        // Only the exact stored value "agree" counts; a missing or other value shows the dialog.
        // When agreed, rightCall runs synchronously and no view is inflated. The check runs after
        // the guard, so a call made while a dialog is open returns without running its rightCall.
        if (GAStorage.getInstance()["app.privacy.agree.status"] == "agree") {
            rightCall?.invoke()
            return
        }

        val view = LayoutInflater.from(ctx).inflate(R.layout.privacy_content_layout, null)
        val privacyScroll = view.findViewById<ScrollView>(R.id.privacy_scroll)
        val privacyContent = view.findViewById<TextView>(R.id.privacy_content)

        val szPrivacy1 = ctx.resources.getString(R.string.priberix_user_protocol)
        val szPrivacy2 = ctx.resources.getString(R.string.priberix_privacy_policy)
        val szPrivacy3 = ctx.resources.getString(R.string.priberix_permission)
        val szPrivacy4 = ctx.resources.getString(R.string.priberix_third_list)
        val ssPrivacy1 = SpannableStringBuilder(szPrivacy1)
        val ssPrivacy2 = SpannableStringBuilder(szPrivacy2)
        val ssPrivacy3 = SpannableStringBuilder(szPrivacy3)
        val ssPrivacy4 = SpannableStringBuilder(szPrivacy4)
        val ssPrivacy5 = SpannableStringBuilder(szPrivacy1)
        val ssPrivacy6 = SpannableStringBuilder(szPrivacy2)
        val ssPrivacy7 = SpannableStringBuilder(szPrivacy3)
        val ssPrivacy8 = SpannableStringBuilder(szPrivacy4)
        ssPrivacy1.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy1.setSpan(TextClick(0), 0, szPrivacy1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy2.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy2.setSpan(TextClick(1), 0, szPrivacy2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy3.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy3.setSpan(TextClick(2), 0, szPrivacy3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy4.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy4.setSpan(TextClick(3), 0, szPrivacy4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy5.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy5.setSpan(TextClick(4), 0, szPrivacy1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy6.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy6.setSpan(TextClick(5), 0, szPrivacy2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy7.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy7.setSpan(TextClick(6), 0, szPrivacy3.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy8.setSpan(ForegroundColorSpan(Color.BLUE), 0, szPrivacy4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssPrivacy8.setSpan(TextClick(7), 0, szPrivacy4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Final text order: privacy_content_1, links 0 to 3 separated by privacy_conent_5, then
        // privacy_content_3, 6, 7 and 8, each preceded by a blank line.
        privacyContent.append(ctx.resources.getString(R.string.privacy_content_1))
        privacyContent.append(ssPrivacy1)
        privacyContent.append(ctx.resources.getString(R.string.privacy_conent_5))
        privacyContent.append(ssPrivacy2)
        privacyContent.append(ctx.resources.getString(R.string.privacy_conent_5))
        privacyContent.append(ssPrivacy3)
        privacyContent.append(ctx.resources.getString(R.string.privacy_conent_5))
        privacyContent.append(ssPrivacy4)
        privacyContent.append("\n\n")
        privacyContent.append(ctx.resources.getString(R.string.privacy_content_3))
        privacyContent.append("\n\n")
        privacyContent.append(ctx.resources.getString(R.string.privacy_content_6))
        privacyContent.append("\n\n")
        privacyContent.append(ctx.resources.getString(R.string.privacy_content_7))
        privacyContent.append("\n\n")
        privacyContent.append(ctx.resources.getString(R.string.privacy_content_8))
        // The scroll area is fixed to a third of the screen height with integer division, so a
        // 2400-pixel screen gives 800 and 2401 also gives 800; the block is skipped if the layout
        // has no privacy_scroll.
        if (privacyScroll != null) {
            val layoutParams = privacyScroll.layoutParams
            layoutParams.height = AndroidUtil.getScreenHeight(ctx) / 3
            privacyScroll.layoutParams = layoutParams
        }
        privacyContent.movementMethod = LinkMovementMethod.getInstance()
        val builder = OSDialog.OSDBuilder()
        builder.setCustomMidView(view)
        builder.setShowLeft(true)
        builder.setLeftTitle(ctx.getString(R.string.privacy_not_agree))
        builder.setRightTitle(ctx.getString(R.string.privacy_agree))
        // privacyDialog is cleared before the second prompt opens so that its "think again" path
        // can build a new consent dialog instead of hitting the guard.
        builder.setLeftCall {
            privacyDialog = null
            showAgainPrivacyDialog(ctx, rightCall)
        }
        // The flag is stored first, so any later showPrivacyDialog call takes the agreed path; the
        // field is then cleared and rightCall runs last.
        builder.setRightCall {
            GAStorage.getInstance().set("app.privacy.agree.status", "agree")
            privacyDialog = null
            rightCall?.invoke()
        }
        privacyDialog = builder.dialogBuild()
        privacyDialog?.show(ctx)
    }

    /**
     * clickPos picks the destination: 0 and 4 open NetMethod.AgreeLoginUrl, while 1/5, 2/6 and 3/7
     * each open a fixed page, so both sets of four positions lead to the same four documents. Any
     * other value does nothing. Each handled branch dismisses and clears privacyDialog even when
     * rootNavigator is null and nothing opens, and it records no consent, so the next
     * showPrivacyDialog call shows the dialog again. The same dismissal happens when the link sits
     * in text set by setCommonPrivacyText while a consent dialog is open.
     */
    class TextClick(private val clickPos: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            when (clickPos) {
                0, 4 -> {
                    GANavigator.rootNavigator?.forward(NetMethod.AgreeLoginUrl.url)
                    privacyDialog?.dismiss()
                    privacyDialog = null
                }

                1, 5 ->{
                    GANavigator.rootNavigator?.forward("https://pages.example/act/qKg3CulvZoxRaMX.html?nopos=0&tpc=a_394681&hc=all&dmShowShare=false")
                    privacyDialog?.dismiss()
                    privacyDialog = null
                }

                2, 6 ->{
                    GANavigator.rootNavigator?.forward("https://pages.example/act/X6H2RuATZNv1cs.html?nopos=0&tpc=a_768401&hc=all&dmShowShare=fals")
                    privacyDialog?.dismiss()
                    privacyDialog = null
                }

                3, 7 ->{
                    GANavigator.rootNavigator?.forward("https://pages.example/act/HqD7Otu8CXWPVZs.html?nopos=0&tpc=a_768481&hc=all&dmShowShare=fals")
                    privacyDialog?.dismiss()
                    privacyDialog = null
                }
            }
        }

        /**
         * super applies the default link color and underline from the paint; the two lines after
         * it replace them with a fixed color parsed from a hex string and turn the underline off.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#0F62FE")
            ds.isUnderlineText = false
        }
    }

}
