/*
 * Robolectric tests that start at the login page and drive its side flows against the test
 * backend: an SMS second factor after a password, the password on the MFA page after an SMS login,
 * a slider result that is not JSON, choosing between two editions, an account in no edition,
 * expired and weak passwords, and the personal centre's entries that follow the user's rights.
 * Each test reaches login through startAtLogin and acts through views and dialogs. It then waits
 * with waitFor for the page, toast or dialog the flow should reach before asserting. Two helpers
 * read the top page's URL and whether the latest dialog is showing a given title.
 */
package com.priberix.partner.platform.page.login;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.network.versionconfirm.OSVersion;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.platform.page.home.OSHomePage;
import com.priberix.partner.platform.page.personal.OSPersonalCenterPage;
import com.priberix.wm.os.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login's side flows driven from MainActivity: second factor, edition choice, password change, rights. */
public class LoginFlowsTest extends AppTestCase {

    /** The edition chosen at login and the hosts it set stay with the process: each test starts without. */
    private OSLoginPage startAtLogin() throws InterruptedException {
        agreeToPrivacy();
        start(new Intent());
        idle(1600);
        return loginPage();
    }

    private static String topUrl() {
        return GANavigator.getInstance().getTopPageHolder().pageUrl;
    }

    private static boolean dialogTitled(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog yet or the latest one is no longer showing, so a closed
        // notice with the same title does not match.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.os_dialog_title);
        // contentEquals compares against the CharSequence the view holds, which need not be a
        // String.
        return t != null && title.contentEquals(t.getText());
    }

    @Test
    public void mfaAccountGivesTheSmsCodeAfterThePasswordAndAWrongCodeIsRefused() throws Exception {
        passwordLogin(startAtLogin(), "lisi", "Abc@1234");
        waitFor("the code page", () -> top() instanceof OSMessageReceivePage);
        String code = backend.lastSmsCode("13900139000");
        EditText box = top().findViewById(R.id.et_code1);
        // Changes only the first digit, one up with wrap-around: code 482913 becomes 582913, and a
        // first digit 9 becomes 0, so the code is always wrong but keeps its length.
        box.setText((char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        waitFor("the refusal", () -> "验证码错误或已过期".equals(toastText()));
        // After the refusal the code page stays on top, and the same box is reused below for the
        // right code.
        assertTrue(top() instanceof OSMessageReceivePage);

        box.setText(code);
        waitFor("the home page", () -> top() instanceof OSHomePage);
        // Once the right code is in, the stored user info holds the MFA account's id, 10002.
        assertEquals(10002L, BizInfoManager.Companion.getInstance().getUserInfo().userInfo.userId);
    }

    @Test
    public void mfaAccountGivesThePasswordOnTheMfaPageAfterAnSmsLogin() throws Exception {
        // SMS login here: a code requested for the MFA account's phone and typed in leads to the
        // MFA page instead of home.
        startAtLogin().findViewById(R.id.ll_message_login).performClick();
        requestSmsCode("13900139000");
        ((EditText) top().findViewById(R.id.et_code1)).setText(backend.lastSmsCode("13900139000"));
        waitFor("the MFA page", () -> top() instanceof OSMFALoginPage);
        View mfa = top();
        // The MFA page comes with the account name filled in, so only the password is typed.
        assertEquals("lisi", ((EditText) mfa.findViewById(R.id.mfa_account)).getText().toString());
        ((EditText) mfa.findViewById(R.id.mfa_password)).setText("Abc@1234");
        mfa.findViewById(R.id.mfa_login).performClick();
        waitFor("the home page", () -> top() instanceof OSHomePage);
    }

    @Test
    public void aSliderResultThatIsNotJsonFallsBackToOnePictureCaptcha() throws Exception {
        OSLoginPage page = startAtLogin();
        // The slider page hands its result on through SliderJSBridge; here one that is not JSON.
        page.postSlideMessage("undefined");
        settle();
        int captchas = 0;
        // Counts every dialog shown during the test that holds the picture-code field; exactly one
        // means the fallback opened a single captcha and not several.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.et_random_code) != null) {
                captchas++;
            }
        }
        assertEquals(1, captchas);
    }

