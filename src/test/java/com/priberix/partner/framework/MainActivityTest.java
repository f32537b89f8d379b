/*
 * Drives the whole app from its launch activity through the screens a user sees, using helpers
 * from AppTestCase to start the activity, advance time, read the page on top of the navigator and
 * talk to the backend. A test either passes privacy consent by tapping the dialog or grants it up
 * front with agreeToPrivacy, then reaches the login page. From there it logs in by password or SMS
 * code, resets a password, or starts from loggedIn() to work on home, search, the personal centre,
 * back navigation and incoming intents. Checks read the backend's records (SMS codes, captcha
 * keys), GAStorage, BizInfoManager and the views found by id on the top page.
 */
package com.priberix.partner.framework;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.page.web.DmComWebPage;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.view.dialog.loading.OSLoadingKt;
import com.priberix.partner.platform.page.OSLaunchPage;
import com.priberix.partner.platform.page.home.OSHomePage;
import com.priberix.partner.platform.page.login.OSInputPhonePage;
import com.priberix.partner.platform.page.login.OSLoginPage;
import com.priberix.partner.platform.page.login.OSResetPassPage;
import com.priberix.partner.platform.page.permission.OSPermissionList;
import com.priberix.partner.platform.page.search.BottomShowDialog;
import com.priberix.partner.platform.page.search.OSSearchEntryPage;
import com.priberix.partner.platform.page.personal.OSPersonalCenterPage;
import com.priberix.partner.platform.view.ViewPagerFixed;
import com.priberix.proxy.PageScript;
import com.priberix.webview.webviewX5.DmWebViewX5;
import com.priberix.wm.os.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app driven from MainActivity as a user drives it, against the backend stand-in. */
public class MainActivityTest extends AppTestCase {
    @Test
    public void launchShowsPrivacyConsentThenLogin() throws Exception {
        start(new Intent());
        idle(100);
        assertTrue(top() instanceof OSLaunchPage);
        // The 1600 ms wait gives the launch page time to show the consent dialog before its right
        // button is tapped.
        idle(1600);
        clickDialogRight();
        loginPage();
        // Consent is persisted under this storage key, and the value "agree" is what the later
        // tests rely on when they skip the dialog.
        assertEquals("agree", GAStorage.getInstance().get("app.privacy.agree.status"));
    }

    @Test
    public void aSecondStartInTheSameProcessAfterConsentGoesOnToLogin() throws Exception {
        start(new Intent());
        idle(1600);
        clickDialogRight();
        loginPage();
        // The activity goes and comes back; the process, and what it keeps in memory, stays.
        controller.pause().stop().destroy();
        // No dialog tap follows this start, so the consent given before the destroy must still
        // hold for the login page to appear.
        start(new Intent());
        idle(1600);
        loginPage();
    }

    @Test
    public void afterConsentAWebPageReadsTheHnRootTheLoaderUses() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        loginPage();
        GANavigator.getInstance().forward("http://127.0.0.1/shop/index.html");
        idle(100);
        // PageScript wraps the web page's X5 view so a synchronous jscb_sync bridge call can be
        // made and its reply read as a string.
        PageScript script = new PageScript((DmWebViewX5) ((DmComWebPage) top()).getmWebView(), true);

