package com.priberix.bridge;

/**
 * Receives the value a script evaluation gave back.
 */
public interface IValueCallback<T> {
    void onReceiveValue(T value);
}
