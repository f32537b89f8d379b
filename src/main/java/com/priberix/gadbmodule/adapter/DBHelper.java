/*
 * Wraps one named SQLite database whose schema comes from registered migrations. onCreate replays
 * them from version 0 to the constructor version, onUpgrade from the stored version to the new
 * one, and both throw when a step fails. The remaining methods wrap the writable database for raw
 * SQL, transactional inserts, update, delete and query, turning each cursor row into a map from
 * column name to a Long, Double or String. Column names are cached per table, and the whole cache
 * is dropped whenever the stored version differs from the constructor version.
 */
package com.priberix.gadbmodule.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gadbmodule.migration.IVMigration;
import com.priberix.gadbmodule.migration.MigrationTool;
import com.priberix.gadbmodule.util.DBLog;
import com.priberix.gadbmodule.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   : 基于sqlite API建立的本地数据库通用管理类
 */

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    // 版本迁移工具
    private MigrationTool miTool;
    // 升级标准控制其，与新库版本走
    private int newVersion;
    // 库名
    private String dbName;
    // 新库表结构信息缓存
    private Map<String, Map<String, String>> tableInfo;

    /**
     * The version handed to SQLiteOpenHelper is also kept as newVersion, the target for onCreate
     * and the reference for the column cache; SQLiteOpenHelper rejects versions below 1.
     */
    DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
        this.dbName = name;
        this.newVersion = version;
        this.miTool = new MigrationTool();
        this.tableInfo = new HashMap<>();
    }

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 新建表
     *
     * @param db 要创建的db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DBLog.D(dbName, "onCreate： " + db.getVersion());
        // Throwing makes SQLiteOpenHelper roll back its surrounding transaction, so a failed build
        // is not stamped with the new version.
        if (!dbUpdate(db, 0, newVersion)) {
            DBLog.E(dbName, "onCreate error");
            throw new IllegalStateException("【" + dbName + "】 onCreate error");
        }
    }

    /**
     * 更新库，和版本配置文件中配置的一致
     *
     * @param db         数据库
     * @param oldVersion 老版本
     * @param newVersion 新版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DBLog.D(TAG, "【" + dbName + "】 starting upgrade " + "oldVersion: "
                + oldVersion + " newVersion: " + newVersion);
        // As in onCreate, the exception aborts the open and the stored version stays at
        // oldVersion, so the upgrade is tried again on the next open.
        if (!dbUpdate(db, oldVersion, newVersion)) {
            DBLog.E(dbName, "onUpgrade error");
            throw new IllegalStateException("【" + dbName + "】 onUpgrade error");
        }
    }

    /**
     * 执行sql语句
     *
     * @param sql sql
     * @return boolean
     */
    public boolean executeSQL(String sql) {
        // Opening the writable database here may run onCreate or onUpgrade first; a null or empty
        // sql string returns false without executing anything.
        SQLiteDatabase db = getWritableDatabase();
        if (db == null || Util.isEmpty(sql)) {
            DBLog.E("executeSQL: db or sql is null");
            return false;
        }
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 执行原生sql查询
     *
     * @param sql sql
     * @return List
     */
    public List<Map<String, Object>> rawQuery(String sql) {
        List<Map<String, Object>> record = null;
        // Returns null when the query throws, otherwise one map per row, an empty list when no
        // rows match; the cursor is closed in finally on both paths.
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            DBLog.E("execSQL: db is null!");
            return null;
        }
        SQLiteCursor c = null;
        try {
            c = (SQLiteCursor) db.rawQuery(sql, null);
            record = getSQLiteCursorData(c);
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return record;
    }

    /**
     * 更新记录
     *
     * @param table       表名
     * @param values      数据
     * @param whereClause 条件
     * @return int
     */
    int update(String table, ContentValues values, String whereClause) {
        // -1 marks null values, a missing database or a thrown update, which keeps it apart from a
        // valid count of 0 rows.
        if (values == null) {
            return -1;
        }

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            DBLog.E("update:db is null");
            return -1;
        }

        int updateRows = -1;

        try {
            // A null whereClause updates every row; no selection arguments are bound, so any
            // values must already be written into whereClause.
            updateRows = db.update(table, values, whereClause, null);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return updateRows;
    }

    /**
     * 删除
     *
     * @param table       表名
     * @param whereClause 条件
     * @return int
     */
    int delete(String table, String whereClause) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            DBLog.E("delete:db is null");
            return -1;
        }

        int nums = -1;
        try {
            // Same rules as update: a null whereClause deletes every row and -1 means the call
            // failed.
            nums = db.delete(table, whereClause, null);
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return nums;
    }

    /**
     * 查询
     *
     * @param table    表名
     * @param columns  列名
     * @param selection 添加条件
     * @param orderBy  排序方式
     * @return List
     */
    List<Map<String, Object>> query(String table, String[] columns, String selection, String orderBy) {
        List<Map<String, Object>> record = null;
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            DBLog.E("delete:db is null");
            return null;
        }

        SQLiteCursor c = null;
        try {
            c = (SQLiteCursor) db.query(table, columns, selection, null, null, null, orderBy);
            record = getSQLiteCursorData(c);
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return record;
    }

    /**
     * 批量插入
     */
    public List<Long> batchInsert(String table, List<ContentValues> dataList, boolean onConflictReplace) {
        // Null or empty input returns null rather than an empty list.
        if (dataList == null || dataList.size() == 0) {
            return null;
        }

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            DBLog.E("batchInsert: db is null!");
            return null;
        }
        List<Long> result = new ArrayList<>(dataList.size());
        try {
            // All rows go into one transaction, so the result holds one row id per input item in
            // input order, or the call returns null and no row is kept.
            db.beginTransaction();
            for (ContentValues item : dataList) {
                long nums;
                if (onConflictReplace) {
                    nums = db.insertWithOnConflict(table, null, item, SQLiteDatabase.CONFLICT_REPLACE);
                } else {
                    nums = db.insert(table, null, item);
                }
                // Returning before setTransactionSuccessful makes endTransaction roll back rows
                // already written. Example: three items where the second yields -1 leave the table
                // unchanged and return null.
                if (nums < 0) {
                    DBLog.E("insert error");
                    return null;
                }
                result.add(nums);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * 获取当前版本
     */
    int getCurDbVersion() {
        // Opening may also run migrations first, so the value read is the version after any
        // onCreate or onUpgrade.
        SQLiteDatabase db = getReadableDatabase();
        return db.getVersion();
    }

    /**
     * 获取表字段
     */
    public Map<String, String> getTableColumn(String table) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            DBLog.E("getTableColumn:db is null");
            return null;
        }

        // 更新缓存
        Map<String, String> table_info = null;
        // Cached entries are trusted only while the stored version equals newVersion; otherwise
        // the cache for every table is discarded and this table is read again.
        if (db.getVersion() != newVersion) {
            DBLog.D("version different,clear tableInfo cache");
            tableInfo.clear();
        } else {
            // 优先从缓存中获取
            table_info = tableInfo.get(table);
            if (table_info != null) return table_info;
        }

        Cursor c = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + table + ")", null);

            if (c == null) {
                DBLog.E("query table info error: " + table);
                return null;
            }

            table_info = new HashMap<>();
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("name"));
                if (name != null) {
                    // Each column name is stored as both key and value, so the map serves as a set
                    // of existing columns.
                    table_info.put(name, name);
                }
            }

            return table_info;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (table_info != null) {
                // Storing the map in finally lets the next call at an unchanged version be served
                // from the cache.
                tableInfo.put(table, table_info);
            }
        }

        return table_info;
    }

    /**
     * 数据库升级
     *
     * @param db         数据库
     * @param oldVersion 老版本
     * @param newVersion 新版本
     * @return boolean
     */
    private boolean dbUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean result = true;

        // Example: an upgrade from 1 to 3 asks the tool for the migrations between those numbers
        // and runs them in the returned order; finding none counts as success.
        List<IVMigration> migrations = miTool.findRightMigration(oldVersion, newVersion);
        if (migrations == null || migrations.size() == 0) {
            DBLog.D(dbName, "migration find empty");
            return true;
        }

        try {
            for (IVMigration item : migrations) {
                DBLog.D(TAG, item.toString());
                result = item.migrate(db);
                // The first migration that returns false stops the run and skips the rest; an
                // exception from any migration also yields false.
                if (!result) {
                    DBLog.E("Migration error!");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            DBLog.D(TAG, "【" + dbName + "】upgrade end");
        }

        return result;
    }

    /**
     * Migrations must be registered before the first call that opens the database, because
     * onCreate and onUpgrade read them at that moment.
     */
    void addMigration(List<IVMigration> migrations) {
        this.miTool.addMigrations(migrations);
    }

    /**
     * 获取SQLiteCursor中的所有数据
     */
    private List<Map<String, Object>> getSQLiteCursorData(SQLiteCursor cursor) {
        List<Map<String, Object>> result;

        if (cursor == null) {
            DBLog.E("query cursor error");
            return null;
        }

        result = new ArrayList<>();

        // A cursor with no rows is closed here and yields an empty list, unlike the null returned
        // for a null cursor.
        if (cursor.getCount() == 0) {
            cursor.close();
            DBLog.D("query cursor empty");
            return result;
        }

        while (cursor.moveToNext()) {
            Map<String, Object> item = new HashMap<>();

            // A cursor without columns stops the loop before any row is added, so the result stays
            // empty.
            String[] columnNames = cursor.getColumnNames();
            if (columnNames == null || columnNames.length == 0) {
                DBLog.W("cursor column empty!!!");
                break;
            }

            for (String name : columnNames) {
                int columnIndex = cursor.getColumnIndex(name);
                Object value = getColumnValue(cursor, columnIndex);
                item.put(name, value);
            }

            result.add(item);
        }

        return result;
    }

    private Object getColumnValue(SQLiteCursor cursor, int columnIndex) {
        Object value;
        // Example: an INTEGER column yields a Long and a REAL column a Double; NULL and BLOB cells
        // reach the default branch and come back as an empty string.
        int type = cursor.getType(columnIndex);

        switch (type) {
            case Cursor.FIELD_TYPE_INTEGER:
                value = cursor.getLong(columnIndex);
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                value = cursor.getDouble(columnIndex);
                break;
            case Cursor.FIELD_TYPE_STRING:
                value = cursor.getString(columnIndex);
                break;
            default:
                value = "";
                DBLog.E("Un support " + " type: " + type);
                break;
        }

        return value;
    }
}
