/*
 * Builds the app's root navigator in the constructor, sets itself as that navigator's listener and
 * fans each callback out to the listeners kept here. It copies each listener list before looping,
 * so a listener may add or remove itself during a call. The newest Main is reached through
 * getInstance until clearAll, which the activity's teardown must call to detach the layout
 * watcher, drop all listeners and exit the navigator. Keyboard state comes from layout passes and
 * is kept in keyboardShown, so listeners hear only changes.
 */
package com.priberix.partner.framework;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.page.BasePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * MainActivity's content view. It holds the root GANavigator and opens the launch page in it,
 * hands the activity's pause and resume to the page on top, maps rn://, scan://, http(s):// and
 * file:// urls to the pages that show them, passes the navigator's events on to the listeners
 * added here, and tells keyboard listeners when the soft keyboard shows or hides.
 */
public class Main extends FrameLayout implements GANavigator.NavigatorListener {

    /**
     * Set by each constructor, and cleared by clearAll only while it still points at this view, so
     * an older Main's cleanup cannot drop a newer one.
     */
    private static Main instance;

    /** The page class that shows each url scheme the navigator has no page of its own for. */
    private static final String[][] SCHEME_PAGES = {
            {"rn://", "com.priberix.partner.framework.page.rn.CommonRNPage"},
            {"scan://", "com.priberix.partner.framework.page.scan.CommonRNScanPage"},
            {"http://", "com.priberix.partner.framework.page.web.DmComWebPage"},
            {"https://", "com.priberix.partner.framework.page.web.DmComWebPage"},
            {"file://", "com.priberix.partner.framework.page.web.CommonWebViewPage"},
    };

