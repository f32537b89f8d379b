package com.priberix.gaappupdate

/**
 * @param netHostUrl 链接地址
 * @param netMethod  网络请求类型 以便适配不同的方法
 * @param packageName  当前应用的包名
 * @param headers      请求的 header 参数
 * @param params       请求参数
 */
class ParamsConfig(val netHostUrl: String, val netMethod: String, val packageName: String, val headers: HeaderParams, val params: () -> HashMap<String, Any>) {
    /**
     * Returns a new map on each call; none of the configured fields are copied into it.
     */
    fun toMutableMap(): MutableMap<String, Any> {
       return mutableMapOf<String, Any>()
    }
}
