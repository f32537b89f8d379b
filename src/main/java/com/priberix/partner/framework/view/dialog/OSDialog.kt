/*
 * Builds and shows a dialog of title, message and one or two buttons, or a caller's own view in
 * place of all of it. The window is either centred at 80% of the screen width or laid across the
 * bottom at full width. An OSDBuilder collects the options and dialogBuild wraps it, but nothing
 * is read from it until show(), which makes a new Dialog each time after dismissing the last one.
 * The dialog field is the one shared state. dismiss(), the button clicks and a detach listener on
 * the navigator's top page all go through it, so the dialog closes when the page beneath it leaves
 * the window.
 */
package com.priberix.partner.framework.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.priberix.garouter.navigator.GANavigator
import com.priberix.partner.framework.R

/**
 * 通用弹窗：标题、内容、左右两个按钮，或整块自定义视图；居中或自底部弹出。
 * 由 [OSDBuilder] 配置，[OSDBuilder.dialogBuild] 生成，[show] 时才创建窗口。
 */
class OSDialog private constructor(private val builder: OSDBuilder) {

    enum class AppearStyle { MIDDLE, BOTTOM }

    /**
     * The window from the latest show(). It is null before the first show and after dismiss(). The
     * page listener compares against it to tell whether its own dialog is still the current one.
     */
    private var dialog: Dialog? = null

