package com.priberix.partner.framework.page.devtools.wrapper

import com.priberix.gacommon.common.PageCallback
import com.priberix.garouter.navigator.GANavigator

/**
 * Each forward overload delegates to the navigator first, then records the url, so a navigator
 * exception skips the record.
 */
class NavigatorWrapper(nav: GANavigator) {

    /**
     * Mutable so the wrapped navigator can be replaced while callers keep this wrapper.
     */
    var navigator: GANavigator = nav

    /**
     * 打开页面，不运行回调、不设置上下文参数
     *
     * @param url 页面url
     */
    fun forward(url: String?) {
        navigator.forward(url)
        saveUrl(url)
    }

    /**
     * 打开页面，不设置上下文参数
     *
     * @param url      页面url
     * @param callback 运行回调
     */
    fun forward(url: String?, callback: PageCallback?) {
        navigator.forward(url, callback)
        saveUrl(url)
    }

    /**
     * 打开页面
     *
     * @param url           页面url
     * @param callback      页面回调
     * @param contextParams 页面上下文参数
     */
    fun forward(url: String?, callback: PageCallback?, contextParams: Map<String?, Any?>?) {
        navigator.forward(url, callback, contextParams)
        saveUrl(url)
    }

    /**
     * 打开页面，不设置页面回调
     *
     * @param url    页面url
     * @param params 上下文参数
     */
    fun forward(url: String?, params: Map<String?,Any?>?) {
        navigator.forward(url, params)
        saveUrl(url)
    }

    private fun saveUrl(url: String?) {
    }
}
