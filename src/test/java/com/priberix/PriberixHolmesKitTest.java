/*
 * Drives the app's log kit end to end against the test's log server. Each test consents to the
 * privacy dialog so the kit initialises, then feeds records in through the RN module, the H5
 * bridge, the web model or a page's network calls, and reads today's day file back with Logan.read
 * to check the JSON each record became. The @Before enables the project on the server for the
 * app's package, and the @After resets the statics the kit keeps. Uploads are found in the
 * server's recorded uploads under the device UUID plus today's date.
 */
package com.priberix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.Gson;
import com.priberix.apmlog.pages.OSApmLogPage;
import com.priberix.apmlog.utils.ApmLogInit;
import com.priberix.burycode.okhttp.OkHttpHook;
import com.priberix.burycode.okhttp.PriberixInterceptor;
import com.priberix.ganetwork.GAHttpClient;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.business.databury.BuryPointApiTest;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.page.rn.BuryRNModule;
import com.priberix.partner.framework.page.web.dmweb.model.DefaultModel;
import com.priberix.partner.framework.page.web.js.DMWebBridge;
import com.priberix.proxy.NetworkModule;
import com.priberix.proxy.PageScript;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.sun.net.httpserver.HttpServer;
import com.priberix.sdk.holmes.Logan;
import com.priberix.sdk.holmes.biz.APMBizConfig;
import com.priberix.sdk.holmes.biz.LogBizManager;
import com.priberix.sdk.holmes.utils.LoganUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import standin.ApmBackend;

/**
 * The Holmes/Logan log kit as the app starts it on privacy consent: the log server's valve and
 * upload strategy, the day files it writes (network capture, H5 and RN records), the local log
 * page and its upload.
 */
public class PriberixHolmesKitTest extends AppTestCase {
    /**
     * Package name the log server is told to enable, and the one collect asks it to gather files
     * for.
     */
    private static final String APP = "com.priberix.wm.os";
    /**
     * Date key in yyyy-MM-dd form, used both to look up today's file through Logan.getLoganModels
     * and to build the upload key the server stores files under.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /**
     * Runs before any test starts the app, so the project is already enabled when consent() waits
     * for the kit to initialise.
     */
    @Before
    public void logServerOn() {
        backend.apm.enable(APP, "wm-os");
    }

    /** The kit keeps its state in statics: a fresh process has none of it. */
    @After
    public void forgetKit() {
        // Clearing Logan's config and LogBizManager's singleton makes the next consent()
        // initialise both again instead of reusing this test's.
        ReflectionHelpers.setStaticField(Logan.class, "config", null);
        ReflectionHelpers.setStaticField(LogBizManager.class, "instance", null);
        ((PriberixInterceptor) ReflectionHelpers.getStaticField(OkHttpHook.class, "mInterceptor")).setInterceptor(false);
        // The statically held interceptor is switched off just above and the globally registered
        // ones are dropped here, so request capture does not carry into the next test.
        OkHttpHook.globalInterceptors.clear();
        // Puts the biz config, the upload host and the header params back to their empty state.
        APMBizConfig.Companion.setEnable(false);
        APMBizConfig.Companion.setProject("");
        APMBizConfig.Companion.setMApmDefineHost(null);
        APMBizConfig.Companion.setMBuryDefineHost(null);
        ApmLogInit.INSTANCE.setUPLOAD_HOST("");
        ApmLogInit.INSTANCE.setHeaderParams(null);
        BuryPointApiTest.forgetTracking();
        // Its kept-alive connections lead to this test's server, whose port the next test's takes.
        ((OkHttpClient) ReflectionHelpers.getStaticField(GAHttpClient.class, "mOkHttpClient")).connectionPool().evictAll();
    }

    /** The user agrees to the privacy terms on first start; the log server's valve opens the kit. */
    private void consent() throws InterruptedException {
        // Starts with an empty intent and gives the start screen 1600 ms before the dialog's right
        // button is clicked.
        start(new Intent());
        idle(1600);
        clickDialogRight();
        // Returns only once Logan reports it has initialised; every record, flush and read in the
        // tests depends on that.
        waitFor("the log kit", Logan.INSTANCE::isInit);
    }

