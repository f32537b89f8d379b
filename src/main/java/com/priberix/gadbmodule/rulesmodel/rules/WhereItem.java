/*
 * Represents either one comparison of name, operator and value, or, through itemList and connect,
 * a group of further WhereItems joined by one connect word, so groups can nest inside groups.
 * Util.supportSymbol recognizes =, <, >, <=, >= and <> as operators.
 */
package com.priberix.gadbmodule.rulesmodel.rules;

import java.util.Arrays;
import java.util.List;

public class WhereItem {
    public String name;
    public String operator;
    public Object value;

    public String connect;

    public List<WhereItem> itemList;

    public WhereItem setConnect(String connect) {
        this.connect = connect;
        return this;
    }

    public WhereItem setItemList(List<WhereItem> itemList) {
        this.itemList = itemList;
        return this;
    }

    /**
     * Appends to itemList, which must already refer to a list that accepts additions; a null array
     * is ignored.
     */
    public WhereItem setItems(WhereItem... itemList) {
        if (null != itemList)
            this.itemList.addAll(Arrays.asList(itemList));
        return this;
    }

    public WhereItem setName(String name) {
        this.name = name;
        return this;
    }

    public WhereItem setOperator(String operator) {
        this.operator = operator;
        return this;
    }

    public WhereItem setValue(Object value) {
        this.value = value;
        return this;
    }

    /**
     * Only name, value and operator are printed; connect and nested items are left out.
     */
    @Override
    public String toString() {
        return "WhereKVItem{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", operator='" + operator + '\'' +
                '}';
    }
}
