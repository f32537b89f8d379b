/*
 * Describes an update request: the table and operation, a LinkedHashMap of column names to new
 * values kept in insertion order, and a Condition choosing which rows change. Setters return this
 * UpdateModel for chaining.
 */
package com.priberix.gadbmodule.rulesmodel;

import com.priberix.gadbmodule.rulesmodel.rules.Condition;

import java.util.LinkedHashMap;

public class UpdateModel extends BaseModel {
    public LinkedHashMap<String, Object> updateValues;
    public Condition condition;

    public UpdateModel setCondition(Condition condition) {
        this.condition = condition;
        return this;
    }

    @Override
    public UpdateModel setOperation(String operation) {
        super.setOperation(operation);
        return this;
    }

    @Override
    public UpdateModel setTable(String table) {
        super.setTable(table);
        return this;
    }

    public UpdateModel setUpdateValues(LinkedHashMap<String, Object> updateValues) {
        this.updateValues = updateValues;
        return this;
    }

    @Override
    public String toString() {
        // updateValues is concatenated directly, so a null map prints as "null", while a null
        // condition prints as empty text.
        return "UpdateModel{" +
                "values=" + updateValues +
                ", condition=" + (condition != null ? condition.toString() : "") +
                ", table='" + table + '\'' +
                ", operation='" + operation + '\'' +
                '}';
    }
}
