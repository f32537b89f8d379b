/*
 * Script-engine object wrapper: set properties, call methods, unwrap the native value.
 */
package com.priberix.gabridge.jsengine;

public interface JSObject {

    void setProperty(String name, Object pro);

    JSObject callMethod(String methodName, Object[] value);

    Object unwrap();

    @Override
    String toString();

}
