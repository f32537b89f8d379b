/*
 * Persists the chosen environment group and label in private SharedPreferences opened from the
 * application context, and names the header that carries the label.
 */
package com.priberix.galleon.env

import android.content.Context
import android.content.SharedPreferences

/**
 * @Description： 环境配置存储
 */
object PriberixEnvStore {
    private const val SP_NAME = "priberix_env_store"

    fun getPreference(context: Context): SharedPreferences {
        return context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    private const val KEY_ENV_GROUP = "priberix_env_group"
    private const val KEY_ENV_LABEL = "priberix_env_label"

    fun saveEnvGroup(context: Context, group: String?) {
        saveOrClear(context, KEY_ENV_GROUP, group)
    }

    /**
     * Returns an empty string when nothing is stored.
     */
    fun getEnvGroup(context: Context) = getPreference(context).getString(KEY_ENV_GROUP, "")

    fun saveEnvLabel(context: Context, label: String?) {
        saveOrClear(context, KEY_ENV_LABEL, label)
    }

    fun getEnvLabel(context: Context) = getPreference(context).getString(KEY_ENV_LABEL, "")

    val httpHeaderKey = "priberix_envgroup"

    /**
     * A null or empty value removes the key instead of storing it, so the getters fall back to
     * their empty-string default; apply writes asynchronously.
     */
    private fun saveOrClear(context: Context, key: String, value: String?) {
        getPreference(context).run {
            val editor = edit()
            if (value.isNullOrEmpty()) {
                editor.remove(key)
            } else {
                editor.putString(key, value)
            }
            editor.apply()
        }
    }
}
