/*
 * Runs a whole POS purchase through the app after login. It opens the POS module from home,
 * answers the store prompt and picks a carry-out order. It then scans two codes into the cart,
 * checks out and reads the paid order off the result page once the backend marks the cart paid.
 * The OuterGoApp context and the AppInfo singleton are reset around each test, because both would
 * otherwise carry over between tests in the same process.
 */
package com.priberix.outergopos;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.markmao.pulltorefresh.widget.XListView;
import com.priberix.outergopos.bean.device.AppInfo;
import com.priberix.outergopos.page.CarryOutPage;
import com.priberix.outergopos.page.CartPage;
import com.priberix.outergopos.page.HomePage;
import com.priberix.outergopos.page.PayResultPage;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.biz.HomeModule;
import com.priberix.partner.framework.view.navigation.MultiNvUtilKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The POS sub-app opened from its module entry on home, with no host set but the app's own setting. */
public class PosModuleEntryTest extends AppTestCase {

    /** The sub-app's singletons, as a new process has them. */
    @Before
    public void newPosProcess() {
        // Nulled by reflection before each test and again after it, so no test sees a context left
        // by another.
        ReflectionHelpers.setField(OuterGoApp.getInstance(), "context", null);
    }

    @After
    @Override
    public void tearDown() throws InterruptedException {
        super.tearDown();
        // A fresh AppInfo from its constructor replaces the one the test left in the static field.
        // This happens after super.tearDown(), once pending requests are done and the activity is
        // destroyed.
        ReflectionHelpers.setStaticField(AppInfo.class, "instance", ReflectionHelpers.callConstructor(AppInfo.class));
        newPosProcess();
    }

    private static void scan(String code) {
        // The code travels in the "value" extra of a SCANRESULT broadcast sent from the
        // application. Any receiver registered for that action gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", code));
    }

    @Test
    public void aCartOfTwoWaresShowsItsAmountInTheQrDialogAndThePaidOrderOnTheResultPage() throws Exception {
        loggedIn();
        // Home asks for the user's store as it opens: the user taps the POS once the store is known.
        waitFor("the user's store", () -> BizInfoManager.Companion.getInstance().getStoreInfo() != null);
        HomeModule pos = new HomeModule();
        pos.setResourceCode("sss_outergo_pos");
        pos.setModulePath("app://com.priberix.outergopos.page.HomePage");
        MultiNvUtilKt.naviForwardByModuleInfo(pos);
        // The prompt counts as shown only once its right button can be found in the latest dialog.
        waitFor("the store question", () -> top() instanceof HomePage && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.comfrim_right_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.comfrim_right_button).performClick();
        // The store's carry-out orders (the user's store on home): the user picks one.
        waitFor("the carry-out list", () -> top() instanceof CarryOutPage
                && ((XListView) top().findViewById(R.id.list_view)).getAdapter().getCount() == 30 + 2);
        ((XListView) top().findViewById(R.id.list_view)).performItemClick(null, 1, 0);
        waitFor("the POS home", () -> top() instanceof HomePage);

        scan("6901234567892");
        waitFor("the cart", () -> top() instanceof CartPage);
        scan("6920000000017");
        // The two scanned wares must add up to 5.50 before checkout. The sum and checkout views
        // are found by tag, not by id.
        waitFor("two wares priced", () -> "5.50".contentEquals(((TextView) top().findViewWithTag("tvWarePriceSum")).getText()));
        top().findViewWithTag("tvCheckOut").performClick();
        waitFor("the QR dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_price) != null);
        Dialog qr = ShadowDialog.getLatestDialog();
        // The QR dialog's price must match the cart sum.
        assertEquals("5.50", ((TextView) qr.findViewById(R.id.tv_price)).getText().toString());

        // The backend marks the latest cart paid with the given method; the page learns of this
        // only by asking.
        backend.pos.pay(backend.pos.lastCartId(), "微信支付");
        // The page asks for the result 10 s after the dialog shows, then every 5 s.
        Thread.sleep(10000);
        waitFor("the pay result", () -> top() instanceof PayResultPage);
        assertEquals("900001", ((TextView) top().findViewById(R.id.tv_order_id)).getText().toString());
        assertEquals("微信支付", ((TextView) top().findViewById(R.id.tv_pay)).getText().toString());
        assertEquals("¥5.50", ((TextView) top().findViewById(R.id.qrcode_page_order_price)).getText().toString());
    }
}
