package com.priberix.gaimagepicker.utils

import android.content.Context

object Provider {
    /**
     * 获取provider
     *
     * @param context Context
     * @return provider
     */
    fun getProvider(context: Context): String {
        // The authority is the package name plus ".provider", e.g. package com.example gives
        // "com.example.provider".
        return context.packageName + ".provider"
    }
}
