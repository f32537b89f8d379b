/*
 * Checks that WebCookieUtil.addCookie writes the login ticket and store cookies only for pages on
 * the app's domain. The test starts MainActivity and passes a login update and then a store-switch
 * update to BizUtils.updateCookies. It then calls addCookie for a foreign URL and for one on the
 * app's domain, reading CookieManager at the app's cookie host after each. tearDown resets the
 * static ticket cookie, the addCookies list, every cookie and the process state, so each test
 * starts empty.
 */
package com.priberix.partner.framework.page.web;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.model.Stores;
import com.priberix.partner.framework.model.UserInfo;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.util.biz.BizUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebCookieUtilTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // These fields are static and outlive the test, so they are reset here.
        WebCookieUtil.setCookieTicketTokenCookie(null);
        WebCookieUtil.addCookies.clear();
        CookieManager.getInstance().removeAllCookie();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The consent dialog this start leaves open would hold the next start's launch page.
        AppTestCase.forgetProcessState();
    }

    @Test
    public void pagesOfTheAppsDomainGetTheTicketAndStoreCookies() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        UserInfo user = new UserInfo();
        user.token = "T-1";
        Stores store = new Stores();
        store.id = 12;
        // The login update carries the user's token, and the switch update carries the store; both
        // are needed before the ticket and storeId cookies can both appear.
        BizUtils.INSTANCE.updateCookies(BizUtils.UpdateLightType.LOGIN_UPDATE, user, null);
        BizUtils.INSTANCE.updateCookies(BizUtils.UpdateLightType.SWITCH_UPDATE, user, store);

        WebCookieUtil.addCookie("https://other.example.org/page.html");
        // A URL off the app's domain adds nothing to the app's cookie host.
        assertNull(CookieManager.getInstance().getCookie(NetMethod.INSTANCE.getWebCookieHost()));

        // The m. host is a sub-domain of the global domain, so it counts as the app's domain.
        WebCookieUtil.addCookie("https://m." + NetMethod.INSTANCE.getGlobalDomain() + "/page.html");
        // The cookies go to the app's cookie domain, which covers its sub-domains.
        String cookies = CookieManager.getInstance().getCookie(NetMethod.INSTANCE.getWebCookieHost());
        // The cookie string is passed as the failure message, so a failed check shows what was
        // set.
        assertTrue(cookies, cookies.contains("ticket=T-1"));
        assertTrue(cookies, cookies.contains("storeId=12"));
    }
}
