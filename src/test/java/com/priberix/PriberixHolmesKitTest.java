package com.priberix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.priberix.apmlog.pages.OSApmLogPage;
import com.priberix.apmlog.utils.ApmLogInit;
import com.priberix.burycode.okhttp.OkHttpHook;
import com.priberix.burycode.okhttp.PriberixInterceptor;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.business.databury.BuryPointApiTest;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.page.rn.BuryRNModule;
import com.priberix.partner.framework.page.web.js.DMWebBridge;
import com.priberix.partner.platform.page.home.OSHomePage;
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
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.ApmBackend;

/**
 * The Holmes/Logan log kit as the app starts it on privacy consent: the log server's valve and
 * upload strategy, the day files it writes (network capture, H5 and RN records), the local log
 * page and its upload.
 */
public class PriberixHolmesKitTest extends AppTestCase {
    private static final String APP = "com.priberix.wm.os";
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    @Before
    public void logServerOn() {
        backend.apm.enable(APP, "wm-os");
    }

    /** The kit keeps its state in statics: a fresh process has none of it. */
    @After
    public void forgetKit() {
        NetMethod.setServerHost(host);
        ReflectionHelpers.setStaticField(Logan.class, "config", null);
        ReflectionHelpers.setStaticField(LogBizManager.class, "instance", null);
        ((PriberixInterceptor) ReflectionHelpers.getStaticField(OkHttpHook.class, "mInterceptor")).setInterceptor(false);
        OkHttpHook.globalInterceptors.clear();
        APMBizConfig.Companion.setEnable(false);
        APMBizConfig.Companion.setProject("");
        APMBizConfig.Companion.setMApmDefineHost(null);
        APMBizConfig.Companion.setMBuryDefineHost(null);
        ApmLogInit.INSTANCE.setUPLOAD_HOST("");
        ApmLogInit.INSTANCE.setHeaderParams(null);
        BuryPointApiTest.forgetTracking();
    }

    /** The user agrees to the privacy terms on first start; the log server's valve opens the kit. */
    private void consent() throws InterruptedException {
        start(new Intent());
        idle(1600);
        clickDialogRight();
        waitFor("the log kit", Logan.INSTANCE::isInit);
    }

    private File todaysFile() {
        return Logan.getLoganModels(Collections.singletonList(today)).get(0).getFile();
    }

    /** The first record of today's file holding all the texts. */
    private String record(String... texts) {
        List<String> lines = Logan.read(todaysFile());
        for (String line : lines) {
            if (Arrays.stream(texts).allMatch(line::contains)) {
                return line;
            }
        }
        throw new AssertionError("no record with " + Arrays.toString(texts) + " in " + lines);
    }

    @Test
    public void h5AndRnRecordsGoUpWhenTheAppGoesToTheBackground() throws Exception {
        backend.apm.collect(APP, ApmBackend.STRATEGY_BACK, today);
        consent();
        new BuryRNModule(new ReactApplicationContext(controller.get())).apmLog(
                "{\"type\":\"app_exception\",\"apm_code\":\"6200\",\"apm_message\":{\"exception_type\":\"TypeError\"}}");
        new DMWebBridge(controller.get(), null).apmLog(
                "{\"type\":\"app_performance\",\"apm_code\":\"6300\",\"apm_message\":{\"page\":\"store\"}}");
        // A code that is no number is dropped; the page goes on.
        new BuryRNModule(new ReactApplicationContext(controller.get())).apmLog(
                "{\"type\":\"app_exception\",\"apm_code\":\"oops\",\"apm_message\":{}}");
        record("\"apm_code\":6200", "\"apm_container\":\"RN\"");
        record("\"apm_code\":6300", "\"apm_container\":\"H\"");
        assertFalse(Logan.read(todaysFile()).toString().contains("oops"));
        assertTrue(backend.apm.uploads().isEmpty());

        waitFor("the server's strategy", () -> !((List<?>) ReflectionHelpers.getField(LogBizManager.instance(), "pendingDates")).isEmpty());
        controller.pause().stop();
        String key = LoganUtils.getUUID(RuntimeEnvironment.getApplication()) + "/" + today;
        waitFor("the upload", () -> backend.apm.uploads().containsKey(key));
        assertArrayEquals(Files.readAllBytes(todaysFile().toPath()), backend.apm.uploads().get(key));
        controller.destroy();
        controller = null;
    }

    @Test
    public void appRequestsAreCapturedButNotTheLogServersOwn() throws Exception {
        consent();
        // In the field the app's servers and the log server are different hosts.
        NetMethod.setServerHost(host.replace("127.0.0.1", "localhost"));
        passwordLogin(loginPage(), "zhangsan", "wrong-pass");
        waitFor("the refusal", () -> "账号或密码错误".equals(toastText()));
        passwordLogin(loginPage(), "zhangsan", "Abc@1234");
        waitFor("the home page", () -> top() instanceof OSHomePage);
        Logan.flush();

        String login = "localhost:" + host.substring(host.lastIndexOf(':') + 1) + "/osApp/v2/login";
        // The refusal is a business exception with the request's URL; every call also has its duration.
        record("\"apm_code\":1004", login, "NS100001");
        record("\"apm_code\":1003", login);
        record("\"apm_code\":1002", "/osApp/v1/getUser", "\"status\":200");
        assertFalse(Logan.read(todaysFile()).toString().contains("/app/report/"));
    }

    @Test
    public void logPageUploadsTheChosenDayFile() throws Exception {
        consent();
        new DMWebBridge(controller.get(), null).apmLog(
                "{\"type\":\"app_performance\",\"apm_code\":\"6300\",\"apm_message\":{\"page\":\"store\"}}");
        Logan.flush();
        GANavigator.getInstance().forward("app://OSApmLogPage");
        waitFor("the log page", () -> top() instanceof OSApmLogPage);
        RecyclerView list = top().findViewWithTag("apmRvContent");
        idle(100);
        assertEquals(1, list.getAdapter().getItemCount());

        // Nothing chosen: nothing to upload.
        list.getChildAt(0).performClick();
        top().findViewWithTag("apmSubmit").performClick();
        assertEquals("请选择文件上传", toastText());

        list.getChildAt(0).performClick();
        top().findViewWithTag("apmSubmit").performClick();
        String key = LoganUtils.getUUID(RuntimeEnvironment.getApplication()) + "/" + today;
        waitFor("the upload", () -> backend.apm.uploads().containsKey(key));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        waitFor("the result", () -> "上传完成".equals(String.valueOf(message.getText())));
    }
}
