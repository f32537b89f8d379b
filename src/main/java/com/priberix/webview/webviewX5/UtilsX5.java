/*
 * Static helpers for the SDK WebView: a default settings profile that DmWebViewX5 applies at
 * construction, builders for javascript: URLs that add script tags to the page head at most once
 * per page, and an adapter from the SDK's resource response to the compat type. None of them keep
 * state.
 */
package com.priberix.webview.webviewX5;

import android.os.Build;
import android.view.View;

import com.priberix.webview.Utils;
import com.priberix.webview.webview.compat.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Collection;

public class UtilsX5 {
    /**
     * Changes the view's settings in place and returns the same WebSettings so callers can adjust
     * it further. The user agent is rebuilt from the current one plus " Super/" and the app
     * version name, so calling this twice on one view adds the suffix twice.
     */
    public static WebSettings WEBSETTINGS_DEFAULT(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " Super/" + Utils.getAppVersionName(webView.getContext()));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        settings.setDomStorageEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(true);
        // Images load automatically only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        return settings;
    }

    /**
     * The generated script sets window.isAndroidJsLoad after adding its tag, so running it again
     * on the same page adds nothing. It also does nothing when document.head is undefined.
     */
    public static String insertJavaScriptX5(String libURL) {
        return "javascript:(function addJs(){\n" +
                "                if(window.isAndroidJsLoad === undefined && document.head !== undefined){\n" +
                "                    var _script= document.createElement(\"script\");\n" +
                "                    _script.setAttribute(\"src\", \"" + "js/android-hook.js" + "\");\n" +
                "                    document.head.appendChild(_script);\n" +
                "                    window.isAndroidJsLoad = true\n" +
                "                }\n})()";
    }

    /**
     * Each URL becomes its own script element, appended in the collection's iteration order,
     * inside the same one-time guard. For example, ["a.js", "b.js"] yields two
     * createElement/appendChild blocks and then sets the flag. An empty collection still sets the
     * flag without adding any script.
     */
    public static String insertJavaScriptX5(Collection<String> libURLs) {
        String js = "javascript:(function addJs(){\n" +
                "                if(window.isAndroidJsLoad === undefined && document.head !== undefined){\n" +
                "var _script;";
        for (String libURL : libURLs) {
            js += "                    _script= document.createElement(\"script\");\n" +
                    "                    _script.setAttribute(\"src\", \"" + libURL + "\");\n" +
                    "                    document.head.appendChild(_script);\n";
        }
        js += "                    window.isAndroidJsLoad = true\n" +
                "                }\n})()";
        return js;
    }

    /**
     * Adapts the SDK response through the compat type's constructor.
     */
    public static WebResourceResponse toWebResourceResponse(com.tencent.smtt.export.external.interfaces.WebResourceResponse response) {
        return new com.priberix.webview.webview.compat.WebResourceResponse(response);
    }

}
