/*
 * Checks the two ways ShortCutUtil adds a home-screen shortcut under Robolectric. When the
 * launcher supports pinning, the shortcut goes through ShortcutManager. When it does not, an
 * ACTION_ADD_SHORTCUT broadcast is sent and addShortcut throws. Both tests build the intent with
 * getCutIntentByPageCode and pass a drawable resource from the library as the icon.
 */
package com.priberix.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortCutUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final int icon = com.priberix.wm.os.R.drawable.ic_share_default;

    @Test
    public void addShortcutPinsItWithThePageCode() throws Exception {
        // Page code 2 should come back as the SHORT_CUT_PAGE_CODE_KEY extra of a VIEW intent. The
        // shortcut id should be the package name followed directly by the label "Picker".
        Intent intent = ShortCutUtil.getCutIntentByPageCode(app, Activity.class, 2);
        ShortCutUtil.addShortcut(app, intent, "Picker", false, icon);

        // Exactly one shortcut is expected, so an earlier pin in this test environment would fail
        // the count.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        ShortcutInfo shortcut = pinned.get(0);
        assertEquals(app.getPackageName() + "Picker", shortcut.getId());
        assertEquals("Picker", shortcut.getShortLabel().toString());
        assertEquals(Intent.ACTION_VIEW, shortcut.getIntent().getAction());
        assertEquals(2, shortcut.getIntent().getIntExtra(ShortCutUtil.SHORT_CUT_PAGE_CODE_KEY, -1));
    }

    @Test
    public void launcherWithoutPinSupportGetsBroadcastAndFailureIsReported() {
        // Turning pin support off on the shadow forces the broadcast route.
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        Intent intent = ShortCutUtil.getCutIntentByPageCode(app, Activity.class, 1);
        // addShortcut is expected to throw even after it sends the broadcast. Its message must
        // contain the expected text fragment.
        try {
            ShortCutUtil.addShortcut(app, intent, "Store", false, icon);
            fail("no launcher here holds the shortcut afterwards");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("快捷方式"));
        }
        // The last broadcast sent should be the install request, with "Store" as
        // EXTRA_SHORTCUT_NAME.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ShortCutUtil.ACTION_ADD_SHORTCUT, install.getAction());
        assertEquals("Store", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }
}
