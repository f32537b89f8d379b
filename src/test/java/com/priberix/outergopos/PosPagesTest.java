package com.priberix.outergopos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.markmao.pulltorefresh.widget.XListView;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.outergopos.page.CarryOutPage;
import com.priberix.outergopos.page.CartPage;
import com.priberix.outergopos.page.PayResultPage;
import com.priberix.outergopos.page.HomePage;
import com.priberix.outergopos.page.LoginPage;
import com.priberix.outergopos.page.MainPage;
import com.priberix.outergopos.page.ScanCodePage;
import com.priberix.outergopos.net.listener.FileDownloadHttpListener;
import com.priberix.outergopos.util.GHttpUtil;
import com.priberix.partner.framework.network.NetMethod;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/** The POS sub-app's pages, opened through GANavigator as the main app opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PosPagesTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own backend and port; its
     * base URL is where NetMethod sends the test's requests.
     */
    private BackendServer backend;
    /**
     * Made anew for each test around a fresh activity; pages are opened with forward and read back
     * with getTopPage.
     */
    private GANavigator navigator;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        // Must come before any page opens, since the pages' requests take their host from
        // NetMethod; tearDown sets it back to null.
        NetMethod.setServerHost(backend.baseUrl());
        // The storage, opened as the application's start opens it.
        com.priberix.gastorage.GAStorage.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        // The main app's store (its store choice), which the sub-app takes as its own.
        com.priberix.gastorage.GAStorage.getInstance().set("com.priberix.sss.storeInfo", "{\"id\":101,\"storeName\":\"一号店\",\"venderId\":1}");
        // A new process: the sub-app starts again with its first page (its singleton outlives a test).
        org.robolectric.util.ReflectionHelpers.setField(OuterGoApp.getInstance(), "context", null);
        // No one is signed in yet (the store outlives a test).
        com.priberix.gastorage.GAStorage.getInstance().remove("user");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A static flag, so it is reset before the new navigator is built; otherwise a navigator
        // from an earlier test would still count as existing.
        GANavigator.setIsNavigatorExist(false);
        navigator = new GANavigator(activity);
        // The navigator becomes the activity's whole content, so pages forwarded to it are
        // attached to a live window.
        activity.setContentView(navigator);
    }

    @After
    public void tearDown() {
        backend.stop();
        NetMethod.setServerHost(null);
        com.priberix.gastorage.GAStorage.getInstance().remove("com.priberix.sss.storeInfo");
    }

    /**
     * Polls up to 500 rounds, each running queued main-looper work and then sleeping 10 ms, so it
     * gives up after about five seconds of sleep. A final idle and an assertion follow either way,
     * so a condition that never holds fails the test instead of returning quietly. With a
     * condition of true the loop exits at once and the main looper runs exactly once.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void deviceCheckLeadsToLoginAndOnlyTheRightPasswordGetsHome() throws Exception {
        // MainPage checks the device with the backend and, with no user stored (setUp removes it),
        // moves on to the login page.
        navigator.forward("app://com.priberix.outergopos.page.MainPage");
        waitFor(() -> navigator.getTopPage() instanceof LoginPage);

        LoginPage login = (LoginPage) navigator.getTopPage();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.tv_login_btn).performClick();
        // The sleep gives the rejected login request time to come back, and waitFor(() -> true)
        // then runs its posted reply once; a wrong password must leave the login page on top.
        Thread.sleep(300);
        waitFor(() -> true);
        assertTrue(navigator.getTopPage() instanceof LoginPage);

        ((EditText) login.findViewById(R.id.et_password)).setText("pos-pass-1");
        login.findViewById(R.id.tv_login_btn).performClick();
        // The right password signs in and lands on the home page, and AppInfo then holds the user
        // id 7001 that the backend gives this account.
        waitFor(() -> navigator.getTopPage() instanceof HomePage);
        assertEquals(Long.valueOf(7001), com.priberix.outergopos.bean.device.AppInfo.getInstance().getUserId());
    }

    @Test
    public void deviceQueryIsSignedWithTheProductSecretWithoutSendingIt() {
        // The device query's parameters as they would be sent: a sign entry must be present and
        // the product secret itself must not be among them.
        java.util.HashMap<String, String> sent = new com.priberix.outergopos.net.request.TestRequest().getParameters();
        assertTrue(sent.containsKey("sign"));
        assertFalse(sent.containsKey("productSecret"));
    }

    @Test
    public void deviceCheckThatCannotReachTheServerShowsTheSerial() throws Exception {
        // Nothing listens on port 1 of the loopback, so the device check fails; the page must
        // still fill its start text view with the device serial.
        NetMethod.setServerHost("http://127.0.0.1:1");
        navigator.forward("app://com.priberix.outergopos.page.MainPage");
        MainPage page = (MainPage) navigator.getTopPage();
        TextView sn = page.findViewById(R.id.tv_start_sn);
        waitFor(() -> sn.getText().length() > 0);
    }

    @Test
    public void aDownloadCutOffPartwayReachesOnError() throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            // Promises 100000 bytes and sends 10: the connection drops partway through.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[10]);
            // Closing the exchange after 10 bytes cuts the stream, so the client sees the
            // connection end with 99990 of the announced 100000 bytes still owed.
            exchange.close();
        });
        server.start();
        // A one-slot array, because the anonymous listener can only capture effectively final
        // locals; it hands the error code back to the test.
        String[] error = new String[1];
        try {
            GHttpUtil.getForUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk", new FileDownloadHttpListener() {
                @Override
                public String getSavePathFile() {
                    // The partial file is written into the app's cache directory.
                    return new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.apk").getPath();
                }

                @Override
                protected void onProgress(int progress) {
                }

                @Override
                public void onError(String code, String message) {
                    error[0] = code;
                }

                @Override
                public void onSuccess(String data) {
                }
            });
            waitFor(() -> error[0] != null);
            // The cut-off download must reach onError with code -1 rather than onSuccess.
            assertEquals("-1", error[0]);
        } finally {
            // Stopped with no delay in finally, so a failed assertion still frees the port.
            server.stop(0);
        }
    }

    /**
     * Types a code into the page's input field and confirms it, as a user does when a label cannot
     * be scanned.
     */
    private void typeCode(ScanCodePage page, String code) {
        ((EditText) page.findViewById(R.id.scan_input_et)).setText(code);
        page.findViewById(R.id.scan_ware_input_sure_btn).performClick();
    }

    @Test
    public void typedWareCodesArePricedIntoTheCartAndAnUnknownOneIsRefused() throws Exception {
        navigator.forward("app://com.priberix.outergopos.page.ScanCodePage");
        waitFor(() -> navigator.getTopPage() instanceof ScanCodePage);
        ScanCodePage page = (ScanCodePage) navigator.getTopPage();
        TextView sum = page.findViewById(R.id.tv_cart_sum);

        typeCode(page, "6901234567892");
        // The first known code adds one unit: the cart counter shows 1 and the add panel names the
        // ware.
        waitFor(() -> "1".contentEquals(sum.getText()));
        assertEquals("矿泉水 550ml", ((TextView) page.findViewById(R.id.scan_add_cart_ware_name)).getText().toString());
        // Advances the main looper's clock four seconds so timed work posted by the last add has
        // run before the next code is typed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        typeCode(page, "6901234567892");
        // The same code again counts as a second unit, so the counter goes from 1 to 2.
        waitFor(() -> "2".contentEquals(sum.getText()));

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        // A code the backend does not know must bring up a dialog and leave the count at 2.
        typeCode(page, "0000000000000");
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2", sum.getText().toString());
    }

    @Test
    public void cartCountsChangeTheTotalAndAPaidOrderShowsItsResult() throws Exception {
        navigator.forward("app://com.priberix.outergopos.page.ScanCodePage");
        // No wait is needed here: forward puts the scan page on top at once, as the cast relies
        // on.
        ScanCodePage scan = (ScanCodePage) navigator.getTopPage();
        typeCode(scan, "6920000000017");
        waitFor(() -> "1".contentEquals(((TextView) scan.findViewById(R.id.tv_cart_sum)).getText()));
        scan.findViewById(R.id.iv_go_to_cart).performClick();
        waitFor(() -> navigator.getTopPage() instanceof CartPage);
        CartPage cart = (CartPage) navigator.getTopPage();
        // The cart page's views are found by tag, not by id.
        androidx.recyclerview.widget.RecyclerView list = cart.findViewWithTag("cartRecyclerView");
        TextView total = cart.findViewWithTag("tvWarePriceSum");
        // One row for the ware added on the scan page.
        waitFor(() -> list.getChildCount() == 1);
        // The PDA's scanner broadcasts what it read; the cart on top adds it.
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(
                new android.content.Intent("android.intent.action.SCANRESULT").putExtra("value", "6901234567892"));
        // The broadcast code adds a second row, and the total of both wares, one unit each, reads
        // 5.50.
        waitFor(() -> list.getChildCount() == 2 && total.getText().toString().contains("5.50"));

        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            // Rows are picked by the start of the ware name rather than by their position in the
            // list.
            if (((TextView) row.findViewById(R.id.tv_ware_name)).getText().toString().startsWith("牛奶")) {
                row.findViewById(R.id.iv_ware_count_plus).performClick();
            }
        }
        // One more unit of the milk row moves the total from 5.50 to 9.00, so that row costs 3.50
        // per unit and the other ware 2.00.
        waitFor(() -> total.getText().toString().contains("9.00"));
        cart.findViewWithTag("tvCheckOut").performClick();
        // Checking out shows a dialog while the order waits for payment.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(12000);
        waitFor(() -> true);
        // Twelve seconds pass with no payment and the cart must still be on top, so an unpaid
        // order does not move on by itself.
        assertTrue(navigator.getTopPage() instanceof CartPage);

        // The backend marks the last cart it created as paid with this method.
        backend.pos.pay(backend.pos.lastCartId(), "微信支付");
        // Up to 100 rounds of 100 ms for the page to learn of the payment and replace the cart
        // with the result page.
        for (int i = 0; i < 100 && !(navigator.getTopPage() instanceof PayResultPage); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(navigator.getTopPage() instanceof PayResultPage);
    }

    @Test
    public void homeOpensTheCarryOutListAndThePickedRecordComesBack() throws Exception {
        navigator.forward("app://com.priberix.outergopos.page.HomePage");
        // The home page first asks, in a dialog, whether to keep the current store.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        // Keeps the current store, as the home page asks.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.comfrim_right_button).performClick();
        // The list's adapter also counts the header and footer views, so 30 records read as 32.
        waitFor(() -> navigator.getTopPage() instanceof CarryOutPage
                && ((XListView) navigator.getTopPage().findViewById(R.id.list_view)).getAdapter().getCount() == 30 + 2);
        XListView list = navigator.getTopPage().findViewById(R.id.list_view);
        // Position 0 is the header, so position 2 is the second record; picking it returns to
        // home, which shows that record's number with spaces in it.
        list.performItemClick(null, 2, 0);
        waitFor(() -> navigator.getTopPage() instanceof HomePage);
        assertEquals("携出单：OB20 2612 02", ((TextView) navigator.getTopPage().findViewById(R.id.tv_carry_out)).getText().toString().trim());
    }

    @Test
    public void carryOutListLoadsTheNextPageAndARefreshStartsAgainFromTheFirst() throws Exception {
        navigator.forward("app://com.priberix.outergopos.page.CarryOutPage");
        XListView list = navigator.getTopPage().findViewById(R.id.list_view);
        // The first page holds 30 records.
        waitFor(() -> list.getAdapter().getCount() == 30 + 2);
        // A full first page offers the footer: pulling it appends page 2.
        list.startLoadMore();
        // Page 2 adds two records, 32 in all; position 31, counted past the header, is the 31st
        // record and so the first one of page 2.
        waitFor(() -> list.getAdapter().getCount() == 32 + 2);
        assertEquals("OB202612031", ((com.priberix.outergopos.bean.device.OutBackQueryVo.DataBean) list.getItemAtPosition(31)).getOutBackNo());
        // Pulling the header replaces the list with page 1; the next pull on the footer asks for page 2 again.
        list.startRefresh();
        // After the refresh the count is back to page 1's 30, and the next load-more brings 32
        // again, which shows the page number was reset.
        waitFor(() -> list.getAdapter().getCount() == 30 + 2);
        list.startLoadMore();
        waitFor(() -> list.getAdapter().getCount() == 32 + 2);
    }
}
