/*
 * Stand-in for syrovia's common classes (not served): a boxed text option value.
 */
package com.syrovia.common;

public final class StringValue {
    public final String value;

    public StringValue(String value) {
        this.value = value;
    }
}
