/*
 * Declares what a location backend must offer: setup with a Context and its GALocation, start and
 * stop, teardown, POI search reported through a listener, a lookup of the current result and
 * parameter setup. The companion holds shared error codes and messages.
 */
package com.priberix.location

import android.content.Context
import com.priberix.location.common.bean.GALocationResult
import com.priberix.location.common.bean.GASearchPoiParam
import com.priberix.location.common.bean.SettingParams
import com.priberix.location.common.listener.OnPoiSearchedListener

interface ILocation {
    // 定位初始化
    fun init(context: Context, gaLocation: GALocation)
    // 开启定位
    fun start()
    // 停止定位
    fun stop()
    // 销毁定位组件
    fun onDestory()
    // POI搜索
    fun searchPoi(param: GASearchPoiParam, listener: OnPoiSearchedListener)
    // 获取当前地址信息
    fun getCurrentLocation(): GALocationResult?
    // 配置参数
    fun setParams(params: SettingParams)
    companion object {
        const val NO_LOCATION_PERMISSIONS_CODE = 12
        const val NO_LOCATION_PERMISSIONS_MESSAGE = "用户未授权定位权限"
        const val LOCATION_EXCEPTION_CODE = 1000
        const val LOCATION_EXCEPTION_MESSAGE = "定位失败..."
        const val SEARCH_EXCEPTION_CODE = 2000
        const val SEARCH_EXCEPTION_MESSAGE = "搜索参数不能为空"
        // The search error and empty-result messages have no code constants of their own.
        const val SEARCH_ERROR_MESSAGE = "定位失败，请检查网络和GPS是否打开..."
        const val SEARCH_EMPTY_MESSAGE = "未获取到附近推荐地址，请手动输入一个地址"
    }

}
