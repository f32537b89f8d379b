/*
 * Tests GASQLite's rule-driven database API. open() builds a database named shop from version
 * models, each a list of operations, and openDB applies them to reach the highest version. Add,
 * query and delete models then describe rows and conditions that DBHelperAdapter executes, and bad
 * rules surface as DBException. closeAllDB after each test closes what openDB opened, so the next
 * open starts again.
 */
package com.priberix.gadbmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.priberix.gadbmodule.adapter.DBHelperAdapter;
import com.priberix.gadbmodule.rulesmodel.AddModel;
import com.priberix.gadbmodule.rulesmodel.DeleteModel;
import com.priberix.gadbmodule.rulesmodel.QueryModel;
import com.priberix.gadbmodule.rulesmodel.VersionModel;
import com.priberix.gadbmodule.rulesmodel.rules.Combine;
import com.priberix.gadbmodule.rulesmodel.rules.Condition;
import com.priberix.gadbmodule.rulesmodel.rules.Field;
import com.priberix.gadbmodule.rulesmodel.rules.Sort;
import com.priberix.gadbmodule.rulesmodel.rules.Version;
import com.priberix.gadbmodule.rulesmodel.rules.WhereItem;
import com.priberix.gadbmodule.util.DBException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GASQLiteTest {

    @After
    public void close() {
        GASQLite.closeAllDB();
    }

    /**
     * Each row also carries a column the table lacks; the query later reads it back as null, so
     * the unknown key is not stored.
     */
    private static LinkedHashMap<String, Object> goods(String name, int stock) {
        LinkedHashMap<String, Object> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("stock", stock);
        row.put("unknown", "dropped");
        return row;
    }

    /**
     * One condition term: column name, operator such as >, and value.
     */
    private static WhereItem where(String name, String operator, Object value) {
        WhereItem item = new WhereItem();
        item.name = name;
        item.operator = operator;
        item.value = value;
        return item;
    }

    private DBHelperAdapter open() {
        // Version 1 creates goods with name (text, not null) and stock (integer); version 2 adds
        // price (real, default 1.5).
        VersionModel v1 = new VersionModel();
        v1.version = "1";
        v1.setOperationList(new Version().setOperation("create_table").setTable("goods").setFieldList(
                new Field().setName("name").setType("text").setNotnull(true),
                new Field().setName("stock").setType("integer")));
        VersionModel v2 = new VersionModel();
        v2.version = "2";
        v2.setOperationList(new Version().setOperation("add_column").setTable("goods").setFieldList(
                new Field().setName("price").setType("real").setDefaultValue(1.5)));
        // The list is passed as v2 then v1, so openDB has to order the versions itself rather than
        // follow list position.
        return GASQLite.openDB(RuntimeEnvironment.getApplication(), "shop", new ArrayList<>(Arrays.asList(v2, v1)));
    }

    @Test
    public void migratesAddsQueriesAndDeletesByRules() throws DBException {
        DBHelperAdapter db = open();
        // Both versions applied gives version 2.
        assertEquals(2, db.getDbVersion());

        AddModel add = new AddModel().setTable("goods").setValuesList(Arrays.asList(goods("milk", 3), goods("tea", 0), goods("o'neil", 8)));
        // addRecord returns one entry per inserted row.
        assertEquals(3, db.addRecord(add).size());

        // stock > 1 joined with and, sorted by stock descending: o'neil (8) and milk (3) match and
        // tea (0) does not, so o'neil is first and milk second, and milk's price is the 1.5
        // default from version 2.
        QueryModel query = new QueryModel().setTable("goods")
                .setCondition(new Condition().setCombine(new Combine().setConnect("and").setItemList(Arrays.asList(where("stock", ">", 1)))));
        Sort sort = new Sort();
        sort.name = "stock";
        sort.type = "desc";
        query.setSort(Collections.singletonList(sort));
        List<Map<String, Object>> rows = db.queryRecord(query);
        assertEquals(2, rows.size());
        assertEquals("o'neil", rows.get(0).get("name"));
        assertEquals(1.5, ((Number) rows.get(1).get("price")).doubleValue(), 0.001);
        assertNull(rows.get(0).get("unknown"));

        // A quote in a value stays inside the literal.
        Map<String, Object> byName = new LinkedHashMap<>();
        byName.put("name", "o'neil");
        DeleteModel delete = new DeleteModel();
        delete.table = "goods";
        delete.condition = new Condition().setConditionValues(byName);
        // Exactly one row is deleted, leaving milk and tea.
        assertEquals(1, db.deleteRecord(delete));
        assertEquals(2, db.queryRecord(new QueryModel().setTable("goods")).size());

        // The same versions give back the open database.
        assertTrue(db == open());
    }

    @Test
    public void aRealColumnReadsBackTheStoredDouble() throws DBException {
        DBHelperAdapter db = open();
        LinkedHashMap<String, Object> row = goods("cocoa", 2);
        // 1234567.89 needs more than float precision; the delta of 0 below demands the stored
        // double back unchanged.
        row.put("price", 1234567.89);
        db.addRecord(new AddModel().setTable("goods").setValuesList(Arrays.asList(row)));
        Map<String, Object> condition = new LinkedHashMap<>();
        condition.put("name", "cocoa");
        QueryModel query = new QueryModel().setTable("goods").setCondition(new Condition().setConditionValues(condition));
        assertEquals(1234567.89, ((Number) db.queryRecord(query).get(0).get("price")).doubleValue(), 0);
    }

    @Test
    public void rejectsBadRules() {
        DBHelperAdapter db = open();
        try {
            // No values list: addRecord throws DBException instead of inserting nothing.
            db.addRecord(new AddModel().setTable("goods"));
            fail("an empty insert must be refused");
        } catch (DBException expected) {
        }
        QueryModel query = new QueryModel().setTable("goods")
                .setCondition(new Condition().setCombine(new Combine().setConnect("xor").setItemList(Arrays.asList(where("stock", ">", 1)))));
        try {
            db.queryRecord(query);
            fail("an unknown connector must be refused");
        } catch (DBException expected) {
        }
    }
}
