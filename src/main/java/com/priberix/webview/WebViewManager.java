package com.priberix.webview;

/**
 * Holds the web container's shared settings: where the HN resources (SDK and modules) live.
 */
public class WebViewManager {

    /**
     * One shared config for the whole process.
     */
    private static final WebViewManager INSTANCE = new WebViewManager();

    private final WebViewConfig webViewConfig = new WebViewConfig();

    public static WebViewManager Inst() {
        return INSTANCE;
    }

    public WebViewConfig getWebViewConfig() {
        return webViewConfig;
    }

    public static class WebViewConfig {
        /**
         * Folder of the HN resources: the SDK under "SDK", each module under its name.
         */
        public String hnDir;

        /**
         * Puts the HN folder under the app's resource folder.
         */
        public void setRootDir(String rootDir) {
            // hnDir stays null until this is called. For example, "res" gives "res/hn".
            hnDir = rootDir + "/hn";
        }
    }
}
