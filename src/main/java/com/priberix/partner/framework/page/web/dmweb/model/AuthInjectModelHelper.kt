package com.priberix.partner.framework.page.web.dmweb.model

import com.priberix.bridge.IBridgeCallback
import com.priberix.proxy.AuthInjectModel

/**
 * AuthInjectModel's answers for callers that are no bridge model themselves (the page's own
 * bridge listener).
 */
object AuthInjectModelHelper {

    /**
     * One model instance serves every call to success and failed.
     */
    private val model = AuthInjectModel()

    @JvmStatic
    fun success(bridgeResult: IBridgeCallback.IResult, data: Any?) {
        model.success(bridgeResult, data)
    }

    @JvmStatic
    fun failed(bridgeResult: IBridgeCallback.IResult, code: String?, message: String?) {
        model.failed(bridgeResult, code, message)
    }
}
