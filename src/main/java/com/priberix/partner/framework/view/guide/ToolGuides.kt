/*
 * Shows guide hints as a full-screen overlay: showAnchor builds a LightFrameLayout over the
 * strategy's root view and adds a placeholder view with the anchor's size at the anchor's screen
 * position. It then inflates the tip layout, aligns it to that placeholder and corrects its
 * margins after the first layout pass. Clicking the overlay removes it and runs the dismiss
 * callback, and tipsBack fires that same click on the first overlay found under Main. tipsMap
 * caches, per key, whether a hint was already stored through BizUtils, and updateTips marks a key
 * as shown.
 */
package com.priberix.partner.framework.view.guide

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.priberix.partner.framework.Main
import com.priberix.partner.framework.R
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.biz.BizUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 统一处理工具的引导提示
 * */
object ToolGuides {

    /**
     * 不需要延迟显示
     * */
    const val DELAY = 0L

    /**
     * Seeded once, on first use of the object: a key maps to true when BizUtils already holds a
     * non-empty value for it. TYPE_MESSAGE_TIPS is not seeded, so it starts absent.
     */
    private val tipsMap = mutableMapOf<String, Boolean>(
        TYPE_ALL_APP_TIPS to !BizUtils.getAppTips(TYPE_ALL_APP_TIPS).isNullOrEmpty(),
        TYPE_EDIT_APP_TIPS to !BizUtils.getAppTips(TYPE_EDIT_APP_TIPS).isNullOrEmpty(),
        TYPE_OS_TITLE_TIPS to !BizUtils.getAppTips(TYPE_OS_TITLE_TIPS).isNullOrEmpty(),
        TYPE_OST_TITLE_TIPS2 to !BizUtils.getAppTips(TYPE_OST_TITLE_TIPS2).isNullOrEmpty()
    )

    const val TYPE_ALL_APP_TIPS = "allAppTips"

    const val TYPE_OS_TITLE_TIPS = "osTitleTips"

    const val TYPE_OST_TITLE_TIPS2 = "osTitleTips2"
    const val TYPE_MESSAGE_TIPS = "messageTips"

    const val TYPE_EDIT_APP_TIPS = "editAppTips"

    fun canTips(key: String): Boolean {
        // True when the key is absent or mapped to false, so an unseeded key such as
        // TYPE_MESSAGE_TIPS returns true until updateTips is called for it.
        return !(tipsMap.containsKey(key) && tipsMap[key]!!)
    }

    private fun createBGLayout(
        context: Context,
        @ColorRes bgColorInt: Int,
        tipsGravity: Int,
        padding: Int,
        radius: Float
    ): LightFrameLayout {
        return LightFrameLayout(context).apply {
            // Makes taps on the overlay reach the click listener set in showAnchor.
            isClickable = true
            this.tipsGravity = tipsGravity
            this.padding = padding
            this.radius = radius
            // bgColorInt is a color resource id and is resolved here to a color value.
            this.color = ContextCompat.getColor(context, bgColorInt)
        }
    }

    private fun createPuppetView(context: Context, anchorView: View): View {
        return View(context).apply {
            val position = IntArray(2)
            anchorView.getLocationOnScreen(position)
        }
    }

