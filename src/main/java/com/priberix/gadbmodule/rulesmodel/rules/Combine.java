/*
 * Joins a list of WhereItem entries with one connect word; Util.supportConnect recognizes only
 * "or" and "and", in any case. Setters return this for chaining.
 */
package com.priberix.gadbmodule.rulesmodel.rules;

import java.util.Arrays;
import java.util.List;

public class Combine {

    public String connect;

    public List<WhereItem> itemList;

    public Combine setConnect(String connect) {
        this.connect = connect;
        return this;
    }

    public Combine setItemList(List<WhereItem> itemList) {
        this.itemList = itemList;
        return this;
    }

    /**
     * Adds to the existing itemList, so it must already refer to a list that accepts additions; a
     * null array is ignored.
     */
    public Combine setItems(WhereItem... items) {
        if (null != items)
            this.itemList.addAll(Arrays.asList(items));
        return this;
    }

    @Override
    public String toString() {
        return "Combine{" +
                "connect='" + connect + '\'' +
                ", items=" + (itemList != null ? itemList.toString() : "") +
                '}';
    }
}
