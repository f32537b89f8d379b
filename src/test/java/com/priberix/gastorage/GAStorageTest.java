/*
 * Checks the GAStorage singleton after init: a string and an object are stored, and the object is
 * read back through its class. It then checks actionJson, which applies a JSON object key by key.
 * A null value clears the key to an empty string, a string is stored as is, and a nested object is
 * stored as its JSON text. Reading a plain string as a class returns null.
 */
package com.priberix.gastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GAStorageTest {

    static class User {
        String name;
    }

    @Test
    public void storesReadsBackAndAppliesChartStorage() {
        GAStorage storage = GAStorage.getInstance();
        // init with the application must come before any set or get.
        storage.init(RuntimeEnvironment.getApplication());
        storage.set("token", "t-1");
        User user = new User();
        user.name = "ann";
        // The cast selects the Object overload, whose value is later read back as a User.
        storage.set("user", (Object) user);
        assertEquals("t-1", storage.get("token"));
        assertEquals("ann", storage.get("user", User.class).name);

        storage.actionJson("{\"token\":null,\"host\":\"h\",\"cfg\":{\"a\":1}}");
        assertEquals("", storage.get("token"));
        assertEquals("h", storage.get("host"));
        assertEquals("{\"a\":1}", storage.get("cfg"));
        // "h" cannot be read as a User, so the typed get returns null instead of throwing.
        assertNull(storage.get("host", User.class));
    }
}
