/*
 * Names a monitoring scope, each constant carrying a snake_case string from getValue, e.g.
 * appException gives "app_exception".
 */
package com.priberix.sdk.holmes.protocol;

public enum UseType {
    all("all"),
    appException("app_exception"),
    appPerformance("app_performance");

    String value;

    UseType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
