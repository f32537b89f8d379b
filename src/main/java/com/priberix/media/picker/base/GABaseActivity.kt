/*
 * Base screen that exposes the layout's toolbar views by id. Each getter calls findViewById on
 * every read and caches nothing, so a read before setContentView returns null.
 */
package com.priberix.media.picker.base

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.priberix.media.picker.R

/**
 * 选择页面的基类：页面布局中的标题栏（toolbar 及其左、中、右标题），布局没有时为 null
 */
open class GABaseActivity : AppCompatActivity() {
    val toolbar: Toolbar? get() = findViewById(R.id.toolbar)
    val toolbarLeftTitle: TextView? get() = findViewById(R.id.toolbarLeftTitle)
    val toolbarCenterTitle: TextView? get() = findViewById(R.id.toolbarCenterTitle)
    val toolbarRightTitle: TextView? get() = findViewById(R.id.toolbarRightTitle)
}
