package com.priberix.outergopos.util;

/**
 * The POS sub-app's server hosts. HomePage chooses them by the main app's environment code
 * (initBuildType: "1002" test, "1003" dev, any other release, as the main app's NetMethod does);
 * the fields are the setting that points the sub-app at a server.
 */
public class Constants {

    public static class Urls {
        public static final String BASE_DOMAIN = "retail.example";
        /** Scheme of the POS servers; see GHttpUtil.initHttpOrHttps. */
        public static String scheme = "https";
        /** The POS server (login, device, cart and pay paths). */
        public static String gDomain = "gpos." + BASE_DOMAIN;
        /** The open proxy (named services under /app/proxy/). */
        public static String openDomain = "open." + BASE_DOMAIN;
        /** The text-to-speech server. */
        public static String galaxyDomain = "galaxy." + BASE_DOMAIN;

        public static void initBuildType(String osVersion, String osEnv) {
            String prefix = "1002".equals(osEnv) ? "test" : "1003".equals(osEnv) ? "dev" : "";
            gDomain = prefix + "gpos." + BASE_DOMAIN;
            openDomain = prefix + "open." + BASE_DOMAIN;
            galaxyDomain = prefix + "galaxy." + BASE_DOMAIN;
        }
    }
}
