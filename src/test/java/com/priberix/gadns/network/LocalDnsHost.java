package com.priberix.gadns.network;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Points gadns at this machine before each test's application is created (SuperApplication.onCreate
 * runs DSCache.init, which posts to DSOkHttp's built-in address), through the code's own setting
 * DSNetwortManager.configDnsHost. Registered in META-INF/services for every test and the start.
 */
public class LocalDnsHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        DSNetwortManager.INSTANCE.configDnsHost("127.0.0.1");
    }
}
