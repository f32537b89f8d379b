package com.priberix.partner.framework;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.priberix.gaauthentication.GAAuth;
import com.priberix.ganetwork.GAHttpClient;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.network.versionconfirm.OSVersion;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.platform.page.home.OSHomePage;
import com.priberix.partner.platform.page.login.OSInputPhonePage;
import com.priberix.partner.platform.page.login.OSLoginPage;
import com.priberix.partner.platform.page.login.OSMessageReceivePage;
import com.priberix.partner.platform.utils.privacy.Privacy;
import com.priberix.webview.WebViewManager;
import com.priberix.wm.os.R;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import standin.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app from MainActivity as a user drives it, against the backend stand-in; each test starts afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer backend;
    protected ActivityController<MainActivity> controller;

    protected static String host;

    /**
     * The app reads its hosts as it starts (the update check keeps its own), so the setting comes
     * before Robolectric creates the application; each test's fresh backend then takes this port.
     */
    @BeforeClass
    public static void pointAppAtBackend() throws IOException {
        BackendServer probe = BackendServer.start();
        host = probe.baseUrl();
        probe.stop();
        NetMethod.setServerHost(host);
    }

    @AfterClass
    public static void forgetBackend() {
        NetMethod.setServerHost(null);
    }

    /** What the app keeps in memory for its process: each test is a fresh start, and leaves none. */
    public static void forgetProcessState() {
        Privacy.INSTANCE.setPrivacyDialog(null);
        BizInfoManager.Companion.getInstance().isAgreeValue(false);
        BizInfoManager.Companion.getInstance().userInfoValue(null);
        BizInfoManager.Companion.getInstance().storeInfoValue(null);
        MainActivity.mContext = null;
        OSVersion.INSTANCE.clearGlobalInfo();
        OSVersion.INSTANCE.setChooseDialog(null);
        GAAuth.setGlobalDomain("");
        WebViewManager.Inst().getWebViewConfig().hnDir = null;
    }

    @Before
    public void setUp() throws Exception {
        forgetProcessState();
        backend = BackendServer.start(URI.create(host).getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws InterruptedException {
        finishRequests();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
        forgetProcessState();
        // GAStorage's store (MMKVImpl's id) lives in the shadow's maps for the whole run.
        MMKV.mmkvWithID("priberixCryptData", MMKV.MULTI_PROCESS_MODE, "xxxxxxx").clearAll();
    }

    /**
     * The app's requests still on their way (the login tap's update check) end within the test that
     * made them, and what they post to the main thread runs here, not in the next test's start.
     */
    protected static void finishRequests() throws InterruptedException {
        OkHttpClient client = ReflectionHelpers.getStaticField(GAHttpClient.class, "mOkHttpClient");
        for (int i = 0; client != null && client.dispatcher().runningCallsCount() > 0 && i < 250; i++) {
            Thread.sleep(20);
        }
        settle();
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /** A page's file input as the web view hands it to the chrome client: one file of the type, from the camera when capture is on. */
    public static WebChromeClient.FileChooserParams fileInput(String type, boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public boolean isCaptureEnabled() {
                return capture;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                settle();
                return;
            }
            Thread.sleep(20);
            idle(50);
        }
        throw new AssertionError("timed out waiting for " + what + "; top page: " + top());
    }

    /**
     * Pages read and write some state off the main thread after a change (the protocol box follows
     * the stored choice): lets it land before the user's next step, as a user's pace does.
     */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static View top() {
        return GANavigator.getInstance() == null ? null : GANavigator.getInstance().getTopPage();
    }

    /** The app's toasts carry their own text view (DMToast). */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() instanceof TextView ? String.valueOf(((TextView) toast.getView()).getText()) : ShadowToast.getTextOfLatestToast();
    }

    protected static void clickDialogRight() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", d);
        d.findViewById(R.id.os_dialog_right).performClick();
        idle(100);
    }

    protected void agreeToPrivacy() {
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
    }

    protected OSLoginPage loginPage() throws InterruptedException {
        waitFor("the login page", () -> top() instanceof OSLoginPage);
        return (OSLoginPage) top();
    }

    protected void passwordLogin(OSLoginPage page, String account, String password) throws InterruptedException {
        ((EditText) page.findViewById(R.id.et_account)).setText(account);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        settle();
        ((AppCompatCheckBox) page.findViewById(R.id.iv_selector)).setChecked(true);
        settle();
        page.findViewById(R.id.btn_login).performClick();
        // The picture captcha: the user reads the code off the image and types it.
        waitFor("the picture captcha", () -> backend.lastCaptchaKey() != null);
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.et_random_code);
        code.setText(backend.captchaAnswer(backend.lastCaptchaKey()));
    }

    protected OSHomePage loggedIn() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        passwordLogin(loginPage(), "zhangsan", "Abc@1234");
        waitFor("the home page", () -> top() instanceof OSHomePage);
        return (OSHomePage) top();
    }

    /** Types the phone number, agrees to the protocol, asks for a code and passes the picture captcha. */
    protected void requestSmsCode(String phone) throws InterruptedException {
        waitFor("the phone page", () -> top() instanceof OSInputPhonePage);
        View page = top();
        ((EditText) page.findViewById(R.id.et_phone)).setText(phone);
        settle();
        ((AppCompatCheckBox) page.findViewById(R.id.iv_phone_selector)).setChecked(true);
        settle();
        page.findViewById(R.id.btn_message_code).performClick();
        waitFor("the picture captcha", () -> backend.lastCaptchaKey() != null);
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.et_random_code);
        code.setText(backend.captchaAnswer(backend.lastCaptchaKey()));
        waitFor("the code page", () -> top() instanceof OSMessageReceivePage);
    }
}
