/*
 * Reports click tracking events and builds the module chain sent with them. A clicked HomeModule
 * becomes a ModuleLev list. The list comes from a parent-id walk through the app list or, for
 * negative ids, from a fixed two-level chain. It is serialized with Gson, sent through
 * BuryPointApi on an IO coroutine, then saved by setModuleRela. Reporting calls return without
 * waiting for the send.
 */
package com.priberix.partner.framework.business.databury

import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.page.web.WebCookieUtil
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.priberix.partner.framework.util.biz.HomeModule
import com.google.gson.Gson
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BuryFuc {

    /**
     * 构建模块关系层级
     */
    internal fun buildModuleRelaInLev(moduleList: ArrayList<HomeModule>?, module: HomeModule): ArrayList<ModuleLev> {
        // Index 0 is the clicked module; its parents follow upward, with the root, if reached,
        // last.
        val moduleRela = ArrayList<HomeModule>()
        var homeModule: HomeModule = module
        moduleRela.add(homeModule)
        //回溯module的最上层 -99
        while (homeModule.parentId != -99) {
            //找不到上层模块时停止回溯
            homeModule = recuModuleList(moduleList, homeModule.parentId) ?: break
            // Roots, whose parentId is -99, are appended once after the loop; a failed lookup ends
            // the walk at the last module already added.
            if (homeModule.parentId != -99) {
                moduleRela.add(homeModule)
            }
        }
        //追加最顶层的
        if (homeModule.parentId == -99 && homeModule !== module) {
            // The identity check keeps a clicked module that is itself a root from being listed
            // twice.
            moduleRela.add(homeModule)
        }
        //转换为ModuleLev
        val lev = ArrayList<ModuleLev>()
        moduleRela.withIndex().forEach {
            // Levels count down from the list size: for C under B under root A, C gets level 3, B
            // level 2 and A level 1 with parent -1.
            lev.add(ModuleLev(it.value.id, it.value.moduleName, moduleRela.size - it.index, if (it.value.parentId != -99) it.value.parentId else -1,it.value.resourceId))
        }
        return lev
    }

    private fun recuModuleList(moduleList: ArrayList<HomeModule>?, itemId: Int?): HomeModule? {
        val modules = moduleList?.filter { itemId != null && (it.id == itemId) }
        return if (modules?.isNotEmpty()!!) modules!![0] else null
    }

    /**
     * 组装自定义应用的构造
     */
    internal fun createDefModuleLev(moduleInfo: HomeModule): ArrayList<ModuleLev> {
        val modules: ArrayList<ModuleLev> = ArrayList<ModuleLev>()
        // Custom apps get a synthetic root with id -10000 at level 1, with the module itself under
        // it at level 2.
        modules.add(ModuleLev(-10000, "自定义应用", 1, -1, -99))
        modules.add(ModuleLev(moduleInfo.id, moduleInfo.moduleName, 2, -10000, moduleInfo.resourceId))
        return modules
    }

    /**
     *  用户点击调用埋点
     *  @param targetUrl 当前页面URL，必报
     *  @param elementId 当前点击的元素ID，必报
     *  @param elementName 当前点击的元素名，必报
     *  @param attrsMap 参数，选报
     */
    fun onElementClick(targetUrl: String?, elementId: String?, elementName: String?, attrsMap: HashMap<String, String>?) {
        GlobalScope.launch(Dispatchers.IO) {
            BuryPointApi.onElementClick(targetUrl, elementId, elementName, attrsMap, null)
        }
    }

    /**
     * 重载，元素ID与元素名从attrsMap中获取
     */
    fun onElementClick(targetUrl: String?, attrsMap: HashMap<String, String>?) {
        GlobalScope.launch(Dispatchers.IO) {
            // Only page_title is forwarded as a parameter; attrsMap entries other than the element
            // id and name are not sent.
            val elementId = attrsMap?.get("element_id")
            val elementName = attrsMap?.get("element_name")
            val params:HashMap<String?, String?>? = hashMapOf("page_title" to attrsMap?.get("page_title"))
            BuryPointApi.onElementClick(targetUrl, elementId, elementName, params, null)
        }
    }

    /**
     *  点击应用调用埋点
     *  @param homeModule 点击的模块实体，必报
     *  @param attrsMap 参数，必报
     */
    fun onElementModuleClick(homeModule: HomeModule, attrsMap: HashMap<String, String>) {
        GlobalScope.launch(Dispatchers.IO) {
            //判断是否是自定义应用
            var module:java.util.ArrayList<ModuleLev>
            if (homeModule.id < 0){
                module = BuryFuc.createDefModuleLev(homeModule)
            }else {
                module = BuryFuc.buildModuleRelaInLev(BizInfoManager.getInstance().appAllList,homeModule)
            }
            val moduleJSON = Gson().toJson(module)
            // This writes into the caller's map, which keeps the module entry after the call.
            attrsMap.put("module", moduleJSON)
            BuryPointApi.onElementClick(homeModule.modulePath, homeModule.resourceCode, homeModule.moduleName, attrsMap, null)

            //保存点击过的模块关系
            setModuleRela(moduleJSON)
        }
    }

    /**
     * 保存本地点击了应用的模块关系
     */
    fun setModuleRela(moduleJSON: String){
        // BuryPointDataV9 reads this key into its module field when built, so later events carry
        // the last clicked chain.
        GAStorage.getInstance().set("com.priberix.sss.bury_module",moduleJSON)
        WebCookieUtil.setCookie("superModule", URLEncoder.encode(moduleJSON, "UTF-8"))
    }
}