    @Test
    public void accountInTwoEditionsPicksOneBeforeItLogsIn() throws Exception {
        passwordLogin(startAtLogin(), "wangwu", "Abc@1234");
        // The edition choice is held by OSVersion, and the wait needs it both created and showing.
        waitFor("the edition choice", () -> OSVersion.INSTANCE.getChooseDialog() != null && OSVersion.INSTANCE.getChooseDialog().isShowing());
        Dialog choice = ShadowDialog.getLatestDialog();
        RecyclerView editions = choice.findViewById(R.id.user_vendor_list);
        assertEquals(2, editions.getAdapter().getItemCount());
        // Position 1 is the second edition; its click row is tapped before the confirm button.
        editions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_click).performClick();
        choice.findViewById(R.id.tv_confirm).performClick();
        waitFor("the home page", () -> top() instanceof OSHomePage);
        // The chosen edition sets the global vendor name, vendor id 2 on NetMethod and the
        // advanced-version flag.
        assertEquals("海外商家", OSVersion.INSTANCE.getGlobalInfo().getVenderName());
        assertEquals(2L, NetMethod.INSTANCE.getGlobalVenderId());
        assertTrue(NetMethod.INSTANCE.isAdvVersion());
    }

    @Test
    public void accountInNoEditionIsRefusedBeforeTheLogin() throws Exception {
        passwordLogin(startAtLogin(), "nobody", "Abc@1234");
        // The refusal comes before any edition is stored, so login stays on top and the global
        // info stays null.
        waitFor("the refusal", () -> "登录异常(-100)".equals(toastText()));
        assertTrue(top() instanceof OSLoginPage);
        assertNull(OSVersion.INSTANCE.getGlobalInfo());
    }

    @Test
    public void expiredPasswordIsRefusedAtLoginAndLeadsToTheResetPage() throws Exception {
        passwordLogin(startAtLogin(), "zhaoliu", "Abc@1234");
        waitFor("the expiry notice", () -> dialogTitled("您的密码已过期，请修改密码"));
        // The notice's right button leads into the reset flow.
        clickDialogRight();
        waitFor("the reset page", () -> top() instanceof OSInputPhonePage);
        // The reset page is the phone-input URL with codeAction=forgot_pass.
        assertEquals(Config.PC_INPUT_PHONE + "?codeAction=forgot_pass", topUrl());
    }

    @Test
    public void weakPasswordIsToldOnHomeAndLeadsToTheResetPage() throws Exception {
        passwordLogin(startAtLogin(), "sunqi", "abc12345");
        // Unlike the expired case, a weak password still logs in, and the notice appears over
        // home.
        waitFor("the home page", () -> top() instanceof OSHomePage);
        waitFor("the weak-password notice", () -> dialogTitled("您的密码过于简单，请修改密码"));
        clickDialogRight();
        waitFor("the reset page", () -> top() instanceof OSInputPhonePage);
        assertEquals(Config.PC_INPUT_PHONE + "?codeAction=forgot_pass", topUrl());
    }

    @Test
    public void personalCentreFollowsTheCashRegisterRightAndTheVendorsSettings() throws Exception {
        loggedIn().findViewById(R.id.rl_user_head).performClick();
        waitFor("the personal centre", () -> top() instanceof OSPersonalCenterPage);
        View centre = top();
        // The vendor shows no income row; the cashier's achievements are the cash register's results.
        waitFor("the vendor's settings", () -> centre.findViewById(R.id.rl_income).getVisibility() == View.GONE);
        centre.findViewById(R.id.rl_personal_performance).performClick();
        // Matches only the prefix, so anything after the bundle's page name does not matter.
        waitFor("the cashier's results", () -> topUrl().startsWith("rn://CashierResult/CashierResult.jsbundle/CRHome"));
    }
}
