/*
 * Holds the error code and message pairs reported to bridge callers. Codes are strings, grouped as
 * 6xxx for parameter errors, 7xxx for result errors and 8001 for missing authorization.
 */
package com.priberix.proxy

interface AuthConstants {
    companion object {
        const val PERMISSION_ERROR_CODE = "8001"
        const val PERMISSION_ERROR_MESSAGE = "用户未授权"
        const val PARAM_EMPTY_CODE = "6001"
        const val PARAM_EMPTY_MESSAGE = "参数不能为空"

        const val PARAM_JSON_ERROR_CODE = "6002"
        const val PARAM_JSON_ERROR_MESSAGE = "参数是无效json"

        const val PARAM_JSON_KEY_ERROR_CODE = "6003"
        /**
         * %1$s receives the parameter key that was not found.
         */
        const val PARAM_JSON_KEY_ERROR_MEASSAGE = "方法参数key:%1\$s不存在"

        const val RESULT_ERROR_CODE = "7001"
        const val RESULT_ERROR_MESSAGE = "返回值获取失败"

        const val RESULT_CONVERT_ERROR_CODE = "7002"
        const val RESULT_CONVERT_ERROR_MESSAGE = "返回结果转换失败, 该返回结果可能不是预期的结果"
    }
}
