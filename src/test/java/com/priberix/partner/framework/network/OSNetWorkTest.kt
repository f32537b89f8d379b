/*
 * Checks OSNetWork against a local HttpServer on a free port that records each request's path,
 * lower-cased headers, raw body and decoded param field, then replies with whatever JSON the
 * answer field holds. setUp points NetMethod at that server and seeds GAStorage with a user (token
 * tk-1, user 42, vender 9) and store 101, which then appear in the headers and params of each post
 * checked here. tearDown clears that session state and the navigator flag again. Callbacks are
 * awaited by draining the main looper in waitFor. showAPage sets up a real navigator whose
 * listener logs each forward target, so tests can see which login URL a failure opens.
 */
package com.priberix.partner.framework.network

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.priberix.gabridge.page.Page
import com.priberix.gacommon.base.UrlInfo
import com.priberix.garouter.navigator.GANavigator
import com.priberix.gastorage.GAStorage
import com.priberix.partner.framework.model.BaseData
import com.priberix.partner.framework.model.FileFormat
import com.priberix.partner.framework.util.biz.BizInfoManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BackendServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The business request layer: common headers, token and params on every post, the answer parsed
 * into the caller's type, multipart upload, and the failures the pages rely on (token lost → login,
 * offline → network message).
 */
@RunWith(RobolectricTestRunner::class)
class OSNetWorkTest {

    /**
     * The smallest registrable page, so the navigator has something on top when the network layer
     * forwards.
     */
    class PlainPage(context: Context) : Page(context)

