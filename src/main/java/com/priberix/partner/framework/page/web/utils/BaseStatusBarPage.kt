/*
 * Moves the page's first child below the status bar by setting its top padding to the status bar
 * height.
 */
package com.priberix.partner.framework.page.web.utils

import android.content.Context
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.util.AndroidUtil

open class BaseStatusBarPage(mContext: Context) : BasePage(mContext) {


    init {

        /**
         * 沉浸式状态栏
         */
        getChildAt(0)?.apply {
            // Left, right and bottom keep the child's existing padding; only the top is replaced.
            setPadding(left,
                AndroidUtil.getStatusBarHeight(mContext), right, bottom)
        }

    }

}
