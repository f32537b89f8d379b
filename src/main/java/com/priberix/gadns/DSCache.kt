/*
 * Maps host names to IP addresses inside the app, with a backend as the source of truth. `init`
 * must run first. It schedules periodic error reporting and requests configuration through the
 * server IP, falling back to a domain-based retry loop; a successful config fetches IP lists for
 * the stored domains and starts the timers. `setDNSValue` merges each response into the shared
 * `DSCacheManager` maps and persists it through `GAStorage`. Timed tasks refetch domains whose TTL
 * expired and measure every IP's latency, keeping the fastest IP per domain for `getDominInfo` and
 * `swithDomianToIpImmediately`. Failures are stored as `ReportModel` records and uploaded in
 * batches.
 */
package com.priberix.gadns

import android.content.Context
import android.text.TextUtils
import com.priberix.burycode.CollectionTryCatchInfo
import com.priberix.dns.dnscache.netw.NetworkStateReceiver
import com.priberix.gadns.DSCacheManager.isAppForeground
import com.priberix.gadns.DSCacheManager.reportCode
import com.priberix.gadns.model.DNSModel
import com.priberix.gadns.model.IpModel
import com.priberix.gadns.model.ReportModel
import com.priberix.gadns.network.DSNetwortManager
import com.priberix.gadns.network.DSNetwortManager.networkState
import com.priberix.gadns.network.DSOkHttp
import com.priberix.gadns.network.DSOkHttp.domain
import com.priberix.gadns.network.DSOkHttp.domainUrlSuffix
import com.priberix.gadns.network.DSOkHttp.postHttp
import com.priberix.gadns.network.DSOkHttp.propsUrlSuffix
import com.priberix.gadns.network.DSOkHttp.reportErrorUrl
import com.priberix.gadns.network.SocketUtil
import com.priberix.ganetwork.http.respone.GAHttpListener
import com.priberix.gastorage.GAStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Enumeration
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Singleton whose state is read and written from scheduled pool threads, `GlobalScope` coroutines
 * and HTTP callbacks.
 */
object DSCache {


    internal var mContext: Context? = null

    internal var mAppID: String = ""

    internal var mAppVersion: String = ""

    var isInitNDS = false

    /**
     * Merged view of every DNS response so far: the first response is kept as the object itself,
     * and later ones are merged into it.
     */
    private var dnsCacheDominInfo: DNSModel ?=null

    /**
     * Runs the error-report task, the domain refresh task and the IP speed task.
     */
    private val threadPool = Executors.newScheduledThreadPool(3)

    /**
     * Chooses between the release and test storage keys in `getIpStorageKey`.
     */
    internal var isRealse = false

    /**
     * Both the direct config path and the retry loop call `startTimer`, so this flag keeps the
     * periodic tasks from being scheduled twice.
     */
    private var isStartSchdeuleTask = false

    /**
     * The same map instance is returned by every `getDNSHeader` call, so callers share it.
     */
    private val headerMap = HashMap<String,String>()

    /**
     * Sorts ascending by measured time: with costs 30 and 80 the comparator yields -50, so the 30
     * ms IP comes first.
     */
    private val ipsort: Comparator<IpModel> = Comparator { l, l2 ->
        l.costTime - l2.costTime
    }

    internal val mGson:Gson by lazy { Gson() }


    private val reportErrorCaseRunnable = Runnable {
        // Pool threads are reused across tasks, so each run labels the thread it happens to get.
        Thread.currentThread().name = "updateDominThread"
        if (DSNetwortManager.networkState && DSCacheManager.isAppForeground) {
            reportErrorCases()
        }
    }

    private val updateDominThread = Runnable {
        Thread.currentThread().name = "updateDominThread"
        updateDomain()
    }

    private val updateIpSpeedThread = Runnable {
        Thread.currentThread().name = "updateIpSpeedThread"
        updateIpSpeed()
    }

    /**
     * Gson type token used to read the stored error list as `ArrayList<ReportModel>` in reporting
     * and saving.
     */
    val type: Type = object : TypeToken<ArrayList<ReportModel?>?>() {}.type


