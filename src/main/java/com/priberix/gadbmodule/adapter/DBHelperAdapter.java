/*
 * Implements DBAction on top of a DBHelper. openDatabase turns version models into chained
 * migrations and creates the helper; every other operation validates its model, builds SQL
 * fragments and hands them to that helper. Conditions become WHERE text by one of three routes: an
 * equality map, a nested tree of WhereItem groups, or a raw criteria string, with string values
 * single-quoted and escaped. Inserts keep only keys that match real table columns, while updates
 * pass every key through. The helper field is the shared state: it is null before openDatabase and
 * after closeDatabase, and the data operations throw DBException while it is null.
 */
package com.priberix.gadbmodule.adapter;

import android.content.ContentValues;
import android.content.Context;

import com.priberix.gadbmodule.migration.IVMigration;
import com.priberix.gadbmodule.migration.Migration;
import com.priberix.gadbmodule.rulesmodel.AddModel;
import com.priberix.gadbmodule.rulesmodel.DeleteModel;
import com.priberix.gadbmodule.rulesmodel.QueryModel;
import com.priberix.gadbmodule.rulesmodel.UpdateModel;
import com.priberix.gadbmodule.rulesmodel.VersionModel;
import com.priberix.gadbmodule.rulesmodel.rules.Combine;
import com.priberix.gadbmodule.rulesmodel.rules.Condition;
import com.priberix.gadbmodule.rulesmodel.rules.Sort;
import com.priberix.gadbmodule.rulesmodel.rules.WhereItem;
import com.priberix.gadbmodule.util.DBException;
import com.priberix.gadbmodule.util.DBLog;
import com.priberix.gadbmodule.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DBHelperAdapter implements DBAction
{
    /**
     * Stored as the application context, so the adapter does not hold on to a shorter-lived
     * Context such as an Activity.
     */
    private Context ctx;

    /**
     * Null until openDatabase creates it and again after closeDatabase; each data operation checks
     * it before use.
     */
    private DBHelper dbHelper;

    /**
     * Set only when openDatabase actually creates a helper, and otherwise read only by the close
     * log.
     */
    private String dbName;

    public DBHelperAdapter(Context context)
    {
        ctx = context.getApplicationContext();
    }

    /**
     * Builds the WHERE text for a top-level Combine by joining its items with its connector, e.g.
     * connect "AND" over items age>18 and name='x' gives "age>18 AND name='x'"; returns null as
     * soon as the connector or any item is rejected.
     */
    private String combineCondition(Combine combine)
    {
        String parentConnector = combine.connect;
        if (!Util.supportConnect(parentConnector))
        {
            DBLog.E("Un support connector: " + parentConnector);
            return null;
        }

        StringBuilder finalClause = new StringBuilder();
        List<WhereItem> childList = combine.itemList;
        int parentConditionCount = childList.size();
        for (int index = 0; index < parentConditionCount; index++)
        {
            boolean finishOneCondition = recursiveCombine(finalClause, childList.get(index), parentConnector, index == (parentConditionCount - 1));
            if (!finishOneCondition)
            {
                return null;
            }
        }

        DBLog.D("finalClause: " + finalClause.toString());
        return finalClause.toString();
    }

    /**
     * Picks one source of WHERE text in fixed priority: a non-empty equality map first, then a
     * non-empty Combine tree, then the raw criteria string. It returns null when none is present,
     * which callers treat as a condition error.
     */
    private String conditionGet(Condition condition)
    {
        String finalClause = null;

        Map<String, Object> valuesCondition = condition.conditionValues;
        Combine combineCondition = condition.combine;
        String clause = condition.criteria;

        if (valuesCondition != null && valuesCondition.size() > 0)
        {
            return valuesCondition(valuesCondition);
        }
        else if (combineCondition != null && combineCondition.itemList != null && combineCondition.itemList.size() > 0)
        {
            return combineCondition(combineCondition);
        }
        else if (clause != null)
        {
            return clause;
        }

        return finalClause;
    }

    /**
     * Turns each key/value map into one ContentValues, dropping keys that are not columns of the
     * target table. A map whose keys are all unknown still yields an empty ContentValues in the
     * list, so the output list has as many entries as valuesList.
     */
    private List<ContentValues> getCvValues(AddModel addModel) throws DBException
    {
        if (dbHelper == null)
        {
            throw new DBException(Error.dbHelperNull);
        }

        List<LinkedHashMap<String, Object>> kvList = addModel.valuesList;
        String tableName = addModel.table;
        if (kvList == null || kvList.size() == 0)
        {
            DBLog.E("addRecord error!");
            throw new DBException(Error.addKvNull);
        }
        if (Util.isEmpty(tableName))
        {
            DBLog.E("addRecord table si null!");
            throw new DBException(Error.addTableNull);
        }

        // Column info comes from the live database, so this check also fails when the table does
        // not exist.
        Map tableInfo = dbHelper.getTableColumn(tableName);
        if (tableInfo == null || tableInfo.size() == 0)
        {
            DBLog.E("getTableInfo Error");
            throw new DBException(Error.tableInfoError);
        }
        DBLog.D("tableInfo: " + tableInfo.toString());

        List<ContentValues> cvList = new ArrayList<>();
        ContentValues cv;
        for (Map<String, Object> values : kvList)
        {
            cv = new ContentValues();

            for (Map.Entry<String, Object> entry : values.entrySet())
            {
                if (!tableInfo.containsKey(entry.getKey()))
                {
                    DBLog.D(tableName + ":" + "Un use key: " + entry.getKey());
                    continue;
                }

                Util.putCvRealValues(cv, entry.getKey(), entry.getValue());
            }

            cvList.add(cv);
        }

        return cvList;
    }

    /**
     * Appends one WhereItem to the clause and, unless it is the last sibling, the parent's
     * connector with surrounding spaces. An item counts as a group only when it has a child list
     * and a supported connector; otherwise it is handled as a leaf and must carry a supported
     * operator.
     */
    private boolean recursiveCombine(StringBuilder finalClause, WhereItem item, String parentConnect, boolean lastElement)
    {
        boolean multipleCondition = false;
        if (item.itemList != null && item.connect != null && Util.supportConnect(item.connect))
        {
            multipleCondition = true;
        }

        if (multipleCondition)
        {
            if (!multipleCondition(finalClause, item.itemList, item.connect))
            {
                return false;
            }

            if (lastElement)
            {
                return true;
            }
        }
        else
        {
            if (!Util.supportSymbol(item.operator))
            {
                DBLog.E("Un support symbol: " + item.operator);
                return false;
            }

            // Name, operator and value are joined with no spaces, so name "age", operator ">" and
            // value 18 give "age>18".
            finalClause.append(item.name).append(item.operator);

            Object value = item.value;
            if (Util.isString(value))
            {
                // Quotes inside the literal are doubled so the value cannot end it early
                finalClause.append("'").append(((String) value).replace("'", "''")).append("'");
            }
            else
            {
                // Non-string values go in through their string form without quotes.
                finalClause.append(value);
            }

            if (lastElement)
            {
                return true;
            }
        }

        // Reached only for items that are not last, so no connector is left dangling at the end of
        // a group.
        finalClause.append(" ").append(parentConnect).append(" ");
        return true;
    }

    /**
     * Writes a bracketed group by recursing into each child with this group's connector, e.g. OR
     * over x=1 and y=2 gives "(x=1 OR y=2)", which the caller then follows with its own connector.
     * Any rejected child aborts the whole clause.
     */
    private boolean multipleCondition(StringBuilder finalClause, List<WhereItem> conditions, String parentConnector)
    {
        if (!Util.supportConnect(parentConnector))
        {
            return false;
        }

        int conditionCount = conditions.size();
        finalClause.append("(");
        for (int index = 0; index < conditionCount; index++)
        {
            boolean lastChild = index == (conditionCount - 1);
            boolean finishOneCondition = recursiveCombine(finalClause, conditions.get(index), parentConnector, lastChild);
            if (!finishOneCondition)
            {
                return false;
            }
            if (lastChild)
            {
                finalClause.append(")");
            }
        }
        return true;
    }

    /**
     * Turns a column-to-value map into equality tests joined by AND, in the map's iteration order;
     * for example name "O'Neil" and age 3 give "name='O''Neil' AND age=3".
     */
    private String valuesCondition(Map<String, Object> valuesCondition)
    {
        int valueCount = valuesCondition.size();
        int count = 0;

        StringBuilder finalSQL = new StringBuilder();
        for (Map.Entry<String, Object> entry : valuesCondition.entrySet())
        {
            finalSQL.append(entry.getKey()).append("=");

            if (Util.isString(entry.getValue()))
            {
                // Quotes inside the literal are doubled so the value cannot end it early
                finalSQL.append("'").append(((String) entry.getValue()).replace("'", "''")).append("'");
            }
            else
            {
                finalSQL.append(entry.getValue());
            }

            count++;
            // Counting entries places " AND " between pairs only, never after the last one.
            if (count != valueCount)
            {
                finalSQL.append(" AND ");
            }
        }

        return finalSQL.toString();
    }


    @Override
    public synchronized List<Long> addRecord(AddModel addModel) throws DBException
    {
        // getCvValues does the helper null check and input validation, so any failure there throws
        // before anything is inserted.
        List<ContentValues> cvList = getCvValues(addModel);
        String tableName = addModel.table;
        DBLog.D("addRecordOrReplace", "tableName: " + tableName + "  cvList:" + cvList.toString());
        return dbHelper.batchInsert(tableName, cvList, false);
    }

    @Override
    public synchronized List<Long> addRecordOrReplace(AddModel addModel) throws DBException
    {
        // Differs from addRecord only in passing true instead of false as the last argument to
        // batchInsert.
        List<ContentValues> cvList = getCvValues(addModel);
        String tableName = addModel.table;
        DBLog.D("addRecordOrReplace", "tableName: " + tableName + "  cvList:" + cvList.toString());
        return dbHelper.batchInsert(tableName, cvList, true);
    }

    @Override
    public synchronized boolean closeDatabase()
    {
        DBLog.D("closeDatabase: " + dbName);
        try
        {
            if (dbHelper != null)
            {
                dbHelper.close();
            }
            return true;
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            return false;
        }
        finally
        {
            // Runs even when close throws, so afterwards every data operation fails with
            // dbHelperNull until openDatabase runs again.
            dbHelper = null;
        }
    }

    @Override
    public synchronized int deleteRecord(DeleteModel deleteModel) throws DBException
    {
        if (dbHelper == null)
        {
            throw new DBException(Error.dbHelperNull);
        }

        String tableName = deleteModel.table;
        if (tableName == null)
        {
            DBLog.W("update table empty!!!");
            throw new DBException(Error.deleteTableNull);
        }

        String clause = null;
        // A missing condition leaves the clause null, while a condition that produces no text
        // throws, so a malformed condition is reported instead of being sent as no clause at all.
        if (deleteModel.condition != null)
        {
            clause = conditionGet(deleteModel.condition);
            if (Util.isEmpty(clause))
            {
                throw new DBException(Error.conditionError);
            }
        }

        DBLog.D("deleteRecord", "tableName: " + tableName + "wareClause: " + clause);
        return dbHelper.delete(deleteModel.table, clause);
    }

    /**
     * Reads straight from the current helper, so openDatabase must have succeeded before this is
     * called.
     */
    public int getDbVersion()
    {
        return dbHelper.getCurDbVersion();
    }

    @Override
    public List<Map<String, Object>> handleQuerySQL(String sql) throws DBException
    {
        if (dbHelper == null)
        {
            throw new DBException(Error.dbHelperNull);
        }

        DBLog.D("handleSQL: " + sql);
        return dbHelper.rawQuery(sql);
    }

    @Override
    public synchronized boolean handleSQL(String sql) throws DBException
    {
        if (dbHelper == null)
        {
            throw new DBException(Error.dbHelperNull);
        }

        return dbHelper.executeSQL(sql);
    }

    /**
     * Each VersionModel becomes a Migration from version-1 to version, and the helper is opened at
     * the highest version seen; for versions 1, 2 and 3 that gives migrations 0→1, 1→2 and 2→3 and
     * a target of 3. Any bad version or failed initSQL returns false before the helper is touched.
     */
    @Override
    public synchronized boolean openDatabase(String dbName, List<VersionModel> migrations)
    {
        List<IVMigration> migrationList = new ArrayList<>();
        int outDbVersion = 0;

        for (VersionModel model : migrations)
        {
            int version = Util.getObjVersion(model.version);
            if (version == 0)
            {
                DBLog.E("db version must at lest 1");
                return false;
            }
            if (version > outDbVersion)
            {
                outDbVersion = version;
            }

            Migration migration = new Migration(model, dbName, version - 1, version);
            boolean initSQLResult = migration.initSQL();
            if (!initSQLResult)
            {
                DBLog.E("Migration init error");
                return false;
            }

            migrationList.add(migration);
        }

        // An existing helper is kept with its original name and version, yet the new migrations
        // are still added to it below.
        if (dbHelper == null)
        {
            this.dbName = dbName;
            dbHelper = new DBHelper(ctx, dbName, outDbVersion);
        }
        DBLog.D("outDbVersion:" + outDbVersion);

        dbHelper.addMigration(migrationList);
        return true;
    }


    @Override
    public List<Map<String, Object>> queryRecord(QueryModel queryModel) throws DBException
    {
        if (dbHelper == null)
        {
            throw new DBException(Error.dbHelperNull);
        }

        if (queryModel.table == null)
        {
            DBLog.E("queryRecord table empty!");
            throw new DBException(Error.queryTableNull);
        }

        List<String> filterColumn = queryModel.filterNameList;
        String[] filterName = null;
        // Leaving filterName null when no columns are listed passes no column list to the query.
        if (filterColumn != null && filterColumn.size() > 0)
        {
            filterName = new String[filterColumn.size()];
            filterColumn.toArray(filterName);
        }

        String clause = null;
        if (queryModel.condition != null)
        {
            clause = conditionGet(queryModel.condition);
            if (Util.isEmpty(clause))
            {
                throw new DBException(Error.conditionError);
            }
        }

        String orderBy = null;

        List<Sort> sorts = queryModel.sort;

        if (sorts != null && sorts.size() > 0)
        {
            StringBuilder sortClause = new StringBuilder();

            int sortCount = sorts.size();
            for (int index = 0; index < sortCount; index++)
            {
                Sort sortInfo = sorts.get(index);
                String type = sortInfo.type;
                String targetColumn = sortInfo.name;

                // Entries with no column, or with a type the Util check rejects, are skipped; an
                // empty type is accepted and becomes ascending.
                if ((!Util.isEmpty(type) && !Util.supportSort(type)) || Util.isEmpty(targetColumn))
                {
                    DBLog.W("Sort error,type: " + type + " name: " + targetColumn);
                    continue;
                }

                if (Util.isEmpty(type))
                {
                    type = "asc";
                }

                // Together with the commas written after each entry but the last, this space gives
                // ", " between the first two entries: name "a" with no type, then "b" with "desc",
                // produce "a asc, b desc".
                if (index == 1)
                {
                    sortClause.append(" ");
                }
                sortClause.append(targetColumn).append(" ").append(type);

                if (index != (sortCount - 1))
                {
                    sortClause.append(",");
                }
            }
            orderBy = sortClause.toString();
        }

        DBLog.D("queryRecord", "filterColumn: " + Arrays.toString(filterName) + "selection: " + clause + "orderBy: " + orderBy);
        return dbHelper.query(queryModel.table, filterName, clause, orderBy);
    }

    @Override
    public synchronized int updateRecord(UpdateModel updateModel) throws DBException
    {
        if (dbHelper == null)
        {
            throw new DBException(Error.dbHelperNull);
        }

        LinkedHashMap<String, Object> updateValues = updateModel.updateValues;
        String tableName = updateModel.table;
        // A null table name is caught here and reported as updateCvNull; only an empty non-null
        // name reaches the updateTableNull check.
        if (updateValues == null || updateValues.size() == 0 || tableName == null)
        {
            DBLog.W("update data empty!!!");
            throw new DBException(Error.updateCvNull);
        }
        if (Util.isEmpty(tableName))
        {
            DBLog.W("update table empty!!!");
            throw new DBException(Error.updateTableNull);
        }

        ContentValues cv = new ContentValues();

        // Unlike getCvValues, keys are not checked against the table's columns, so every key is
        // written into the update.
        for (Map.Entry<String, Object> entry : updateValues.entrySet())
        {
            Util.putCvRealValues(cv, entry.getKey(), entry.getValue());
        }

        String clause = null;
        if (updateModel.condition != null)
        {
            clause = conditionGet(updateModel.condition);
            if (Util.isEmpty(clause))
            {
                throw new DBException(Error.conditionError);
            }
        }

        DBLog.D("updateRecord", "tableName: " + tableName + "updateCv: " + cv.toString() + "whereClause: " + clause);
        return dbHelper.update(tableName, cv, clause);
    }
}
