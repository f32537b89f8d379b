/*
 * Checks the string-keyed dispatch in GARun.run. A call names a module, a service and a method,
 * and passes an Object[] of arguments; the answer comes back as a string. Before each test,
 * register adds a "demo" module whose init registers two services, and unregister removes it
 * afterwards. Counter keeps a running total, so successive answers show that one instance serves
 * every call. Unmarked and Counter's unannotated reset cover the calls that dispatch refuses.
 */
package com.priberix.run;

import android.app.Application;

import com.priberix.module.ModuleLifeCycle;
import com.priberix.run.annotation.ServiceClass;
import com.priberix.run.annotation.ServiceMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The string dispatch that RN's galleon.run and the web bridge's run reach: module, service, method, arguments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GARunTest {

    @ServiceClass
    public static class Counter {
        /**
         * The total carries over between calls: add(2) gives 2, add(3) then gives 5, and
         * addLater(1) gives 6.
         */
        private int total;

        @ServiceMethod
        public int add(int n) {
            total += n;
            return total;
        }

        /**
         * The answer goes to the IResult passed as the last argument, not to the return value. The
         * test reads it from that callback.
         */
        @ServiceMethod
        public void addLater(int n, IResult result) {
            result.result(add(n));
        }

        public int reset() {
            total = 0;
            return total;
        }
    }

    public static class Unmarked {
        @ServiceMethod
        public String hello() {
            return "hello";
        }
    }

    /** A module registers its services as it starts, as GAServices.registerModule runs init. */
    private static final class Demo implements ModuleLifeCycle {
        @Override
        public void init() {
            GAServices.registService("demo", "counter", Counter.class, null);
            GAServices.registService("demo", "unmarked", Unmarked.class, null);
        }

        @Override
        public void onDestroy() {
        }
    }

    @Before
    public void register() {
        GAServices.registerModule("demo", new Demo());
    }

    @After
    public void unregister() {
        GAServices.unRegisterModule("demo");
    }

    @Test
    public void runCallsTheServiceMethodByNameOnOneInstance() {
        // JS numbers arrive as Double; "()" after the name is allowed.
        assertEquals("2", GARun.run("demo", "counter", "add()", new Object[]{2.0}));
        // The second call sees the total left by the first, 2 + 3 = 5, and the "()" suffix in the
        // first call made no difference.
        assertEquals("5", GARun.run("demo", "counter", "add", new Object[]{3.0}));
        Object[] later = new Object[1];
        // A one-element array holds the callback's value because a lambda can only capture
        // effectively final locals. The value arrives as the Integer 6, not as the string form
        // that run returns.
        GARun.run("demo", "counter", "addLater", new Object[]{1.0, (IResult) r -> later[0] = r});
        assertEquals(6, later[0]);
    }

    @Test
    public void whatIsNotRegisteredOrNotMarkedAnswersNull() {
        // Each of the four calls answers the string "null": an unregistered module, a service
        // class without @ServiceClass, a method without @ServiceMethod, and add given two
        // arguments when it takes one.
        assertEquals("null", GARun.run("nobody", "counter", "add", new Object[]{1.0}));
        assertEquals("null", GARun.run("demo", "unmarked", "hello", null));
        assertEquals("null", GARun.run("demo", "counter", "reset", null));
        assertEquals("null", GARun.run("demo", "counter", "add", new Object[]{1.0, 2.0}));
    }
}
