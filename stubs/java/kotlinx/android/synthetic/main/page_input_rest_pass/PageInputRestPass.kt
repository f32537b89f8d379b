// Stands in for what the Kotlin Android Extensions Gradle plugin generates for
// res/layout/page_input_rest_pass.xml (kotlinx.android.synthetic, not available to this Maven build):
// one accessor per view id of the layout, looked up on the View that holds it (OSResetPassPage).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.page_input_rest_pass

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.priberix.wm.os.R

val View.ll_title_back: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_title_back)!!
val View.tv_title_name: TextView get() = findViewById<TextView>(R.id.tv_title_name)!!
val View.et_new_pass: EditText get() = findViewById<EditText>(R.id.et_new_pass)!!
val View.et_confirm_pass: EditText get() = findViewById<EditText>(R.id.et_confirm_pass)!!
val View.iv_new_clear: ImageView get() = findViewById<ImageView>(R.id.iv_new_clear)!!
val View.iv_confirm_clear: ImageView get() = findViewById<ImageView>(R.id.iv_confirm_clear)!!
val View.iv_new_visible: ImageView get() = findViewById<ImageView>(R.id.iv_new_visible)!!
val View.iv_confirm_visible: ImageView get() = findViewById<ImageView>(R.id.iv_confirm_visible)!!
val View.btn_reset_complete: Button get() = findViewById<Button>(R.id.btn_reset_complete)!!
