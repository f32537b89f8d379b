/*
 * Tests the third-party web container page, using AppTestCase's app start, local backend and
 * waitFor polling. openPage forwards to the page and wraps its web view in a PageScript, which
 * sends bridge calls as the page's script would and reads the answers. Apps are authorized through
 * GAAuth's static authInfos map, either filled directly or through the config call and the auth
 * dialog. The After method empties the map so grants don't carry into other tests. Answers are
 * compared as the exact JSON strings the container returns, error codes included.
 */
package com.priberix.partner.framework.page.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.priberix.gaauthentication.GAAuth;
import com.priberix.gaauthentication.data.APIInfo;
import com.priberix.gaauthentication.data.AuthInfo;
import com.priberix.gaauthentication.ui.AuthDialog;
import com.priberix.ganetwork.GAHttpClient;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.proxy.PageScript;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.priberix.wm.os.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class DMExtraWebPageTest extends AppTestCase {

    /**
     * authInfos is static and private, so it is emptied by reflection after each test.
     */
    @After
    public void forgetGrants() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(GAAuth.class, "authInfos")).clear();
    }

    /** The third-party container, opened in the app's navigator as the app opens its pages. */
    private PageScript openPage() throws InterruptedException {
        GANavigator.getInstance().forward("app://com.priberix.partner.framework.page.web.DMExtraWebPage");
        // Forwarding finishes later on, so the test waits until the page is on top.
        waitFor("the web page", () -> top() instanceof DMExtraWebPage);
        return new PageScript((DmWebViewX5) ((DMExtraWebPage) top()).getmWebView(), true);
    }

    /**
     * Waits until the last script run on the page mentions the asyncId and a callback answer
     * exists for it; the assignment inside the condition keeps the answer that ended the wait.
     */
    private static String answer(PageScript page, String asyncId) throws InterruptedException {
        String[] answer = new String[1];
        waitFor("the answer " + asyncId, () -> String.valueOf(page.lastScript()).contains(asyncId)
                && (answer[0] = page.callbackAnswer(asyncId)) != null);
        return answer[0];
    }

    /**
     * A config call for the app shop-h5 with the given token; asyncId pairs the answer with the
     * call.
     */
    private static String config(String token, String asyncId) {
        return "{\"method\":\"config\",\"data\":{\"accessToken\":\"" + token + "\",\"appID\":\"shop-h5\"},\"asyncId\":\"" + asyncId + "\"}";
    }

    @Test
    public void callsOfAnAppNotAuthorizedAreRefused() throws InterruptedException {
        start(new Intent());
        PageScript page = openPage();

        // A sync call for an app with no grant and a call with no data at all get different error
        // codes.
        assertEquals("{\"data\":null,\"error\":{\"code\":\"6001\",\"message\":\"未授权，请先调用config\"}}",
                page.prompt("jscb_sync:{\"className\":\"system\",\"method\":\"getDeviceInfoSync\",\"data\":{\"appID\":\"h5-unknown\"}}"));
        assertEquals("{\"data\":null,\"error\":{\"code\":\"6002\",\"message\":\"参数是无效json\"}}",
                page.prompt("jscb_sync:{\"className\":\"system\",\"method\":\"getDeviceInfoSync\"}"));
    }

    /** Two granted apps that name the same server-side API each reach their own URL. */
    @Test
    public void aServerSideApiIsCalledAtTheUrlOfTheCallingApp() throws InterruptedException {
        start(new Intent());
        PageScript page = openPage();
        Map<String, AuthInfo> grants = ReflectionHelpers.getStaticField(GAAuth.class, "authInfos");
        for (String app : new String[]{"app-a", "app-b"}) {
            // Both apps name the same className and method, shop and price, but each at its own
            // path on the backend.
            APIInfo api = new APIInfo("shop", "price", "", host + "/aladdin/" + app);
            grants.put(app, new AuthInfo(app, app, "", new ArrayList<>(List.of(api)), new ArrayList<>(), "", ""));
        }

        // Kept-alive connections lead to earlier tests' servers, whose port this test's takes.
        ((OkHttpClient) ReflectionHelpers.getStaticField(GAHttpClient.class, "mOkHttpClient")).connectionPool().evictAll();
        for (String app : new String[]{"app-a", "app-b"}) {
            page.prompt("{\"className\":\"shop\",\"method\":\"price\",\"data\":{\"appID\":\"" + app + "\"},\"asyncId\":\"" + app + "\"}");
            answer(page, app);
            // The backend saw a request on each app's own path.
            assertNotNull(app, backend.lastHeader("/aladdin/" + app, "Host"));
        }
    }

    /** After login the auth calls go to the app's server, which checks the app's token and names its APIs. */
    @Test
    public void anAppTheUserGrantsReachesItsScopesOnly() throws Exception {
        loggedIn();
        PageScript page = openPage();
        // Stored before the storage.get call so it has a value to read back.
        GAStorage.getInstance().set("extra_shop", "S-3");

        // A made-up token is refused before any dialog shows.
        page.prompt(config("at-forged", "a0"));
        assertEquals("{\"data\":null,\"error\":{\"code\":\"4010\",\"message\":\"accessToken无效\"}}", answer(page, "a0"));

        page.prompt(config(backend.appAccessToken("shop-h5"), "a1"));
        // A token the backend issued opens the auth dialog; the protocol box is ticked before
        // agree is clicked.
        waitFor("the auth dialog", () -> ShadowDialog.getLatestDialog() instanceof AuthDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.protocol_imageview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        assertEquals("{\"data\":\"success\",\"error\":null}", answer(page, "a1"));

        page.prompt("{\"className\":\"storage\",\"method\":\"get\",\"data\":{\"appID\":\"shop-h5\",\"key\":\"extra_shop\"},\"asyncId\":\"a2\"}");
        // storage.get answers at once, so its answer is read without waiting.
        assertEquals("{\"data\":\"S-3\",\"error\":null}", page.callbackAnswer("a2"));
        String device = page.prompt("jscb_sync:{\"className\":\"system\",\"method\":\"getDeviceInfoSync\",\"data\":{\"appID\":\"shop-h5\"}}");
        assertTrue(device, device.contains("\"platform\":\"ANDROID\""));
        // A method outside the granted scopes is refused.
        assertEquals("{\"data\":null,\"error\":{\"code\":\"6003\",\"message\":\"无权限调用hardware.getWifiInfoSync\"}}",
                page.prompt("jscb_sync:{\"className\":\"hardware\",\"method\":\"getWifiInfoSync\",\"data\":{\"appID\":\"shop-h5\"}}"));

        // Granted once, the app is not asked again.
        page.prompt(config(backend.appAccessToken("shop-h5"), "a3"));
        // The repeated config answers with the app id instead of success.
        assertEquals("{\"data\":\"shop-h5\",\"error\":null}", answer(page, "a3"));
    }
}