    private final GANavigator navigator;
    /**
     * addNavigatorListener keeps out duplicates, and listeners are asked in the order they were
     * added.
     */
    private final List<GANavigator.NavigatorListener> navigatorListeners = new ArrayList<>();
    private final List<KeyboardListener> keyBoardListeners = new ArrayList<>();
    /**
     * Reused on every layout pass rather than allocated each time.
     */
    private final Rect visibleFrame = new Rect();
    private Intent intent;
    /**
     * This is the last announced state; it starts false, so a first layout with the keyboard down
     * sends nothing.
     */
    private boolean keyboardShown;

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getWindowVisibleDisplayFrame(visibleFrame);
            int rootHeight = getRootView().getHeight();
            // For example, a 1920 px root whose visible bottom is at 1100 gives 820, which is more
            // than 480, so the keyboard counts as shown.
            int keyboardHeight = rootHeight - visibleFrame.bottom;
            // A covered part taller than a quarter of the screen is taken for the soft keyboard.
            boolean shown = rootHeight > 0 && keyboardHeight > rootHeight / 4;
            // Repeated layouts in the same state are dropped, so each show or hide is announced
            // once.
            if (shown == keyboardShown) {
                return;
            }
            keyboardShown = shown;
            HashMap<String, Object> params = new HashMap<>();
            // A hide carries height 0, and all listeners share the same params map.
            params.put("height", shown ? keyboardHeight : 0);
            for (KeyboardListener listener : new ArrayList<>(keyBoardListeners)) {
                if (shown) {
                    listener.keyboardDidShow(params);
                } else {
                    listener.keyboardDidHide(params);
                }
            }
        }
    };

    public Main(Context context) {
        super(context);
        // Set before the launch page opens at the end of the constructor, so getInstance already
        // returns this view then.
        instance = this;
        // A navigator built while none exists becomes GANavigator.rootNavigator.
        GANavigator.setIsNavigatorExist(false);
        navigator = new GANavigator(context);
        // Must be set before forward, so the launch url already passes through
        // shouldOverridePageClass and the other callbacks.
        navigator.setNavigatorListener(this);
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs on every layout pass of this view's tree; clearAll removes it.
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
        navigator.forward(Config.LAUNCH_URL);
    }

    public static Main getInstance() {
        return instance;
    }

    public GANavigator getNavigator() {
        return navigator;
    }

    /**
     * Stored only for callers of getIntent; Main itself does not read it.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public void addNavigatorListener(GANavigator.NavigatorListener listener) {
        // A listener added twice is kept once, so it is not called twice for one event.
        if (!navigatorListeners.contains(listener)) {
            navigatorListeners.add(listener);
        }
    }

    public void removeNavigatorListener(GANavigator.NavigatorListener listener) {
        navigatorListeners.remove(listener);
    }

    public void addKeyBoardListener(KeyboardListener listener) {
        if (!keyBoardListeners.contains(listener)) {
            keyBoardListeners.add(listener);
        }
    }

    public void removeKeyBoardListener(KeyboardListener listener) {
        keyBoardListeners.remove(listener);
    }

    /** Whether the page is the native home page, the page the back key leaves the app from. */
    public boolean currentIsHomePage(BasePage page) {
        // A null page or url gives false.
        String url = page == null ? null : page.getPageUrl();
        return url != null && url.startsWith(Config.PC_NATIVE_HOME);
    }

    public void onPause() {
        // Goes by GANavigator.getInstance, not by the navigator field; only a BasePage on top is
        // told, and a missing navigator or another kind of view is skipped.
        View top = GANavigator.getInstance() == null ? null : GANavigator.getInstance().getTopPage();
        if (top instanceof BasePage) {
            ((BasePage) top).onPause();
        }
    }

    public void onResume() {
        View top = GANavigator.getInstance() == null ? null : GANavigator.getInstance().getTopPage();
        if (top instanceof BasePage) {
            ((BasePage) top).onResume();
        }
    }

    /** Destroys every page and forgets the navigator, as the activity goes away. */
    public void clearAll() {
        // The watcher is removed first, so a layout pass during teardown reaches no listener.
        getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        navigatorListeners.clear();
        keyBoardListeners.clear();
        GANavigator.exitNavigator();
        removeAllViews();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean shouldForwardTo(String targetUrl, UrlInfo info) {
        // Any listener that returns false vetoes the move and the rest are not asked; with no
        // listeners the move is allowed.
        for (GANavigator.NavigatorListener listener : new ArrayList<>(navigatorListeners)) {
            if (!listener.shouldForwardTo(targetUrl, info)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPageWillChangeTo(String url) {
        for (GANavigator.NavigatorListener listener : new ArrayList<>(navigatorListeners)) {
            listener.onPageWillChangeTo(url);
        }
    }

    @Override
    public void onPageDidChangedTo(String url) {
        for (GANavigator.NavigatorListener listener : new ArrayList<>(navigatorListeners)) {
            listener.onPageDidChangedTo(url);
        }
    }

    @Override
    public Class shouldOverridePageClass(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        for (String[] schemePage : SCHEME_PAGES) {
            if (lower.startsWith(schemePage[0])) {
                try {
                    // The class is loaded by name, so a page class absent from the build is logged
                    // and yields null instead of throwing.
                    return Class.forName(schemePage[1]);
                } catch (ClassNotFoundException e) {
                    GALog.e("no page class for %s", url);
                    // Returns at once; the listeners below are not asked for this url.
                    return null;
                }
            }
        }
        for (GANavigator.NavigatorListener listener : new ArrayList<>(navigatorListeners)) {
            Class cls = listener.shouldOverridePageClass(url);
            // The first non-null answer wins, in the order listeners were added; the result is
            // null when none gives a class.
            if (cls != null) {
                return cls;
            }
        }
        return null;
    }

    @Override
    public void initPageArguments(View fromPage, View toPage) {
        for (GANavigator.NavigatorListener listener : new ArrayList<>(navigatorListeners)) {
            listener.initPageArguments(fromPage, toPage);
        }
    }

    @Override
    public void canNotForward(String url) {
        for (GANavigator.NavigatorListener listener : new ArrayList<>(navigatorListeners)) {
            listener.canNotForward(url);
        }
    }

    @Override
    public void canNotOpenContainer(String identifier) {
        for (GANavigator.NavigatorListener listener : new ArrayList<>(navigatorListeners)) {
            listener.canNotOpenContainer(identifier);
        }
    }

    @Override
    public boolean shouldCacheAppPage(String url) {
        // Listeners are not asked here; every url gets false.
        return false;
    }
}