    /**
     * Recomputes the fastest usable IP for every active domain from the latest entries in
     * `ipAndCostTime`.
     */
    fun dominSortIp() {
        val enumeration: Enumeration<String> = DSCacheManager.domin.keys()
        while (enumeration.hasMoreElements()) {
            val domin = enumeration.nextElement()
            DSCacheManager.domin[domin]!!.ips.forEach {
                // The `!!` relies on `setDNSValue` having seeded every IP of an "on" domain into
                // `ipAndCostTime`.
                it!!.costTime = DSCacheManager.ipAndCostTime[it.ip]!!.toInt()
            }
            val ips = DSCacheManager.domin[domin]!!.ips
            var ip = ""
            if (null != ips && ips.size>0){
                // Sorts a copy, so the order of the domain's own `ips` list is left unchanged.
                val arrayList = ArrayList<IpModel>(ips!!)
                arrayList.sortWith(ipsort)
                // The comparison is strict, and unmeasured IPs are seeded with exactly this
                // maximum, so an IP is chosen only after a test beats it. For example, costs A=120
                // and B=45, both under the maximum, select B.
                if (arrayList[0].costTime < DSCacheManager.ip_test_speed_max_overtime_rtt) {
                    ip = arrayList[0].ip ?: ""
                }
            }
            // An empty string is also stored, which lookups treat as having no IP.
            DSCacheManager.dominAndFastIp[domin] = ip
        }
    }

    /**
     * Refresh with no callback; the response only updates the cache through `setDNSValue`.
     */
    fun getDNSCache(dominStr: String, isByIp: Boolean) {
        getIpImmediately(dominStr, isByIp, null)
    }


    /**
     * Builds the request's comma list from the persisted model, with a trailing comma, e.g.
     * "a.com,b.com,". Returns "" when nothing is stored or the domain map is empty.
     */
    fun getDominFromStorage(): String{
        val dnsModel = GAStorage.getInstance().get(DSCacheManager.dsCachaDominKey, DNSModel::class.java)?:return ""
        val domins = dnsModel.domains
        if(domins.isNullOrEmpty()){
            return ""
        }else{
            val builder = StringBuilder()
            domins.keys().toList().forEach {
                s ->if(!s.isNullOrEmpty()){ builder.append(s).append(",")}
            }
            return builder.toString()
        }
    }

    /**
     * Requests IP lists for `dominStr`, addressing the server either by its IP or by its domain.
     * `result` receives a single-entry map of `dominStr` to an IP, or to "" on any failure.
     */
    fun getIpImmediately(dominStr: String,isByIp: Boolean, result:((HashMap<String,String>)->Unit)?){
        val params = HashMap<String,String>()
        params["domains"] = dominStr
        val getDnsCacheUrl = if (isByIp) {
            "https://"+DSOkHttp.ip+domainUrlSuffix
        }else{
            "https://"+DSOkHttp.domain+domainUrlSuffix
        }

        postHttp(getDnsCacheUrl, params, object : GAHttpListener<DNSModel?>() {
            override fun onError(code: String?, error: String?) {
                // Records the failure first, then switches off either the named domain or, for an
                // empty request, the global switch.
                saveErrorInfo(ReportModel(getReportModelTime(),reportCode.dominError,error))
                if(!dominStr.isNullOrEmpty()&& "" != dominStr ){
                    DSCacheManager.domin[dominStr]?.switch = "off"
                }else{
                    DSCacheManager.topSwitch = "off"
                }
                // A failed attempt by IP is retried once by domain; only a failed domain attempt
                // reports "" to the caller.
                if (isByIp) {
                    getIpImmediately(dominStr,false,result)
                }else{
                    result?.invoke(hashMapOf(Pair(dominStr,"")))
                }

            }

            override fun onSuccess(dnsModel: DNSModel?) {
                if(dnsModel==null){
                    result?.invoke(hashMapOf(Pair(dominStr,"")))
                    return
                }
                try {
                    // The response is merged into the cache before the switches are checked, so
                    // even an unusable answer updates the stored state.
                    setDNSValue(dnsModel)
                    val switchStatus = dnsModel.switch
                    if (switchStatus == "on") {
                        // If the response lacks this domain, the `!!` throws and the catch below
                        // reports "".
                        val isHasIp = dnsModel.domains[dominStr]?.ips?.size!! > 0
                        if (isHasIp) {
                            if (dnsModel.domains[dominStr]?.switch=="on") {
                                // Returns the server's first listed IP, not the fastest measured
                                // one, since no speed test has run for it yet.
                                result?.invoke(hashMapOf(Pair(dominStr,dnsModel.domains[dominStr]?.ips?.get(0)?.ip?:"")))
                                return
                            }
                        }
                    }
                    result?.invoke(hashMapOf(Pair(dominStr,"")))
                }catch (e:Exception){
                    CollectionTryCatchInfo.collectCatchException(e)
                    result?.invoke(hashMapOf(Pair(dominStr,"")))
                }

            }

            override fun onLoading() {
            }
        })
    }

