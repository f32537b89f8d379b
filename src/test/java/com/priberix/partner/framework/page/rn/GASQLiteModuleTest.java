/*
 * Calls GASQLiteModule directly on a plain ReactApplicationContext, without RnBridge. openArgs()
 * builds the argument as JS would send it: module name, database name, and a version script whose
 * version 1 creates table goods with a TEXT primary key sku and an INTEGER price. call() invokes a
 * method by reflection through a promise and asserts nothing was rejected, so every case here,
 * errors included, resolves. openDatabase resolves 1 on success and 0 without a script; SQL errors
 * resolve to a map whose error.code is -1.
 */
package com.priberix.partner.framework.page.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** "DatabaseModule": a bundle opens its database with a version script, writes and reads by SQL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GASQLiteModuleTest {
    private GASQLiteModule db;

    @Before
    public void setUp() {
        db = new GASQLiteModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // The name JS uses for this module is DatabaseModule, not the class name.
        assertEquals("DatabaseModule", db.getName());
    }

    /**
     * Builds a map from alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static WritableNativeMap openArgs() {
        Map<String, Object> create = map("operation", "create_table", "table", "goods", "fieldList", Arrays.asList(
                map("name", "sku", "type", "TEXT", "primaryKey", true), map("name", "price", "type", "INTEGER")));
        return Arguments.makeNativeMap(map("moduleName", "dms", "dbName", "store",
                "script", Arrays.asList(map("version", 1, "operationList", Arrays.asList(create)))));
    }

    /**
     * Chooses the overload by argument type: a String means raw SQL, anything else is passed as
     * ReadableMap open arguments. It returns the first resolved value.
     */
    private Object call(String method, Object arg) throws Exception {
        JsCall answer = JsCall.promise();
        if (arg instanceof String) {
            GASQLiteModule.class.getMethod(method, String.class, com.facebook.react.bridge.Promise.class).invoke(db, arg, answer.asPromise());
        } else {
            GASQLiteModule.class.getMethod(method, ReadableMap.class, com.facebook.react.bridge.Promise.class).invoke(db, arg, answer.asPromise());
        }
        // A non-null rejected.args would mean the module rejected the promise; the assertion
        // requires that each call resolves.
        assertNull(answer.rejected.args);
        return answer.args[0];
    }

    @Test
    public void openWriteAndQuery() throws Exception {
        // Resolving 1 means the version script ran and goods exists for the statements below.
        assertEquals(1, call("openDatabase", openArgs()));
        ReadableMap written = (ReadableMap) call("executeSQL", "INSERT INTO goods (sku, price) VALUES ('A1', 12)");
        // A write resolves a map whose data is true, not a row count.
        assertEquals(true, written.getBoolean("data"));

        ReadableMap result = (ReadableMap) call("executeQuerySQL", "SELECT sku, price FROM goods");
        ReadableArray rows = result.getArray("data");
        assertEquals(1, rows.size());
        assertEquals("A1", rows.getMap(0).getString("sku"));
        // The INTEGER column comes back as a number, so getInt reads 12.
        assertEquals(12, rows.getMap(0).getInt("price"));
    }

    @Test
    public void errorsResolveWithCodeMinusOne() throws Exception {
        // no database opened yet
        ReadableMap beforeOpen = (ReadableMap) call("executeSQL", "DELETE FROM goods");
        // SQL before any openDatabase resolves an error map with code -1 instead of throwing or
        // rejecting.
        assertEquals(-1, beforeOpen.getMap("error").getInt("code"));
        // the version script is missing
        WritableNativeMap noScript = Arguments.makeNativeMap(map("moduleName", "dms", "dbName", "store"));
        // Without a script the open resolves 0, not an error map.
        assertEquals(0, call("openDatabase", noScript));

        // A later open with the script still succeeds after the failed one.
        assertEquals(1, call("openDatabase", openArgs()));
        ReadableMap unknownTable = (ReadableMap) call("executeQuerySQL", "SELECT * FROM nothing_here");
        // A query on a missing table fails the same way, with code -1.
        assertEquals(-1, unknownTable.getMap("error").getInt("code"));
    }
}
