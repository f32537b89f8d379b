/*
 * Describes a delete request as a table, an operation string and a Condition selecting the rows;
 * each setter returns this DeleteModel, so chained calls keep the subtype and need no cast.
 */
package com.priberix.gadbmodule.rulesmodel;

import com.priberix.gadbmodule.rulesmodel.rules.Condition;

public class DeleteModel extends BaseModel {
    public Condition condition;

    public DeleteModel setCondition(Condition condition) {
        this.condition = condition;
        return this;
    }

    @Override
    public DeleteModel setOperation(String operation) {
        super.setOperation(operation);
        return this;
    }

    @Override
    public DeleteModel setTable(String table) {
        super.setTable(table);
        return this;
    }

    /**
     * A null condition prints as empty text instead of "null".
     */
    @Override
    public String toString() {
        return "DeleteModel{" +
                "condition=" + (condition != null ? condition.toString() : "") +
                ", table='" + table + '\'' +
                ", operation='" + operation + '\'' +
                '}';
    }
}
