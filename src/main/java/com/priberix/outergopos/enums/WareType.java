package com.priberix.outergopos.enums;

/**
 * How a ware stands in the cart: TYPE_1 adds to one row per code, TYPE_2 (weighed or split wares)
 * takes a row of its own each time.
 */
public enum WareType {
    TYPE_1(1),
    TYPE_2(2);

    private final int type;

    WareType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
