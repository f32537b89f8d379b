/*
 * Classifies a URL into a ResourceType by the extension of its last path segment, compared in
 * lower case. Any URL without a listed extension gets OTHER.
 */
package com.priberix.burycode.okhttp.util;

import java.util.Locale;

/**
 * Tells a URL's resource type by the extension of its path (query and fragment left out).
 */
public class ResourceTypeHelper {

    public ResourceType determineResourceType(String url) {
        String path = url;
        // The query is cut first and then the fragment, so both "a.js?x#y" and "a.js#y" reduce to
        // "a.js".
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, not the file: for "v1.2/readme" the dot
        // precedes the slash, so the result is OTHER.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return ResourceType.OTHER;
        }
        // Locale.US keeps the match independent of the device locale; under Turkish rules "ICO"
        // would not lower-case to "ico". A path ending in "." yields an empty extension, which
        // falls to OTHER.
        switch (path.substring(dot + 1).toLowerCase(Locale.US)) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "webp":
            case "bmp":
            case "svg":
            case "ico":
                return ResourceType.IMAGE;
            case "css":
                return ResourceType.STYLESHEET;
            case "js":
                return ResourceType.SCRIPT;
            case "ttf":
            case "otf":
            case "woff":
            case "woff2":
                return ResourceType.FONT;
            case "html":
            case "htm":
                return ResourceType.DOCUMENT;
            case "json":
                return ResourceType.XHR;
            default:
                return ResourceType.OTHER;
        }
    }
}
