/*
 * Page type built on XMLView that holds its place in a GANavigator stack together with its name,
 * URLs, positions and parameter maps. The navigation methods backward, callback, forward, popFlow
 * and pushFlow pass a request to the navigator only when this page is the navigator's top page, so
 * a covered page ignores it. setNavigator must run before any of them, since each dereferences
 * navigator without a null check. Most lifecycle callbacks report the event to
 * CollectionGalleonAction and write a debug log; a few only log, and the container hooks are
 * empty.
 */
package com.priberix.gabridge.page;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.protocol.GAMagicMoveSet;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.garouter.protocol.GAPageLifeCircle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Page extends XMLView implements
        GAPageAware, GAPageLifeCircle, GAMagicMoveSet {
    /**
     * Appends the runtime subclass name, so logs from inherited lifecycle methods show which
     * concrete page fired them.
     */
    private void log(String message) {
        GALog.d(message + " => " + this.getClass().getSimpleName());
    }

    protected String pageName;
    protected String pageUrl;
    protected String prePageUrl;
    /**
     * These maps start empty, but the setters below replace them with the caller's map itself.
     * Caller and page then share one instance, and a null argument makes the getter return null.
     */
    protected Map<String, String> pageParams = new HashMap<>();
    protected Map<String, String> frameworkParams = new HashMap<>();
    public Map<String, Object> pageContextsParams = new HashMap<>();
    protected GANavigator navigator;
    protected int prepos;
    protected int pagePos;
    protected PageCallback pageCallback = null;
    boolean reused = false;
    /**
     * Set by the script bridge's replaceState when this is the top page; null until then.
     */
    public String replaceStateUrl;
    public ArrayList<String> urls = new ArrayList<>();
    public Map<String, Object> originalContextsParams = new HashMap<>();

    public Page(Context context) {
        super(context);
    }

    public Page(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void anchorBack() {
    }

    /**
     * Calls the one-argument form with null, so the navigator receives backward(null) if this page
     * is on top.
     */
    public void backward() {
        GALog.d("test backward 0 param = ");
        backward(null);
    }

    /**
     * The check compares references with the navigator's top page and drops the request silently
     * when another page is above this one; the two debug logs show whether it got past the check.
     */
    public void backward(String param) {
        GALog.d("test backward 1 param = " + param);
        // 只有栈顶页面才能发起导航
        if ((Page) navigator.getTopPage() != this)
            return;
        GALog.d("test backward 2 param = " + param);
        navigator.backward(param);
    }

    /**
     * Same top-page guard as backward; param goes to the navigator's callback unchanged.
     */
    public void callback(String param) {
        if ((Page) navigator.getTopPage() != this)
            return;
        navigator.callback(param);
    }

    @Override
    public void canNotForwardUrl(String url) {

    }

    @Override
    public void containerCloseAction() {

    }

    @Override
    public void containerMoreAction() {

    }

    /**
     * Passes a null PageCallback to the two-argument form.
     */
    public void forward(String path) {
        forward(path, null);
    }

    /**
     * 跳转页面
     */
    public void forward(String path, PageCallback callback) {
        if ((Page) navigator.getTopPage() != this)
            return;

        navigator.forward(path, callback, null);
    }

    @Override
    public Map<String, String> getFrameworkParams() {
        return frameworkParams;
    }

    @Override
    public GANavigator getNavigator() {
        return navigator;
    }

    @Override
    public Map<String, Object> getOriginalPageContextsParams() {
        return originalContextsParams;
    }

    @Override
    public PageCallback getPageCallback() {
        return pageCallback;
    }

    @Override
    public Map<String, Object> getPageContextsParams() {
        return pageContextsParams;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public Map<String, String> getPageParams() {
        return pageParams;
    }

    @Override
    public int getPagePos() {
        return pagePos;
    }

    @Override
    public boolean getPageReused() {
        return reused;
    }

    @Override
    public String getPageUrl() {
        return pageUrl;
    }

    @Override
    public String getPrePageUrl() {
        return prePageUrl;
    }

    @Override
    public int getPrepos() {
        return prepos;
    }

    @Override
    public String getReplaceStateUrl() {
        return replaceStateUrl;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    @Override
    public Map<String, Object> magicMoveSet() {
        return null;
    }

    /**
     * Only records the event; the request code, result code and intent are not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onActivityResult");
    }

    /**
     * Always returns true after recording the event; what true allows is decided by whoever calls
     * it.
     */
    @Override
    public boolean onEnableBackPressed() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onEnableBackPressed");
        return true;
    }

    /**
     * Each handler from here through onPageWillForwardToMe reports the fixed name
     * com.priberix.gabridge.page.Page with the event name, not the runtime subclass. The log line
     * that follows does carry the subclass name.
     */
    @Override
    public void onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageDestroy");
        log("onPageDestroy");
    }

    @Override
    public void onPageDidBackwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageDidBackwardFromMe");
        log("onPageDidBackwardFromMe");
    }

    @Override
    public void onPageDidBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageDidBackwardToMe");
        log("onPageDidBackwardToMe");
    }

    @Override
    public void onPageDidForwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageDidForwardFromMe");
        log("onPageDidForwardFromMe");
    }

    @Override
    public void onPageDidForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageDidForwardToMe");
        log("onPageDidForwardToMe");
    }

    @Override
    public void onPageDidHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageDidHidden");
        log("onPageDidHidden");
    }

    @Override
    public void onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageDidLoad");
        log("onPageDidLoad");
    }

    @Override
    public void onPageDidShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageDidShown");
        log("onPageDidShown");
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageInit");
        log("onPageInit");
    }

    @Override
    public void onPageWillBackwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageWillBackwardFromMe");
        log("onPageWillBackwardFromMe");
    }

    @Override
    public void onPageWillBackwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageWillBackwardToMe");
        log("onPageWillBackwardToMe");
    }

    @Override
    public void onPageWillBeHidden() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageWillBeHidden");
        log("onPageWillBeHidden");
    }

    @Override
    public void onPageWillBeShown() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageWillBeShown");
        log("onPageWillBeShown");
    }

    @Override
    public void onPageWillForwardFromMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageWillForwardFromMe");
        log("onPageWillForwardFromMe");
    }

    @Override
    public void onPageWillForwardToMe() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.gabridge.page.Page", "onPageWillForwardToMe");
        log("onPageWillForwardToMe");
    }

    /**
     * onRollup, pageHome and pageReload only log; they are not reported to
     * CollectionGalleonAction.
     */
    @Override
    public void onRollup() {
        log("onRollup");
    }

    @Override
    public void pageHome() {
        log("pageHome");
    }

    @Override
    public void pageReload() {
        log("pageReload");
    }

    /**
     * Same top-page guard; only path is passed, whereas the script bridge's popFlow also sends a
     * parameter map.
     */
    public void popFlow(String path) {
        if ((Page) navigator.getTopPage() != this)
            return;

        navigator.popFlow(path);
    }

    /**
     * Same top-page guard; pushFlow takes no arguments here or in the script bridge.
     */
    public void pushFlow() {
        if ((Page) navigator.getTopPage() != this)
            return;

        navigator.pushFlow();
    }

    @Override
    public void setFrameworkParams(Map<String, String> frameworkParams) {
        this.frameworkParams = frameworkParams;
    }

    /**
     * The navigator stored here is the one used both for the top-page check and for the request
     * itself.
     */
    @Override
    public void setNavigator(GANavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void setOriginalPageContextsParams(Map<String, Object> originalContextsParams) {
        this.originalContextsParams = originalContextsParams;
    }

    @Override
    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    @Override
    public void setPageContextsParams(Map<String, Object> pageContextsParams) {
        this.pageContextsParams = pageContextsParams;
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void setPageParams(Map<String, String> pageParams) {
        this.pageParams = pageParams;
    }

    /**
     * prepos and pagePos are stored and returned as given; no range is checked.
     */
    @Override
    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }

    /**
     * reused is package-private and stays false until this is called.
     */
    @Override
    public void setPageReused(boolean reused) {
        this.reused = reused;
    }

    @Override
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    @Override
    public void setPrePageUrl(String prePageUrl) {
        this.prePageUrl = prePageUrl;
    }

    @Override
    public void setPrepos(int prepos) {
        this.prepos = prepos;
    }

    /**
     * Called by the script bridge's replaceState on the navigator's top page.
     */
    @Override
    public void setReplaceStateUrl(String replaceStateUrl) {
        this.replaceStateUrl = replaceStateUrl;
    }

    /**
     * Stores the given list itself, so later changes by the caller show in getUrls.
     */
    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

}
