/*
 * Adds the stored environment label as a request header on each call through OkHttp. When built
 * with a group, the header is added only while that group is the stored one, and an empty or
 * missing label sends the request unchanged.
 */
package com.priberix.galleon.env

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * @Description： 提供测试环境切换
 */
class PriberixEnvInterceptor @JvmOverloads constructor(
    val context: Context,
    val group: String? = null
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val currentGroup = PriberixEnvStore.getEnvGroup(context)
        val label = if (group == null || group == currentGroup) {
            PriberixEnvStore.getEnvLabel(context)
        } else {
            null
        }


        return if (label.isNullOrEmpty()) {
            chain.proceed(chain.request())
        } else {
            chain.proceed(
                chain.request().newBuilder()
                    .header(PriberixEnvStore.httpHeaderKey, label)
                    .build()
            )
        }

    }
}
