package com.priberix.partner.framework.view.guide

import android.widget.FrameLayout
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.R
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.util.AndroidUtil

/**
 * 此策略内容表示用户如果想自定义锚点的提示View，通过此类来控制
 */
data class AnchorStrategy(
        val bgColorInt: Int = R.color.color0040,//LightLayout背景
        val tipsGravity: Int = AnchorGravity.bottom,//默认在锚点的下方
        val tipLayout: Int = R.layout.default_tips_layout,
        val padding: Int = 0,//锚点的偏移
        val contentPadding: Int = AndroidUtil.dp2px(SuperApplication.getContext(), 16),
        val radius: Float = AndroidUtil.dp2px(SuperApplication.getContext(), 4).toFloat(),
        val tips: Int =  R.string.str_tips_message,//默认提示
        val tipsString: String = "",
        val rootView: FrameLayout = Main.getInstance()

        /*内容View的根布局*/
)
