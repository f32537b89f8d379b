package com.priberix.partner.framework.rn.bluetooth

/**
 * 蓝牙状态 - 重置中
 */
internal const val STATUS_RESETING = 1

/**
 * 蓝牙状态 - 不支持
 */
internal const val STATUS_NOT_SUPPORT = 2

/**
 * 蓝牙状态 - 无权限
 */
internal const val STATUS_NO_PERMISSION = 3

/**
 * 蓝牙状态 - 未开启
 */
internal const val STATUS_NOT_ENABLE = 4

/**
 * 蓝牙状态 - 已开启
 */
internal const val STATUS_RIGHT_ON = 5

/**
 * 蓝牙状态 - 未知
 */
internal const val STATUS_UNKNOWN = 0

/**
 * 停止扫描
 */
internal const val Scan_Status_Stop = 1

/**
 * 扫描失败
 */
internal const val Scan_Status_Fail = 2


/**
 * 连接失败
 */
internal const val Connect_Status_Fail = 1

/**
 * 连接成功
 */
internal const val Connect_Status_Success = 2


/**
 * 连接成功且可写
 */
internal const val Connect_Status_Success_Write = 3

/**
 * 连接成功且不可写
 */
internal const val Connect_Status_Success_Write_Fail = 4

/**
 * 断开连接
 */
internal const val Connect_Status_Disconnected = 5
