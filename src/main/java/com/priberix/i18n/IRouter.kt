package com.priberix.i18n

import android.content.ComponentName
import android.content.Context

/**
 * Leads back to the app's main page after the language changed, so the new language shows.
 */
interface IRouter {
    /**
     * Called after the new language is saved and applied. targetActivity may be null.
     */
    fun forword2MainPage(context: Context?, targetActivity: ComponentName?)
}
