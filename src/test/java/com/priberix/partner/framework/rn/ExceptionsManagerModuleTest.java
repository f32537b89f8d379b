/*
 * Checks the React Native module that replaces "ExceptionsManager": its registered name, that it
 * may override the stock module, and that a fatal JS report reaches
 * DevSupportManager.showNewJSError. A JDK dynamic proxy plays the manager and logs every call it
 * gets. A second module, built with a null manager, must take a report without throwing.
 */
package com.priberix.partner.framework.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.devsupport.interfaces.DevSupportManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** "ExceptionsManager": a JS error shows in the red box with dev support on, and never crashes the app without it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExceptionsManagerModuleTest {

    /**
     * One stack frame in the map shape the bridge reports (methodName, file, lineNumber, column),
     * wrapped in an array as the module expects.
     */
    private static WritableArray stack() {
        WritableMap frame = Arguments.createMap();
        frame.putString("methodName", "render");
        frame.putString("file", "index.android.bundle");
        frame.putInt("lineNumber", 12);
        frame.putInt("column", 3);
        WritableArray stack = Arguments.createArray();
        stack.pushMap(frame);
        return stack;
    }

    @Test
    public void fatalErrorShowsRedBoxOnlyInDev() {
        final List<String> calls = new ArrayList<>();
        // Every proxied method returns null except getDevSupportEnabled, which returns true, so
        // the module sees dev support as on.
        DevSupportManager dev = (DevSupportManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DevSupportManager.class}, (proxy, method, args) -> {
                    // args is null for methods with no parameters. Only a String first argument is
                    // appended, so the call logs as "showNewJSError:undefined is not a function"
                    // while getDevSupportEnabled logs bare.
                    calls.add(method.getName() + (args != null && args[0] instanceof String ? ":" + args[0] : ""));
                    return method.getName().equals("getDevSupportEnabled") ? Boolean.TRUE : null;
                });
        ExceptionsManagerModule module = new ExceptionsManagerModule(dev);
        assertEquals("ExceptionsManager", module.getName());
        assertTrue(module.canOverrideExistingModule());
        // The last argument is the exception id; 1 here and 2 below keep the two reports apart.
        module.reportFatalException("undefined is not a function", stack(), 1);
        assertTrue(calls.contains("showNewJSError:undefined is not a function"));

        // release build: the manager is gone (soft reference cleared); the error is collected, not thrown
        new ExceptionsManagerModule(null).reportFatalException("undefined is not a function", stack(), 2);
    }
}
