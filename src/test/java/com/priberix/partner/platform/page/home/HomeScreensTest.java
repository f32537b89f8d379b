/*
 * Drives the logged-in home page the way a user would, through helpers inherited from AppTestCase
 * (loggedIn, waitFor, top, idle, backend, controller). It covers home's store name, notice banner
 * and quick apps, and opening the learn page and the board from quick apps. It also covers the
 * DataScreen chart and cards and their retry after a failed service, editing quick apps on
 * OSAppAllPage by removing and dragging, leaving edit mode with back, and sending a disabled
 * account back to login. BizInfoManager caches the quick and all-app lists for the process, so
 * each test clears them afterwards.
 */
package com.priberix.partner.platform.page.home;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.model.CommercialChartLine;
import com.priberix.partner.framework.model.CommercialChartLineTime;
import com.priberix.partner.framework.page.web.DmComWebPage;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.util.biz.BizUtils;
import com.priberix.partner.framework.util.biz.HomeModule;
import com.priberix.partner.platform.page.home.widget.ChartModule;
import com.priberix.partner.platform.page.home.widget.DataCardTemplate;
import com.priberix.partner.platform.view.TaskLoadingComponent;
import com.priberix.wm.os.R;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The home page's screens, the all-apps page and the session check, driven as a user drives them. */
public class HomeScreensTest extends AppTestCase {

    @Test
    public void homeShowsStoreNoticesAndAppsAndTheCollegeOpensTheLearnPage() throws Exception {
        // The store name, the two notices and the quick apps each come from the backend, so each
        // is awaited rather than read at once.
        OSHomePage home = loggedIn();
        TextView store = home.findViewById(R.id.tv_store_name);
        waitFor("the store", () -> "演示商家一号店".contentEquals(store.getText()));
        Banner<?, ?> banner = home.findViewById(R.id.banner);
        waitFor("the store notices", () -> banner.getRealCount() == 2);
        RecyclerView apps = quickApps(home);
        // Home's eight quick apps in order; the edit tests below start from this order.
        assertEquals(Arrays.asList("消息中心", "任务中心", "学么", "收银", "盘点", "报表", "SCM Studio", "门店看板"), names(apps));

        app(apps, "学么").performClick();
        waitFor("the learn page", () -> top() instanceof DmComWebPage);
        // The learn URL is compared without its query, and then userId and cookie are read from
        // the query.
        Uri learn = Uri.parse(topUrl());
        assertEquals(host + "/learn/index.html", learn.getScheme() + "://" + learn.getAuthority() + learn.getPath());
        assertEquals("10001", learn.getQueryParameter("userId"));
        // Not on the learning site's white list: the session goes along as a cookie.
        String token = BizInfoManager.Companion.getInstance().getUserInfo().token;
        assertTrue(learn.getQueryParameter("cookie").contains("\"token\":\"" + token + "\""));
    }

    @Test
    public void theAppsTitleBarShowsTheStoreAndOpensTheStoreSwitch() throws Exception {
        OSHomePage home = loggedIn();
        RecyclerView apps = quickApps(home);
        // The board opens in the web container. Its title bar shows 一号店 on the left, and clicking
        // it pushes the store-switch RN page with changeVender=YES.
        app(apps, "门店看板").performClick();
        waitFor("the board in its container", () -> top() instanceof DmComWebPage && topUrl().contains("/h5/board.html"));
        TextView store = top().findViewById(R.id.tv_left_select);
        assertEquals("一号店", store.getText().toString());
        store.performClick();
        waitFor("the store switch", () -> GANavigator.rootNavigator.getTopPageHolder().pageUrl
                .equals("rn://personalcenter/personalcenter.jsbundle/PCStore?barType=closeBar&changeVender=YES"));
    }

