package com.priberix.partner.framework.model.BridgeModel

/**
 * description:H5返回数据
 */
data class H5ReturnData(val isCancel: Boolean,
                        val success: Boolean,
                        val data: Any?,
                        val errorMsg: String?)
