package com.priberix.gawatchtower.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateHelperTest {

    private HttpServer server;
    private String base;

    private static byte[] bundle() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("map/map.json"));
            zip.write("{\"app://OldHome\":\"app://NewHome\"}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void startServer() throws Exception {
        final byte[] zip = bundle();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
            md5.append(String.format("%02x", b));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        final String charts = "{\"sources\":{\"list\":[{\"name\":\"galleon json\",\"type\":3,\"dir\":\"galleon\",\"id\":\"11\","
                + "\"link\":\"" + base + "/bundle/galleon.zip\",\"version\":\"" + md5 + "\","
                + "\"setting\":{\"update\":{\"block\":0},\"unzip\":{\"time\":\"0\",\"type\":0}}}]},"
                + "\"act\":{\"storage\":{\"tower_flag\":\"on\"}}}";
        server.createContext("/lighthouse/charts", exchange -> reply(exchange, charts.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/lighthouse/post", exchange -> reply(exchange, "{\"code\":\"0000\"}".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/bundle/galleon.zip", exchange -> reply(exchange, zip));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void chartsUpdateInstallsTheBundleAndHandsOnItsRedirects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GAStorage.getInstance().init(app);
        final Map<String, String> redirects = new HashMap<>();
        final boolean[] home = {false};
        GAUpdateEvent event = new GAUpdateEvent() {
            @Override
            public void updateRedirect(HashMap map) {
                redirects.putAll(map);
            }

            @Override
            public void updateHost(Map host) {
            }

            @Override
            public void refreshJs() {
            }

            @Override
            public void goHomepage(boolean forceEnter) {
                home[0] = true;
            }
        };
        TowerChartsRequestParams charts = new TowerChartsRequestParams("uuid", "1", null, null, null, null, "2.0.8", null, 0);
        TowerPostRequestParams post = new TowerPostRequestParams("uuid", "1", null, "2.0.8", null);
        UpdateHelper.controlDownloadChartsFlag.set(0);
        UpdateHelper.updateCharts(app, new HashMap<>(), charts, post, base, false, event);

        for (int i = 0; i < 200 && !home[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(home[0]);
        assertEquals(1, UpdateHelper.controlDownloadChartsFlag.get());
        assertEquals("app://NewHome", redirects.get("app://OldHome"));
        assertTrue(SdUtil.getFileFromSd(ResourcePath.getChartsPath(app)).contains("\"isUnzip\":true"));
        // The charts' "act" storage values reach the app's storage.
        assertEquals("on", GAStorage.getInstance().get("tower_flag"));
    }
}
