package com.priberix.partner.framework.util.venderutil

/**
 * 初始化商家返回code
 */
object InitVenderCode {

    /**
     * 没有商家id
     */
    const val CMD_NO_VENDER_ID = 1

    /**
     * 当前账号-登录信息无效
     */
    const val CMD_LOGIN_INVALIDATED = 2

    /**
     * 没有门店权限
     */
    const val CMD_NO_STORE_PERMISSION = 3

    /**
     * 网络错误
     */
    const val CMD_NET_ERROR = 4

    /**
     * 初始化商家正常
     */
    const val CMD_VENDER_OK = 5
}
