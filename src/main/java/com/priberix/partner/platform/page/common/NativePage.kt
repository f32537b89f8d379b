/*
 * Page base class: when the inherited BasePage already holds exactly one child, it paints a yellow
 * background and pushes content down by the status bar height.
 */
package com.priberix.partner.platform.page.common

import android.content.Context

import androidx.core.content.ContextCompat

import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.wm.os.R

open class NativePage(context: Context) : BasePage(context) {

    init {
        // This reads children the BasePage constructor created, because that constructor runs
        // before this init block.
        if (childCount == 1) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.yellow))
            setPadding(
                left,
                top + AndroidUtil.getStatusBarHeight(context),
                right,
                bottom
            )
        }
    }

}
