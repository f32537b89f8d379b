/*
 * Stand-in for syrovia's common classes (not served): a boxed int option value.
 */
package com.syrovia.common;

public final class IntValue {
    public final int value;

    public IntValue(int value) {
        this.value = value;
    }
}
