/*
 * Builds a desktop data screen from a POST to a cockpit overview service. execute starts the first
 * load in mode 1, and the success callback hands the response to renderUI. renderUI turns each
 * module into a chart widget or a card template added to the docker. Mode 2 is a refresh requested
 * by the chart: it updates the existing ChartModule and skips cards. A failure with code 0002
 * reports missing permission, either to the listener or, after a manual reload, through a dialog
 * that posts CCNoPermissionEvent. View changes are posted to the UI thread through ThreadUtils.
 */
package com.priberix.partner.platform.page.home

import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import com.priberix.gacommon.base.ThreadUtils
import com.priberix.partner.framework.model.CommercialCard
import com.priberix.partner.framework.model.CommercialChartLine
import com.priberix.partner.framework.model.CommercialData
import com.priberix.partner.framework.network.NetMethod
import com.priberix.partner.framework.network.OSNetWork
import com.priberix.partner.framework.util.TypeLiteral
import com.priberix.partner.framework.view.dialog.OSDialog
import com.priberix.partner.framework.view.dialog.loading.closeLoading
import com.priberix.partner.framework.view.dialog.loading.showLoading
import com.priberix.partner.platform.model.event.CCNoPermissionEvent
import com.priberix.partner.platform.page.home.widget.ChartModule
import com.priberix.partner.platform.page.home.widget.DataCardTemplate
import com.priberix.partner.platform.view.CusScrollView
import com.priberix.partner.platform.view.TaskLoadingComponent
import com.priberix.wm.os.R
import com.google.gson.Gson

import de.greenrobot.event.EventBus

import kotlin.jvm.javaObjectType
import kotlin.reflect.KClass

import org.json.JSONObject

class DataScreen(context: Context) : DesktopDocker(context) {


    /**
     * Created on the first mode-1 render that contains a chartLine module; later renders only
     * refresh it.
     */
    var chartModule: ChartModule? = null

    /**
     * Receives true on success and on failures other than 0002, and false on 0002 while no reload
     * has been pressed.
     */
    var mDataPermissionListener: DataPermissionListener? = null

    /**
     * Set once the retry button is pressed and never cleared, so from then on a 0002 failure shows
     * a dialog instead of notifying the listener.
     */
    var mReload = false

    interface DataPermissionListener {
        fun permission(isPermission: Boolean)
    }

    override fun acquireViewContainer(): View {
        return View.inflate(context, R.layout.screen_data, null)
    }

    override fun execute() {
        getDataByNet(1)
    }

    /**
     * In mode 1 the response builds modules and a failure shows a retry button; mode 2 is the
     * chart-triggered refresh.
     */
    fun getDataByNet(mode: Int) {
        OSNetWork.Config<String>().apply {
            bizType = OSNetWork.RequestType.POST
            bizUrl = NetMethod.Open.getUrl()
            bizCode = "priberix-cockpit-center-OSAppDataApiService-overview"
            // Closes any loading dialog, reports permission, marks the loader as succeeded and
            // then renders.
            onSuccess = { response ->
                closeLoading()
                mDataPermissionListener?.permission(true)
                ThreadUtils.postOnUIThread(Runnable {
                    findViewById<TaskLoadingComponent>(R.id.tlc).setType(TaskLoadingComponent.STATUS_LOADING_SUCCESS)
                })
                renderUI(response, mode)
            }
            onFailed = { errorCode, errorMessage ->
                closeLoading()
                ThreadUtils.postOnUIThread {
                    // "0002": the account has no permission for this data
                    if (errorCode == "0002") {
                        if (mReload) OSDialog.OSDBuilder().apply {
                            title = "当前账号没有商策权限"
                            setRightCall {
                                // Confirming the dialog broadcasts the no-permission event on the
                                // default EventBus.
                                EventBus.getDefault().post(CCNoPermissionEvent())
                            }
                        }.dialogBuild().show(context)
                        else mDataPermissionListener?.permission(false)
                    } else {
                        mDataPermissionListener?.permission(true)
                        // Only the initial load switches the loader to failed with a retry; a
                        // failed chart refresh just closes the loading dialog.
                        if (mode == 1) {
                            findViewById<TaskLoadingComponent>(R.id.tlc).setType(TaskLoadingComponent.STATUS_LOADING_FAILED)
                            findViewById<TaskLoadingComponent>(R.id.tlc).setReload {
                                // The retry shows loading and sets mReload so that a later 0002
                                // failure shows the dialog. It then repeats the request in mode 1.
                                showLoading()
                                mReload = true
                                getDataByNet(mode)
                            }
                        }
                    }
                }
            }
            initRequestConfig()
            // The response type is a plain String, so renderUI parses the JSON itself.
            buildGACallback(object : TypeLiteral<String>() {}.type)
            gaClient?.post(requestUrl, requestHeader, requestParams, gaCallback)
        }
    }