    private fun initReportErrorTask(){
        // The period is read once, when this is scheduled. `init` calls this before any config
        // arrives, so a later `anomalyInterval` from `setDSConfigValue` does not change the rate.
        threadPool.scheduleAtFixedRate(reportErrorCaseRunnable, 0, DSCacheManager.anomalyInterval, TimeUnit.MILLISECONDS)
    }


    /**
     * Fetches configuration through the server IP. On success it stores the config, persists
     * `serverIp`, refreshes all stored domains and starts the timers; on failure it hands over to
     * the domain-based retry loop.
     */
    private fun initconfig() {

        val getDnsCacheUrl = "https://${DSOkHttp.ip}${DSOkHttp.propsUrlSuffix}"
        postHttp(getDnsCacheUrl, null, object : GAHttpListener<HashMap<String,Any>?>() {
            override fun onError(code: String?, error: String?) {
                // A failure while the network is down is not recorded, but the retry loop still
                // starts.
                if(networkState){
                    saveErrorInfo(ReportModel(getReportModelTime(),reportCode.configIpError,error))
                }
                retryInitConfigByDomin()

            }

            override fun onSuccess(propsModel: HashMap<String, Any>?) {
                setDSConfigValue(propsModel)
                GAStorage.getInstance()[getIpStorageKey()] = propsModel?.get(DSCacheManager.PropsModel.serverIp) as String?
                getDNSCache(getDominFromStorage(), true)
                startTimer()

            }

            override fun onLoading() {
            }
        })
    }

    /**
     * Suffix match against `allowedZone`; when `allowedZone` is empty, every host is rejected.
     */
    private fun isSupportDomin(getterUrl: String):Boolean{
        DSCacheManager.allowedZone.forEach {
            if(getterUrl.endsWith(it)){
                return true
            }
        }
        return false
    }

     /**
      * Retries the config request by domain every `retryConfigTimeInterval` for as long as it
      * takes. A request is sent only while the network is up and the app is in the foreground.
      */
     fun retryInitConfigByDomin(){

        GlobalScope.launch {
            while (true) {

                val getDnsCacheUrl = "https://${domain}${propsUrlSuffix}"
                val isNeedExecor = networkState && isAppForeground

                if (isNeedExecor) {
                    // Requests are asynchronous and are not awaited, so a slow response can
                    // overlap with the next iteration's request.
                    postHttp(getDnsCacheUrl, null, object : GAHttpListener<HashMap<String, Any>?>() {
                        override fun onError(code: String?, error: String?) {
                            saveErrorInfo(ReportModel(getReportModelTime(),reportCode.dominError,error))

                        }

                        override fun onSuccess(propsModel: HashMap<String, Any>?) {
                            setDSConfigValue(propsModel)
                            GAStorage.getInstance()[getIpStorageKey()] = propsModel?.get(DSCacheManager.PropsModel.serverIp) as String?
                            getDNSCache(getDominFromStorage(), true)
                            startTimer()
                            // Cancels the loop's coroutine. The loop stops at its next `delay`,
                            // which throws on cancellation.
                            this@launch.cancel()

                        }

                        override fun onLoading() {
                        }
                    })
                }
                delay(DSCacheManager.retryConfigTimeInterval)
            }
        }

    }





