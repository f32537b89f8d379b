/*
 * Declares the single callback a page receives, carrying a string-to-string result map.
 */
package com.priberix.gacommon.common;

import java.util.Map;

/**
 * 回调接口
 */
public interface PageCallback {

    public void callback(Map<String, String> result);
}