    private lateinit var server: HttpServer
    /**
     * The server thread appends while the test thread reads, hence a concurrent list.
     */
    private val requests = CopyOnWriteArrayList<Map<String, String>>()
    /**
     * The default reply is a success envelope whose data has count 3, and tests replace it before
     * a call when they need a refusal.
     */
    private var answer = """{"code":"0000","message":"","data":{"count":3}}"""
    private val forwarded = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> record(ex) }
        server.start()
        NetMethod.serverHost = "http://127.0.0.1:${server.address.port}"
        GAStorage.getInstance().set("user",
            """{"token":"tk-1","userInfo":{"userId":42,"userName":"Li","venderId":9}}""")
        GAStorage.getInstance().set("com.priberix.sss.storeInfo", """{"id":101,"storeName":"S1"}""")
    }

    @After
    fun tearDown() {
        server.stop(0)
        NetMethod.serverHost = null
        BizInfoManager.getInstance().userInfo = null
        BizInfoManager.getInstance().storeInfo = null
        GANavigator.setIsNavigatorExist(false)
    }

    private fun record(ex: HttpExchange) {
        val r = HashMap<String, String>()
        r["path"] = ex.requestURI.path
        // Only the first value of each header is kept, under "h:" plus its lower-cased name, so
        // checks can use keys such as h:token whatever case was sent.
        ex.requestHeaders.forEach { (k, v) -> r["h:" + k.lowercase()] = v[0] }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        r["body"] = body
        // The body is form-encoded, and "param=" is six characters, so substring(6) leaves the
        // encoded JSON. If several param fields were sent, the last one wins.
        body.split("&").filter { it.startsWith("param=") }
            .forEach { r["param"] = URLDecoder.decode(it.substring(6), "UTF-8") }
        requests.add(r)
        val bytes = answer.toByteArray()
        // Status is always 200, so refusals reach the client only through the code inside the JSON
        // body.
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // 300 rounds of 20 ms give about six seconds. The looper is idled each round because the
        // callbacks are posted to the main thread.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** A navigator with an ordinary page on top, recording where the network layer sends the user. */
    private fun showAPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The flag is cleared before the navigator is built, and tearDown clears it again, so each
        // test starts with a fresh navigator.
        GANavigator.setIsNavigatorExist(false)
        GANavigator.registAppPage(PlainPage::class.java)
        val navigator = GANavigator(activity)
        activity.setContentView(navigator)
        navigator.forward("app://PlainPage")
        shadowOf(Looper.getMainLooper()).idle()
        // The listener is set only after PlainPage is shown, so its own forward is not logged. The
        // callback appends each target URL and returns false.
        navigator.setNavigatorListener(object : GANavigator.NavigatorListener {
            override fun shouldForwardTo(targetUrl: String, info: UrlInfo?): Boolean {
                forwarded.add(targetUrl)
                return false
            }
            override fun onPageWillChangeTo(url: String?) {}
            override fun onPageDidChangedTo(url: String?) {}
            override fun shouldOverridePageClass(url: String?): Class<*>? = null
            override fun initPageArguments(fromPage: View?, toPage: View?) {}
            override fun canNotForward(url: String?) {}
            override fun canNotOpenContainer(identifier: String?) {}
            override fun shouldCacheAppPage(url: String?): Boolean = false
        })
    }

    @Test
    fun postCarriesCommonHeadersTokenAndParamsAndParsesTheData() {
        var result: Map<String, Any>? = null
        OSNetWork.post<Map<String, Any>> {
            bizUrl = NetMethod.Open.url
            bizCode = NetMethod.Task.UN_DONE_TASK_NUM_V1
            bizMapParams = hashMapOf("pageSize" to 5)
            onSuccess = { result = it }
        }
        waitFor("the answer") { result != null }
        // The count arrives as 3.0, a Double, because the data is parsed into an untyped map.
        assertEquals(3.0, result!!["count"])

        val r = requests[0]
        // An Open post goes to /app/proxy/ followed by the business code, which is also sent as
        // the interfacecode header.
        assertEquals("/app/proxy/" + NetMethod.Task.UN_DONE_TASK_NUM_V1, r["path"])
        assertEquals("tk-1", r["h:token"])
        assertEquals(NetMethod.Task.UN_DONE_TASK_NUM_V1, r["h:interfacecode"])
        // Store 101 and vender 9 come from the GAStorage values seeded in setUp, and account type
        // 0 is sent with them.
        assertEquals("101", r["h:storeid"])
        assertEquals("9", r["h:venderid"])
        assertEquals("0", r["h:useraccounttype"])
        val param = JSONObject(r["param"]!!)
        // userId and storeId are added to every param as strings, beside the caller's pageSize,
        // which stays an int.
        assertEquals("42", param.getString("userId"))
        assertEquals("101", param.getString("storeId"))
        assertEquals(5, param.getInt("pageSize"))
    }

    @Test
    fun postSyncReturnsTheEnvelopeOrThrowsTheServersRefusal() {
        val ok = runBlocking {
            // With a bizPrefix the prefix is the request path itself, and postSync returns the
            // whole envelope rather than its data.
            OSNetWork.postSync<BaseData> { bizUrl = NetMethod.nessauUrl; bizPrefix = "/osApp/v1/getUser" }
        }
        assertEquals("0000", ok.code)
        assertEquals("/osApp/v1/getUser", requests[0]["path"])

        answer = """{"code":"NS200101","message":"weak password","data":null}"""
        val refused = runCatching {
            runBlocking { OSNetWork.postSync<Map<String, Any>> { bizUrl = NetMethod.nessauUrl; bizPrefix = "/osApp/v1/getAccountStatus" } }
        }.exceptionOrNull() as NetException
        assertEquals("NS200101", refused.code)
        assertEquals("weak password", refused.msg)
    }

    @Test
    fun uploadSendsTheFilesAsMultipartAndReportsAServerRefusal() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg").apply { writeText("JPEG-BYTES") }
        answer = """{"code":"0000","success":"true","message":"","data":{"url":["http://img/1.jpg"]}}"""
        var uploaded: Any? = null
        OSNetWork.upload<Any>(FileFormat("file", "photo.jpg", listOf(file))) { onFileSuccess = { uploaded = it } }
        waitFor("the upload") { uploaded != null }
        val r = requests[0]
        assertEquals(NetMethod.OpenFile.OPEN_FILE_SUFFIX, r["path"])
        // The body is checked for the part's filename and the file's bytes, which shows it was
        // sent as multipart.
        assertTrue(r["body"], r["body"]!!.contains("filename=\"photo.jpg\"") && r["body"]!!.contains("JPEG-BYTES"))

        answer = """{"code":"5001","success":"false","message":"too big","data":null}"""
        var failure: String? = null
        OSNetWork.upload<Any>(FileFormat("file", "photo.jpg", listOf(file))) { onFailed = { code, msg -> failure = "$code $msg" } }
        waitFor("the refusal") { failure != null }
        // A refused upload is reported with OSNetWork's own code and file message, not the
        // server's 5001 and "too big".
        assertEquals("${OSNetWork.ERROR_CODE_2} ${OSNetWork.FILE_MSG_3}", failure)
    }

    @Test
    fun aStaleTokenFailsTheRequestAndOpensLogin() {
        // The separate backend does not know the tk-1 token seeded in setUp, so the request is
        // refused as a lost token.
        val backend = BackendServer.start()
        try {
            NetMethod.serverHost = backend.baseUrl()
            showAPage()
            var failure: String? = null
            OSNetWork.post<Any> {
                bizUrl = NetMethod.Open.url
                bizCode = NetMethod.Task.UN_DONE_TASK_NUM_V1
                onFailed = { code, _ -> failure = code }
            }
            waitFor("the refusal") { failure != null }
            assertEquals(BackendServer.TOKEN_LOST, failure)
            // A lost token both fails the call and forwards once to login, with a fade-in and jump
            // flag but no reason attached.
            assertEquals(listOf("app://OSLoginPage?@animate=fadein&@jump=true"), forwarded)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun aKickedOutSessionOpensLoginWithTheReasonAndNoFailureCallback() {
        showAPage()
        answer = """{"code":"3015","message":"kicked","data":null}"""
        var failure: String? = null
        OSNetWork.post<Any> {
            bizUrl = NetMethod.Open.url
            bizCode = NetMethod.Task.UN_DONE_TASK_NUM_V1
            onFailed = { code, _ -> failure = code }
        }
        waitFor("the login jump") { forwarded.isNotEmpty() }
        // Code 3015 adds its code and message to the login URL as lostTokenCode and lostTokenMsg.
        assertEquals("app://OSLoginPage?@animate=fadein&@jump=true&lostTokenCode=3015&lostTokenMsg=kicked", forwarded[0])
        // Idling again gives any late onFailed a chance to run, so the null check below is
        // meaningful.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(failure)
    }

    @Test
    fun aKickedOutSessionEndsTheAwaitingCoroutineAfterOpeningLogin() {
        showAPage()
        answer = """{"code":"3015","message":"kicked","data":null}"""
        // The Unconfined dispatcher starts the call at once on this thread, so the request is sent
        // before waitFor begins polling.
        val call = CoroutineScope(Dispatchers.Unconfined).async {
            OSNetWork.postSync<BaseData> { bizUrl = NetMethod.nessauUrl; bizPrefix = "/osApp/v1/getAccountStatus" }
        }
        // On 3015 the awaiting coroutine ends cancelled rather than returning or throwing a
        // NetException.
        waitFor("the coroutine to end") { call.isCancelled }
        assertEquals("app://OSLoginPage?@animate=fadein&@jump=true&lostTokenCode=3015&lostTokenMsg=kicked", forwarded[0])
    }

    @Test
    fun offlineFailuresAreReportedAsTheNetworkMessage() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        // With no active network and the server stopped, the post cannot connect at all.
        server.stop(0)
        var failure: String? = null
        OSNetWork.post<Any> {
            bizUrl = NetMethod.Open.url
            bizCode = NetMethod.Task.UN_DONE_TASK_NUM_V1
            onFailed = { code, msg -> failure = "$code $msg" }
        }
        waitFor("the failure") { failure != null }
        // An offline failure is reported with OSNetWork's third error code and message instead of
        // a transport error text.
        assertEquals("${OSNetWork.ERROR_CODE_3} ${OSNetWork.ERROR_MSG_3}", failure)
    }
}
