package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.page.rn.bundleshare.RnModuleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/**
 * The RN container: an rn:// page finds its bundle (listed in the local charts and downloaded) and
 * starts it in a ReactInstanceManager built by RnModuleManager; without one it shows the error view.
 * The JS engine itself does not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRNPageTest {
    private static final String BUNDLE = "dms/dms.jsbundle";
    private RnBridge bridge;

    @Before
    public void setUp() {
        bridge = new RnBridge();
    }

    @After
    public void tearDown() {
        bridge.close();
    }

    /**
     * Creates missing parent directories first, then replaces the file's whole content.
     */
    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    private CommonRNPage open() {
        // The URL is the bundle path followed by the component name Home.
        GANavigator.rootNavigator.forward("rn://" + BUNDLE + "/Home");
        // settle lets the page and its manager finish starting before the top page is read.
        bridge.settle();
        return (CommonRNPage) GANavigator.rootNavigator.getTopPage();
    }

    private static int visibility(CommonRNPage page, String tag) {
        return page.findViewWithTag(tag).getVisibility();
    }

    @Test
    public void downloadedBundleStartsInItsOwnManager() throws Exception {
        // The charts entry lists the bundle by the same path as BUNDLE and marks it as downloaded.
        write(ResourcePath.getChartsPath(bridge.app.get()), "{\"sources\":{\"list\":[{\"url\":\"" + BUNDLE + "\",\"innerBlock\":0,\"isDownload\":true}]}}");
        // A minimal script is enough, since the JS engine does not run.
        write(ResourcePath.getRnDirPath(bridge.app.get()) + BUNDLE, "__fbBatchedBridgeConfig={};");
        CommonRNPage page = open();
        assertNotNull(RnModuleManager.INSTANCE.checkManagerLoaded(BUNDLE, false));
        assertEquals(View.VISIBLE, visibility(page, "mReactRootView"));
        // The error layout is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, visibility(page, "load_failed_layout"));
    }

    @Test
    public void noBundleShowsTheErrorView() {
        CommonRNPage page = open();
        assertNull(RnModuleManager.INSTANCE.checkManagerLoaded(BUNDLE, false));
        // With no charts entry and no file, no manager is built and the error layout is shown.
        assertEquals(View.VISIBLE, visibility(page, "load_failed_layout"));
    }
}
