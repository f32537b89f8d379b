package com.priberix.partner.framework.business.databury

/**
 * 模块关系等级模型
 */
data class ModuleLev (
    val k: Int,			//模块id
    //模块名称
    val n: String,

    //模块层级
    val l: Int,

    //模块parent id
    val p:Int,

    //模块资源id
    val r:Int
)
