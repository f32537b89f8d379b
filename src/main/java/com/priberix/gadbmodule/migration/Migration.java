/*
 * Builds SQLite statements from a VersionModel and runs them. initSQL walks the model's operation
 * list in order, maps each operation name to a MigType, and appends what createTable, renameTable,
 * addColumn, renameColumn or deleteTable build to sqlExecute; migrate later executes that list on
 * the given database. An unknown operation, a missing table or an invalid field stops initSQL with
 * false, and migrate reports false when the list is empty or a statement throws.
 */
package com.priberix.gadbmodule.migration;

import android.database.sqlite.SQLiteDatabase;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gadbmodule.rulesmodel.VersionModel;
import com.priberix.gadbmodule.rulesmodel.rules.Field;
import com.priberix.gadbmodule.rulesmodel.rules.Version;
import com.priberix.gadbmodule.util.DBLog;
import com.priberix.gadbmodule.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Migration extends IVMigration {

    public Migration(VersionModel model, String dbName, int startVersion, int endVersion) {
        super(model, dbName, startVersion, endVersion);
    }

    @Override
    public boolean migrate(SQLiteDatabase db) {

        // 操作语句执行
        if (sqlExecute == null || sqlExecute.size() == 0) {
            // Reached when initSQL was never called or returned before adding any statement.
            DBLog.E("Migration", "Upgrade error at startVersion: " + startVersion + "  endVersion: " + endVersion);
            return false;
        } else {
            // Statements run in list order; if one throws, those before it have already been
            // executed on db, the rest are skipped, and the method falls through to return false.
            try {
                for (String sql : sqlExecute) {
                    if (sql != null) {
                        db.execSQL(sql);
                    }
                }
                return true;
            } catch (Exception e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public boolean initSQL() {

        List<Version> upLst = vModel.operationList;

        if (upLst == null || upLst.size() == 0) {
            DBLog.W("Upgrade info empty!!!");
            return false;
        }

        // Clearing the reused list makes a repeated initSQL call start fresh instead of appending
        // to statements from an earlier run.
        if (sqlExecute == null) {
            sqlExecute = new ArrayList<String>();
        } else {
            sqlExecute.clear();
        }

        DBLog.D("start collection version info...");

        DBLog.D("startV: " + startVersion + " endV: " + endVersion);
        for (Version version : upLst) {
            String operation = version.operation;
            DBLog.D("operation: " + operation);

            IVMigration.MigType optType = null;
            // valueOf needs the exact constant name, so an operation such as Add_Column throws
            // here and leaves optType null, which the check below turns into a false result.
            try {
                optType = IVMigration.MigType.valueOf(operation);
            } catch (IllegalArgumentException e) {
                CollectionTryCatchInfo.collectCatchException(e);
                e.printStackTrace();
            }

            // Returning false here or inside the switch leaves sqlExecute holding the statements
            // already added for earlier entries of the list.
            if (optType == null || version.table == null) {
                DBLog.E("Migration error: optType: " + optType + " table: " + version.table);
                return false;
            }

            switch (optType) {
                case create_table:
                    // createTable is called once to check for null and again to get the statement
                    // that is added; both calls build the same string from the same version.
                    if (createTable(version) == null) {
                        return false;
                    }
                    sqlExecute.add(createTable(version));
                    break;
                case rename_table:
                    if (renameTable(version) == null) {
                        return false;
                    }
                    sqlExecute.add(renameTable(version));
                    break;
                case add_column:
                    List<String> retList = addColumn(version);
                    if (retList == null || retList.size() == 0) {
                        return false;
                    }
                    sqlExecute.addAll(retList);
                    break;
                case rename_column:
                    List<String> renameList = renameColumn(version);
                    if (renameList == null || renameList.size() == 0) {
                        return false;
                    }
                    sqlExecute.addAll(renameList);
                    break;
                case delete_table:
                    // deleteTable always returns a statement, so this branch has no failure check.
                    sqlExecute.add(deleteTable(version));
                    break;
            }
        }
        DBLog.D("collection version info complete");
        return true;
    }

    @Override
    protected String createTable(Version version) {
        //表字段信息不能为空
        if (version.fieldList == null || version.fieldList.size() == 0) {
            DBLog.E("create table field empty!");
            return null;
        }

        List<Field> fields = version.fieldList;

        // sbCreateTemp holds the header and the primary-key column definitions, sbTabField holds
        // the ordinary columns and any PRIMARY KEY(...) clause, and the two are joined at the end.
        StringBuilder sbCreateTemp = new StringBuilder();
        sbCreateTemp.append("CREATE TABLE ");
        sbCreateTemp.append(version.table).append("(");

        StringBuilder sbTabField = new StringBuilder();
        int fieldLen = fields.size();
        //主键字段
        List<Field> multipkKeys = null;
        // Index of the last field that is not a primary key, or -1 when every field is one; it
        // decides below where commas are added or removed.
        int lastFieldIndex = -1;

        for (int i = 0; i < fieldLen; i++) {
            Field field = fields.get(i);

            if (!Util.isSupportType(field.type)) {
                DBLog.E("createTable UnSupport type: " + field.type);
                return null;
            }

            // Primary-key fields are set aside and written later into the header, so they add
            // nothing to sbTabField, not even a comma.
            if (field.primaryKey) {
                if (multipkKeys == null) {
                    multipkKeys = new ArrayList<>();
                }
                multipkKeys.add(field);
                continue;
            } else {
                lastFieldIndex = i;
            }

            sbTabField.append(field.name)
                    .append(" ").append(field.type.toUpperCase());

            if (field.unique)
                sbTabField.append(" UNIQUE ");

            if (field.defaultValue != null) {
                sbTabField.append(" DEFAULT ");

                // Util.isString decides whether the default is quoted as text or written as it is.
                if (Util.isString(field.defaultValue)) {
                    sbTabField.append("'").append(field.defaultValue).append("'");
                } else {
                    sbTabField.append(field.defaultValue);
                }
            }

            // A comma follows every ordinary column except the one at the final list index, so
            // when key fields come after the last ordinary column, that column still ends in a
            // comma, which the branches below trim or keep.
            String ss = i == fieldLen - 1 ? "" : ",";

            if (field.notnull) {
                sbTabField.append(" NOT NULL");
            }

            sbTabField.append(ss);
        }

        // 主键定义写在普通字段之前
        if (multipkKeys == null) {
            //自增id主键
            sbCreateTemp.append(DEF_PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            // With no key field every field is ordinary, so this comma joins the generated key to
            // the first column; fields a TEXT and b INTEGER give CREATE TABLE t(_pk_ INTEGER
            // PRIMARY KEY AUTOINCREMENT,a TEXT,b INTEGER).
            if (lastFieldIndex >= 0) {
                sbCreateTemp.append(",");
            }
        } else if (multipkKeys.size() == 1) {
            //单个主键
            Field field = multipkKeys.get(0);
            // Only the name, the type and PRIMARY KEY are written for the single key field.
            sbCreateTemp.append(field.name).append(" ").append(field.type.toUpperCase()).append(" PRIMARY KEY");
            if (lastFieldIndex >= 0) {
                sbCreateTemp.append(",");
            }
            // 主键在最后时普通字段末尾多出的逗号
            if (lastFieldIndex >= 0 && lastFieldIndex < fieldLen - 1) {
                // E.g. fields name TEXT then key id INTEGER: sbTabField is name TEXT, with a
                // trailing comma that is cut, giving CREATE TABLE t(id INTEGER PRIMARY KEY,name
                // TEXT).
                sbTabField.setLength(sbTabField.length() - 1);
            }
        } else {
            //多个主键
            if (lastFieldIndex == fieldLen - 1) {
                // The last ordinary column lacks a comma only when it sits at the final index, so
                // one is added before the PRIMARY KEY clause; otherwise its own trailing comma
                // already separates them.
                sbTabField.append(",");
            }
            sbTabField.append("PRIMARY KEY(");
            int pkItTimes = multipkKeys.size();
            for (int i = 0; i < pkItTimes; i++) {
                Field pkFiled = multipkKeys.get(i);
                String fName = pkFiled.name;
                DBLog.D("multi primary key name: " + fName);
                // Each key column is written into the header followed by a comma, so the list
                // continues with the ordinary columns; keys a INTEGER and b TEXT with c TEXT last
                // give CREATE TABLE t(a INTEGER,b TEXT,c TEXT,PRIMARY KEY(a,b)).
                sbCreateTemp.append(fName).append(" ").append(pkFiled.type.toUpperCase());
                if (pkFiled.defaultValue != null) {
                    sbCreateTemp.append(" DEFAULT ");
                    if (Util.isString(pkFiled.defaultValue)) {
                        sbCreateTemp.append("'").append(pkFiled.defaultValue).append("'");
                    } else {
                        sbCreateTemp.append(pkFiled.defaultValue);
                    }
                }

                if (pkFiled.notnull) {
                    sbCreateTemp.append(" NOT NULL");
                }

                sbCreateTemp.append(",");
                String divideStr = i == pkItTimes - 1 ? ")" : ",";
                sbTabField.append(fName).append(divideStr);
            }
        }

        // Closes the column list opened after the table name; in the multi-key case the clause's
        // own parenthesis was already closed by divideStr.
        sbTabField.append(")");

        return sbCreateTemp.toString() + sbTabField.toString();
    }

    @Override
    protected List<String> addColumn(Version version) {
        if (version.fieldList == null || version.fieldList.size() == 0) {
            DBLog.E("addColumn fieldList is empty!");
            return null;
        }

        List<Field> fields = version.fieldList;
        List<String> retList = new ArrayList<String>();

        // One ALTER TABLE ... ADD statement is built per field, since SQLite adds one column per
        // statement; a single unsupported type makes the whole call return null.
        for (Field field : fields) {
            if (!Util.isSupportType(field.type)) {
                DBLog.E("addColumn UnSupport type: " + field.type);
                return null;
            }

            StringBuilder sbTemp = new StringBuilder();
            sbTemp.append("ALTER TABLE ").append(version.table).append(" ADD ");
            sbTemp.append(field.name).append(" ").append(field.type.toUpperCase());

            if (field.defaultValue != null) {
                if (Util.isString(field.defaultValue)) {
                    sbTemp.append(" DEFAULT '").append(field.defaultValue).append("'");
                } else {
                    sbTemp.append(" DEFAULT ").append(field.defaultValue);
                }
            }

            if (field.notnull) {
                sbTemp.append(" NOT NULL");
            }
            retList.add(sbTemp.toString());
        }
        return retList;
    }

    @Override
    protected String renameTable(Version version) {
        // Without a target name no statement is built, and initSQL then fails on the null result.
        if (version.targetName == null) {
            //未设置新表名
            DBLog.E("renameTable targetName is null!");
            return null;
        }

        StringBuffer sbTemp = new StringBuffer();
        sbTemp.append("ALTER TABLE ").append(version.table).append(" RENAME TO ").append(version.targetName);

        return sbTemp.toString();
    }

    @Override
    protected List<String> renameColumn(Version version) {
        if (version.fieldList == null || version.fieldList.size() == 0) {
            DBLog.E("rename empty!");
            return null;
        }

        List<String> retSQL = new ArrayList<>();

        // Fields missing a name or a target name are skipped rather than failing; if every field
        // is skipped, the list comes back empty, which initSQL treats as a failure.
        for (Field item : version.fieldList) {
            if (item.name == null || item.targetName == null) {
                DBLog.E("field name is null!");
                continue;
            }

            StringBuilder sbItem = new StringBuilder();
            sbItem.append("ALTER TABLE ").append(version.table).append(" RENAME COLUMN ");
            sbItem.append(item.name).append(" TO ").append(item.targetName);
            retSQL.add(sbItem.toString());
        }

        return retSQL;
    }

    @Override
    protected String deleteTable(Version version) {
        StringBuilder delStr = new StringBuilder();
        // IF EXISTS means dropping a table that is not there runs without an SQL error.
        delStr.append("DROP TABLE IF EXISTS ").append(version.table);
        return delStr.toString();
    }
}
