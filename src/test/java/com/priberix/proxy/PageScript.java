package com.priberix.proxy;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.priberix.webview.webviewX5.DmWebViewX5;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a page's script does in a DmWebViewX5: prompt() a bridge message and read what comes back
 * (prompt's value, or the javascript: callback the bridge loads into the page).
 */
public final class PageScript {
    private final DmWebViewX5 webView;

    /**
     * The web view is shown in an activity, as a page shows it.
     */
    public PageScript(DmWebViewX5 webView) {
        // After the field is set, the view is attached to a started activity so that it is laid
        // out as it is on a page.
        this(webView, false);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(webView);
    }

    /**
     * The web view of a page that already shows it.
     */
    public PageScript(DmWebViewX5 webView, boolean shown) {
        // The shown flag is not read; this constructor only skips attaching the view to an
        // activity.
        this.webView = webView;
    }

    /**
     * prompt(text) as the page calls it; returns prompt()'s value.
     */
    public String prompt(String text) {
        WebView engine = (WebView) webView.getView();
        final String[] value = new String[1];
        // The receiver keeps the string the bridge confirms with; value[0] stays null if the
        // bridge never completes the result.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                value[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        Shadows.shadowOf(engine).getWebChromeClient().onJsPrompt(engine, "http://127.0.0.1/page.html", "", text, result);
        // Runs work that the bridge posted to the main looper before the value is read.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    /**
     * The answer the bridge last returned to the page's callback asyncId
     * (javascript:window._dm.onJsCallback('{"asyncId": answer}')).
     */
    public String callbackAnswer(String asyncId) {
        String script = lastScript();
        String prefix = "javascript:window._dm.onJsCallback('";
        if (script == null || !script.startsWith(prefix)) {
            return null;
        }
        // Drops the prefix and the closing "')" so that only the escaped JSON literal remains.
        String literal = script.substring(prefix.length(), script.length() - 2);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // Undoes the escaping: \n and \r become line breaks, and any other escaped character,
            // such as a quote or a backslash, stands for itself.
            if (c == '\\') {
                c = literal.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            json.append(c);
        }
        // Only the last loaded script is read, so an earlier callback for another asyncId is no
        // longer visible.
        return JsonParser.parseString(json.toString()).getAsJsonObject().get(asyncId).getAsString();
    }

    /**
     * The last script the bridge loaded into the page.
     */
    public String lastScript() {
        // The main looper is flushed first so that loads the bridge posted are recorded.
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf((WebView) webView.getView()).getLastLoadedUrl();
    }
}
