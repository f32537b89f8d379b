package com.priberix.gaappupdate

/**
 *  请求header 参数
 * @param appTypeEnum  app 的类型 具体参考 .[APPType]
 * @param versionCode  app 的当前版本号 eg: 1.2.3
 * @param platform 平台 默认 'ANDROID'
 * @param dynamicParamsCallBack  动态的Header 参数（必须要设置）
 */
class HeaderParams(val appTypeEnum: String, val versionCode: String,val platform:String = "ANDROID",val dynamicParamsCallBack:() -> HashMap<String, Any>) {
    @Suppress("UNCHECKED_CAST")
    fun toHashMap():HashMap<String,String>{
        return HashMap<String,String>().apply {
            put("appTypeEnum", appTypeEnum)
            put("versionCode", versionCode)
            put("platform", platform)
            // The callback values are treated as strings, so the callback must return String
            // values to fit this map.
            putAll(dynamicParamsCallBack.invoke() as Map<String, String>)
        }
    }
}
