/*
 * Tests GAHttpClient's get and post against a local HttpServer started before each test on a free
 * loopback port. One handler echoes the query and a header. A second wraps a request body
 * containing a name key into a success envelope with code 0000, or otherwise returns business code
 * 4001. A third always fails with status 500. Listener results are gathered either through the
 * latch in Result, which the test thread awaits, or by polling a shared array while idling the
 * main looper. Status 500, a dropped download and a stopped server each surface as error code -1.
 */
package com.priberix.ganetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.priberix.common.net.BusinessResult;
import com.priberix.common.net.DownloadAudioHttpListener;
import com.priberix.common.net.DownloadHttpListener;
import com.priberix.common.net.HttpGalaxyListener;
import com.priberix.ganetwork.http.respone.GAHttpListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GAHttpClientTest {

    /**
     * Target type for parsed data; its fields match the name and count keys the tests post.
     */
    static class Item {
        String name;
        int count;
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", exchange -> {
            // The raw query and the X-Token header are joined by a bar, so one string shows that
            // both reached the server.
            String body = exchange.getRequestURI().getQuery() + "|" + exchange.getRequestHeaders().getFirst("X-Token");
            reply(exchange, 200, body);
        });
        server.createContext("/post", exchange -> {
            String request = read(exchange.getRequestBody());
            // A plain substring check on the key: any body containing "name" is echoed back as
            // data, otherwise the business error is returned.
            if (request.contains("\"name\"")) {
                reply(exchange, 200, "{\"code\":\"0000\",\"data\":" + request + "}");
            } else {
                reply(exchange, 200, "{\"code\":\"4001\",\"msg\":\"name missing\"}");
            }
        });
        server.createContext("/fail", exchange -> reply(exchange, 500, "oops"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and decodes the whole as UTF-8 once, so no
     * multi-byte character is split across chunks.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The status and exact body length must be sent before the body; closing the body stream
        // then completes the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Collects what a typed listener is told. */
    static class Result extends GAHttpListener<Item> {
        /**
         * Counted down once by either onSuccess or onError, so await returns as soon as any
         * outcome arrives.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Item item;
        String errorCode;
        String errorMsg;

        Result() {
        }

        /**
         * The class form passes Item explicitly, while the no-argument form leaves the target type
         * to the superclass; the post test uses both.
         */
        Result(Class<Item> cls) {
            super(cls);
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onSuccess(Item data) {
            item = data;
            done.countDown();
        }

        @Override
        public void onError(String errCode, String errMsg) {
            errorCode = errCode;
            errorMsg = errMsg;
            done.countDown();
        }
    }

    @Test
    public void getSendsQueryAndHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t1");
        HashMap<String, String> params = new HashMap<>();
        params.put("q", "milk");
        // Without a listener, get returns the response body directly: the echoed query q=milk and
        // token t1.
        assertEquals("q=milk|t1", GAHttpClient.getHttpClient().get(base + "/get", headers, params));
    }

    @Test
    public void postParsesBusinessData() throws Exception {
        Result result = new Result();
        GAHttpClient.getHttpClient().post(base + "/post", new HashMap<>(), "{\"name\":\"milk\",\"count\":3}", result);
        // The latch is awaited without idling the main looper, so this test relies on the typed
        // listener's callbacks arriving without main-thread work being run.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        assertEquals("milk", result.item.name);
        assertEquals(3, result.item.count);

        // A listener made for a class reads an empty number as 0.
        Result byClass = new Result(Item.class);
        GAHttpClient.getHttpClient().post(base + "/post", new HashMap<>(), "{\"name\":\"tea\",\"count\":\"\"}", byClass);
        assertTrue(byClass.done.await(10, TimeUnit.SECONDS));
        assertEquals("tea", byClass.item.name);
        assertEquals(0, byClass.item.count);
    }

    @Test
    public void aGalaxyListenerMadeWithoutAClassGetsTheBusinessResult() throws Exception {
        // A one-slot array lets the anonymous listener hand its result back to the test method.
        BusinessResult[] got = new BusinessResult[1];
        GAHttpClient.getHttpClient().post(base + "/post", new HashMap<>(), "{\"name\":\"milk\"}", new HttpGalaxyListener<BusinessResult>() {
            @Override
            public void onError(String errType, String errMsg) {
            }

            @Override
            public void onSuccess(BusinessResult data) {
                got[0] = data;
            }

            @Override
            public void onLoading() {
            }
        });
        // Polls for up to 500 rounds of 20 ms, about ten seconds, idling the main looper each
        // round so callbacks posted to it can run.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0000", got[0].getCode());
        // The business result keeps the data field as JSON, here the echoed request body.
        assertEquals("milk", got[0].getDataAsJsonObject().optString("name"));
    }

    @Test
    public void downloadsCutOffPartwayReachOnError() throws Exception {
        // This context is added after the server has started and exists for this test only.
        server.createContext("/cut", exchange -> {
            // Promises 100000 bytes and sends 10: the connection drops partway through.
            exchange.getResponseHeaders().add("Content-Type", "audio/mp3");
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        // Slot 0 takes the plain download listener's error code, slot 1 the audio download
        // listener's.
        String[] errors = new String[2];
        GAHttpClient.getHttpClient().get(base + "/cut", new HashMap<>(), new HashMap<>(), new DownloadHttpListener<String>() {
            @Override
            public void onError(String errCode, String errMsg) {
                errors[0] = errCode;
            }

            @Override
            public void onLoading() {
            }

            @Override
            protected void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String returnT) {
            }
        });
        GAHttpClient.getHttpClient().get(base + "/cut", new HashMap<>(), new HashMap<>(), new DownloadAudioHttpListener<String>() {
            @Override
            public void onError(String errCode, String errMsg) {
                errors[1] = errCode;
            }

            @Override
            public void onLoading() {
            }

            @Override
            protected void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String returnT) {
            }
        }.setFileName("cut.mp3"));
        // Waits until both listeners have reported, within the same ten-second bound.
        for (int i = 0; i < 500 && (errors[0] == null || errors[1] == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("-1", errors[0]);
        assertEquals("-1", errors[1]);
    }

    @Test
    public void businessErrorsAndHttpFailuresReachOnError() throws Exception {
        Result refused = new Result();
        // An empty JSON object has no name key, so the server answers with business code 4001 and
        // its message.
        GAHttpClient.getHttpClient().post(base + "/post", new HashMap<>(), "{}", refused);
        assertTrue(refused.done.await(10, TimeUnit.SECONDS));
        assertEquals("4001", refused.errorCode);
        assertEquals("name missing", refused.errorMsg);

        Result failed = new Result();
        // Status 500 is reported as -1 rather than as a business code.
        GAHttpClient.getHttpClient().post(base + "/fail", new HashMap<>(), "{}", failed);
        assertTrue(failed.done.await(10, TimeUnit.SECONDS));
        assertEquals("-1", failed.errorCode);

        Result unreachable = new Result();
        // Stopping the server makes the next connection fail, which also reports -1.
        server.stop(0);
        GAHttpClient.getHttpClient().post(base + "/post", new HashMap<>(), "{}", unreachable);
        assertTrue(unreachable.done.await(10, TimeUnit.SECONDS));
        assertEquals("-1", unreachable.errorCode);
    }
}
