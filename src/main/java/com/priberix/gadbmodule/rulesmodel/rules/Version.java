/*
 * Describes one schema change inside a VersionModel: a version string, an operation string applied
 * to a table, the list of Field entries involved, and targetName for a new table name. Setters
 * return this Version so a change can be declared in one chained expression.
 */
package com.priberix.gadbmodule.rulesmodel.rules;

import java.util.Arrays;
import java.util.List;

public class Version {

    public String version;
    public String operation;
    public String table;
    /**
     * May stay null; toString then prints the fields as empty text.
     */
    public List<Field> fieldList;
    //修改表名 给出目标修改名称
    public String targetName;

    public Version setFieldList(List<Field> fieldList) {
        this.fieldList = fieldList;
        return this;
    }

    /**
     * Replaces fieldList with a fixed-size view of the array, so adding to it later throws; a null
     * array leaves the old list in place.
     */
    public Version setFieldList(Field... fields) {
        if (null != fields)
            this.fieldList = Arrays.asList(fields);
        return this;
    }

    public Version setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    public Version setTable(String table) {
        this.table = table;
        return this;
    }

    public Version setTargetName(String targetName) {
        this.targetName = targetName;
        return this;
    }

    public Version setVersion(String version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return "VersionOperation{" +
                ", table='" + table + '\'' +
                ", fields=" + (fieldList != null ? fieldList.toString() : "") +
                ", targetName='" + targetName + '\'' +
                '}';
    }
}
