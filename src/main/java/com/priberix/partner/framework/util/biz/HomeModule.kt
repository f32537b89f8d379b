/*
 * Holds one home-screen module entry, with numeric fields defaulting to -99 and local state to
 * zero or false; BizUtils stores lists of these entries as JSON and reads them back.
 */
package com.priberix.partner.framework.util.biz

/**
 * 模块信息
 */
data class HomeModule(
        /**优先级*/
        var priorityNum: Int = -99,
        //资源id
        var resourceId: Int = -99,
        //创建时间
        var created: Long = 0,
        //模块名称
        var moduleName: String = "",
        //类型
        var type: Int = -99,
        //父id
        var parentId: Int = -99,
        //模块地址
        var modulePath: String? = "",
        //资源编码
        var resourceCode: String = "",
        //业务场景
        var busiScene: Int = -99,
        //模块图标
        var moduleIcon: String = "",
        //业务场景名称
        var busiSceneName: String = "",
        //更新时间
        var modified: Long = 0,
        //id
        var id: Int = -99,
        //模块id
        var moduleId: Int = -99,
        //缓存模块前面展示的图标
        var localModuleIcon:Int = -99,
        //本地模块缓存到哪一步了
        var localStatus:Int = 0,
        //点击的时候回调
        var clickAction:((Int)->Unit)? = null,
        //角标设置
        var notifyNum:Int = 0,
        //缓存设置
        var cacheApp: Boolean = false
){
    /**
     * Equality and hash depend only on id, so list lookups and sets treat modules with the same id
     * as one even when other fields differ, and all modules left at the default id -99 count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is HomeModule && other.id == id
    }

    override fun hashCode(): Int {
        return id
    }

}
