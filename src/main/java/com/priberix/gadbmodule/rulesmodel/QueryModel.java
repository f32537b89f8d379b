/*
 * Describes a read request: the table and operation from BaseModel, a Condition narrowing the
 * rows, a list of name strings in filterNameList, and a list of Sort entries for ordering. Every
 * setter returns this QueryModel, so a whole query can be built in one chained expression without
 * casts.
 */
package com.priberix.gadbmodule.rulesmodel;

import com.priberix.gadbmodule.rulesmodel.rules.Condition;
import com.priberix.gadbmodule.rulesmodel.rules.Sort;

import java.util.Arrays;
import java.util.List;

public class QueryModel extends BaseModel {

    public List<Sort> sort;
    public List<String> filterNameList;
    public Condition condition;

    public QueryModel setCondition(Condition condition) {
        this.condition = condition;
        return this;
    }

    public QueryModel setFilterNameList(List<String> filterNameList) {
        this.filterNameList = filterNameList;
        return this;
    }

    /**
     * Replaces the list with a fixed-size view of the given names, so later add or remove calls on
     * filterNameList throw UnsupportedOperationException; a null array leaves the current list in
     * place.
     */
    public QueryModel setFilterNameList(String... filterNames) {
        if (null != filterNames)
            filterNameList = Arrays.asList(filterNames);
        return this;
    }

    @Override
    public QueryModel setOperation(String operation) {
        super.setOperation(operation);
        return this;
    }

    public QueryModel setSort(List<Sort> sort) {
        this.sort = sort;
        return this;
    }

    @Override
    public QueryModel setTable(String table) {
        super.setTable(table);
        return this;
    }

    /**
     * Fields left null print as empty text rather than "null", except table and operation, which
     * are concatenated directly.
     */
    @Override
    public String toString() {
        return "QueryModel{" +
                "sort='" + (sort != null ? sort.toString() : "") + '\'' +
                ", filterFields=" + (filterNameList != null ? filterNameList.toString() : "") +
                ", condition=" + (condition != null ? condition.toString() : "") +
                ", table='" + table + '\'' +
                ", operation='" + operation + '\'' +
                '}';
    }
}