    /**
     * Merges a DNS response into the cache, persists it, and registers or removes each domain
     * according to its own switch.
     */
    fun setDNSValue(dnsModel:DNSModel){
        // A missing global switch counts as "off", while a missing `serverIp` keeps the previous
        // value.
        DSCacheManager.topSwitch = dnsModel.switch ?:"off"
        DSCacheManager.serverIp = dnsModel.serverIp ?:DSCacheManager.serverIp

        GAStorage.getInstance()[getIpStorageKey()] = DSCacheManager.serverIp
        if (dnsCacheDominInfo == null) {
            dnsCacheDominInfo = dnsModel
        } else {
            dnsCacheDominInfo?.switch = dnsModel.switch
            // Entries with the same domain name are replaced; domains absent from this response
            // stay cached.
            dnsCacheDominInfo?.domains?.putAll(dnsModel.domains)
        }
        GAStorage.getInstance()[DSCacheManager.dsCachaDominKey] = mGson.toJson(dnsCacheDominInfo)
        val map = dnsCacheDominInfo?.domains
        if (map != null && !map.isEmpty()) {
            val domins= map.keys
            // Walks the whole merged map, not only this response, so every known domain's expiry
            // is reset to now plus its TTL.
            domins.forEach {
                DSCacheManager.allDominUrl.add(it)
                val dominValue = map[it]
                if (dominValue?.switch=="on") {
                    DSCacheManager.domin[it] = dominValue
                    val ips = dominValue.ips
                    // The TTL is added to milliseconds since the epoch: a ttl of 60000 at time T
                    // expires at T+60000.
                    val overTime = dominValue.ttl.toLong() + System.currentTimeMillis()
                    DSCacheManager.overdueDomin[it] = overTime
                    ips.forEach {
                        if (!DSCacheManager.ipAndCostTime.containsKey(it.ip)) {
                            DSCacheManager.ipAndCostTime[it.ip] = DSCacheManager.ip_test_speed_max_overtime_rtt
                        }
                    }
                }else if(dominValue?.switch=="off"){
                    DSCacheManager.domin.remove(it)
                    DSCacheManager.overdueDomin.remove(it)
                }
            }

        }
    }
    
    /**
     * Copies config values into `DSCacheManager`. The casts throw if a value is not a string, and
     * `toLong` throws on non-numeric text.
     */
    fun setDSConfigValue(model:HashMap<String, Any>?){
        DSCacheManager.ttlInterval = model?.get(DSCacheManager.PropsModel.ttlInterval) as String?
        DSCacheManager.checkInterval = model?.get(DSCacheManager.PropsModel.checkInterval) as String?
        DSCacheManager.anomalyInterval = ((model?.get(DSCacheManager.PropsModel.anomalyInterval) as? String)?.toLong() ?:600) * 1000
        DSCacheManager.timestamp = model?.get(DSCacheManager.PropsModel.timestamp) as String?
        DSCacheManager.serverIp = model?.get(DSCacheManager.PropsModel.serverIp) as String?
        if(model?.get(DSCacheManager.PropsModel.allowedZone)!=null){
            DSCacheManager.allowedZone.clear()
            DSCacheManager.allowedZone.addAll(model[DSCacheManager.PropsModel.allowedZone] as ArrayList<String>)
        }
        // Local clock minus server time; a local 1000500 against a server 1000000 gives 500. With
        // no timestamp the gap equals the current time.
        DSCacheManager.timestampgap = System.currentTimeMillis() - (DSCacheManager.timestamp?.toLong() ?:0)
    }



    /**
     * Domain refresh starts at once; the speed test starts 2000 ms later, when the first refresh
     * may have seeded IPs.
     */
    fun startTimer() {
        if (!isStartSchdeuleTask) {
            threadPool.scheduleAtFixedRate(updateDominThread, 0, DSCacheManager.domin_update_time_interval, TimeUnit.MILLISECONDS)
            threadPool.scheduleAtFixedRate(updateIpSpeedThread, 2000, DSCacheManager.ip_test_speed_time_interval, TimeUnit.MILLISECONDS)
            isStartSchdeuleTask = true
        }
    }

    /**
     * Collects expired domains into one comma list, drops their fastest IP, and refetches them by
     * server IP.
     */
    private fun updateDomain() {

        val overtimeDominArray = java.lang.StringBuilder()
        val isNeedExecor = networkState && isAppForeground
        if (isNeedExecor) {
            // Expired entries remain in `overdueDomin` until a successful `setDNSValue` resets
            // them, so they are requested again on every tick until then.
            DSCacheManager.overdueDomin.entries.forEach { entry ->
                val domin = entry.key
                val overTime = entry.value
                if (System.currentTimeMillis() > overTime) {
                    DSCacheManager.dominAndFastIp.remove(domin)
                    overtimeDominArray.append(domin).append(",")
                }
            }
            val overtimeDominStr = overtimeDominArray.toString()
            if (!TextUtils.isEmpty(overtimeDominStr)) {
                getDNSCache(overtimeDominStr, true)
            }
        }
    }

