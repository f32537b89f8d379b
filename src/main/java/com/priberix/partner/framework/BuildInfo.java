package com.priberix.partner.framework;

/**
 * Build values of the app that the framework reads (application id, debug flag, version); the
 * application hands them over once in onCreate through {@link #init(BuildInfoProvider)}.
 */
public class BuildInfo {

    public static String APPLICATION_ID = "";
    public static boolean DEBUG = false;
    public static String VERSION_NAME = "";
    public static int VERSION_CODE = 0;

    public interface BuildInfoProvider {
        String getApplicationId();

        boolean getDebug();

        String getVersionName();

        int getVersionCode();
    }

    public static void init(BuildInfoProvider provider) {
        APPLICATION_ID = provider.getApplicationId();
        DEBUG = provider.getDebug();
        VERSION_NAME = provider.getVersionName();
        VERSION_CODE = provider.getVersionCode();
    }
}
