/*
 * Defines one upgrade step between a start and an end version. initSQL turns the version model's
 * operations into the SQL kept in sqlExecute, and migrate then runs those statements on a
 * SQLiteDatabase, so initSQL has to succeed first; toString prints the database name, the version
 * range and the collected statements as a log block.
 */
package com.priberix.gadbmodule.migration;

import android.database.sqlite.SQLiteDatabase;

import com.priberix.gadbmodule.rulesmodel.VersionModel;
import com.priberix.gadbmodule.rulesmodel.rules.Version;

import java.util.List;

public abstract class IVMigration {

    /**
     * Column name of the auto-increment INTEGER primary key that Migration.createTable adds when
     * no field is marked as a primary key.
     */
    protected static final String DEF_PRIMARY_KEY = "_pk_";

    final String dbName;
    VersionModel vModel;
    public final int startVersion;
    public final int endVersion;
    /**
     * Filled by initSQL and executed in list order by migrate; stays null until initSQL first gets
     * past its empty-model check.
     */
    List<String> sqlExecute;

    public IVMigration(VersionModel model, String dbName, int startVersion, int endVersion) {
        this.vModel = model;
        this.dbName = dbName;
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    /**
     * Constant names are matched exactly against Version.operation by valueOf in
     * Migration.initSQL, so the rules must spell an operation exactly as, for example, add_column.
     */
    public enum MigType {
        create_table,
        rename_table,
        rename_column,
        add_column,
        delete_table
    }

    public abstract boolean migrate(SQLiteDatabase db);

    public abstract boolean initSQL();

    protected abstract String createTable(Version version);

    protected abstract List<String> addColumn(Version version);

    protected abstract String renameTable(Version version);

    protected abstract List<String> renameColumn(Version version);

    protected abstract String deleteTable(Version version);

    StringBuilder sbInfo;

    @Override
    public String toString() {

        sbInfo = new StringBuilder();
        sbInfo.append(" ");
        sbInfo.append("\n\n");
        sbInfo.append("***********UpgradeDB:").append(dbName).append("***********").append("\n");
        sbInfo.append("【").append(startVersion).append("-->").append(endVersion).append("】").append("\n");

        // Before initSQL fills the list, only the header and footer lines are produced; statements
        // are numbered from sql_0.
        List<String> sqlList = sqlExecute;
        if (sqlList != null && sqlList.size() > 0) {
            for (int i = 0; i < sqlList.size(); i++) {
                sbInfo.append("sql_").append(i).append(":>>>").append(sqlList.get(i)).append("\n");
            }
        }

        sbInfo.append("***********UpgradeDB:").append(dbName).append("***********");
        sbInfo.append("\n\n");
        return sbInfo.toString();
    }

}
