/*
 * Presents an update prompt with a branded header, a tip and release notes, and either a
 * confirm/cancel row or, when forced, a confirm/exit row. Callers chain setUpdateTip,
 * setUpdateContent and the two callback setters, then call show(). onCreate then binds the views,
 * fills the header from ApkVersionManager, formats the notes and picks the button row. Clicks go
 * through CustomDialogClickListener, which dismisses and runs the stored callback, or exits the
 * app. Back and outside taps are disabled, so a button is the only way out.
 */
package com.priberix.gaappupdate.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.priberix.gaappudapte.R
import com.priberix.gaappupdate.APPType
import com.priberix.gaappupdate.ActivityCompat
import com.priberix.gaappupdate.ApkVersionManager

class AppUpdateDialog(context: Context, isForceUpdate: Boolean) : Dialog(context, R.style.updateDialog) {


    val mIsForceUpdate: Boolean = isForceUpdate
    private lateinit var tileView: View
    private lateinit var tileAppName: TextView
    private lateinit var tileIcon: ImageView
    private lateinit var sure: TextView
    private lateinit var cancle: TextView
    private lateinit var updateTip: TextView

    /**
     * Starts as the update_tips string; setUpdateTip replaces it, and onCreate copies whatever is
     * held at that moment into the view.
     */
    private var updateTipStr:String = context.getString(R.string.update_tips)
    private var updateContentStr:String = ""
    private lateinit var updateContent: TextView
    private lateinit var line: View
    private lateinit var noforceupdatlayout: LinearLayout
    private lateinit var forceupdatlayout: ViewGroup
    private lateinit var forceupdateBtn:TextView
    private lateinit var forceExitBtn:View


    /**
     * Both callbacks are lateinit, so pressing a button before its setter ran throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onCancelClickLisenter: OnCancelClickLisenter;
    private lateinit var onConfirmClickLisenter: OnConfirmClickLisenter;

    val mContext:Context = context

    interface OnCancelClickLisenter {
        fun cancle()
    }

    interface OnConfirmClickLisenter {
        fun update()
    }


    private fun dpToPx(dps:Int):Int {
        return Math.round(mContext.getResources().getDisplayMetrics().density * dps)
    }

    /**
     * If ApkVersionManager.resIDs has at least three entries, they take priority: index 0 is an
     * app-name string, 1 an icon drawable and 2 a header background, each cast to Int. Otherwise
     * appType picks built-in resources. SUPER, METRO and GALIKE keep the layout's own icon, and
     * any other type leaves the whole header as inflated.
     */
    private fun updateView() {
        if (ApkVersionManager.resIDs.isNotEmpty() && ApkVersionManager.resIDs.size >= 3) {
            tileAppName.setText(ApkVersionManager.resIDs[0] as Int)
            tileIcon.setImageResource(ApkVersionManager.resIDs[1] as Int)
            tileView.setBackgroundResource(ApkVersionManager.resIDs[2] as Int)
        } else {
            val appType = ApkVersionManager.appType
            when (appType) {
                APPType.RTASIA -> {
                    tileView.setBackgroundResource(R.drawable.rtasia_update_app_background_3)
                    tileAppName.setText(R.string.rta_update_app_name)
                    tileIcon.setImageResource(R.drawable.rtasia_update_logo)
                }
                APPType.SUPER -> {
                    tileView.setBackgroundResource(R.drawable.update_app_background_3)
                    tileAppName.setText(R.string.os_update_app_name)
                }
                APPType.METRO -> {
                    tileView.setBackgroundResource(R.drawable.metro_update_app_background_3)
                    tileAppName.setText(R.string.metro_update_app_name)
                }
                APPType.GALIKE -> {
                    tileView.setBackgroundResource(R.drawable.galike_update_backgroud_3)
                    tileAppName.setText(R.string.like_update_app_name)
                }
                APPType.FIT -> {
                    tileView.setBackgroundResource(R.drawable.update_app_background_fit)
                    tileIcon.setImageResource(R.drawable.fit_update_logo)
                    tileAppName.setText(R.string.fit_update_app_name)
                }
                else -> {}
            }
        }
    }


