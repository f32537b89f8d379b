package com.priberix.gaauthentication

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.priberix.gaauthentication.callback.UserOperateCallback
import com.priberix.gaauthentication.ui.AuthDialog
import com.priberix.gastorage.GAStorage
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GAAuthTest {

    private lateinit var server: HttpServer

    /** The auth server: token "tok" of app "shop" asks for storage.get; other tokens are refused. */
    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/auth/") { exchange ->
            val request = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = when {
                !request.contains("\"accessToken\":\"tok\"") -> """{"code":"4010","msg":"bad token"}"""
                exchange.requestURI.path.endsWith("/authInfo") ->
                    """{"code":"0000","data":{"foreignAppId":"shop","foreignAppName":"Shop","foreignAppIcon":"",""" +
                        """"apis":[{"scope":"storage","method":"get","desc":"read storage"}],""" +
                        """"protocols":[{"proName":"Terms","proUrl":"http://127.0.0.1/terms"}],"authStartTime":"","authEndTime":""}}"""
                else -> """{"code":"0000","data":"granted"}"""
            }.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        GAAuth.setGlobalDomain("http://127.0.0.1:${server.address.port}/auth/")
        GAStorage.getInstance().init(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private class Result : UserOperateCallback {
        val done = CountDownLatch(1)
        var outcome = ""
        override fun failed(hashMap: HashMap<String, String>) {
            outcome = "failed " + hashMap["code"]
            done.countDown()
        }

        override fun granted(s: String) {
            outcome = "granted"
            done.countDown()
        }

        override fun refused(s: String) {
            outcome = "refused"
            done.countDown()
        }

        override fun success(o: Any?) {
            outcome = "success"
            done.countDown()
        }
    }

    private fun waitForDialog(): AuthDialog {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog is AuthDialog && dialog.isShowing) {
                return dialog
            }
            Thread.sleep(50)
        }
        throw AssertionError("no auth dialog")
    }

    @Test
    fun userGrantsTheAppThroughTheDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals("6001", GAAuth.canNotUse("storage.get", "shop")["code"])

        val result = Result()
        GAAuth.config("tok", "shop", activity, result)
        val dialog = waitForDialog()
        // Agreeing needs the terms ticked first.
        dialog.findViewById<android.view.View>(R.id.protocol_imageview).performClick()
        dialog.findViewById<android.view.View>(R.id.agree).performClick()
        assertTrue(result.done.await(10, TimeUnit.SECONDS))
        assertEquals("success", result.outcome)

        assertTrue(GAAuth.canNotUse("storage.get", "shop").isEmpty())
        assertEquals("6003", GAAuth.canNotUse("camera.open", "shop")["code"])

        // Granted once, the app is not asked again.
        val again = Result()
        GAAuth.config("tok", "shop", activity, again)
        assertTrue(again.done.await(10, TimeUnit.SECONDS))
        assertEquals("granted", again.outcome)
    }

    @Test
    fun aBadTokenFails() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val result = Result()
        GAAuth.config("nope", "shop", activity, result)
        assertTrue(result.done.await(10, TimeUnit.SECONDS))
        assertEquals("failed 4010", result.outcome)
    }
}
