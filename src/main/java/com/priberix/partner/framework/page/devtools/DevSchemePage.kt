/*
 * Developer page that fills the et_input field with a scheme prefix when a scheme label is tapped,
 * or empties it through tv_clear. The listeners are attached in onPageDidShown after the lifecycle
 * event is reported; setOnClickListener replaces any earlier listener, so repeated shows do not
 * stack them.
 */
package com.priberix.partner.framework.page.devtools

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.R
import com.priberix.partner.framework.page.BasePage

class DevSchemePage(context: Context) : BasePage(context) {
    override fun onPageDidShown() {
        // Reports the page class name and event name before the base handling runs.
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.devtools.DevSchemePage","onPageDidShown")

        super.onPageDidShown()

        findViewById<TextView>(R.id.tv_app).setOnClickListener {
            // Each tap overwrites the whole field rather than prefixing the existing text.
            findViewById<EditText>(R.id.et_input).setText("app://")
        }

        findViewById<TextView>(R.id.tv_rn).setOnClickListener {
            findViewById<EditText>(R.id.et_input).setText("rn://")
        }

        findViewById<TextView>(R.id.tv_http).setOnClickListener {
            findViewById<EditText>(R.id.et_input).setText("http://")
        }

        findViewById<TextView>(R.id.tv_https).setOnClickListener {
            findViewById<EditText>(R.id.et_input).setText("https://")
        }

        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_input).setText("")
        }
    }
}
