/*
 * Holds one module's code, title, subtitle, type and link, plus an untyped, nullable data list;
 * every field is nullable and mutable.
 */
package com.priberix.partner.framework.model

data class CommercialModules(
    var code: String?,
    var title: String?,
    var subTitle: String?,
    var type: String?,
    var url: String?,//跳转链接
    var data: ArrayList<Any>?

)
