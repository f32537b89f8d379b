package com.priberix.partner.platform.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.push.GeTuiIntentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** GeTui's client id is kept and bound, as an alias of the signed-in user, on the push server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuperApplication.class)
public class PushBindTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(body);
            }
            requests.add(ex.getRequestURI() + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            byte[] answer = "{\"code\":\"0000\",\"success\":true,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        NetMethod.setServerHost("http://127.0.0.1:" + server.getAddress().getPort());
        GAStorage.getInstance().set("user", "{\"token\":\"t-1\",\"userInfo\":{\"userId\":10001,\"userName\":\"张三\"}}");
    }

    @After
    public void tearDown() {
        GAStorage.getInstance().remove("user");
        NetMethod.setServerHost(null);
        server.stop(0);
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void clientIdFromGeTuiIsBoundAsTheSignedInUsersAliasAndNotWhenSignedOut() throws Exception {
        GeTuiIntentService service = Robolectric.setupService(GeTuiIntentService.class);
        service.onReceiveClientId(service, "cid-42");
        PushMessageHelper.INSTANCE.registerPush();
        settle();

        assertEquals(1, requests.size());
        String request = requests.get(0);
        assertTrue(request, request.contains("GexinAliasService-forceBindAlias"));
        assertTrue(request, request.contains("\"clientId\":\"cid-42\"") && request.contains("\"alias\":\"10001\""));

        GAStorage.getInstance().remove("user");
        PushMessageHelper.INSTANCE.registerPush();
        settle();
        assertEquals(1, requests.size());
    }
}
