/*
 * Implements IRouter with forword2MainPage as an empty body, so routing through it does nothing.
 */
package com.priberix.partner.framework.util

import android.content.ComponentName
import android.content.Context
import com.priberix.i18n.IRouter

class I18nGARouter : IRouter {
    override fun forword2MainPage(context: Context?, targetActivity: ComponentName?) {}
}
