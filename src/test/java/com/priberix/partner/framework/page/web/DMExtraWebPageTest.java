package com.priberix.partner.framework.page.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.priberix.gaauthentication.GAAuth;
import com.priberix.gaauthentication.ui.AuthDialog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.MainActivity;
import com.priberix.proxy.PageScript;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.priberix.wm.os.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DMExtraWebPageTest {

    private HttpServer server;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
            GAAuth.setGlobalDomain("");
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The consent dialog this start leaves open would hold the next start's launch page.
        AppTestCase.forgetProcessState();
    }

    /** The third-party container, opened in the app's navigator as the app opens its pages. */
    private PageScript openPage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.web.DMExtraWebPage");
        ShadowLooper.idleMainLooper();
        DMExtraWebPage page = (DMExtraWebPage) GANavigator.getInstance().getTopPage();
        return new PageScript((DmWebViewX5) page.getmWebView(), true);
    }

    @Test
    public void callsOfAnAppNotAuthorizedAreRefused() {
        PageScript page = openPage();

        assertEquals("{\"data\":null,\"error\":{\"code\":\"6001\",\"message\":\"未授权，请先调用config\"}}",
                page.prompt("jscb_sync:{\"className\":\"system\",\"method\":\"getDeviceInfoSync\",\"data\":{\"appID\":\"h5-unknown\"}}"));
        assertEquals("{\"data\":null,\"error\":{\"code\":\"6002\",\"message\":\"参数是无效json\"}}",
                page.prompt("jscb_sync:{\"className\":\"system\",\"method\":\"getDeviceInfoSync\"}"));
    }

    @Test
    public void anAppTheUserGrantsReachesItsScopesOnly() throws Exception {
        // The auth server: app "h5-granted" with token "tok" asks for storage.get and system.getDeviceInfoSync.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/", exchange -> {
            String body = exchange.getRequestURI().getPath().endsWith("/authInfo")
                    ? "{\"code\":\"0000\",\"data\":{\"foreignAppId\":\"h5-granted\",\"foreignAppName\":\"Shop H5\",\"foreignAppIcon\":\"\","
                    + "\"apis\":[{\"scope\":\"storage\",\"method\":\"get\",\"desc\":\"read storage\"},"
                    + "{\"scope\":\"system\",\"method\":\"getDeviceInfoSync\",\"desc\":\"device\"}],"
                    + "\"protocols\":[{\"proName\":\"Terms\",\"proUrl\":\"http://127.0.0.1/terms\"}],\"authStartTime\":\"\",\"authEndTime\":\"\"}}"
                    : "{\"code\":\"0000\",\"data\":\"granted\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        GAAuth.setGlobalDomain("http://127.0.0.1:" + server.getAddress().getPort() + "/auth/");
        PageScript page = openPage();
        GAStorage.getInstance().set("extra_shop", "S-3");

        page.prompt("{\"method\":\"config\",\"data\":{\"accessToken\":\"tok\",\"appID\":\"h5-granted\"},\"asyncId\":\"a1\"}");
        AuthDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AuthDialog && ShadowDialog.getLatestDialog().isShowing()) {
                dialog = (AuthDialog) ShadowDialog.getLatestDialog();
            } else {
                Thread.sleep(50);
            }
        }
        dialog.findViewById(R.id.protocol_imageview).performClick();
        dialog.findViewById(R.id.agree).performClick();
        String answer = null;
        for (int i = 0; i < 100 && answer == null; i++) {
            Thread.sleep(50);
            answer = page.callbackAnswer("a1");
        }
        assertEquals("{\"data\":\"success\",\"error\":null}", answer);

        page.prompt("{\"className\":\"storage\",\"method\":\"get\",\"data\":{\"appID\":\"h5-granted\",\"key\":\"extra_shop\"},\"asyncId\":\"a2\"}");
        assertEquals("{\"data\":\"S-3\",\"error\":null}", page.callbackAnswer("a2"));
        String device = page.prompt("jscb_sync:{\"className\":\"system\",\"method\":\"getDeviceInfoSync\",\"data\":{\"appID\":\"h5-granted\"}}");
        assertTrue(device, device.contains("\"platform\":\"ANDROID\""));
        assertEquals("{\"data\":null,\"error\":{\"code\":\"6003\",\"message\":\"无权限调用hardware.getWifiInfoSync\"}}",
                page.prompt("jscb_sync:{\"className\":\"hardware\",\"method\":\"getWifiInfoSync\",\"data\":{\"appID\":\"h5-granted\"}}"));
    }
}