    @Test
    public void dataScreenChartsTheStoresSales() throws Exception {
        OSHomePage home = loggedIn();
        // The home page builds the data screen as it loads (its pager shows HN, home and tasks).
        DataScreen data = new DataScreen(home.getContext());
        // The chart module exists only once the data has arrived; until then getChartModule is
        // null.
        waitFor("the chart", () -> data.getChartModule() != null);
        LineChart chart = data.getChartModule().findViewById(R.id.chart);
        // The first data set has four points, the third at 560. The total 1430 shows as a whole
        // number.
        assertEquals(4, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(560f, chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0f);
        assertEquals("1430", ((TextView) data.getChartModule().findViewById(R.id.tv_money)).getText().toString());
        assertEquals("华东大区/生鲜", ((TextView) data.findViewById(R.id.tv_group)).getText().toString());
        // The scroll view's single child holds the modules: the chart module is one of them, and
        // the last child is the card template with two cards.
        ViewGroup modules = (ViewGroup) ((ViewGroup) data.findViewById(R.id.sv)).getChildAt(0);
        assertSame(modules, data.getChartModule().getParent());
        DataCardTemplate cards = (DataCardTemplate) modules.getChildAt(modules.getChildCount() - 1);
        assertEquals(2, ((RecyclerView) cards.findViewById(R.id.rv_data)).getAdapter().getItemCount());
    }

    @Test
    public void chartModuleTakesAWholeValueAndNoLines() throws Exception {
        OSHomePage home = loggedIn();
        // A line with no points and no sub-lines, and a value without a decimal part.
        CommercialChartLine sales = new CommercialChartLine("¥", "sales", new ArrayList<>(),
                new CommercialChartLineTime("更新于", "18:00"), "今日销售", "1430", new ArrayList<>());
        ChartModule chart = new ChartModule(home.getContext(), sales, "门店经营", "");
        assertEquals("1430", ((TextView) chart.findViewById(R.id.tv_money)).getText().toString());
        // 1430 has no fraction, so the decimal field is empty.
        assertEquals("", ((TextView) chart.findViewById(R.id.tv_decimal)).getText().toString());
    }

    @Test
    public void allAppsEditRemovesAndSortsTheQuickAppsAndSavesTheOrder() throws Exception {
        OSHomePage home = loggedIn();
        RecyclerView homeApps = quickApps(home);
        OSAppAllPage page = openAllApps(homeApps);
        RecyclerView quick = page.findViewById(R.id.rv_edit);
        assertEquals("门店作业", ((TextView) page.findViewById(R.id.tv_menu_name)).getText().toString());

        // Enters edit mode; idle(500) lets the grid rebind before any item is clicked.
        page.findViewById(R.id.tv_edit_app).performClick();
        idle(500);
        // In edit mode a click removes the app, so 报表 leaves the quick list.
        app(quick, "报表").performClick();
        idle(500);
        // The drag moves 收银 ahead of 学么; see drag for the gesture.
        drag(quick, app(quick, "收银"), app(quick, "学么"));
        // Finishing the edit saves the order, and the same seven names are checked in
        // BizInfoManager and in BizUtils.
        page.findViewById(R.id.tv_edit_down).performClick();
        List<String> saved = Arrays.asList("消息中心", "任务中心", "收银", "学么", "盘点", "SCM Studio", "门店看板");
        assertEquals(saved, names(BizInfoManager.Companion.getInstance().getQuickAppList()));
        assertEquals(saved, names(BizUtils.INSTANCE.getQuickAppList()));

        // Back on home, the quick grid shows the saved order once it has rebound.
        page.findViewById(R.id.iv_back).performClick();
        waitFor("home again", () -> top() == home);
        idle(500);
        assertEquals(saved, names(homeApps));
    }

    @Test
    public void allAppsEditRemovesTheQuickAppThatWasDraggedToANewSlot() throws Exception {
        OSHomePage home = loggedIn();
        OSAppAllPage page = openAllApps(quickApps(home));
        RecyclerView quick = page.findViewById(R.id.rv_edit);
        page.findViewById(R.id.tv_edit_app).performClick();
        idle(500);
        // After the drag, 收银 sits in 学么's old slot; the click must remove 收银 itself, not the app
        // now at its former position.
        drag(quick, app(quick, "收银"), app(quick, "学么"));
        app(quick, "收银").performClick();
        idle(500);
        assertEquals(Arrays.asList("消息中心", "任务中心", "学么", "盘点", "报表", "SCM Studio", "门店看板"),
                names(page.getMAppQuickEditDragAdapter().getData()));
    }

    @Test
    public void dataScreenOffersARetryWhenTheDataServiceFails() throws Exception {
        OSHomePage home = loggedIn();
        // With the overview service down, the loading component ends in the failed state and no
        // chart module is built.
        backend.serviceDown("priberix-cockpit-center-OSAppDataApiService-overview", true);
        DataScreen data = new DataScreen(home.getContext());
        TaskLoadingComponent loading = data.findViewById(R.id.tlc);
        waitFor("the failure", () -> loading.getMType() == TaskLoadingComponent.STATUS_LOADING_FAILED);
        assertNull(data.getChartModule());

        // With the service back up, a click on the loading icon retries. The chart appears and the
        // loader is hidden.
        backend.serviceDown("priberix-cockpit-center-OSAppDataApiService-overview", false);
        loading.findViewById(R.id.taskLoadingIv).performClick();
        waitFor("the chart", () -> data.getChartModule() != null);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void backInAllAppsEditDropsTheUnsavedEditThenLeaves() throws Exception {
        OSHomePage home = loggedIn();
        OSAppAllPage page = openAllApps(quickApps(home));
        page.findViewById(R.id.tv_edit_app).performClick();
        idle(500);
        // Removing 报表 in edit mode leaves seven apps in the adapter before back is pressed.
        app(page.findViewById(R.id.rv_edit), "报表").performClick();
        idle(500);
        assertEquals(7, page.getMAppQuickEditDragAdapter().getData().size());

        // The first back leaves edit mode on the same page and restores all eight quick apps, both
        // in the adapter and in BizInfoManager. The second back returns home.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
        assertSame(page, top());
        assertEquals(OSAppAllPage.DEFAULT_STATUS, page.getPageStatus());
        List<String> all = Arrays.asList("消息中心", "任务中心", "学么", "收银", "盘点", "报表", "SCM Studio", "门店看板");
        assertEquals(all, names(page.getMAppQuickEditDragAdapter().getData()));
        assertEquals(all, names(BizInfoManager.Companion.getInstance().getQuickAppList()));

        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("home again", () -> top() == home);
    }

    @Test
    public void aDisabledAccountIsSentBackToLoginWhenHomeChecksTheSession() throws Exception {
        loggedIn();
        // The account is disabled on the backend after login, while the session stays stored for
        // the next start.
        backend.disable("zhangsan");
        // The next start opens home with the stored session; home checks the account first.
        controller.pause().stop().destroy();
        // A fresh start with an empty intent; idle(1600) advances the clock before the login page
        // is expected.
        start(new Intent());
        idle(1600);
        loginPage();
        waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("账号已停用，请联系管理员",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.os_dialog_title)).getText().toString());
    }

