package com.priberix.burycode.okhttp.util;

/**
 * What a URL loads, told by its file extension.
 */
public enum ResourceType {
    DOCUMENT,
    STYLESHEET,
    IMAGE,
    FONT,
    SCRIPT,
    /**
     * ResourceTypeHelper gives this to .json paths.
     */
    XHR,
    /**
     * Unknown extensions, and paths with no extension at all.
     */
    OTHER
}
