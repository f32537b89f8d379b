package com.priberix.gaappupdate

import android.app.Application
import com.priberix.gaappupdate.model.UpdateType
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApkVersionManagerTest {

    private lateinit var server: HttpServer

    /** The update server: a version below 2.1.0 of app 1 gets the update, an unknown app an error. */
    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/appInfo/isNeedUpdate") { exchange ->
            val query = exchange.requestURI.query
            val body = when {
                !query.contains("\"appId\":1") -> """{"code":"4004","msg":"unknown app"}"""
                query.contains("\"versionCode\":\"2.0.8\"") ->
                    """{"code":"0000","data":{"appId":1,"needUpdate":true,"updateType":0,"versionCode":"2100","versionName":"2.1.0","platform":0,"downloadPath":"http://127.0.0.1/a.apk","updateExplain":"fixes","updateText":""}}"""
                else ->
                    """{"code":"0000","data":{"appId":1,"needUpdate":false,"updateType":0,"versionCode":"2100","versionName":"2.1.0","platform":0,"downloadPath":"","updateExplain":"","updateText":""}}"""
            }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun check(appId: Int, version: String): Pair<HashMap<String, Any?>?, String?> {
        ApkVersionManager.init(RuntimeEnvironment.getApplication(), APPType.SUPER,
            ParamsConfig("http://127.0.0.1:${server.address.port}", isNeedUpdate, "com.priberix.wm.os",
                HeaderParams("1", version) { hashMapOf<String, Any>("storeId" to "5") }) {
                hashMapOf<String, Any>("appId" to appId, "versionCode" to version)
            })
        val done = CountDownLatch(1)
        var info: HashMap<String, Any?>? = null
        var error: String? = null
        ApkVersionManager.getInstance().getAppVersionV2(UpdateType.Update_Only, object : ApkVersionManager.CallbackVersionInfoV1 {
            override fun versionInfo(versionInfo: HashMap<String, Any?>) {
                info = versionInfo
                done.countDown()
            }

            override fun error(errorReason: String) {
                error = errorReason
                done.countDown()
            }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return info to error
    }

    @Test
    fun versionCheckTellsWhetherAnUpdateIsDue() {
        val (old, oldError) = check(1, "2.0.8")
        assertEquals(null, oldError)
        assertEquals(true, old!!["needUpdate"])
        assertEquals("2.1.0", old["versionName"])

        val (current, _) = check(1, "2.1.0")
        assertEquals(false, current!!["needUpdate"])

        val (_, error) = check(9, "2.0.8")
        assertEquals("unknown app", error)
    }
}
