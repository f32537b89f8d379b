/*
 * Hosts app pages through a GANavigator and passes host lifecycle events to whichever page is on
 * top. When the XML layout finishes loading, it registers itself as the navigator's listener and
 * opens the home page URL. Pause and resume reach the top page only if it is a BasePage.
 * ON_DESTROY clears every child view. The navigator field must already be set before
 * onXMLViewLoaded or any lifecycle callback runs.
 */
package com.priberix.outergopos.view;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.priberix.gabridge.page.XMLView;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.outergopos.page.BasePage;

public class MainPageView extends XMLView implements GANavigator.NavigatorListener, LifecycleObserver {

    private static MainPageView mInstance;

    /**
     * Page stack used by the load and lifecycle methods; each of them dereferences it without a
     * null check.
     */
    private GANavigator navigator;

    public MainPageView(Context context) {
        super(context);
    }

    public static MainPageView getInstance() {
        return mInstance;
    }


    @Override
    public void initPageArguments(View fromPage, View toPage) {

    }

    /**
     * Returns false for every URL, whatever page is asked about.
     */
    @Override
    public boolean shouldCacheAppPage(String s) {
        return false;
    }

    /**
     * Returning null for every URL leaves the page class to the navigator.
     */
    @Override
    public Class shouldOverridePageClass(String s) {
        return null;
    }


    /**
     * Answers true for every URL, so this listener never blocks a forward.
     */
    @Override
    public boolean shouldForwardTo(String s, UrlInfo urlInfo) {
        return true;
    }

    @Override
    public void onPageWillChangeTo(String s) {

    }

    @Override
    public void onPageDidChangedTo(String s) {

    }

    @Override
    public void canNotForward(String s) {

    }

    @Override
    public void canNotOpenContainer(String s) {

    }

    /**
     * The listener is set before forward so that the first page change is already reported to this
     * object.
     */
    @Override
    public void onXMLViewLoaded() {
        super.onXMLViewLoaded();
        navigator.setNavigatorListener(this);
        // The query carries @animate=null and two environment parameters along with the home page
        // class.
        navigator.forward("app://com.priberix.outergopos.page.HomePage?@animate=null&OSVersion=com-priberix-partner-platform&OSEnv=1001");
    }

    public GANavigator getNavigator() {
        return navigator;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Views that are not a BasePage on top are ignored, both here and in onResume.
        View v = getNavigator().getTopPage();
        if (v instanceof BasePage) {
            ((BasePage) v).onPageDidHidden();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        View v = getNavigator().getTopPage();
        if (v instanceof BasePage) {
            ((BasePage) v).onResume();
        }
    }


    /**
     * Overridden only to attach the ON_DESTROY annotation, so once this is observing a Lifecycle,
     * destroying the owner removes all children.
     */
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void removeAllViews() {
        super.removeAllViews();
    }
}
