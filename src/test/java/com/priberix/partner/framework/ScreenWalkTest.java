/*
 * Walks a new user from the start through both login ways, the home guide, search, the personal
 * centre and the home pager and tabs. It runs on a 360 by 740 dp screen with real drawing. Every
 * step goes through tap or touch, which send down and up events to the view's window. These fail
 * when the view is hidden, off the screen or under another dialog, or when it does not react.
 * shown is the check behind them all, swipeLeft drags a finger and draws frames so the pager can
 * settle, and name labels views in the failure messages.
 */
package com.priberix.partner.framework;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.priberix.partner.framework.view.guide.LightFrameLayout;
import com.priberix.partner.platform.page.home.OSHomePage;
import com.priberix.partner.platform.page.login.OSInputPhonePage;
import com.priberix.partner.platform.page.login.OSLoginPage;
import com.priberix.partner.platform.page.personal.OSPersonalCenterPage;
import com.priberix.partner.platform.page.search.OSSearchEntryPage;
import com.priberix.wm.os.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user's way from the start on a phone of 360 by 740 dp, every step a touch on what the screen shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends AppTestCase {
    @Test
    public void eachScreenFromTheStartIsReachedByTouch() throws Exception {
        start(new Intent());
        idle(1600);
        // Unlike loggedIn, this test stores no privacy choice first, and the start shows a dialog;
        // its right button is tapped on the screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.os_dialog_right));

        OSLoginPage login = loginPage();
        tap(login.findViewById(R.id.ll_message_login));
        waitFor("the phone page", () -> top() instanceof OSInputPhonePage);
        type(top().findViewById(R.id.et_phone), "13800138000");
        // The protocol box and the code button only have to be visible and on the screen here; no
        // code is requested.
        shown(top().findViewById(R.id.iv_phone_selector));
        shown(top().findViewById(R.id.btn_message_code));
        // A back key down alone is sent to return to the login page.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login = loginPage();

        type(login.findViewById(R.id.et_account), "zhangsan");
        type(login.findViewById(R.id.et_password), "Abc@1234");
        // Touched only to show that a touch reaches the visibility toggle.
        tap(login.findViewById(R.id.iv_visible));
        tap(login.findViewById(R.id.iv_selector));
        // The tap must have checked the box, not merely reached it.
        assertTrue(((CompoundButton) login.findViewById(R.id.iv_selector)).isChecked());
        tap(login.findViewById(R.id.btn_login));
        waitFor("the picture captcha", () -> backend.lastCaptchaKey() != null);
        type(ShadowDialog.getLatestDialog().findViewById(R.id.et_random_code), backend.captchaAnswer(backend.lastCaptchaKey()));
        waitFor("the home page", () -> top() instanceof OSHomePage);

        OSHomePage home = (OSHomePage) top();
        // The first home shows the tool guide over the screen; a tap on it goes on to the next, then away.
        for (View guide = guide(); guide != null; guide = guide()) {
            tap(guide);
        }
        tap(home.findViewById(R.id.ll_home_search));
        waitFor("the search page", () -> top() instanceof OSSearchEntryPage);
        type(top().findViewById(R.id.et_search), "盘点");
        // 600 ms of looper time for the typed word to filter the app list.
        idle(600);
        RecyclerView apps = top().findViewById(R.id.rv_filter_app);
        // The first result must be on the screen, not merely in the list.
        shown(apps.getChildAt(0));
        tap(top().findViewById(R.id.tv_cancel_search));
        waitFor("home again", () -> top() instanceof OSHomePage);

        tap(home.findViewById(R.id.rl_user_head));
        waitFor("the personal centre", () -> top() instanceof OSPersonalCenterPage);
        assertEquals("张三", ((TextView) shown(top().findViewById(R.id.tv_center_name))).getText().toString());
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("home again", () -> top() instanceof OSHomePage);

        ViewPager pager = home.findViewById(R.id.vp);
        swipeLeft(pager);
        // One swipe must leave the pager on page 2.
        assertEquals(2, pager.getCurrentItem());
        TabLayout tabs = (TabLayout) shown(home.findViewById(R.id.taskTabLayout));
        // The tab's word takes the touch and tells one tap from two by the time the second doesn't come.
        touch(tabs.getTabAt(1).getCustomView());
        // Without this idle the tab would still be waiting for a possible second tap, and the
        // selection would not be made.
        idle(400);
        assertTrue(tabs.getTabAt(1).isSelected());
    }

    /** A finger drawn from the right edge to the left across the view. */
    private static void swipeLeft(View view) {
        shown(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Halfway down the view, in window coordinates.
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the view's width.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() * 0.9f, y, 0));
        // Eight moves 20 ms apart, each 10% further left. Step 8 reaches 10%, where the finger
        // lifts at 180 ms after crossing 80% of the view.
        for (int step = 1; step <= 8; step++) {
            idle(20);
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE, at[0] + view.getWidth() * (0.9f - 0.1f * step), y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 180, MotionEvent.ACTION_UP, at[0] + view.getWidth() * 0.1f, y, 0));
        // The screen's frames for a second: a pager scrolls to its page as it is drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms, about a second of looper time. Each frame is drawn into the bitmap
        // so the pager's scroll advances as it is drawn.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            window.draw(screen);
        }
    }

    private static View guide() {
        // The guide is a LightFrameLayout among the direct children of Main.getInstance(); the
        // method returns null once none is left.
        for (int i = 0; i < Main.getInstance().getChildCount(); i++) {
            if (Main.getInstance().getChildAt(i) instanceof LightFrameLayout) {
                return Main.getInstance().getChildAt(i);
            }
        }
        return null;
    }

    /** Fails on a view that is hidden, 0 px or out of its window (after its scrolling parents bring it in, as a user scrolls). */
    private static View shown(View view) {
        String name = name(view);
        // isShown needs the view and all its parents to be visible and attached.
        assertTrue(name + " shows", view.isShown());
        assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight() + " px", view.getWidth() > 0 && view.getHeight() > 0);
        // With immediate set to true, scrolling parents jump rather than animate, so the location
        // read next is final.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // The whole view must lie inside its root view. For example, a 100 px wide view at x 300
        // in a 360 px window fails.
        assertTrue(name + " at " + at[0] + "," + at[1] + " is on the screen",
                at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        return view;
    }

    /** A finger's tap at the view's centre, given to its window; fails unless the touch reaches the view: it clicks, or takes the focus as a field does. */
    private static void tap(View view) {
        // Read before the touch, so a field that already had focus cannot pass on focus alone.
        boolean focused = view.isFocused();
        // Passes if the view was clicked, or if it had no focus before and has it now, as an edit
        // field does.
        assertTrue(name(view) + " is reached by a touch", touch(view) || !focused && view.isFocused());
    }

    /** Down and up at the view's centre, given to its window as a finger's are; tells whether the view was clicked. */
    private static boolean touch(View view) {
        shown(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The view's own delegate is kept and called on, so the view behaves as usual while the
        // wrapper listens for the click event.
        View.AccessibilityDelegate own = view.getAccessibilityDelegate();
        boolean[] clicked = {false};
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // performClick sends TYPE_VIEW_CLICKED, so this flag tells a click apart from a
                // touch the view ignored.
                clicked[0] |= eventType == AccessibilityEvent.TYPE_VIEW_CLICKED;
                if (own != null) {
                    own.sendAccessibilityEvent(host, eventType);
                } else {
                    super.sendAccessibilityEvent(host, eventType);
                }
            }
        });
        View window = view.getRootView();
        // Any showing dialog whose window is not the view's own would take the finger first.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(name(view) + " is under a dialog", dialog.isShowing() && dialog.getWindow().getDecorView() != window);
        }
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, both dispatched to the root view the way a
        // finger's are, rather than a direct performClick.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The view's own delegate goes back once the touch has been handled.
        view.setAccessibilityDelegate(own);
        return clicked[0];
    }

    private static String name(View view) {
        // Views without an id are named by their class instead.
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }

    private static void type(EditText field, String text) throws InterruptedException {
        // The field must take focus from the touch before its text is set.
        tap(field);
        field.setText(text);
        settle();
    }
}
