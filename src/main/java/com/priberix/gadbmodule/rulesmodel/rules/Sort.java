/*
 * Names one column to order by and holds the direction in type; Util.supportSort recognizes "asc"
 * and "desc", in any case.
 */
package com.priberix.gadbmodule.rulesmodel.rules;

public class Sort {
    public String name;
    public String type;

    public Sort setName(String name) {
        this.name = name;
        return this;
    }

    public Sort setType(String type) {
        this.type = type;
        return this;
    }


    @Override
    public String toString() {
        return "Sort{" +
                "type='" + type + '\'' +
                ", nameList=" + name +
                '}';
    }
}