    private fun createTipsViewLayoutParams(
        context: Context,
        tipsGravity: Int,
        position: IntArray,
        anchorView: View,
        puppetId: Int,
        measuredHeight: Int,
        padding: Int
    ) = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        // Any other gravity value adds no margins or rules, so the tip sits at the overlay's
        // top-left corner.
        when (tipsGravity) {
            // 与锚点左上角对齐
            3 -> {
                leftMargin = position[0]
                topMargin = position[1]
            }
            // 与锚点顶部对齐，显示后再上移到锚点上方
            1 -> {
                val x = position[0]
                // If the anchor is in the right half, the tip's right edge follows the
                // placeholder's right edge so the tip extends leftward; otherwise its left edge
                // starts at the anchor's x.
                if (x > AndroidUtil.getScreenWidth(SuperApplication.getContext()) / 2) {
                    addRule(RelativeLayout.ALIGN_RIGHT, puppetId)
                } else {
                    leftMargin = x
                }
                // The tip starts level with the anchor's top, and the post block in showAnchor
                // later subtracts its measured height to lift it.
                addRule(RelativeLayout.ALIGN_TOP, puppetId)
            }
            // 锚点右侧
            4 -> {
                leftMargin = position[0] + anchorView.width
                topMargin = position[1]
            }
            // 锚点下方
            2 -> {
                val screenWidth =
                    AndroidUtil.getScreenWidth(SuperApplication.getContext())
                val x = position[0]
                if (x > screenWidth / 2) {
                    // Example: screen width 1080 and an anchor at x 800 with width 200 give
                    // rightMargin 80, so the tip's right edge matches the anchor's right edge.
                    rightMargin = screenWidth - x - anchorView.width
                    alignWithParent = true
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                } else {
                    leftMargin = x - padding;
                }
                topMargin =
                    position[1] + anchorView.height + AndroidUtil.dp2px(context, 8) + padding
            }

        }
    }

    private suspend fun suspendShowAnchor(anchorStrategy: AnchorStrategy, anchorView: View) =
        suspendCoroutine<Boolean> { cont ->
            showAnchor(anchorStrategy, anchorView) {
                cont.resume(true)
            }
        }

    /**
     * 结构预设
     *
     * @param anchorView 锚点视图
     * @param anchorStrategy 构造按影蒙版的风格
     * @param dismissCallback 消失后的回调
     *
     * */
    fun showAnchor(
        anchorStrategy: AnchorStrategy = AnchorStrategy(),
        anchorView: View,
        dismissCallback: () -> Unit = {}
    ) {
        // With no root view or context, nothing is shown and dismissCallback is not called.
        val container = anchorStrategy.rootView ?: return
        val context = container.context ?: return
        val position = IntArray(2)
        anchorView.getLocationOnScreen(position)
        val bgParent = createBGLayout(
            context,
            anchorStrategy.bgColorInt,
            anchorStrategy.tipsGravity,
            anchorStrategy.padding,
            anchorStrategy.radius
        ).apply {
            setNPositionInfo(anchorView)
        }

        val puppetView = createPuppetView(context, anchorView).apply {
            // The generated id lets the tip's ALIGN_RIGHT and ALIGN_TOP rules refer to this
            // placeholder.
            id = ViewCompat.generateViewId()
        }
        bgParent.addView(puppetView, RelativeLayout.LayoutParams(
            anchorView.width, anchorView.height
        ).apply {
            leftMargin = position[0]
            topMargin = position[1]
        })

        // Inflated without a parent; tipLayout must contain a TextView with the id tipText.
        val topTipsLayout = View.inflate(context, anchorStrategy.tipLayout, null)
        topTipsLayout?.let {
            val topTips = it.findViewById<TextView>(R.id.tipText)
            // A non-empty tipsString takes priority over tips.
            if (anchorStrategy.tipsString.isNotEmpty()) {
                topTips.setText(anchorStrategy.tipsString)
            } else {
                topTips.setText(anchorStrategy.tips)
            }
        }

        bgParent.addView(topTipsLayout,
            createTipsViewLayoutParams(
                context,
                anchorStrategy.tipsGravity,
                position,
                anchorView,
                puppetView.id,
                topTipsLayout.measuredHeight,
                anchorStrategy.padding
            )
        )

        // Hidden until the post block has set margins from the real size, so the tip never appears
        // at its provisional position.
        topTipsLayout.visibility = View.INVISIBLE
        // Runs after layout, when width and measuredHeight are known.
        topTipsLayout.post {
            val screenWidth = AndroidUtil.getScreenWidth(SuperApplication.getContext())
            val layoutParams = topTipsLayout.layoutParams
            (layoutParams as? RelativeLayout.LayoutParams)?.let {
                if (anchorStrategy.tipsGravity == 1)
                    // Example: with a tip height of 100, 8dp converting to 24 and padding 10,
                    // topMargin drops by 134, which places the tip above the anchor.
                    it.topMargin =
                        it.topMargin - topTipsLayout.measuredHeight - AndroidUtil.dp2px(context, 8) - anchorStrategy.padding
                // An anchor wider than the tip, on the left half, puts the tip centered
                // horizontally on screen.
                if (anchorView.width > topTipsLayout.width && position[0] < screenWidth / 2) {
                    it.leftMargin = screenWidth / 2 - topTipsLayout.width / 2
                }
                val maxOffset = AndroidUtil.dp2px(context, 16)

                // A tip wider than the screen minus 16dp on each side replaces both side margins
                // with contentPadding.
                if (topTipsLayout.width > screenWidth - maxOffset * 2) {
                    it.leftMargin = anchorStrategy.contentPadding
                    it.rightMargin = anchorStrategy.contentPadding
                }
            }
            // Reassigning layoutParams triggers a new layout so the changed margins take effect.
            topTipsLayout.layoutParams = layoutParams
            topTipsLayout.visibility = View.VISIBLE
        }
        bgParent.setOnClickListener {
            // The overlay is removed before the callback runs, so the callback can show the next
            // guide.
            container.removeView(bgParent)
            dismissCallback.invoke()
        }
        // Added last and at full size, so it covers the container's existing children.
        container.addView(
            bgParent,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    suspend fun showAnchorStrategyAnchors(anchorStrategyPairs: List<Pair<AnchorStrategy, View>>) {
        anchorStrategyPairs.forEach {
            // Each pair is shown only after the previous overlay has been dismissed.
            ToolGuides.suspendShowAnchor(it.first, it.second)
        }
    }

    /**
     * 返回监听
     * */
    fun tipsBack(): Boolean {
        // 遮罩生效时，锚点提示
        var result = false
        var lightLayout: View? = null

        // 查找首个引导遮罩层
        for (i in 0 until Main.getInstance().childCount) {
            // Only direct children of Main are searched.
            val child = Main.getInstance().getChildAt(i)
            if (child is LightFrameLayout) {
                lightLayout = child
                break
            }
        }

        lightLayout?.let {
            // 与点击遮罩相同：移除遮罩并回调消失监听
            it.callOnClick()
            result = true
        }
        return result
    }

    fun updateTips(key: String) {
        if (tipsMap[key] == null || tipsMap[key] == false) {
            // The stored value is the non-empty key itself, so the tipsMap seed reads it as shown
            // on the next start. The write happens only when the cache does not already hold true.
            BizUtils.set(key, key)
        }
        tipsMap[key] = true
    }

}
