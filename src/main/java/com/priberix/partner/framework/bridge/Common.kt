package com.priberix.partner.framework.bridge

import android.net.Uri
import com.priberix.gadns.DSCache

/**
 * 域名与 HTTP-DNS 缓存的 IP 互换，供 RN 的 replaceDomain2Ip 使用
 */
object Common {

    /**
     * Empty when the url has no host.
     */
    fun getDomainNameByUrl(url: String): String = Uri.parse(url).host ?: ""

    /**
     * 缓存中该域名最快的 IP；没有可用 IP 时为空串
     */
    fun getIpByDomainName(domain: String): String = DSCache.getDominInfo(domain) ?: ""

    /**
     * 把 url 的域名换成 ip；ip 为空时原样返回
     */
    fun replaceURLDomain(url: String, ip: String): String {
        if (ip.isEmpty()) {
            return url
        }
        val host = Uri.parse(url).host ?: return url
        return url.replaceFirst(host, ip)
    }
}