    /**
     * Tests every known IP. Each result updates its time and reruns `dominSortIp` over all
     * domains, so choices change as results arrive.
     */
    private fun updateIpSpeed() {

        val isNeedExecor = networkState && isAppForeground
        if (isNeedExecor) {
            DSCacheManager.ipAndCostTime.entries.forEach { entry ->
                val ip = entry.key
                val ipConstTime = entry.value.toInt()

                SocketUtil.testSpeed(ip, object : IpSpeed {
                    override fun handleIpSpeedResult(ip: String, ipConstTime: Int) {
                        DSCacheManager.ipAndCostTime[ip] = ipConstTime
                        dominSortIp()
                    }
                })
            }
        }
    }


    /**
     * Callback used by `SocketUtil.testSpeed` to deliver a measured time for an IP.
     */
    interface IpSpeed{
        fun handleIpSpeedResult(ip:String,ipConstTime:Int)
    }


    /**
     * Produces the single-record JSON that `reportPost` parses when `isRealTimeReport` is true.
     */
    internal fun generateReportData(eventCode:String,detail:String?):String{
        return mGson.toJson(ReportModel(getReportModelTime(),eventCode,detail))
    }

    fun getDNSHeader():HashMap<String,String>{
        headerMap["timegap"] = DSCacheManager.timestampgap.toString()
        return headerMap
    }

    /**
     * Synchronous lookup with no network call. Returns null unless the host is in an allowed zone,
     * the global and domain switches are "on", and a fastest IP exists.
     */
    fun getDominInfo(dominStr:String):String?{
        if(!DSCacheManager.allDominUrl.contains(dominStr)){
            // The map keeps one value per code, so only the most recent unknown host is reported.
            DSCacheManager.errorHashMap[reportCode.lackDomin] = dominStr
        }
        if(!isSupportDomin(dominStr)){
            return null
        }
        val isOpenTopDomin = DSCacheManager.topSwitch=="on"

        if (isOpenTopDomin) {
            if (DSCacheManager.domin[dominStr] != null) {
                if(DSCacheManager.domin[dominStr]!!.switch=="on"){
                    val ipAdress = DSCacheManager.dominAndFastIp[dominStr]
                    // The first `takeIf` maps the text "null" to null and the second maps an empty
                    // string to null.
                    return ipAdress.takeIf { "null" != it }.takeIf { !it.isNullOrEmpty() }
                }else {
                    return null
                }
            } else {
                // Stamps an unknown host as already expired, so the next `updateDomain` tick
                // fetches it.
                DSCacheManager.overdueDomin[dominStr] = System.currentTimeMillis()
            }
        } else if (DSCacheManager.topSwitch=="off") {
            return null
        }
        return null
    }

    internal fun getIpStorageKey():String{
        return if(isRealse){
            DSCacheManager.dsCacheConfigkey
        }else{
            DSCacheManager.dsCacheConfigTestkey
        }
    }


    internal fun getReportModelTime():String{
        // Subtracts timestampgap from the current time, and this stamps every ReportModel.
        return (System.currentTimeMillis() - DSCacheManager.timestampgap).toString()
    }



    /**
     * Must run before the other calls, since it sets the context and app identity and starts the
     * config chain. Each call schedules one more report task.
     */
    fun init(context:Context, appID:String,appVersion:String, isRealse:Boolean) {
        isInitNDS = true
        mContext = context
        mAppID = appID
        mAppVersion = appVersion
        DSCache.isRealse = isRealse
        DSNetwortManager.init(context)

        initReportErrorTask()
        initconfig()
        NetworkStateReceiver.register(context)
    }


    /**
     * Combines stored errors with a pending unknown-host record and uploads them as one batch;
     * sends nothing when both are empty.
     */
    fun reportErrorCases(){
        val errorTask = GAStorage.getInstance()[DSCacheManager.dsCacheErrorKey]
        val errorList= ArrayList<ReportModel>()
        if (!TextUtils.isEmpty(errorTask)) {
            errorList.addAll(mGson.fromJson<ArrayList<ReportModel>>(errorTask, type))
        }

        if(!TextUtils.isEmpty(DSCacheManager.errorHashMap[reportCode.lackDomin])){
            errorList.add(ReportModel(getReportModelTime(),reportCode.lackDomin,DSCacheManager.errorHashMap[reportCode.lackDomin]))
        }

        if(errorList.size ==0){
            return
        }

        val errorData = mGson.toJson(errorList)
        reportPost(false,errorData)

    }