    private File todaysFile() {
        // Asks for the single date today; get(0) takes the one model returned for it.
        return Logan.getLoganModels(Collections.singletonList(today)).get(0).getFile();
    }

    /** The records of today's file holding all the texts. */
    private List<String> records(String... texts) {
        List<String> found = new ArrayList<>();
        for (String line : Logan.read(todaysFile())) {
            // A line is kept only if it contains every given text, so records("a", "b") is an AND
            // filter; with no texts allMatch is true and every line is kept.
            if (Arrays.stream(texts).allMatch(line::contains)) {
                found.add(line);
            }
        }
        return found;
    }

    private void record(String... texts) {
        // The whole file goes into the failure message, so a missing record can be diagnosed from
        // the test output.
        assertFalse("no record with " + Arrays.toString(texts) + " in " + Logan.read(todaysFile()), records(texts).isEmpty());
    }

    @Test
    public void h5AndRnRecordsGoUpWhenTheAppGoesToTheBackground() throws Exception {
        // Asks the server to collect today's file with the background strategy, so the upload is
        // expected only once the app is stopped.
        backend.apm.collect(APP, ApmBackend.STRATEGY_BACK, today);
        consent();
        // The three entry points write the same JSON shape. The asserts below show each is tagged
        // with its own container (RN, H, HN) and that the quoted apm_code is stored as a number.
        new BuryRNModule(new ReactApplicationContext(controller.get())).apmLog(
                "{\"type\":\"app_exception\",\"apm_code\":\"6200\",\"apm_message\":{\"exception_type\":\"TypeError\"}}");
        new DMWebBridge(controller.get(), null).apmLog(
                "{\"type\":\"app_performance\",\"apm_code\":\"6300\",\"apm_message\":{\"page\":\"store\"}}");
        // The web model takes a Map parsed here with Gson, plus a result callback the test
        // ignores.
        new DefaultModel((BasePage) top()).apmLog(new Gson().fromJson(
                "{\"type\":\"app_performance\",\"apm_code\":\"6400\",\"apm_message\":{\"module\":\"scm\"}}", Map.class), r -> { });
        // A code that is no number is dropped; the page goes on.
        new BuryRNModule(new ReactApplicationContext(controller.get())).apmLog(
                "{\"type\":\"app_exception\",\"apm_code\":\"oops\",\"apm_message\":{}}");
        record("\"apm_code\":6200", "\"apm_container\":\"RN\"");
        record("\"apm_code\":6300", "\"apm_container\":\"H\"");
        record("\"apm_code\":6400", "\"apm_container\":\"HN\"", "\"module\":\"scm\"");
        // The non-numeric code leaves no line in the file at all.
        assertTrue(records("oops").isEmpty());
        // Writing records triggers no upload while the app stays in the foreground.
        assertTrue(backend.apm.uploads().isEmpty());

        // Waits until LogBizManager holds dates from the server's strategy, read through its
        // private field; stopping before that could leave nothing pending to upload.
        waitFor("the server's strategy", () -> !((List<?>) ReflectionHelpers.getField(LogBizManager.instance(), "pendingDates")).isEmpty());
        // Pausing and stopping the activity sends the app to the background, which the background
        // strategy answers with an upload.
        controller.pause().stop();
        String key = LoganUtils.getUUID(RuntimeEnvironment.getApplication()) + "/" + today;
        waitFor("the upload", () -> backend.apm.uploads().containsKey(key));
        // The uploaded bytes must equal the file on disk byte for byte, not a re-encoding of the
        // decoded records.
        assertArrayEquals(Files.readAllBytes(todaysFile().toPath()), backend.apm.uploads().get(key));
        controller.destroy();
        controller = null;
    }