    fun show(context: Context) {
        // Only one window per OSDialog: a second show() closes the first before building a new
        // one.
        dismiss()
        val d = Dialog(context)
        // A view can have only one parent, so the custom whole view is taken out of any earlier
        // window before it goes in. Otherwise the content is rebuilt from the builder on every
        // show, so builder changes made after dialogBuild still take effect.
        d.setContentView(builder.customWholeView?.also { detach(it) } ?: buildContent(context))
        // outCancel governs both the back key and a touch outside the window. With the default
        // false, only a button or dismiss() closes the dialog.
        d.setCancelable(builder.outCancel)
        d.setCanceledOnTouchOutside(builder.outCancel)
        // The transparent window background lets the root's own background, a rounded card by
        // default, show its corners.
        d.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val metrics = context.resources.displayMetrics
            if (builder.appearStyle == AppearStyle.BOTTOM) {
                window.setGravity(Gravity.BOTTOM)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                window.setGravity(Gravity.CENTER)
                // For example, a 1080 px wide screen gives a window 864 px wide; in both styles
                // the height follows the content.
                window.setLayout((metrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        dialog = d
        d.show()
        // A page's dialog goes with its page: the picture captcha of the login page closes when home takes its place.
        GANavigator.getInstance()?.topPage?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Attaching needs no handling; only the page leaving its window matters.
            override fun onViewAttachedToWindow(page: View) {}

            // Runs once, since the listener removes itself first. The identity check keeps a
            // listener from an earlier show() from closing a dialog that the same OSDialog showed
            // later.
            override fun onViewDetachedFromWindow(page: View) {
                page.removeOnAttachStateChangeListener(this)
                if (dialog === d) dismiss()
            }
        })
    }

    /**
     * False before the first show and after dismiss(). Also false once the user has closed the
     * window with back or an outside touch.
     */
    fun isShowing(): Boolean = dialog?.isShowing == true

    fun dismiss() {
        // A second call only resets the field again, and a window the user already closed is not
        // dismissed twice.
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }

    fun close() = dismiss()

    private fun detach(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /**
     * Stacks an optional title, an optional message, an optional custom middle view, a 1 px
     * divider and the button row. dp sizes become px through the screen density: at density 3,
     * dp(20) is 60 px and the 8 dp corner radius is 24 px.
     */
    private fun buildContent(context: Context): View {
        val density = context.resources.displayMetrics.density
        fun dp(v: Int) = (v * density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // A nonzero drawable resource replaces the default white rounded card entirely.
        if (builder.bgResources != 0) {
            root.setBackgroundResource(builder.bgResources)
        } else {
            root.background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 8 * density
            }
        }
        val title = builder.title
        // A null or empty title adds no view at all, and the message then takes the top padding
        // instead.
        if (!title.isNullOrEmpty()) {
            root.addView(TextView(context).apply {
                id = R.id.os_dialog_title
                text = title
                setTextColor(Color.parseColor("#1A1A1A"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                // Bottom padding shrinks from 20 dp to 8 dp when a message follows, so title and
                // message read as one block.
                setPadding(dp(20), dp(20), dp(20), if (builder.content.isNullOrEmpty()) dp(20) else dp(8))
            })
        }
        val content = builder.content
        if (!content.isNullOrEmpty()) {
            root.addView(TextView(context).apply {
                id = R.id.os_dialog_content
                text = content
                setTextColor(Color.parseColor("#666666"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                gravity = Gravity.CENTER
                // Top padding is 0 under a title, because the title's own 8 dp bottom padding
                // already gives the gap.
                setPadding(dp(20), if (title.isNullOrEmpty()) dp(20) else 0, dp(20), dp(20))
            })
        }
        // The middle view sits below the texts and above the divider. Like the whole view, it is
        // first taken from any earlier parent so that a second show can reuse it.
        builder.customMidView?.let {
            detach(it)
            root.addView(it)
        }
        root.addView(View(context).apply { setBackgroundColor(Color.parseColor("#E5E5E5")) },
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        val buttons = LinearLayout(context)
        buttons.orientation = LinearLayout.HORIZONTAL
        // Without the left button, the right one has weight 1 alone and spans the whole row. With
        // it, the two split the width evenly around a 1 px vertical divider.
        if (builder.showLeft) {
            buttons.addView(button(context, R.id.os_dialog_left,
                builder.leftTitle ?: context.getString(R.string.negative),
                Color.parseColor("#666666"), 0, builder.leftCall),
                LinearLayout.LayoutParams(0, dp(48), 1f))
            buttons.addView(View(context).apply { setBackgroundColor(Color.parseColor("#E5E5E5")) },
                LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // rightColor holds a color resource id, resolved here; 0 means the default blue.
        val rightColor = if (builder.rightColor != 0) ContextCompat.getColor(context, builder.rightColor)
        else Color.parseColor("#4165FC")
        buttons.addView(button(context, R.id.os_dialog_right,
            builder.rightTitle ?: context.getString(R.string.positive),
            rightColor, builder.rightBg, builder.rightCall),
            LinearLayout.LayoutParams(0, dp(48), 1f))
        root.addView(buttons)
        return root
    }

    /**
     * bg is a drawable resource id, with 0 for none. A null call leaves the button with nothing to
     * do but close the dialog.
     */
    private fun button(context: Context, viewId: Int, label: String, color: Int, bg: Int, call: (() -> Unit)?) =
        TextView(context).apply {
            id = viewId
            text = label
            gravity = Gravity.CENTER
            setTextColor(color)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            if (bg != 0) setBackgroundResource(bg)
            setOnClickListener {
                // The dialog closes before the callback runs. The callback therefore sees
                // isShowing() false and may show this or another dialog without it being closed
                // afterwards.
                dismiss()
                call?.invoke()
            }
        }

    /**
     * Mutable options that are read only at show() time. Nulls and zero resource ids fall back to
     * the built-in defaults.
     */
    class OSDBuilder {
        /**
         * Each property setter gets a different JVM name. This avoids a signature clash with the
         * chained setX methods below, which take the same argument but return the builder.
         */
        @set:JvmName("title_")
        var title: String? = null
        @set:JvmName("content_")
        var content: String? = null
        @set:JvmName("leftTitle_")
        var leftTitle: String? = null
        @set:JvmName("rightTitle_")
        var rightTitle: String? = null
        @set:JvmName("showLeft_")
        var showLeft: Boolean = false
        @set:JvmName("leftCall_")
        var leftCall: (() -> Unit)? = null
        @set:JvmName("rightCall_")
        var rightCall: (() -> Unit)? = null
        @set:JvmName("outCancel_")
        var outCancel: Boolean = false
        @set:JvmName("appearStyle_")
        var appearStyle: AppearStyle = AppearStyle.MIDDLE
        @set:JvmName("customWholeView_")
        var customWholeView: View? = null
        @set:JvmName("customMidView_")
        var customMidView: View? = null
        @set:JvmName("bgResources_")
        var bgResources: Int = 0
        @set:JvmName("rightBg_")
        var rightBg: Int = 0
        @set:JvmName("rightColor_")
        var rightColor: Int = 0

        fun setTitle(title: String?) = apply { this.title = title }
        fun setContent(content: String?) = apply { this.content = content }
        fun setLeftTitle(leftTitle: String?) = apply { this.leftTitle = leftTitle }
        fun setRightTitle(rightTitle: String?) = apply { this.rightTitle = rightTitle }
        fun setShowLeft(showLeft: Boolean) = apply { this.showLeft = showLeft }
        fun setLeftCall(leftCall: (() -> Unit)?) { this.leftCall = leftCall }
        fun setRightCall(rightCall: (() -> Unit)?) { this.rightCall = rightCall }
        fun setOutCancel(outCancel: Boolean) = apply { this.outCancel = outCancel }
        fun setAppearStyle(appearStyle: AppearStyle) = apply { this.appearStyle = appearStyle }
        fun setCustomWholeView(view: View?) = apply { this.customWholeView = view }
        fun setCustomMidView(view: View?) = apply { this.customMidView = view }
        fun setBgResources(resId: Int) = apply { this.bgResources = resId }
        fun setRightBg(resId: Int) = apply { this.rightBg = resId }
        fun setRightColor(colorResId: Int) = apply { this.rightColor = colorResId }

        /**
         * The dialog keeps a reference to this builder, not a copy, so later changes to the
         * builder show up at the next show().
         */
        fun dialogBuild(): OSDialog = OSDialog(this)
    }

    companion object {
        /**
         * Both factories run the block on a new builder and return that builder; dialogBuild()
         * still has to be called on the result.
         */
        @JvmStatic
        fun Builder(block: OSDBuilder.() -> Unit): OSDBuilder = OSDBuilder().apply(block)

        @JvmStatic
        fun create(block: OSDBuilder.() -> Unit): OSDBuilder = OSDBuilder().apply(block)
    }
}
