package com.priberix.gadns.network;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.BackendServer;

/**
 * Points gadns at {@link #host} before each test's application is created (SuperApplication.onCreate
 * runs DSCache.init, which posts to DSOkHttp's built-in address), through the code's own setting
 * DSNetwortManager.configDnsHost. gadns asks over https: the device trusts the stand-in's
 * certificate (the start, or a test that points gadns at the stand-in's DNS service) as it trusts
 * its servers'. Registered in META-INF/services for every test and the start.
 */
public class LocalDnsHost implements TestEnvironmentLifecyclePlugin {
    /** This machine; the start sets the stand-in's DNS service before its application is created. */
    public static String host = "127.0.0.1";

    /**
     * Runs before each test's application is created, so the DNS host and the https trust store
     * are both set before DSCache.init posts.
     */
    @Override
    public void onSetupApplicationState() {
        DSNetwortManager.INSTANCE.configDnsHost(host);
        try {
            System.setProperty("javax.net.ssl.trustStore", BackendServer.keyStore().getPath());
        } catch (IOException e) {
            // The override cannot throw a checked exception, so the IOException is wrapped.
            throw new UncheckedIOException(e);
        }
        // The trust store password must match the key store's password.
        System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.KEY_PASSWORD);
    }
}
