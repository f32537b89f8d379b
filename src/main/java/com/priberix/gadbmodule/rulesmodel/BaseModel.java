/*
 * Holds the table name and operation string that the add, delete, query and update models extend;
 * both setters return this so calls can be chained.
 */
package com.priberix.gadbmodule.rulesmodel;

public abstract class BaseModel {
    public String table;
    public String operation;

    public BaseModel setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    public BaseModel setTable(String table) {
        this.table = table;
        return this;
    }
}
