package com.priberix.web.blanquilla.module

import android.text.TextUtils
import com.priberix.web.blanquilla.Blanquilla
import com.priberix.web.blanquilla.loader.utils.HNUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HnNetworkInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        var moduleType = original.header("X-Module-Type")
        var outUrl = original.header("X-Page-Url")
        // Only requests tagged with X-Module-Type "hn" and carrying a page URL are rewritten;
        // everything else passes through unchanged.
        if (!TextUtils.isEmpty(moduleType) && moduleType == "hn") {
            if (!TextUtils.isEmpty(outUrl)) {
                outUrl = Blanquilla.urlMatcher?.toHNUrl(outUrl!!)
                if (!TextUtils.isEmpty(outUrl) && outUrl!!.startsWith("hn://")) {
                    val requestBuilder = original.newBuilder()
                    val resName = HNUtil.getResName(outUrl)
                    var pageName = outUrl.split(".html")[0].substring(
                        outUrl.split(".html")[0].lastIndexOf("/") + 1
                    )
                    requestBuilder.addHeader("X-Module-Name", resName)
                    requestBuilder.addHeader("X-Page-Name", pageName)
                    return chain.proceed(requestBuilder.build())
                }
            }
        }
        return chain.proceed(original)
    }

}
