/*
 * Opens the document viewer page through the router with a file path in the path query. The page
 * runs on a MainActivity built directly by Robolectric, not through AppTestCase. The privacy
 * agreement is written to GAStorage before the activity is built; after the activity is destroyed,
 * that key is removed and BizInfoManager's flag is reset, so other tests start without them. One
 * test passes an existing spreadsheet and hands it to another app; the other passes a missing file
 * and expects the page to close with a toast.
 */
package com.priberix.partner.framework.page.docviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.platform.page.OSLaunchPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The document page as the H5 bridge and the download manager open it: app://…DmTbsReaderViewPage?path=. */
@RunWith(RobolectricTestRunner.class)
public class DmTbsReaderViewPageTest {

    private static final String URL = "app://com.priberix.partner.framework.page.docviewer.DmTbsReaderViewPage?path=";
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
        // setup() takes the activity through create, start and resume, so the router has a host
        // before any page is opened.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        BizInfoManager.Companion.getInstance().isAgreeValue(false);
        GAStorage.getInstance().remove("app.privacy.agree.status");
    }

    private View open(String path) {
        GANavigator.getInstance().forward(URL + path);
        // Idling the main looper lets the routed page open before the top page is read.
        shadowOf(Looper.getMainLooper()).idle();
        return GANavigator.getInstance().getTopPage();
    }

    @Test
    public void withoutTheX5CoreTheDocumentIsOfferedToAnotherApp() throws Exception {
        File doc = new File(controller.get().getFilesDir(), "Stock.xlsx");
        // Three bytes are enough here: only the file's name and existence are checked, not its
        // content.
        Files.write(doc.toPath(), new byte[]{1, 2, 3});
        View page = open(doc.getPath());

        assertEquals("Stock.xlsx", ((TextView) page.findViewById(R.id.tv_title_name)).getText().toString());
        // The download tips layout is the state shown when the document is not displayed in place.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_tbs_download_tips).getVisibility());
        page.findViewById(R.id.tv_open_by_third_app_btn).performClick();
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The spreadsheet type follows from the .xlsx extension of the file.
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", view.getType());
    }

    @Test
    public void aMissingFileClosesThePageBackToTheOneThatOpenedIt() {
        View page = open("/sdcard/Download/gone.pdf");

        // The viewer closes itself, so the top page is the launch page that was under it, and the
        // toast names the missing file.
        assertEquals(OSLaunchPage.class, page.getClass());
        assertEquals("gone.pdf文件不存在", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
