package com.priberix.partner.platform.utils

import android.content.Context
import com.priberix.i18n.IStorageAdapter

/**
 * Keeps the language choice in SharedPreferences. DmApplication makes it in attachBaseContext,
 * before SuperApplication.onCreate opens GAStorage, so the GAStorage-backed I18nGaStorageAdapter
 * cannot serve there.
 */
class I18nPreferceStorageAdapter(context: Context) : IStorageAdapter {

    private val preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    override operator fun get(key: String?): String {
        // A key never stored reads as "".
        return preferences.getString(key, "") ?: ""
    }

    override operator fun set(key: String?, value: String?) {
        // A null value removes the key. apply keeps the new value in memory at once and writes it
        // to disk later.
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        private const val SP_NAME = "i18n_language"
    }
}
