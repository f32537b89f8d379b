package com.priberix.outergopos.util;

import com.priberix.partner.framework.network.NetMethod;

/**
 * The POS sub-app's server hosts, built by the main app's NetMethod as its other hosts are (so its
 * host setting, NetMethod.serverHost, points the sub-app too). HomePage chooses the environment by
 * the main app's code (initBuildType: "1002" test, "1003" dev, any other release).
 */
public class Constants {

    public static class Urls {
        private static String envPrefix = "";
        /** The text-to-speech server (host only). */
        public static String galaxyDomain = host("galaxy");

        public static void initBuildType(String osVersion, String osEnv) {
            envPrefix = "1002".equals(osEnv) ? "test" : "1003".equals(osEnv) ? "dev" : "";
            galaxyDomain = host("galaxy");
        }

        /** The POS server (login, device, cart and pay paths). */
        public static String gUrl() {
            return NetMethod.INSTANCE.combine("gpos", envPrefix, "");
        }

        /** The open proxy (named services under /app/proxy/). */
        public static String openUrl() {
            return NetMethod.INSTANCE.combine("open", envPrefix, NetMethod.Open.OPEN_URL_SUFFIX);
        }

        private static String host(String prefix) {
            String url = NetMethod.INSTANCE.combine(prefix, envPrefix, "");
            return url.substring(url.indexOf("://") + 3);
        }
    }
}
