package com.priberix.garouter.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.priberix.gabridge.page.Page;
import com.priberix.garouter.view.DMLazyLoadFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GANavigatorTest {

    /**
     * Minimal pages with no content; only their type and params are checked.
     */
    public static class RouterHomePage extends Page {
        public RouterHomePage(Context context) {
            super(context);
        }
    }

    public static class RouterDetailPage extends Page {
        public RouterDetailPage(Context context) {
            super(context);
        }
    }

    private GANavigator navigator;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GANavigator.registAppPage(RouterHomePage.class);
        GANavigator.registAppPage(RouterDetailPage.class);
        navigator = new GANavigator(activity);
        activity.setContentView(navigator);
    }

    @After
    public void tearDown() {
        // The redirect registry is static, so a redirect registered by one test would otherwise
        // carry into later ones.
        GANavigator.getRedirectRegistry().clear();
    }

    /**
     * Five one-second idles give delayed main-thread work, such as page transitions, time to
     * finish.
     */
    private void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    private Page top() {
        return (Page) navigator.getTopPage();
    }

    @Test
    public void forwardBackwardAndReplace() {
        navigator.forward("app://RouterHomePage?tab=2");
        idle();
        assertTrue(top() instanceof RouterHomePage);
        // Query parameters arrive in the page params as string values.
        assertEquals("2", top().getPageParams().get("tab"));

        navigator.forward("app://RouterDetailPage?id=7");
        idle();
        assertTrue(top() instanceof RouterDetailPage);
        assertEquals(2, navigator.getPageStack().size());

        navigator.backward();
        idle();
        assertTrue(top() instanceof RouterHomePage);
        assertEquals(1, navigator.getPageStack().size());

        // replace swaps the top page, so the stack stays at one entry.
        navigator.replace("app://RouterDetailPage", null, null);
        idle();
        assertTrue(top() instanceof RouterDetailPage);
        assertEquals(1, navigator.getPageStack().size());
    }

    @Test
    public void aClearedLazyLayoutLoadsItsViewAgainInPlaceOfTheOldOne() {
        DMLazyLoadFrameLayout lazy = new DMLazyLoadFrameLayout(navigator.getContext());
        lazy.setViewLoader(() -> new View(navigator.getContext()));
        lazy.setViewPopulator(() -> { });
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Drawing makes the layout load its view through the loader and fill it through the
        // populator.
        lazy.draw(canvas);
        lazy.clear();
        // After clear, a new populator is set before the layout is drawn again.
        lazy.setViewPopulator(() -> { });
        lazy.draw(canvas);
        // The second draw must put the newly loaded view in place of the old one, leaving one
        // child that is the current inner view.
        assertEquals(1, lazy.getChildCount());
        assertSame(lazy.getInnerView(), lazy.getChildAt(0));
    }

    @Test
    public void redirectKeepsTheQueryAndUnknownPagesAreRefused() {
        GANavigator.registRedirect("app://OldDetail", "app://RouterDetailPage?from=old");
        navigator.forward("app://RouterHomePage");
        idle();
        // The redirect target adds from=old while the id from the requested url is kept, so both
        // params reach the page.
        navigator.forward("app://OldDetail?id=9");
        idle();
        assertTrue(top() instanceof RouterDetailPage);
        assertEquals("9", top().getPageParams().get("id"));
        assertEquals("old", top().getPageParams().get("from"));

        // A url naming no registered page is refused: the top page and the stack of two stay as
        // they were.
        navigator.forward("app://NoSuchPage");
        idle();
        assertTrue(top() instanceof RouterDetailPage);
        assertEquals(2, navigator.getPageStack().size());
    }
}
