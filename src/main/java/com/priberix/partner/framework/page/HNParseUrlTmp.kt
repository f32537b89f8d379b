package com.priberix.partner.framework.page

import android.net.Uri
import com.priberix.burycode.CollectionTryCatchInfo

/**
 * 解析外部url用的方法
 */
object HNParseUrlTmp {
    /**
     * url字符串转化为hn://
     */
    @JvmStatic
    fun convert2HNurl(url: String): String {
        if (url.startsWith("hn://")) {
            return url
        }
        //url拼接
        try {
            // A URL without '#' makes urlArr[1] throw, so the catch below returns the input
            // unchanged. Only the fragment text before the first ':' is read as the path.
            val urlArr = url.split("#").toTypedArray()
            val subUrl = urlArr[1]
            val split = subUrl.split(":").toTypedArray()
            val leftUrl = split[0]
            val leftUrlArray =
                leftUrl.split("/").toTypedArray()
            //获取参数
            val host = Uri.parse(url).encodedQuery
            val sb = StringBuilder("")
            var pageName: String? = ""
            var containerName: String? = ""
            if (leftUrlArray.size >= 3) {
                pageName = leftUrlArray[leftUrlArray.size - 1]
                var i = 0
                while (i <= leftUrlArray.size - 1) {
                    if (i == leftUrlArray.size - 1) {
                        i++
                        continue
                    }
                    if (i == 0) {
                        i++
                        continue
                    }
                    if (i == 1) {
                        containerName = leftUrlArray[i]
                        i++
                        continue
                    }
                    sb.append(leftUrlArray[i]).append("/")
                    i++
                }
                //hn://WareQuery/pages/WareQuery/WareQuery.html?wareId=2
                return "hn://" + containerName + "/" + "pages" + "/" + sb.toString() + pageName + "/" + pageName + ".html" + "?" + host + "#" + subUrl
            }
        } catch (e: Exception) {
            CollectionTryCatchInfo.collectCatchException(e)
            e.printStackTrace()
        }
        return url
    }
}
