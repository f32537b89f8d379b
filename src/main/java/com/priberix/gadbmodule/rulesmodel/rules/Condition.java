/*
 * Describes which rows an operation applies to, through a map of values, a criteria string, and a
 * Combine of WhereItem entries, any of which may be left null. The query, update and delete models
 * each hold one of these, and toString prints a null map or combine as empty text.
 */
package com.priberix.gadbmodule.rulesmodel.rules;

import java.util.Map;

public class Condition {

    public Map<String, Object> conditionValues;

    public String criteria;

    public Combine combine;

    public Condition setCombine(Combine combine) {
        this.combine = combine;
        return this;
    }

    public Condition setConditionValues(Map<String, Object> conditionValues) {
        this.conditionValues = conditionValues;
        return this;
    }

    public Condition setCriteria(String criteria) {
        this.criteria = criteria;
        return this;
    }

    @Override
    public String toString() {
        return "Condition{" +
                "values=" + (conditionValues != null ? conditionValues.toString() : "") +
                ", criteria='" + criteria + '\'' +
                ", combine=" + (combine != null ? combine.toString() : "") +
                '}';
    }
}
