package com.priberix.trackingreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.priberix.trackingreport.bean.ApmHistory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuryPointManagerTest {

    private HttpServer server;
    private final List<String> batches = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/collect", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            batches.add(URLDecoder.decode(out.toString("UTF-8"), "UTF-8"));
            byte[] body = "{\"code\":\"0000\",\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void recordsWaitInTheStoreAndGoOutAsOneBatch() throws Exception {
        BuryPointManager manager = BuryPointManager.getInstance();
        // The reporter is one per process: start from an empty store and no failed reports.
        LitePal.initialize(RuntimeEnvironment.getApplication());
        LitePal.deleteAll(ApmHistory.class);
        ReflectionHelpers.setField(manager.getApmReporter(), "errorCount", 0);
        ReflectionHelpers.setField(manager.getApmReporter(), "buryPointReporting", false);
        manager.openDebugMode(true);
        manager.configReportOnceMaxCount(2);
        manager.configReportOnceMaxMillisecond(60 * 1000);
        manager.init(RuntimeEnvironment.getApplication());
        manager.configReportUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/collect");

        manager.saveTrackJSONToCache("{\"event\":\"pv\"}");
        waitUntil(() -> LitePal.count(ApmHistory.class) == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // One record is below the batch size: it waits in the store.
        assertEquals(0, batches.size());
        assertEquals(1, LitePal.count(ApmHistory.class));

        manager.saveTrackJSONToCache("{\"event\":\"click\"}");
        waitUntil(() -> LitePal.count(ApmHistory.class) == 0);
        assertEquals(1, batches.size());
        assertTrue(batches.get(0), batches.get(0).contains("data=[{\"event\":\"pv\"},{\"event\":\"click\"}]"));
        assertTrue(batches.get(0).contains("gzip=0"));
        assertEquals(0, LitePal.count(ApmHistory.class));
    }
}
