package com.priberix.partner.framework.page.web.dmweb.model

import android.content.Context
import com.priberix.bridge.injector.BridgeClass
import com.priberix.partner.framework.page.web.DMExtraWebPage
import com.priberix.proxy.AuthInjectModel

/**
 * The bridge model of the third-party web container (DMExtraWebPage), injected into its page
 * with the standard modules.
 */
@BridgeClass(name = "")
class WebViewModel(private val context: Context, private val page: DMExtraWebPage) : AuthInjectModel()
