/*
 * Turns the valve HTTP reply into exactly one onValve call: enabled with the server's project,
 * type and ignore list, or disabled with empty values.
 */
package com.priberix.sdk.holmes.biz

import com.priberix.ganetwork.http.respone.GAHttpListener

internal class ObtainValveListener(private val call: ValveCallBack): GAHttpListener<LogValveResponse?>() {

    override fun onLoading() {

    }

    override fun onSuccess(t: LogValveResponse?) {
        printApmLog("请求APM配置信息 返回Success t "+t)
        // For example, a reply with status 0, or no reply at all, reports disabled just like a
        // network error.
        if (t != null && t.status == 1){
            call.onValve(t.project, true, t.busiType, t.ignoreItem)
        }else{
            call.onValve("", false, "", arrayOf<Ignore>())
        }
    }

    override fun onError(code: String?, msg: String?) {
        printApmLog("请求APM配置信息 返回Error code "+code +" msg "+msg)
        // Errors are passed on as a disabled valve rather than left unreported, so the caller
        // always gets an answer.
        call.onValve("", false, "", arrayOf<Ignore>())
    }


}
