/*
 * A row view for the dev tools screen that inflates dev_tools_item into itself and exposes setters
 * for its name text, an edit button and a switch. The edit button and the switch become visible
 * when a listener is set for them.
 */
package com.priberix.partner.framework.page.devtools.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.priberix.partner.framework.R

class DevToolsItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.dev_tools_item, this)
    }

    fun getSwitch(): Switch {
        return findViewById(R.id.s_on)
    }

    fun setEditListener(onClickListener: OnClickListener?) {
        findViewById<TextView>(R.id.tv_edit).visibility = VISIBLE
        findViewById<TextView>(R.id.tv_edit).setOnClickListener(onClickListener)
    }

    fun setNameLabel(name: String) {
        findViewById<TextView>(R.id.tv_name).text = name
    }

    fun setNameSize(size: Float) {
        findViewById<TextView>(R.id.tv_name).textSize = size
    }

    fun setSwitchChangeListener(checkedChangeListener: CompoundButton.OnCheckedChangeListener?) {
        // Hides the arrow so that the row shows the switch in its place.
        findViewById<ImageView>(R.id.iv_arrow).visibility = GONE
        findViewById<Switch>(R.id.s_on).visibility = VISIBLE
        findViewById<Switch>(R.id.s_on).setOnCheckedChangeListener(checkedChangeListener)
    }
}
