/*
 * Checks the bridge's NetworkModule through a bare DmWebViewX5 with just that module injected,
 * under Robolectric with a plain Application. A JDK HttpServer on a free loopback port answers
 * /stores by echoing the city query parameter and the X-Token header as JSON, so the request test
 * can see what the module really sent. The request answer is polled for by its asyncId. The cookie
 * tests use sync calls and initialize GAStorage before building the page.
 */
package com.priberix.proxy;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priberix.gastorage.GAStorage;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkModuleTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the tests read it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stores", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Only a query that starts with "city=" is read: substring(5) skips those five
            // characters, so "city=sh" gives "sh", and any other query gives an empty city.
            String city = query != null && query.startsWith("city=") ? query.substring(5) : "";
            // A missing X-Token header makes getFirst return null, which appears in the body as
            // the text null.
            byte[] body = ("{\"city\":\"" + city + "\",\"token\":\"" + exchange.getRequestHeaders().getFirst("X-Token") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The body's length is known before sending, so the response goes out with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
    }

    /** A web page whose bridge carries the network module. */
    private static PageScript pageWithNetworkModule() {
        DmWebViewX5 webView = new DmWebViewX5(RuntimeEnvironment.getApplication(), null);
        // Injecting the module onto the page's bridge routes the request and cookie methods to it.
        webView.webViewPage.injector.injectObject(new NetworkModule());
        return new PageScript(webView);
    }

    @Test
    public void pageRequestReachesTheServerAndGetsItsAnswer() throws Exception {
        PageScript page = pageWithNetworkModule();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stores";

        // The params object reaches the server as the query string and the headers object as
        // request headers, which the echoed body proves.
        page.prompt("{\"method\":\"request\",\"data\":{\"url\":\"" + url + "\",\"method\":\"GET\",\"params\":{\"city\":\"sh\"},"
                + "\"headers\":{\"X-Token\":\"t-7\"}},\"asyncId\":\"n1\"}");
        String answer = null;
        // The answer comes from another thread; polling up to 100 times at 50 ms gives about five
        // seconds before answer stays null.
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(50);
            answer = page.callbackAnswer("n1");
        }

        JsonObject result = JsonParser.parseString(answer).getAsJsonObject();
        assertEquals("sh", result.getAsJsonObject("data").get("city").getAsString());
        assertEquals("t-7", result.getAsJsonObject("data").get("token").getAsString());
        // The answer keeps the parsed body under data and the HTTP status under res.
        assertEquals(200, result.getAsJsonObject("res").get("status").getAsInt());
    }

    @Test
    public void requestWithAMethodTheModuleDoesNotMakeIsAnswered() {
        PageScript page = pageWithNetworkModule();

        // A PUT is refused with error code -1 at once, so the answer is read without waiting.
        page.prompt("{\"method\":\"request\",\"data\":{\"url\":\"http://shop.example/stores\",\"method\":\"PUT\"},\"asyncId\":\"n2\"}");
        JsonObject result = JsonParser.parseString(page.callbackAnswer("n2")).getAsJsonObject();
        assertEquals("-1", result.getAsJsonObject("error").get("code").getAsString());
    }

    @Test
    public void pageSetsACookieThenReadsAllCookies() {
        GAStorage.getInstance().init(RuntimeEnvironment.getApplication());
        PageScript page = pageWithNetworkModule();

        page.prompt("jscb_sync:{\"method\":\"setCookiesSync\",\"data\":{\"domain\":\"shop.example\",\"name\":\"sid\",\"value\":\"s-1\"}}");
        // allCookiesSync groups cookies by domain, each domain holding an array of cookie objects
        // with name and value.
        JsonObject all = JsonParser.parseString(page.prompt("jscb_sync:{\"method\":\"allCookiesSync\",\"data\":{}}")).getAsJsonObject();
        assertEquals("s-1", all.getAsJsonObject("data").getAsJsonArray("shop.example").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void pageDeletesACookieItSetByName() {
        GAStorage.getInstance().init(RuntimeEnvironment.getApplication());
        PageScript page = pageWithNetworkModule();

        page.prompt("jscb_sync:{\"method\":\"setCookiesSync\",\"data\":{\"domain\":\"shop.example\",\"name\":\"sid\",\"value\":\"s-1\"}}");
        page.prompt("jscb_sync:{\"method\":\"deleteCookiesSync\",\"data\":{\"domain\":\"shop.example\",\"name\":\"sid\"}}");
        JsonObject all = JsonParser.parseString(page.prompt("jscb_sync:{\"method\":\"allCookiesSync\",\"data\":{}}")).getAsJsonObject();
        // After deleting its only cookie, the domain still appears in the answer but with an empty
        // array.
        assertEquals(0, all.getAsJsonObject("data").getAsJsonArray("shop.example").size());
    }
}
