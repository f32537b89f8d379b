/*
 * Values of LogStrategyResponse.actionType that LogBizManager switches on.
 */
package com.priberix.sdk.holmes.biz

object BizConstant {
    const val STRATEGY_BACK: Int = 1 //退到后台策略
    const val STRATEGY_BATCH: Int = 2 //分单体上传策略
}