    /**
     * Unlike dpToPx, this returns a Float with 0.5 added and no rounding, and CustomLineSpaceSpan
     * then rounds up: 18 dp at density 2.0 gives 36.5, so the line is 37 px.
     */
    fun dp2px(dp:Int):Float {
        val scale = context.resources.displayMetrics.density;
        return dp * scale + 0.5f;
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(mContext).inflate(R.layout.app_update_dialog, null)
        setContentView(view)
        tileView = view.findViewById(R.id.tile_view)
        tileAppName = view.findViewById<View>(R.id.update_app_name) as TextView
        tileIcon = view.findViewById<View>(R.id.update_icon) as ImageView
        sure = view.findViewById<View>(R.id.sure) as TextView
        cancle = view.findViewById<View>(R.id.cancle) as TextView
        updateTip = view.findViewById<View>(R.id.update_tip) as TextView
        updateContent = view.findViewById<View>(R.id.update_content) as TextView
        line = view.findViewById(R.id.line)
        noforceupdatlayout = view.findViewById<LinearLayout>(R.id.no_force_update_layout)
        forceupdatlayout = view.findViewById<ViewGroup>(R.id.force_update_layout)
        forceupdateBtn = view.findViewById<TextView>(R.id.force_update_btn)
        forceExitBtn = view.findViewById<View>(R.id.force_exit_btn)
        updateView()
        //dialog 展示的文本信息
        updateTip.text = updateTipStr
        updateContent.movementMethod = ScrollingMovementMethod.getInstance()
        if (0 == updateContentStr.length) {
            updateContentStr = ""
        }
        // The notes are split on "&&", so "a&&b" becomes "a\n \nb\n". Each segment gets 18 dp
        // lines, and between segments a single-space line of 6 dp acts as a gap. Empty content
        // gives one empty segment followed by a newline.
        val contents = updateContentStr.split("&&")
        val text = SpannableStringBuilder()
        for (i in contents.indices) {
            var start = text.length
            text.append(contents[i])
            // The span ends before the appended newline, and because it is exclusive at both ends
            // it does not grow over text appended later.
            text.setSpan(CustomLineSpaceSpan(dp2px(18)), start, start + contents[i].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.append("\n")
            if (i != contents.size - 1) {
                start = text.length
                text.append(" ")
                text.setSpan(CustomLineSpaceSpan(dp2px(6)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.append("\n")
            }
        }
        updateContent.text = text
        sure.setOnClickListener(CustomDialogClickListener())
        cancle.setOnClickListener(CustomDialogClickListener())
        forceupdateBtn.setOnClickListener(CustomDialogClickListener())
        forceExitBtn.setOnClickListener(CustomDialogClickListener())


        // Exactly one button row is visible, chosen by the constructor flag.
        if (mIsForceUpdate) {
            forceupdatlayout.visibility = View.VISIBLE
            noforceupdatlayout.visibility = View.GONE
        } else {
            noforceupdatlayout.visibility = View.VISIBLE
            forceupdatlayout.visibility = View.GONE
        }

        setCanceledOnTouchOutside(false)
        setCancelable(false);
        val win: Window = window!!
        val params: WindowManager.LayoutParams = win.getAttributes()
        // The width is fixed at 272 dp and the height follows the content; the decor view's
        // padding is cleared so the content fills that width.
        params.width = dpToPx(272);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.decorView.setPadding(0,0,0,0);
        win.setGravity(Gravity.CENTER)
        win.attributes = params
        win.setDimAmount(0.5f)

    }


    fun setCancleCallback(onCancelClickLisenter: OnCancelClickLisenter) :AppUpdateDialog{
        this.onCancelClickLisenter= onCancelClickLisenter
        return this
    }


    fun setConfirmCallback(onclickConfirmClickLisenter: OnConfirmClickLisenter) :AppUpdateDialog{
        onConfirmClickLisenter = onclickConfirmClickLisenter;
        return this
    }


    /**
     * Null or empty text is stored as "". onCreate reads this field once, so the value only
     * appears if set before the first show().
     */
    fun setUpdateContent(text:String?):AppUpdateDialog {
        this.updateContentStr = if (TextUtils.isEmpty(text)) "" else text!!
        return this
    }

    fun setUpdateTip(text:String):AppUpdateDialog {
        this.updateTipStr = text
        return this
    }

    inner class CustomDialogClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                // Both confirm buttons take the same path: dismiss, then call update().
                R.id.sure, R.id.force_update_btn -> {
                    dismiss()
                    onConfirmClickLisenter.update()
                }
                R.id.cancle -> {
                    dismiss()
                    onCancelClickLisenter.cancle()
                }
                // This branch does not dismiss the dialog or call any callback; it hands control
                // to ActivityCompat.exitApp.
                R.id.force_exit_btn -> {
                    ActivityCompat.exitApp()
                }
            }
        }
    }

}