        File hn = new File(ResourcePath.getSourceDirPath(RuntimeEnvironment.getApplication()) + "/hn");
        // The expected reply wraps the file URI of the hn folder under the app's source directory,
        // so a page and the loader resolve the same root.
        assertEquals("{\"data\":\"" + Uri.fromFile(hn) + "\"}", script.prompt("jscb_sync:{\"method\":\"getHnRootPathSync\",\"data\":{}}"));
    }

    @Test
    public void passwordLoginOpensHomeAndWrongPasswordIsRefused() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        OSLoginPage page = loginPage();
        // The wrong password must leave the login page in place and raise the backend's refusal
        // toast before the correct one is tried on the same page object.
        passwordLogin(page, "zhangsan", "wrong-pass");
        waitFor("the refusal", () -> "账号或密码错误".equals(toastText()));
        assertTrue(top() instanceof OSLoginPage);

        passwordLogin(page, "zhangsan", "Abc@1234");
        waitFor("the home page", () -> top() instanceof OSHomePage);
        // User 10001 is the account the backend returns for zhangsan, so the session holder was
        // filled from the login reply.
        assertEquals(10001L, BizInfoManager.Companion.getInstance().getUserInfo().userInfo.userId);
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
    public void smsCodeRequestGetsANewPictureAfterAWrongCodeAndTellsAnUnknownPhone() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        loginPage().findViewById(R.id.ll_message_login).performClick();
        // The phone page has to be up before its fields are looked up by id, or top() would still
        // be the login page.
        waitFor("the phone page", () -> top() instanceof OSInputPhonePage);
        ((EditText) top().findViewById(R.id.et_phone)).setText("13400134000");
        settle();
        ((AppCompatCheckBox) top().findViewById(R.id.iv_phone_selector)).setChecked(true);
        settle();
        top().findViewById(R.id.btn_message_code).performClick();
        // Tapping for a code first makes the backend issue a picture captcha, and its key
        // appearing is the signal that the dialog is up.
        waitFor("the picture captcha", () -> backend.lastCaptchaKey() != null);
        String first = backend.lastCaptchaKey();
        String answer = backend.captchaAnswer(first);
        Dialog captcha = ShadowDialog.getLatestDialog();
        EditText code = captcha.findViewById(R.id.et_random_code);
        // A wrong answer is made by adding one, modulo 10, to the first digit: answer "4821"
        // becomes "5821", and "9xyz" becomes "0xyz".
        code.setText((char) ('0' + (answer.charAt(0) - '0' + 1) % 10) + answer.substring(1));
        // After a wrong answer the backend issues a new key, the dialog stays open and the field
        // is emptied, and the next lines check all three.
        waitFor("a new picture", () -> !first.equals(backend.lastCaptchaKey()));
        assertTrue(captcha.isShowing());
        assertEquals("", code.getText().toString());

        // The right answer to the new picture gets past the captcha, and then the unregistered
        // phone 13400134000 is refused with a toast.
        code.setText(backend.captchaAnswer(backend.lastCaptchaKey()));
        waitFor("the refusal", () -> "手机号未注册".equals(toastText()));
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
        // After the reset, the login page comes back with the phone already filled in as the
        // account.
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
        // Expiring sessions on the backend makes the token held by the app unknown to it, so the
        // next request is refused.
        backend.expireSessions();
        // Tapping the selected tasks tab again reloads the task list; the server no longer knows the token.
        ((TabLayout) home.findViewById(R.id.taskTabLayout)).getTabAt(0).select();
        // The refusal sends the user back to login, which loginPage() waits for.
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
        // Exactly one of the current store's apps matches this name, and the list is visible while
        // there are matches.
        assertEquals(1, apps.getAdapter().getItemCount());
        // 订货 is an app of the other store only.
        ((EditText) search.findViewById(R.id.et_search)).setText("订货");
        idle(100);
        // With no match the list is hidden instead of shown empty.
        assertEquals(View.GONE, apps.getVisibility());
    }

    @Test
    public void aRotationWhileABottomDialogShowsMakesTheScreenAgain() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        loginPage();
        BottomShowDialog.Companion.showBottomDialog(controller.get(), new TextView(controller.get()));
        settle();
        // recreate() destroys and rebuilds the activity as a rotation does while the dialog is
        // still showing, and the test passes if login is drawn again.
        controller.recreate();
        loginPage();
    }

    @Test
    public void aRotationWhileLoadingShowsMakesTheScreenAgain() throws Exception {
        agreeToPrivacy();
        start(new Intent());
        loginPage();
        // A loading indicator is left open across the rebuild, in the same way as the bottom
        // dialog in the test above.
        OSLoadingKt.showLoading(false);
        settle();
        controller.recreate();
        loginPage();
    }

    @Test
    public void personalCentreShowsTheSignedInUser() throws Exception {
        OSHomePage home = loggedIn();
        home.findViewById(R.id.rl_user_head).performClick();
        waitFor("the personal centre", () -> top() instanceof OSPersonalCenterPage);
        // The name shown comes from the signed-in user's profile returned by the backend.
        assertEquals("张三", ((TextView) top().findViewById(R.id.tv_center_name)).getText().toString());
    }

    @Test
    public void backKeyLeavesASecondPageAndKeepsHome() throws Exception {
        loggedIn();
        GANavigator.getInstance().forward("app://OSPermissionList");
        waitFor("the permission list", () -> top() instanceof OSPermissionList);
        // A back key press goes through the activity, and it must pop only the permission list and
        // leave home on top.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("home again", () -> top() instanceof OSHomePage);
    }

    @Test
    public void pushAndShortcutIntentsOpenTheirPages() throws Exception {
        loggedIn();
        // A push carries its target as extras.actionUrl inside the PushMsg JSON extra, and
        // newIntent delivers it to the running activity.
        Intent push = new Intent().putExtra("PushMsg", "{\"extras\":{\"actionUrl\":\"app://OSPermissionList\"}}");
        controller.newIntent(push);
        waitFor("the pushed page", () -> top() instanceof OSPermissionList);

        controller.newIntent(new Intent().putExtra("page_code", 1));
        // page_code 1 selects entry 1 of the shortcut URL table, and the match is on the prefix
        // because the top page URL can carry more text after it.
        waitFor("the shortcut page", () -> GANavigator.getInstance().getTopPageHolder().pageUrl.startsWith(Config.SHORT_CUT_PAGE_URL.get(1)));
    }
}
