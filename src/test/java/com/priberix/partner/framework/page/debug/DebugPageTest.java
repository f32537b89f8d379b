package com.priberix.partner.framework.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.BuildInfo;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.util.biz.BizUtils;
import com.priberix.partner.platform.page.login.OSLoginPage;

import com.priberix.partner.framework.business.databury.BuryPointApiTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The debug page as a debug build opens it after launch: environment switch, gray header, URL checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DebugPageTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        GAStorage.getInstance().remove("user");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BuildInfo.DEBUG = false;
        SuperApplication.ENV = com.priberix.partner.framework.Config.ENV_RELEASE;
        BuryPointApiTest.forgetTracking();
        GAStorage.getInstance().remove("app.privacy.agree.status");
    }

    private static View top() {
        return GANavigator.getInstance().getTopPage();
    }

    /** A debug build: after privacy consent the launch page jumps to the debug page. */
    private DebugPage openAsDebugBuild() {
        BuildInfo.DEBUG = true;
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue("top page: " + top(), top() instanceof DebugPage);
        return (DebugPage) top();
    }

    private static void click(View page, String tag) {
        page.findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void switchesToTheTestEnvironmentAndEntersTheApp() {
        DebugPage page = openAsDebugBuild();
        assertTrue(((android.widget.RadioButton) page.findViewById(R.id.rb_rel)).isChecked());

        page.findViewById(R.id.rb_tst).performClick();
        click(page, "direct_in_osapp,onClickDirectIn");

        assertEquals(com.priberix.partner.framework.Config.ENV_TEST, SuperApplication.ENV);
        assertTrue(NetMethod.Open.INSTANCE.getUrl(), NetMethod.Open.INSTANCE.getUrl().startsWith("https://testopen."));
        // No user is stored, so the app is entered at its login page.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue("top page: " + top(), top() instanceof OSLoginPage);
    }

    @Test
    public void savedGrayHeaderGoesOutWithEveryRequest() {
        DebugPage page = openAsDebugBuild();
        View grayConfig = page.findViewWithTag("rl_release_gray_config");
        assertEquals(View.VISIBLE, grayConfig.getVisibility());

        ((EditText) page.findViewWithTag("header_key")).setText("x-gray");
        ((EditText) page.findViewWithTag("header_value")).setText("canary");
        click(page, "release_config_save,clickReleaseConfigSave");

        assertEquals("canary", BizUtils.INSTANCE.getHeader().get("x-gray"));
    }

    @Test
    public void malformedBundleAndH5UrlsAreRefusedAndNotSaved() {
        DebugPage page = openAsDebugBuild();
        ((EditText) page.findViewWithTag("bundle_url_in")).setText("http://bundle");
        click(page, "btn_bundle_in,onClickBundleIn");
        assertEquals("URL 格式错误", lastToast());
        assertEquals("", DebugUtil.getBundleSavedUrl(page.getContext()));

        ((EditText) page.findViewWithTag("h5_url_debug")).setText("ftp://page");
        click(page, "btn_h5,clickH5UrlIn");
        assertEquals("URL格式错误", lastToast());
        assertEquals("", DebugUtil.getH5DebugUrl(page.getContext()));
        assertTrue(top() == page);
    }
}
