/*
 * Builds one tracking event as a string map and queues it for upload. The constructor fills common
 * fields from the stored user, the device id, a fresh event id and the module chain saved by
 * BuryFuc.setModuleRela. Calls to put add event fields and return the same object for chaining.
 * Then submit serializes the map with Gson and hands it to BuryPointManager's cache.
 */
package com.priberix.partner.framework.business.databury

import android.util.Log
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.SuperApplication
import com.priberix.partner.framework.model.UserInfo
import com.priberix.partner.framework.util.AndroidUtil
import com.priberix.partner.framework.util.biz.BizUtils
import com.priberix.trackingreport.BuryPointManager
import com.google.gson.Gson
import java.util.HashMap
import java.util.UUID

class BuryPointDataV9 {

     private val TAG: String? = BuryPointDataV9::class.java.getSimpleName()

    /** project project 项目名 **/
    private val  FIELD_PROJECT: String = "partner_app"
    /** env  env 环境 **/
    private val  FIELD_ENV: String = "app_android"
    var user_id:String? = null
    var device_id:String? = null
    var unique_id:String? = null
    var project:String? = null
    var env:String? = null
    var client_time:String? = null
    var module:String? = null
    var vender_id:String? = null
    var store_id:String? = null

    var dataV9:HashMap<String, String?>? = HashMap<String, String?>()

    init {
        val userInfoModelIner = GAStorage.getInstance().get("user", UserInfo::class.java)
        // A missing stored user gives an empty user_id, while vender_id below interpolates to the
        // text null.
        dataV9?.put("user_id",if (userInfoModelIner!=null) "${userInfoModelIner.userInfo.userId}" else "")
        dataV9?.put("device_id",AndroidUtil.getUUID(SuperApplication.getContext()))
        // A random UUID without dashes gives a 32-character hex id for each event.
        dataV9?.put("unique_id",UUID.randomUUID().toString().replace("-".toRegex(), ""))
        dataV9?.put("project",FIELD_PROJECT)
        dataV9?.put("env",FIELD_ENV)
        // The time is taken when the object is built, not at submit.
        dataV9?.put("client_time",System.currentTimeMillis().toString())
        dataV9?.put("module",GAStorage.getInstance().get("com.priberix.sss.bury_module"))
        dataV9?.put("vender_id","${userInfoModelIner?.userInfo?.venderId}")
        dataV9?.put("store_id", BizUtils.getStoreId())
    }

    fun put(key:String, value:String):BuryPointDataV9{
        // Keys already set by the constructor are overwritten.
        dataV9?.put(key,value)
        return this
    }

    fun submit(){
        val json = Gson().toJson(dataV9)
        Log.e(TAG,json)
        BuryPointManager.getInstance().saveTrackJSONToCache(json)
    }
}
