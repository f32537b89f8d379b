package com.priberix.partner.framework;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.platform.page.OSLaunchPage;
import com.priberix.partner.platform.page.home.OSHomePage;
import com.priberix.partner.platform.page.login.OSInputPhonePage;
import com.priberix.partner.platform.page.login.OSLoginPage;
import com.priberix.partner.platform.page.login.OSMessageReceivePage;
import com.priberix.partner.platform.page.login.OSResetPassPage;
import com.priberix.partner.platform.page.permission.OSPermissionList;
import com.priberix.partner.platform.page.search.OSSearchEntryPage;
import com.priberix.partner.platform.page.personal.OSPersonalCenterPage;
import com.priberix.partner.platform.utils.privacy.Privacy;
import com.priberix.partner.platform.view.ViewPagerFixed;
import com.priberix.wm.os.R;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app driven from MainActivity as a user drives it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer backend;
    private ActivityController<MainActivity> controller;

    private static String host;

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
    private static void forgetProcessState() {
        Privacy.INSTANCE.setPrivacyDialog(null);
        BizInfoManager.Companion.getInstance().isAgreeValue(false);
        BizInfoManager.Companion.getInstance().userInfoValue(null);
        BizInfoManager.Companion.getInstance().storeInfoValue(null);
        MainActivity.mContext = null;
    }

    @Before
    public void setUp() throws Exception {
        forgetProcessState();
        backend = BackendServer.start(URI.create(host).getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
        forgetProcessState();
        // GAStorage's store (MMKVImpl's id) lives in the shadow's maps for the whole run.
        MMKV.mmkvWithID("priberixCryptData", MMKV.MULTI_PROCESS_MODE, "xxxxxxx").clearAll();
    }

    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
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
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View top() {
        return GANavigator.getInstance() == null ? null : GANavigator.getInstance().getTopPage();
    }

    /** The app's toasts carry their own text view (DMToast). */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() instanceof TextView ? String.valueOf(((TextView) toast.getView()).getText()) : ShadowToast.getTextOfLatestToast();
    }

    private static void clickDialogRight() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", d);
        d.findViewById(R.id.os_dialog_right).performClick();
        idle(100);
    }

    private void agreeToPrivacy() {
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
    }

    private OSLoginPage loginPage() throws InterruptedException {
        waitFor("the login page", () -> top() instanceof OSLoginPage);
        return (OSLoginPage) top();
    }

    private void passwordLogin(OSLoginPage page, String account, String password) throws InterruptedException {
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

    @Test
    public void launchShowsPrivacyConsentThenLogin() throws Exception {
        start(new Intent());
        idle(100);
        assertTrue(top() instanceof OSLaunchPage);
        idle(1600);
        clickDialogRight();
        loginPage();
        assertEquals("agree", GAStorage.getInstance().get("app.privacy.agree.status"));
    }

    @Test
    public void passwordLoginOpensHomeAndWrongPasswordIsRefused() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        OSLoginPage page = loginPage();
        passwordLogin(page, "zhangsan", "wrong-pass");
        waitFor("the refusal", () -> "账号或密码错误".equals(toastText()));
        assertTrue(top() instanceof OSLoginPage);

        passwordLogin(page, "zhangsan", "Abc@1234");
        waitFor("the home page", () -> top() instanceof OSHomePage);
        assertEquals(10001L, BizInfoManager.Companion.getInstance().getUserInfo().userInfo.userId);
    }

    private OSHomePage loggedIn() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        passwordLogin(loginPage(), "zhangsan", "Abc@1234");
        waitFor("the home page", () -> top() instanceof OSHomePage);
        return (OSHomePage) top();
    }

    /** Types the phone number, agrees to the protocol, asks for a code and passes the picture captcha. */
    private void requestSmsCode(String phone) throws InterruptedException {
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

    @Test
    public void smsCodeLoginOpensHome() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        loginPage().findViewById(R.id.ll_message_login).performClick();
        requestSmsCode("13800138000");
        ((EditText) top().findViewById(R.id.et_code1)).setText(backend.lastSmsCode("13800138000"));
        waitFor("the home page", () -> top() instanceof OSHomePage);
    }

    @Test
    public void resetPasswordThenLoginWithTheNewOne() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        loginPage().findViewById(R.id.tv_forgot).performClick();
        requestSmsCode("13800138000");
        ((EditText) top().findViewById(R.id.et_code1)).setText(backend.lastSmsCode("13800138000"));
        waitFor("the reset page", () -> top() instanceof OSResetPassPage);
        View reset = top();
        ((EditText) reset.findViewById(R.id.et_new_pass)).setText("Xyz@5678");
        ((EditText) reset.findViewById(R.id.et_confirm_pass)).setText("Xyz@5678");
        reset.findViewById(R.id.btn_reset_complete).performClick();
        OSLoginPage login = loginPage();
        assertEquals("13800138000", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        passwordLogin(login, "13800138000", "Xyz@5678");
        waitFor("the home page", () -> top() instanceof OSHomePage);
    }

    @Test
    public void homeSwipesToTheTaskScreenAndALostTokenGoesBackToLogin() throws Exception {
        OSHomePage home = loggedIn();
        ViewPagerFixed pager = home.findViewById(R.id.vp);
        // HN, home, tasks: the HN screen shows as the user's store has SCM Studio among its apps.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idle(500);
        backend.expireSessions();
        // Tapping the selected tasks tab again reloads the task list; the server no longer knows the token.
        ((TabLayout) home.findViewById(R.id.taskTabLayout)).getTabAt(0).select();
        loginPage();
    }

    @Test
    public void searchFindsTheStoresAppsByName() throws Exception {
        OSHomePage home = loggedIn();
        home.findViewById(R.id.ll_home_search).performClick();
        waitFor("the search page", () -> top() instanceof OSSearchEntryPage);
        View search = top();
        RecyclerView apps = search.findViewById(R.id.rv_filter_app);
        ((EditText) search.findViewById(R.id.et_search)).setText("盘点");
        idle(600);
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(1, apps.getAdapter().getItemCount());
        // 订货 is an app of the other store only.
        ((EditText) search.findViewById(R.id.et_search)).setText("订货");
        idle(100);
        assertEquals(View.GONE, apps.getVisibility());
    }

    @Test
    public void personalCentreShowsTheSignedInUser() throws Exception {
        OSHomePage home = loggedIn();
        home.findViewById(R.id.rl_user_head).performClick();
        waitFor("the personal centre", () -> top() instanceof OSPersonalCenterPage);
        assertEquals("张三", ((TextView) top().findViewById(R.id.tv_center_name)).getText().toString());
    }

    @Test
    public void backKeyLeavesASecondPageAndKeepsHome() throws Exception {
        loggedIn();
        GANavigator.getInstance().forward("app://OSPermissionList");
        waitFor("the permission list", () -> top() instanceof OSPermissionList);
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("home again", () -> top() instanceof OSHomePage);
    }

    @Test
    public void pushAndShortcutIntentsOpenTheirPages() throws Exception {
        loggedIn();
        Intent push = new Intent().putExtra("PushMsg", "{\"extras\":{\"actionUrl\":\"app://OSPermissionList\"}}");
        controller.newIntent(push);
        waitFor("the pushed page", () -> top() instanceof OSPermissionList);

        controller.newIntent(new Intent().putExtra("page_code", 1));
        waitFor("the shortcut page", () -> GANavigator.getInstance().getTopPageHolder().pageUrl.startsWith(Config.SHORT_CUT_PAGE_URL.get(1)));
    }
}
