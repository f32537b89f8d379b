package com.priberix.web.blanquilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priberix.bridge.IBridgeCallback;
import com.priberix.bridge.injector.BaseInjectModel;
import com.priberix.gabridge.page.Page;
import com.priberix.proxy.PageScript;
import com.priberix.v8.HttpEngine;
import com.priberix.v8.logic.LogicEngine;
import com.priberix.web.blanquilla.loader.BlanLoader;
import com.priberix.web.blanquilla.loader.PreviewLoader;
import com.priberix.web.blanquilla.loader.utils.HNUtil;
import com.priberix.web.blanquilla.loader.utils.IBlaner;
import com.priberix.web.blanquilla.loader.utils.IPreviewer;
import com.priberix.webview.injector.Injector;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlanquillaTest {

    /** The page's common module (DefaultModel in the app). */
    public static class CommonModule extends BaseInjectModel implements IBlanquillaReq.ICommonModule {
        /**
         * Every CommonModule method is a no-op or returns a fixed answer. The test only needs some
         * ICommonModule to hand to the builder.
         */
        public void setPageConfig(HashMap<String, Object> config, IBridgeCallback.IResult bridgeResult) { }
        public void getPageConfig(IBridgeCallback.IResult bridgeResult) { }
        public void setPageConfigSync(HashMap<String, Object> config) { }
        public HashMap<String, Object> getPageConfigSync() { return new HashMap<>(); }
        /**
         * Always answers "test", whatever data is passed.
         */
        public String getEnvSync(String data) { return "test"; }
        public void showLoading(Map<String, ?> data, IBridgeCallback.IResult bridgeResult) { }
        public void hideLoading(Map<String, ?> data, IBridgeCallback.IResult bridgeResult) { }
        public void updateApp(Map<String, ?> data, IBridgeCallback.IResult bridgeResult) { }
    }

    @Test
    public void hnPageGetsTheContainerModules() {
        LogicEngine.INSTANCE.initV8(org.robolectric.RuntimeEnvironment.getApplication(), new HttpEngine());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page page = new Page(activity);
        page.setPageUrl("hn://shop/index.html");
        DmWebViewX5 webView = new DmWebViewX5(activity, null);

        // The request, download and preview callbacks are all empty, because the test looks only
        // at which modules build leaves on webView's bridge. The prompt below reads that bridge.
        new Blanquilla.Builder(page, webView)
                .setWebNativeReq(new IBlanquillaReq() {
                    public void requestReload(boolean isLoginStateChanged) { }
                    public void onModuleLoaded(Injector injector) { }
                    public void onModuleLoadStart(Injector injector) { }
                })
                .setOnBlaner(new IBlaner() {
                    public void onDownloadStart(BlanLoader loader) { }
                    public void onDownloading(BlanLoader loader, int percent) { }
                    public void onDownloadFinish(BlanLoader loader) { }
                    public void onDownloadFailure(BlanLoader loader) { }
                    public boolean onLoadHNUrlFail(String url, BlanLoader loader) { return false; }
                })
                .setOnPreviewer(new IPreviewer() {
                    public void onDownloadStart(PreviewLoader previewLoader) { }
                    public void onDownloading(PreviewLoader previewLoader, int progress) { }
                    public void onDownloadFinish(PreviewLoader previewLoader) { }
                })
                .obtainCommonMoudule(new CommonModule())
                .build();
        // PageScript calls the web view's prompt path the way a page's JavaScript would.
        PageScript script = new PageScript(webView);

        // "_methodListSync" is a sync call over the prompt channel. The reply is JSON whose "data"
        // array has one entry per module, each with optional "methods" and "syncMethods" arrays.
        String answer = script.prompt("jscb_sync:{\"method\":\"_methodListSync\",\"data\":{}}");
        StringBuilder names = new StringBuilder();
        // Each array is appended as JSON text, so quoted names such as "getSync" can be found by
        // substring search. The assertion message prints the collected text when the test fails.
        for (JsonElement module : JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("data")) {
            JsonObject entry = module.getAsJsonObject();
            for (String key : new String[]{"methods", "syncMethods"}) {
                JsonArray methods = entry.getAsJsonArray(key);
                // A module may carry only one of the two arrays, so a missing key is skipped
                // rather than failing.
                if (methods != null) {
                    names.append(methods).append(' ');
                }
            }
        }
        // The four names must all appear, in either array, for the test to pass.
        assertTrue(names.toString(), names.indexOf("\"getSync\"") >= 0 && names.indexOf("\"request\"") >= 0
                && names.indexOf("\"getDeviceInfoSync\"") >= 0 && names.indexOf("\"sendBroadcast\"") >= 0);
    }

    @Test
    public void aPageUrlWithOneColonSuffixKeepsItsFragmentOnceAsAnHnUrl() {
        // The fragment's /WareQuery/WareQuery names both the hn app and the page path. The query
        // wareId=2 is kept, and the fragment with its ":1" suffix appears exactly once at the end.
        assertEquals("hn://WareQuery/pages/WareQuery/WareQuery.html?wareId=2#/WareQuery/WareQuery:1",
                HNUtil.convert2HNurl("http://h.example/index.html?wareId=2#/WareQuery/WareQuery:1"));
    }
}
