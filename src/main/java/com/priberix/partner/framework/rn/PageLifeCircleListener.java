package com.priberix.partner.framework.rn;

import android.view.View;

import com.priberix.gacommon.base.UrlInfo;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.partner.framework.Config;

/**
 * Navigator listener that tells when one of the start pages (home, login, debug, launch) has been
 * shown; MainActivity adds it to Main to open a push or shortcut target once the app is up, and
 * removes it in the callback. It only observes: every navigation is allowed and nothing is replaced.
 */
public class PageLifeCircleListener implements GANavigator.NavigatorListener {

    public interface OnPageLoadDidListener {
        void onHomeLoadDid();

        void onLoginLoadDid();

        void onDebugLoadDid();

        void onSplashLoadDid();
    }

    private OnPageLoadDidListener loadDidListener;

    public void setLoadDidListener(OnPageLoadDidListener loadDidListener) {
        this.loadDidListener = loadDidListener;
    }

    @Override
    public void onPageDidChangedTo(String url) {
        if (loadDidListener == null || url == null) {
            return;
        }
        if (isPage(url, Config.PC_NATIVE_HOME)) {
            loadDidListener.onHomeLoadDid();
        } else if (isPage(url, Config.PC_NATIVE_LOGIN)) {
            loadDidListener.onLoginLoadDid();
        } else if (isPage(url, Config.DEBUG_PAGE)) {
            loadDidListener.onDebugLoadDid();
        } else if (isPage(url, Config.LAUNCH_URL)) {
            loadDidListener.onSplashLoadDid();
        }
    }

    /** The page's url without its query is the page's own url. */
    private static boolean isPage(String url, String pageUrl) {
        int query = url.indexOf('?');
        return (query < 0 ? url : url.substring(0, query)).equals(pageUrl);
    }

    @Override
    public boolean shouldForwardTo(String targetUrl, UrlInfo info) {
        return true;
    }

    @Override
    public void onPageWillChangeTo(String url) {
    }

    @Override
    public Class shouldOverridePageClass(String url) {
        return null;
    }

    @Override
    public void initPageArguments(View fromPage, View toPage) {
    }

    @Override
    public void canNotForward(String url) {
    }

    @Override
    public void canNotOpenContainer(String identifier) {
    }

    @Override
    public boolean shouldCacheAppPage(String url) {
        return false;
    }
}
