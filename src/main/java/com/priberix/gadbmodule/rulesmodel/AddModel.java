/*
 * Describes an insert request: a target table, an operation string, and a list of rows, each row a
 * LinkedHashMap of column names to values that keeps columns in insertion order. Setters return
 * the model so a request can be built in one chained expression.
 */
package com.priberix.gadbmodule.rulesmodel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class AddModel extends BaseModel {
    public List<LinkedHashMap<String, Object>> valuesList;

    @Override
    public BaseModel setOperation(String operation) {
        super.setOperation(operation);
        return this;
    }

    @Override
    public AddModel setTable(String table) {
        super.setTable(table);
        return this;
    }

    public AddModel setValuesList(List<LinkedHashMap<String, Object>> valuesList) {
        this.valuesList = valuesList;
        return this;
    }

    /**
     * Appends the given rows to the list already held instead of replacing it, so valuesList must
     * first refer to a list that accepts additions; a null array leaves the list unchanged.
     */
    public AddModel setValuesList(LinkedHashMap<String, Object>... linkedHashMaps) {
        if (null != linkedHashMaps)
            valuesList.addAll(Arrays.asList(linkedHashMaps));
        return this;
    }

    @Override
    public String toString() {
        return "AddModel{" +
                "table='" + table + '\'' +
                ", operation='" + operation + '\'' +
                ", values=" + (valuesList != null ? valuesList.toString() : "") +
                '}';
    }
}