    override fun loadData() {
        // An empty Map converts to a card with default values.
        moduleType(emptyMap<String, Any>(), CommercialCard::class)
    }

    /**
     * Serialises the Map back to JSON and parses that as T. Passing anything that is not a Map
     * throws ClassCastException at the cast.
     */
    fun <T : Any> moduleType(any: Any, kClass: KClass<T>): T? {
        val gson = Gson()
        return gson.fromJson(gson.toJson(any as Map<*, *>), kClass.javaObjectType)
    }

    fun renderUI(response: String, mode: Int) {
        // Takes the data field of the envelope, for example {"data":{...}}; JSONObject.get throws
        // JSONException if the field is absent.
        val res = JSONObject(response)["data"].toString()
        val data = Gson().fromJson(res, CommercialData::class.java)
        data?.apply {
            this.modules?.forEach { module ->
                when (module.type) {
                    "chartLine" -> {
                        // Only the first element of a chartLine module's data is used.
                        module.data?.get(0)?.let {
                            val chartLine = moduleType(it, CommercialChartLine::class)
                            ThreadUtils.postOnUIThread(Runnable {
                                // In mode 1 with no chart yet, a new ChartModule is built, wired
                                // and added. Otherwise the existing chart is refreshed, and
                                // nothing happens if none exists.
                                if (mode == 1 && chartModule == null) {
                                    chartModule = ChartModule(
                                        context,
                                        chartLine,
                                        module.title,
                                        module.url
                                    )
                                    chartModule?.mDataRefrashListener =
                                        object : ChartModule.DataRefrashListener {
                                            // A refresh requests mode 2, so only the chart updates
                                            // and no modules are added twice.
                                            override fun refrash() {
                                                showLoading()
                                                getDataByNet(2)
                                            }
                                        }
                                    chartModule?.mScrollListener = object : ChartModule.ScrollListener {
                                        override fun scroll() {
                                            // Lets the chart scroll the whole screen to its
                                            // bottom.
                                            findViewById<CusScrollView>(R.id.sv).fullScroll(ScrollView.FOCUS_DOWN)
                                        }
                                    }
                                    addModuleDocker(chartModule!!)
                                } else {
                                    chartModule?.refreshData(
                                        chartLine,
                                        module.title,
                                        module.url
                                    )
                                }
                            })
                        }
                    }
                    "card" -> {
                        // Cards are only added on the initial load. Elements that parse to null
                        // are dropped, and an empty list adds no template.
                        if (mode == 1) {
                            val list = arrayListOf<CommercialCard>()
                            module.data?.forEach {
                                moduleType(it, CommercialCard::class)?.run { list.add(this) }
                            }
                            if (list.size > 0)
                                ThreadUtils.postOnUIThread(Runnable {
                                    addModuleDocker(
                                        DataCardTemplate(
                                            context,
                                            list,
                                            module.title,
                                            module.subTitle,
                                            module.url
                                        )
                                    )
                                })
                        }
                    }
                }
            }
        }
        // Runs for every response, even when data is null: tv_tree then gets null and tv_group
        // reads "null/null".
        ThreadUtils.postOnUIThread {
            findViewById<TextView>(R.id.tv_tree).text = data?.options?.groupExt
            findViewById<TextView>(R.id.tv_group).text =
                "${data?.options?.operTreeName}/${data?.options?.purchaseTreeName}"
        }
    }

    /**
     * Replaces any listener already set on the sv scroll view.
     */
    fun setTouchSrcollInterceptListener(listener: CusScrollView.TouchInterceptListener) {
        findViewById<CusScrollView>(R.id.sv).listener = listener
    }

}