    /** The quick and all-app lists live in BizInfoManager for the process; each test starts without them. */
    @After
    public void forgetApps() {
        BizInfoManager.Companion.getInstance().editorValue(null);
        BizInfoManager.Companion.getInstance().quickAppListValue(null);
        BizInfoManager.Companion.getInstance().appAllListValue(null);
    }

    // ---------------------------------------------------------------- helpers

    private static String topUrl() {
        // URL of the navigator's top page holder, as the page was opened.
        return GANavigator.getInstance().getTopPageHolder().pageUrl;
    }

    /** Home's quick apps once they have come (a skeleton stands in until then). */
    private static RecyclerView quickApps(OSHomePage home) throws InterruptedException {
        // The list counts as loaded once 门店看板, the last of the eight names, appears.
        RecyclerView apps = home.findViewById(R.id.rv_quick);
        waitFor("the quick apps", () -> names(apps).contains("门店看板"));
        return apps;
    }

    /** The all-apps page, opened from home's last quick-app slot. */
    private static OSAppAllPage openAllApps(RecyclerView homeApps) throws InterruptedException {
        homeApps.getChildAt(homeApps.getChildCount() - 1).performClick();
        waitFor("the all-apps page", () -> top() instanceof OSAppAllPage);
        return (OSAppAllPage) top();
    }

    /**
     * Names of the children that are laid out right now; items without a tv_name label, or
     * scrolled out of view, are not listed.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Module names in list order, so stored lists can be compared with what the grids show.
     */
    private static List<String> names(List<HomeModule> modules) {
        List<String> names = new ArrayList<>();
        for (HomeModule m : modules) {
            names.add(m.getModuleName());
        }
        return names;
    }

    /**
     * Returns the laid-out child whose tv_name matches. If none does, it fails with the names that
     * are present.
     */
    private static View app(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.tv_name);
            if (label != null && name.contentEquals(label.getText())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no app " + name + " in " + names(grid));
    }

    /** A long press on the item, a slow move past the target's middle, and a release: the grid's drag gesture. */
    private static void drag(RecyclerView grid, View item, View target) {
        // The finger starts at the item's centre and ends a quarter of the way across the target,
        // at its vertical centre.
        float x = item.getX() + item.getWidth() / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        float tx = target.getX() + target.getWidth() / 4f;
        float ty = target.getY() + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout makes the touch start a drag.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // Ten evenly spaced moves 20 ms apart; step i puts the finger i/10 of the way, so step 5
        // is halfway.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
            idle(20);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        // idle(500) after the release lets the list settle before the caller reads it.
        idle(500);
    }
}
