package com.priberix.i18n

import android.content.Context
import androidx.annotation.StringRes
import java.util.Locale

/**
 * A language the app can show, with its locale and the name shown in the picker.
 */
enum class SupportLocal(val code: String, val locale: Locale, @StringRes private val descRes: Int) {
    ZH_CN("zh_CN", Locale.SIMPLIFIED_CHINESE, R.string.i18n_lang_zh_cn),
    EN_US("en_US", Locale.US, R.string.i18n_lang_en_us);

    fun getDesc(context: Context): String = context.getString(descRes)

    companion object {
        // Returns null for a null or unknown code. The code is the value saved in storage.
        fun fromCode(code: String?): SupportLocal? = values().firstOrNull { it.code == code }
    }
}