    @Test
    public void pageRequestsAreCapturedButNotTheLogServersOwn() throws Exception {
        // A store API an H5 page calls: a known store is found, another is a business error; a weak
        // password is what the account check answers.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The code depends on the path: getAccountStatus answers NS200101, /stores/101 answers
        // 0000, and any other path answers S404. All use HTTP 200, so only the body marks an
        // error.
        api.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String code = path.endsWith("getAccountStatus") ? "NS200101" : path.equals("/stores/101") ? "0000" : "S404";
            byte[] body = ("{\"code\":\"" + code + "\",\"data\":{}}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // Sending the length ahead gives a fixed-length body rather than a chunked one.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // Port 0 lets the system pick a free port, read back below through getAddress.
        api.start();
        consent();
        DmWebViewX5 webView = new DmWebViewX5(controller.get(), null);
        // The NetworkModule injected into the web view serves the page's request method;
        // PageScript sends prompt messages to the view and exposes the last script it ran.
        webView.webViewPage.injector.injectObject(new NetworkModule());
        PageScript page = new PageScript(webView);
        // Another host than the log server's (this machine under its other name).
        String base = "http://localhost:" + api.getAddress().getPort();
        // Each call is sent as a JSON prompt with asyncId n0, n1 or n2. The loop waits for that
        // id's answer before sending the next call, so the records are written in order.
        String[] calls = {"/stores/101", "/stores/999", "/osApp/v1/getAccountStatus"};
        for (int i = 0; i < calls.length; i++) {
            page.prompt("{\"method\":\"request\",\"data\":{\"url\":\"" + base + calls[i] + "\",\"method\":\"GET\"},\"asyncId\":\"n" + i + "\"}");
            String answer = "n" + i + "\\\"";   // the callback's key, quoted inside the script's string
            waitFor("the answer", () -> String.valueOf(page.lastScript()).contains(answer));
        }
        api.stop(0);
        // Flushes Logan's buffered writes so the day file holds the records before it is read.
        Logan.flush();

        // Code 1001 is the captured request with its status. /stores/999 also gives 1003 and, for
        // its S404 body, 1004; the 0000 answer from /stores/101 gives no 1004.
        record("\"apm_code\":1001", base + "/stores/101", "\"status\":200");
        record("\"apm_code\":1003", base + "/stores/999");
        record("\"apm_code\":1004", base + "/stores/999", "S404");
        assertTrue(records("\"apm_code\":1004", "/stores/101").isEmpty());
        // The log server's ignore list: a weak password is no exception to report.
        record("\"apm_code\":1001", "getAccountStatus");
        assertTrue(records("\"apm_code\":1004", "getAccountStatus").isEmpty());
        // The kit's own calls to the log server are not captured.
        assertTrue(records("/app/report/").isEmpty());
    }

    @Test
    public void logPageUploadsTheChosenDayFile() throws Exception {
        // One H5 record, flushed, makes today's file the single entry the log page lists.
        consent();
        new DMWebBridge(controller.get(), null).apmLog(
                "{\"type\":\"app_performance\",\"apm_code\":\"6300\",\"apm_message\":{\"page\":\"store\"}}");
        Logan.flush();
        GANavigator.getInstance().forward("app://OSApmLogPage");
        waitFor("the log page", () -> top() instanceof OSApmLogPage);
        // Views are found by tag, and idle(100) gives the list time to bind its item before it is
        // counted.
        RecyclerView list = top().findViewWithTag("apmRvContent");
        idle(100);
        assertEquals(1, list.getAdapter().getItemCount());

        // Nothing chosen: nothing to upload.
        list.getChildAt(0).performClick();
        top().findViewWithTag("apmSubmit").performClick();
        // This toast is the one shown when no file is chosen, so the first click leaves the item
        // unchosen and the second click below chooses it.
        assertEquals("请选择文件上传", toastText());

        list.getChildAt(0).performClick();
        top().findViewWithTag("apmSubmit").performClick();
        String key = LoganUtils.getUUID(RuntimeEnvironment.getApplication()) + "/" + today;
        waitFor("the upload", () -> backend.apm.uploads().containsKey(key));
        // The page reports the result in a dialog; its message view is polled until it shows the
        // completion text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        waitFor("the result", () -> "上传完成".equals(String.valueOf(message.getText())));
    }
}