    /**
     * With `isRealTimeReport`, `errorData` must hold a single `ReportModel`; otherwise it must
     * hold a list. Both are sent as a JSON list under "errors".
     */
    fun reportPost(isRealTimeReport: Boolean,errorData:String,){
        val errorList= ArrayList<ReportModel>()
        if (isRealTimeReport) {
            errorList.add(mGson.fromJson(errorData,ReportModel::class.java))
        }else{
            errorList.addAll(mGson.fromJson<ArrayList<ReportModel>>(errorData, type))
        }

        val params = HashMap<String,String>()
        params["errors"] = mGson.toJson(errorList)

        postHttp(reportErrorUrl, params, object : GAHttpListener<String>() {
            override fun onError(code: String?, error: String?) {
                // A failed upload clears the stored errors and the pending map in either mode.
                GAStorage.getInstance()[DSCacheManager.dsCacheErrorKey] = ""
                DSCacheManager.errorHashMap.clear()
            }

            override fun onSuccess(response: String) {
                // A real-time report does not clear the stored batch, since it was not part of it.
                if(!isRealTimeReport){
                    GAStorage.getInstance()[DSCacheManager.dsCacheErrorKey] = ""
                    DSCacheManager.errorHashMap.clear()
                }

            }

            override fun onLoading() {
            }
        })
    }


    /**
     * Keeps at most one stored record per `eventCode`, the newest at the end. For example,
     * [dominError@t1, configIpError@t2] plus dominError@t3 gives [configIpError@t2,
     * dominError@t3].
     */
    fun saveErrorInfo(newErrorData: ReportModel){
        val reportKey = DSCacheManager.dsCacheErrorKey
        val errorTask = GAStorage.getInstance()[reportKey]
        var arrayList = ArrayList<ReportModel>()
        if (TextUtils.isEmpty(errorTask)) {
            arrayList.add(newErrorData)
        }else{
            arrayList = mGson.fromJson<ArrayList<ReportModel>>(errorTask, type)
            // Iterates a copy so removing from `arrayList` does not break the loop.
            arrayList.toList().forEach {
                if(newErrorData.eventCode == it.eventCode){
                    arrayList.remove(it)
                }
            }
            arrayList.add(newErrorData)

        }

        GAStorage.getInstance()[reportKey] = mGson.toJson(arrayList)

    }


    /**
     * This flag gates error reporting, domain refresh, speed tests and the retry loop.
     */
    fun setAppFrontOrBack(isAppForeground:Boolean){
        DSCacheManager.isAppForeground = isAppForeground
    }

    //有缓存时返回最快的IP，否则立即拉取
    fun swithDomianToIpImmediately(dominStr: String, ipResut:((HashMap<String,String>)->Unit)?) {
        // Same zone and switch checks as `getDominInfo`, but the answer arrives through `ipResut`
        // as a single-entry map.
        if(!DSCacheManager.allDominUrl.contains(dominStr)){
            DSCacheManager.errorHashMap[reportCode.lackDomin] = dominStr
        }
        if(!isSupportDomin(dominStr)){
            ipResut?.invoke(hashMapOf(Pair(dominStr,"")))
            return
        }
        val isOpenTopDomin = DSCacheManager.topSwitch=="on"

        if (isOpenTopDomin) {
            // For a cached domain the answer is always returned from memory, possibly "", without
            // a network call.
            if (DSCacheManager.domin[dominStr] != null) {
                if(DSCacheManager.domin[dominStr]!!.switch=="on"){
                    val ipAdress = DSCacheManager.dominAndFastIp[dominStr]
                    if("null" != ipAdress &&!ipAdress.isNullOrEmpty()){
                        ipAdress?.apply {
                            ipResut?.invoke(hashMapOf(Pair(dominStr,this)))
                        }?:ipResut?.invoke(hashMapOf(Pair(dominStr,"")))
                    }else{
                        ipResut?.invoke(hashMapOf(Pair(dominStr,"")))
                    }
                }else{
                    ipResut?.invoke(hashMapOf(Pair(dominStr,"")))
                }

                return
            } else {
                // An unknown host is queued for the next refresh and then falls through to an
                // immediate fetch.
                DSCacheManager.overdueDomin[dominStr] = System.currentTimeMillis()
            }

        } else if (DSCacheManager.topSwitch=="off") {
            ipResut?.invoke(hashMapOf(Pair(dominStr,"")))
            return
        }
        // Also reached when the global switch is neither "on" nor "off"; the fetch returns the
        // server's first IP through `ipResut`.
        getIpImmediately(dominStr,true,ipResut)


    }




}
